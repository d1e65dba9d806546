package com.talriza.chat.me.login.login.im;

import com.talriza.chat.ui.notification.NotificationHelper;

/**
 * IM session helpers. notificationHelper is the IM notice helper; the chat pages set it before
 * they report an opened chat to it.
 */
public class ImLoginHelper {

    public static NotificationHelper notificationHelper;
}
