/*
 * Sets up the event-statistics SDK according to which process is running. The main process
 * initialises EventManager with device info converted from OSInfo and a SourceInfoProvider. A
 * process whose name contains ":core" turns on data collection and starts SdkInitializer with a
 * channel and a device id. In any process, a non-null OSInfo is also saved through
 * ProcessSourceManager.
 */
package com.talriza.chat;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ProcessUtils;
import com.tn.lib.statistics.room.event.EventHelper;
import com.tn.lib.util.scheme.ChannelReader;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.source.ProcessSourceManager;
import com.talriza.chat.utils.AppPreferences;

import java.io.File;

import app.analytics2.DataCollectionConfig;
import device.osinfo.DeviceInfo;
import osinfo.EventManager;
import app.report3.SdkInitializer;

public class EventInitializer {

    /**
     * Exceptions from attachApplication are logged as warnings and swallowed, so startup
     * continues.
     */
    public static void initEvents(final Application app) {
        try {
            new StringBuilder().append("attachApplication:").append(app);
            EventManager.attachApplication(app);
        } catch (Exception e) {
            Log.w("EventManagerInit", e.getMessage());
        }
    }

    private static String getChannel(Context app) {
        try {
            // A channel saved in preferences wins over the one in the APK; next comes the APK's
            // "channel" value, and "google" when that is empty.
            String saveChannel = AppPreferences.getInstance().getApkChannel();
            if (!TextUtils.isEmpty(saveChannel)) return saveChannel;
            // getPackageCodePath gives the path of the installed APK, which ChannelReader reads
            // for its "channel" value.
            String source = app.getPackageCodePath();
            File apkFile = new File(source);
            String buildChannel = ChannelReader.readChannelValue(apkFile, "channel");
            if (!TextUtils.isEmpty(buildChannel)) {
                return buildChannel;
            } else {
                return "google";
            }
        } catch (Exception e) {
            // Any failure while reading gives an empty string, not "google".
            return "";
        }
    }

    private static String getSourceChannel() {
        try {
            String deviceId = ProcessSourceManager.INSTANCE.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) return deviceId;
            return AppPreferences.getInstance().getApkDeviceId();
        } catch (Exception e) {
            // The fallback is read again outside the try, so an exception from preferences here
            // propagates to the caller.
            return AppPreferences.getInstance().getApkDeviceId();
        }
    }

    // 将 OSInfo 转换为事件 SDK 使用的设备信息结构
    public static DeviceInfo toEventInfo(OSInfo osInfo) {
        // Copies the fields one to one; init calls this in the main process without checking
        // osInfo for null, unlike the core branch.
        DeviceInfo eventInfo = new DeviceInfo();
        eventInfo.deviceId = osInfo.getDeviceid();
        eventInfo.imei = osInfo.getImei();
        eventInfo.imsi = osInfo.getImsi();
        eventInfo.brand = osInfo.getBrand();
        eventInfo.clientVersionCode = osInfo.getClientVersionCode();
        eventInfo.channel = osInfo.getChannel();
        eventInfo.osVersion = osInfo.getOsVersion();
        eventInfo.versionCode = osInfo.getVersioncode();
        eventInfo.modelNumber = osInfo.getModelNumber();
        eventInfo.spCode = osInfo.getSpCode();
        eventInfo.platform = osInfo.getPlatform();
        eventInfo.androidId = osInfo.getAndroidId();
        eventInfo.language = osInfo.getLanguage();
        eventInfo.currentChannel = osInfo.getCurrentChannel();
        eventInfo.gaid = osInfo.getgaid();
        return eventInfo;
    }

    public static void init(Application app, OSInfo osInfo) {

        if (ProcessUtils.isMainProcess()) {
            EventManager.init(app,
                    EventInitializer.toEventInfo(osInfo),
                    new SourceInfoProvider(),
                    true);
            EventHelper.getInstance();
        } else if (ProcessUtils.getCurrentProcessName().contains(":core")) {
            DataCollectionConfig.setDataCollectionEnabled(app, true);

            String deviceId;
            // The device id comes from OSInfo when present, otherwise from ProcessSourceManager,
            // then from stored preferences.
            if (osInfo != null && !TextUtils.isEmpty(osInfo.getDeviceid())) {
                deviceId = osInfo.getDeviceid();
            } else {
                deviceId = getSourceChannel();
            }
            SdkInitializer.INSTANCE.initialize(app, getChannel(app), deviceId);
            EventHelper.getInstance();
        }

        if (osInfo != null) {
            ProcessSourceManager.INSTANCE.saveOsInfoAsync(osInfo);
        }
    }
}
