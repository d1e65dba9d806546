// Stand-in for Firebase Performance Monitoring (not served by the registry): an APM agent that records
// nothing; the connection is handed back unchanged.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
