/*
 * Receives the two package-internal broadcasts that carry a push payload or a new token. A push
 * payload arrives as a JSON string. It is parsed into a string map, unwrapped from its Base64
 * trans_data field when one is present, and passed to PushMsgShowHelper. A new token is fanned out
 * to the chat manager, token sync, app preferences, AppsFlyer and Firebase Analytics. Nothing
 * arrives until registerPushReceiver has been called, which MainProcessProvider.onCreate does.
 */
package com.melvirex.sdk.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.message.PushMsgShowHelper;
import com.talriza.chat.utils.AppPreferences;

import app.util2.AndroidUtils;
import app.res5.ImChatManager;
import logging.Logger2;
import app.executor.AppExecutors;
import app.push.token.FirebaseTokenSync;

import java.util.Map;

/**
 * Handles the push and new-token broadcasts that MainProcessProvider.query sends inside this
 * package. Each one is handed to the app executor so the work runs outside onReceive.
 */
public class FcmPushBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = FcmPushBroadcastReceiver.class.getSimpleName();

    /**
     * A missing or empty EXTRA_PUSH_DATA ends the method early. For a payload such as
     * {"trans_data":"<base64 JSON>"}, the decoded map is used and hasTransData is true. For
     * {"title":"x"}, the outer map is used as is and hasTransData is false.
     */
    private void handlePushData(Context context, Intent intent) {
        final String pushData = intent.getStringExtra("EXTRA_PUSH_DATA");
        if (TextUtils.isEmpty(pushData)) {
            return;
        }
        try {
            // Malformed JSON throws inside the try. So does a JSON null, because it yields a null
            // map that fails on the get call below. In both cases the error is logged and nothing
            // is shown.
            Map<String, String> dataMap = new Gson().fromJson(pushData, new StringMapTypeToken().getType());
            boolean hasTransData = false;
            if (!TextUtils.isEmpty(dataMap.get("trans_data"))) {
                hasTransData = true;
                // trans_data carries the actual payload as Base64-encoded JSON
                String transData = new String(Base64.decode(dataMap.get("trans_data"), Base64.DEFAULT));
                // The decoded map replaces the outer map entirely, so any keys beside trans_data
                // in the outer payload are dropped.
                dataMap = new Gson().fromJson(transData, new StringMapTypeToken().getType());
            }
            PushMsgShowHelper.getInstance().parsePushAndShowFrom(context, dataMap, hasTransData);
        } catch (Exception e) {
            Logger2.error(TAG, "onPushReceived: ", e);
        }

    }

    /**
     * The token can be null when the extra is missing. Only saveFcmToken skips empty values; every
     * other step receives the token as it is.
     */
    private void handleNewToken(Context context, Intent intent) {
        String token = intent.getStringExtra("EXTRA_TOKEN");

        ImChatManager.INSTANCE.onConversationChanged(token);
        FirebaseTokenSync.getInstance().storeToken("fcm_id_time");
        FirebaseTokenSync.getInstance().onTokenChanged(token);
        saveFcmToken(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);

        Bundle bundle = AndroidUtils.putSplitString(null, "token", token, 100);
        FirebaseAnalytics.getInstance(context).logEvent("on_new_token_in_main", bundle);
    }

    /**
     * Each call registers a new receiver instance, so every extra call makes each broadcast be
     * handled once more.
     */
    public static void registerPushReceiver(Context cxt) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galviza.lannetro.ACTION_PUSH_RECEIVED");
        filter.addAction("com.galviza.lannetro.ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN");
        // From Android 13 on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from
        // this receiver; before it, the app's own signature permission (in the manifest) does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            cxt.registerReceiver(new FcmPushBroadcastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The permission name is derived from the package name, for example "a.b" gives
            // "a.b.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION". The null scheduler means onReceive
            // runs on the main thread.
            cxt.registerReceiver(new FcmPushBroadcastReceiver(), filter,
                    cxt.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * Stores the token only when it is non-empty, so a missing token leaves the previously saved
     * value in place.
     */
    private void saveFcmToken(final String fcmToken) {
        if (!TextUtils.isEmpty(fcmToken)) {
            AppPreferences.getInstance().setFirebaseToken(fcmToken);
        }
    }

    /**
     * A null intent, an empty action or any other action is ignored. The context and intent are
     * captured by the runnable and used later on the executor thread.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("com.galviza.lannetro.ACTION_PUSH_RECEIVED")) {
            AppExecutors.getInstance().getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    handlePushData(context, intent);
                }
            });
        } else if (action.equals("com.galviza.lannetro.ACTION_MESSAGE_SERVICE_ON_NEW_TOKEN")) {
            AppExecutors.getInstance().getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    handleNewToken(context, intent);
                }
            });
        }
    }

    /**
     * The concrete subclass keeps the full Map<String, String> type available at runtime, so Gson
     * produces a map of strings instead of raw objects.
     */
    public static class StringMapTypeToken extends TypeToken<Map<String, String>> {

    }
}
