// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): the push SDK's event tracker; analytics are not rebuilt: records nothing.
package com.transsion.push.tracker;

public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    private volatile boolean initialized;

    private Tracker() {
    }

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void init() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
