/*
 * Sets up Bugly crash reporting with the build channel and device model, then tags crash reports
 * and Firebase Analytics with one user identity.
 */
package com.talriza.chat.startup;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.utils.AccountManager;

public class BuglyInitializer {
    public static void initCrashReport(Context context, String channel, OSInfo info) {
        // Configure CrashReport
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are held back 20 seconds (20 * 1000 ms) after initialization.
        strategy.setAppReportDelay(20 * 1000);
        strategy.setAppChannel(channel);
        strategy.setDeviceModel(info.getModelNumber());
        strategy.setEnableCatchAnrTrace(true);
        strategy.setEnableRecordAnrMainStack(true);
        String appId = "YOUR_BUGLY_APP_ID";
        // The third argument is the debug flag; false keeps Bugly's debug output off.
        CrashReport.initCrashReport(context, appId, false, strategy);

        CrashReport.setAllThreadStackEnable(context, false, true);
        BuglyLog.setCache(256);
        String userId = AccountManager.getInstance().getUserId();
        // The account user id takes precedence over the advertising id; when both are empty,
        // neither Bugly nor Firebase gets a user id.
        if(!TextUtils.isEmpty(userId)) {
            CrashReport.setUserId(userId);
            FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(userId);
        } else if(!TextUtils.isEmpty(info.getgaid())) {
            CrashReport.setUserId(info.getgaid());

            FirebaseAnalytics.getInstance(VshowApplication.getInstance()).setUserId(info.getgaid());
        }
    }

}
