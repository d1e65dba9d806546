/*
 * Receives cover-download events for a push notification and drives its two posts. onStart
 * switches the covers to the placeholder and posts at once without a cover; onResult hands the
 * bitmap to applyCoverImage, whose PushRenderCallback reposts with hasCover true under the same id
 * and tag, replacing the first post. The fields carry everything showNotification needs between
 * the two events.
 */
package com.talriza.chat.ui.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melvirex.sdk.model.PushGroup;
import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.room.msg.OperationMsgInfo;

class PushCoverCallback implements BitmapListener {
    final RemoteViews collapsedViews;
    final RemoteViews expandedViews;
    final RemoteViews headsUpViews;
    final Context context;
    final int notifyId;
    final NotificationCompat.Builder builder;
    final NotificationStat stat;
    final String title;
    final String content;
    final String channelId;
    final OperationMsgInfo msgInfo;
    final boolean highPriority;
    final PushGroup group;

    PushCoverCallback(RemoteViews collapsedViews, RemoteViews expandedViews,
                      RemoteViews headsUpViews, Context context, int notifyId,
                      NotificationCompat.Builder builder, NotificationStat stat,
                      String title, String content, String channelId,
                      OperationMsgInfo msgInfo, boolean highPriority, final PushGroup group) {
        this.collapsedViews = collapsedViews;
        this.expandedViews = expandedViews;
        this.headsUpViews = headsUpViews;
        this.context = context;
        this.notifyId = notifyId;
        this.builder = builder;
        this.stat = stat;
        this.title = title;
        this.content = content;
        this.channelId = channelId;
        this.msgInfo = msgInfo;
        this.highPriority = highPriority;
        this.group = group;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        // The downloaded bitmap serves both as the scaled cover and as the source of the blurred
        // expanded cover.
        NotificationUtil.applyCoverImage(collapsedViews, expandedViews, headsUpViews, bitmap, bitmap, new PushRenderCallback(this));
    }

    @Override
    public void onStart() {
        // Placeholder covers appear before the first post, so the notification shows something
        // while the download runs.
        NotificationUtil.updateCoverPlaceholder(collapsedViews, expandedViews, headsUpViews, true);
        NotificationUtil.showNotification(context, notifyId, builder, stat, title, content,
                channelId, false, msgInfo, highPriority, group);
    }
}
