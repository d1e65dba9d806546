package com.talriza.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version facts read once at start: the installed version code, the version code the app had when
 * it was first installed (stored on the first start), and the first install time.
 */
public class AppVersionHelper {

    private static final String PREFS = "app_version_helper";
    private static final String KEY_FIRST_VERSION = "first_install_version_code";

    public static long currentVersionCode = 0;
    public static long firstInstallVersionCode = 0;
    public static long firstInstallTime = 0;

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
            firstInstallTime = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        firstInstallVersionCode = sp.getLong(KEY_FIRST_VERSION, 0);
        if (firstInstallVersionCode <= 0 && currentVersionCode > 0) {
            firstInstallVersionCode = currentVersionCode;
            sp.edit().putLong(KEY_FIRST_VERSION, firstInstallVersionCode).apply();
        }
    }
}
