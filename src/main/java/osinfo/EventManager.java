/*
 * attachApplication forwards the application to OsInfoCollector.attach, and init forwards it with
 * the device facts, settings source and log switch to OsInfoCollector.collect.
 */
package osinfo;

import android.app.Application;

import device.osinfo.DeviceInfo;
import device.osinfo.SettingsSource;

/**
 * Starts the event SDK in the main process.
 */
public final class EventManager {

    private EventManager() {
    }

    public static void attachApplication(Application app) {
        OsInfoCollector.attach(app);
    }

    public static void init(Application app, DeviceInfo deviceInfo, SettingsSource source, boolean logEnabled) {
        OsInfoCollector.collect(app, deviceInfo, source, logEnabled);
    }
}
