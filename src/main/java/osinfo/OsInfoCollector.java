package osinfo;

import android.content.Context;

import device.osinfo.DeviceInfo;
import device.osinfo.NetworkMonitor;
import device.osinfo.SettingsSource;

/**
 * Hands the collected device facts and the app's SettingsSource to the event SDK
 * (NetworkMonitor), in whichever process runs it.
 */
public final class OsInfoCollector {

    private OsInfoCollector() {
    }

    static void attach(Context context) {
        NetworkMonitor.getInstance().attach(context);
    }

    public static void collect(Context context, DeviceInfo deviceInfo, SettingsSource source, boolean logEnabled) {
        NetworkMonitor.getInstance().init(context, deviceInfo, source, logEnabled);
    }
}
