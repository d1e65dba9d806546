// Stand-in for the vendor network module com.tn.lib.net (not in the tree, not served): which server
// environment the hosts point at.
package com.tn.lib.net.env;

public enum HostType {
    UNKNOW,
    TEST,
    RELEASE
}
