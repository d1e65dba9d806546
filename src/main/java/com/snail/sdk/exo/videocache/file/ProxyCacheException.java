/*
 * Checked exception whose messages always end with a fixed version suffix; the cause-only
 * constructor uses a generic message.
 */
package com.snail.sdk.exo.videocache.file;

public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message + versionSuffix());
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message + versionSuffix(), cause);
    }

    public ProxyCacheException(Throwable cause) {
        super("No explanation error" + versionSuffix(), cause);
    }

    /**
     * Appended by all three constructors, e.g. "Read failed" becomes "Read failed. Version:
     * 2.7.1".
     */
    private static String versionSuffix() {
        return ". Version: 2.7.1";
    }
}
