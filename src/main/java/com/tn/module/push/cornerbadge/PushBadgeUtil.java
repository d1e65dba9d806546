/*
 * Sets the launcher icon badge count, choosing how to deliver it from Build.MANUFACTURER.
 * setBadgeCount clamps the count and hands it to one manufacturer-specific sender. Each sender
 * gets the app's launcher activity name from getLauncherClassName, which is cached in a static
 * field after the first successful lookup. Senders either call a launcher content provider with a
 * Bundle or send a broadcast carrying the package and activity names; manufacturers not listed go
 * to PushBadgeKtUtil. Most senders return quietly when no launcher activity is found and swallow
 * their errors, so setBadgeCount reports neither success nor failure.
 */
package com.tn.module.push.cornerbadge;

import logging.Logger2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PushBadgeUtil {

    /**
     * 主 Activity 名称
     */
    private static String launcherClassName;

    /**
     * Resolves the MAIN/LAUNCHER activity inside this package, first limited to default-matching
     * activities and then, if none is found, without that flag. Only a non-empty name is cached,
     * so a failed lookup returns null and is retried on the next call.
     */
    static String getLauncherClassName(Context context) {
        if (!TextUtils.isEmpty(launcherClassName)) {
            return launcherClassName;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(context.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            //重新遍历一次
            resolveInfo = packageManager.resolveActivity(intent, 0);
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.name)) {
            // Every sender shares this static cache and it is never reset, so after one success
            // the name is resolved only once per process.
            launcherClassName = resolveInfo.activityInfo.name;
        }
        return launcherClassName;
    }

    /**
     * 华为手机角标
     */
    private static void sendToHuawei(Context context, int number) {
        try {
            String launcherClassName = getLauncherClassName(context);
            new StringBuilder().append("Huawei badge start， launcherClassName = ").append(launcherClassName);
            // With no launcher activity there is no class to put in the Bundle, so nothing is
            // sent.
            if (launcherClassName == null) {
                return;
            }
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", launcherClassName);
            extra.putInt("badgenumber", number);
            // Any exception from the provider call, for example when no such provider exists, is
            // printed and ignored.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }


    /**
     * 其他机型的角标
     */
    private static void sendToFallback(Context context, int badgeCount) {
        // Gets the application context and the count already clamped by setBadgeCount.
        PushBadgeKtUtil.Companion.sendToTranssionOrSamsumg(context.getApplicationContext(), badgeCount);
    }

    /**
     * oppo角标
     */
    private static void sendToOppo2(Context context, int count) {

        new StringBuilder().append("sendToOppo(), start, count = ").append(count);
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }

        Uri uri = Uri.parse("content://com.android.badge/badge");
        Bundle extra = new Bundle();
        // Only the count goes to this provider; the launcher name looked up above serves just as a
        // precondition.
        extra.putInt("app_badge_count", count);
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver != null) {
            // Exceptions from the provider call are printed and ignored.
            try {
                Bundle extraCall = contentResolver.call(uri, "setAppBadgeCount", null, extra);
                if (extraCall != null) {
                    new StringBuilder().append("sendToOppo(), failed, count = ").append(count);
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        new StringBuilder().append("sendToOppo(), end, count = ").append(count);
    }

    public static void sendBadgeCountBroadcast(Context context, int count) {
        // Returns without sending when no launcher activity resolves; otherwise one broadcast
        // carries the count, the package and the activity name.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);

        context.sendBroadcast(intent);
    }

    /**
     * 索尼的角标
     */
    private static void sendToSony(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }

        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        // A zero count turns the badge display off rather than showing "0"; the count is also sent
        // as text.
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);//是否显示
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClassName);
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(localIntent);
    }

    /**
     * Transsion手机角标
     */
    public static boolean sendToTranssion(Context context, int number) {
        String launcherName = getLauncherClassName(context);
        if (launcherName == null) {
            return false;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launcherName);
        // For zero or a negative number the badgenumber key is left out of the Bundle entirely.
        if (number > 0) {
            extra.putInt("badgenumber", number);
        }
        try {
            // Returns true only when a provider answers with a non-null Bundle. The second
            // authority is tried only if this call throws; a null answer from the first one
            // returns false without trying the second.
            Bundle results = context.getContentResolver().call(Uri.parse("content://com.transsion.hilauncher" +
                    ".unreadprovider"), "any", null, extra);
            if (results != null) {
                return true;
            }
        } catch (Exception e) {
            try {
                Bundle results2 = context.getContentResolver().call(Uri.parse("content://com.transsion.XOSLauncher" +
                        ".unreadprovider"), "any", null, extra);
                if (results2 != null) {
                    return true;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    private static void sendToVivo2(Context context, int count) {

        new StringBuilder().append("sendToVivo() start, count = ").append(count);
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        // The broadcast carries the package, the launcher activity and the count; no result is
        // checked.
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", launcherClassName);
        intent.putExtra("notificationNum", count);
        context.sendBroadcast(intent);

        new StringBuilder().append("sendToVivo() end, count = ").append(count);
    }

    /**
     * 小米角标
     */
    private static void sendToXiaomi(Context context, int count) {
        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds a notification with blank, zero-colour text, posted with id 0, which carries
            // the count through the extraNotification object set by reflection below.
            Notification notification = new Notification(android.R.drawable.btn_star, "", System.currentTimeMillis());
            Intent localIntent = new Intent(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pi = PendingIntent.getService(context, 0, localIntent, 0);
            RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.two_line_list_item);
            views.setTextViewText(android.R.id.text1, "");
            views.setTextColor(android.R.id.text1, 0);
            views.setTextViewText(android.R.id.text2, "Todo");
            views.setTextColor(android.R.id.text2, 0);
            notification.contentView = views;
            notification.contentIntent = pi;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Uses reflection on a field and a method the platform class may lack. A
            // NoSuchFieldException or NoSuchMethodException here drops to the broadcast path in
            // the catch block.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
            manager.notify(0, notification);
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("XiaoMi error.2..").append(e.getLocalizedMessage());
            // The broadcast names the component as package/activity, and a zero count is sent as
            // empty text rather than "0".
            Intent localIntent = new Intent(
                    "android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name",
                    context.getPackageName() + "/" + getLauncherClassName(context));
            localIntent.putExtra("android.intent.extra.update_application_message_text",
                    count == 0 ? "" : String.valueOf(count));
            context.sendBroadcast(localIntent);
        }
    }

    /**
     * 设置角标
     */
    public static void setBadgeCount(Context context, int count) {
        // Clamps the count to 0..99: for example -3 gives 0, 42 stays 42 and 150 gives 99.
        count = count <= 0 ? 0 : Math.max(0, Math.min(count, 99));
        Logger2.log("PushBadgeUtil", "Build.MANUFACTURER = "
                + Build.MANUFACTURER + ", " + "Build.BRAND  = " + Build.BRAND + ", count = " + count);
        String manufacturer = Build.MANUFACTURER;

        // Matching ignores case. Manufacturers not listed here go to the fallback, which tries the
        // Transsion/Samsung badge provider and then the badge broadcast.
        if (manufacturer.equalsIgnoreCase("xiaomi")) {
            // 小米手机
            sendToXiaomi(context, count);
        } else if (manufacturer.equalsIgnoreCase("sony")) {
            // 索尼手机
            sendToSony(context, count);
        } else if (manufacturer.equalsIgnoreCase("Huawei")) {
            // 华为手机
            sendToHuawei(context, count);
        } else if (manufacturer.equalsIgnoreCase("vivo")) {
            sendToVivo2(context, count);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            sendToOppo2(context, count);
        } else {
            sendToFallback(context, count);
        }
    }
}
