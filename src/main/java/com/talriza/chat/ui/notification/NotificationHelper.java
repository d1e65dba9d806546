package com.talriza.chat.ui.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * IM message notices: a chat's notification is tagged with the peer's IM id.
 */
public class NotificationHelper {

    private static final int IM_NOTICE_ID = 0;

    private static volatile NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * The chat with imId is on screen, so its notification goes.
     */
    public void onChatOpened(String imId) {
        if (imId == null) {
            return;
        }
        NotificationManagerCompat.from(context).cancel(imId, IM_NOTICE_ID);
    }
}
