/*
 * One process-wide instance holds what the event SDK runs on: attach stores a context, and init
 * adds the device facts, the SettingsSource and the log flag. Each getter reads these volatile
 * fields once into a local, so each answer rests on one value even if init runs on another thread.
 * With no source, the ids come back empty and the disabled and debug checks return false.
 */
package device.osinfo;

import android.content.Context;

import app.util2.NetworkUtils2;

/**
 * Holds what the event SDK was started with: the application, the device facts and the app's
 * SettingsSource. Until init runs, getNetworkState() is null and events wait.
 */
public final class NetworkMonitor {

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    private volatile Context context;
    private volatile DeviceInfo deviceInfo;
    private volatile SettingsSource source;
    private volatile boolean logEnabled;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context; init may come later. */
    public void attach(Context context) {
        if (context != null) {
            // Keeps the application context when there is one, so the monitor does not hold an
            // activity; a null context leaves the previous one in place.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * A later init replaces all four values, and passing a null deviceInfo makes isAvailable false
     * again.
     */
    public void init(Context context, DeviceInfo deviceInfo, SettingsSource source, boolean logEnabled) {
        attach(context);
        this.source = source;
        this.logEnabled = logEnabled;
        this.deviceInfo = deviceInfo;
    }

    public Context getContext() {
        return context;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** Non-null once the SDK is started. */
    public DeviceInfo getNetworkState() {
        return deviceInfo;
    }

    public boolean isAvailable() {
        return deviceInfo != null;
    }

    public String getDeviceId() {
        // Read once into a local, so a concurrent init cannot swap the object between the null
        // check and the field read.
        DeviceInfo info = deviceInfo;
        return info == null ? null : info.deviceId;
    }

    /** The user whose events are reported; this monitor answers for it. */
    public NetworkMonitor getUserInfo() {
        return this;
    }

    public String getUserId() {
        SettingsSource s = source;
        return s == null ? "" : s.getSecondaryId();
    }

    public String getAccountType() {
        SettingsSource s = source;
        return s == null ? "" : s.getPrimaryId();
    }

    public String getGaid() {
        SettingsSource s = source;
        return s == null ? "" : s.getTertiaryId();
    }

    public boolean isDebug() {
        SettingsSource s = source;
        return s != null && s.isTestMode();
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Reporting, upload and the local store are all switched off together, exactly while
     * source.isAgreed() returns true; with no source they stay on.
     */
    private boolean isTestRun() {
        SettingsSource s = source;
        return s != null && s.isAgreed();
    }

    public boolean isReportDisabled() {
        return isTestRun();
    }

    public boolean isUploadDisabled() {
        return isTestRun();
    }

    public boolean isDbDisabled() {
        return isTestRun();
    }

    public boolean isNetworkAvailable() {
        // False before any context is attached, whatever the state of the network.
        return context != null && NetworkUtils2.isNetworkAvailable(context);
    }

    public void setUploadState(int state) {
        SettingsSource s = source;
        if (s != null) {
            s.onStateChanged(state);
        }
    }
}
