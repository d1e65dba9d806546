/*
 * Holds a compile-time debug switch, which is set to off.
 */
package com.talriza.chat;

public final class DebugFlags {
    public static final boolean DEBUG = false;
}
