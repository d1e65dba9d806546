/*
 * Receives Firebase Cloud Messaging intents and token refreshes and forwards them to
 * CallMainHelper on the app executor. handleIntent passes to the base class any receive intent
 * that carries a v.msg.type extra or a message_type other than gcm. The remaining receive intents
 * get an fcmMsgType extra of "0", "1" or "2" and go straight to onMessageReceived. There an empty
 * data map is dropped, and a message with neither title nor desc in its data takes them from the
 * notification payload. The map is then serialised to JSON and goes to
 * TuiPushNotifyReceivedRunnable when tcm_msg_id, tcm_msg_type and tcm_msg_pkg are all non-empty,
 * and otherwise to ReceivedRunnable.
 */
package com.melvirex.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.NotificationParams;
import com.google.gson.Gson;
import com.melvirex.sdk.main.CallMainHelper;

import java.util.Map;

import logging.Logger2;
import app.executor.AppExecutors;

/**
 * FCM 消息处理. (Firebase Messaging)
 */
@Deprecated
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Returns "0" unless NotificationParams.isNotification accepts the bundle; in that case it returns "2" if message_id is
     * present, else "1".
     */
    private String getMsgType(Bundle bundle) {
        String msgType = "0";
        boolean isDirectBootMode = NotificationParams.isNotification(bundle);
        if (isDirectBootMode) {
            boolean hasMessageId = hasMessageId(bundle);
            if (hasMessageId) {
                return "2";
            } else {
                return "1";
            }
        }
        return msgType;
    }

    private boolean hasRequiredFields(Map<String, String> params) {
        // All three tcm_ keys must be present and non-empty; a missing key reads as null, which
        // TextUtils.isEmpty treats as empty.
        if (TextUtils.isEmpty(params.get("tcm_msg_id"))) {
            return false;
        }
        if (TextUtils.isEmpty(params.get("tcm_msg_type"))) {
            return false;
        }
        if (TextUtils.isEmpty(params.get("tcm_msg_pkg"))) {
            return false;
        }
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();
        // Both the normal and the direct-boot receive actions are handled here; any other action
        // goes to the base class unchanged.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)
                || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT".equals(action)) {
            String msgType = intent.getStringExtra("message_type");

            //只处理fcm的消息
            String jpushData = intent.getStringExtra("v.msg.type");
            // For example, any v.msg.type value, or a message_type such as "deleted_messages",
            // takes the base-class path. An absent or "gcm" message_type with no v.msg.type
            // continues below.
            if (!TextUtils.isEmpty(jpushData)
                    || (!TextUtils.isEmpty(msgType) && !"gcm".equals(msgType))) {
                super.handleIntent(intent);
                return;
            }

            Bundle extras = intent.getExtras();
            // The wakelock id extra is removed before the bundle is wrapped, so it is not part of
            // the RemoteMessage built from it.
            extras.remove("androidx.content.wakelockid");
            String fcmMsgType = getMsgType(extras);
            // Stored in the bundle so that onMessageReceived finds fcmMsgType in the data map.
            extras.putString("fcmMsgType", fcmMsgType);
            onMessageReceived(new RemoteMessage(extras));
        } else {
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Logger2.log("VMsgSrv", "From: " + from);


        Map<String, String> params = remoteMessage.getData();
        if (params.size() <= 0) {
            return;
        }
        // Messages delivered without going through handleIntent's branch carry no fcmMsgType, so
        // "0" is filled in.
        if (!params.containsKey("fcmMsgType")) {
            params.put("fcmMsgType", "0");
        }

        String desc = params.get("desc");
        String title = params.get("title");

        // The notification payload is used only when the data has neither title nor desc. For
        // example, data {"k":"v"} with a notification titled "Hi" gains title "Hi", desc from the
        // body, type "fcm" and message_id "fcm_" plus the message id. Keys already in the data are
        // kept.
        if (desc == null && title == null) {
            if (remoteMessage.getNotification() != null) {
                String body = remoteMessage.getNotification().getBody();
                String bodyTitle = remoteMessage.getNotification().getTitle();
                Uri bodyImage = remoteMessage.getNotification().getImageUrl();
                Logger2.log("VMsgSrv", "Message Notification Body: " + body);
                params.put("desc", body);
                params.put("title", bodyTitle);
                if (!params.containsKey("image") && bodyImage != null)
                    params.put("image", bodyImage.toString());

                String messageId = remoteMessage.getMessageId();
                if (!params.containsKey("message_id") && messageId != null)
                    params.put("message_id", "fcm_" + messageId);

                if (!params.containsKey("type")) params.put("type", "fcm");
            }
        }

        if (hasRequiredFields(params)) {
            AppExecutors.getInstance().getExecutor().execute(new TuiPushNotifyReceivedRunnable(this, new Gson().toJson(params)));
            return;
        }
        // The data map is serialised to JSON and handed to the app executor instead of being processed
        // in this callback.
        AppExecutors.getInstance().getExecutor().execute(new ReceivedRunnable(this, new Gson().toJson(params)));
    }


    private boolean hasMessageId(Bundle data) {
        return data.containsKey("message_id");
    }

    private static final class ReceivedRunnable implements Runnable {
        private final Context context;
        private final String json;

        public ReceivedRunnable(Context context, String json) {
            this.context = context;
            this.json = json;
        }

        @Override
        public final void run() {
            CallMainHelper.notifyPushReceived(this.context, this.json);
        }
    }


    private static final class TuiPushNotifyReceivedRunnable implements Runnable {
        private final Context context;
        private final String json;

        public TuiPushNotifyReceivedRunnable(Context context, String json) {
            this.context = context;
            this.json = json;
        }

        @Override
        public final void run() {
            CallMainHelper.notifyTuiPushReceived(this.context, this.json);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Token handling is likewise deferred to the app executor.
        AppExecutors.getInstance().getExecutor().execute(new TokenChangedRunnable(this, token));
    }

    private static final class TokenChangedRunnable implements Runnable {
        private final Context context;
        private final String token;

        public TokenChangedRunnable(Context context, String token) {
            this.context = context;
            this.token = token;
        }

        @Override
        public final void run() {
            CallMainHelper.notifyNewToken(this.context, this.token);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
