// Stand-in for Fast Android Networking (not served by the registry): request priority; higher runs first.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE,
    SPECIAL
}
