// Stand-in for the Transsion HTTP library (vendor module, not in the tree, not served): request methods.
package com.transsion.http.request;

public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH
}
