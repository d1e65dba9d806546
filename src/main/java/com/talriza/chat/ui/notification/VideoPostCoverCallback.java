/*
 * Handles the cover download for a video-post notification. Both events post under the fixed
 * video-post id and channel with no content text: onStart posts straight away without a cover, and
 * onResult runs applyCoverImage, after which VideoPostRenderCallback reposts with hasCover true,
 * replacing the first post.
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

class VideoPostCoverCallback implements BitmapListener {
    final Context context;
    final NotificationCompat.Builder builder;
    final NotificationStat stat;
    final String title;
    final OperationMsgInfo msgInfo;
    final boolean highPriority;
    final PushGroup group;
    final RemoteViews collapsedViews;
    final RemoteViews expandedViews;
    final RemoteViews headsUpViews;

    VideoPostCoverCallback(Context context, NotificationCompat.Builder builder,
                           NotificationStat stat, String title, OperationMsgInfo msgInfo,
                           boolean highPriority, final PushGroup group,
                           RemoteViews collapsedViews, RemoteViews expandedViews, RemoteViews headsUpViews) {
        this.context = context;
        this.builder = builder;
        this.stat = stat;
        this.title = title;
        this.msgInfo = msgInfo;
        this.highPriority = highPriority;
        this.group = group;
        this.collapsedViews = collapsedViews;
        this.expandedViews = expandedViews;
        this.headsUpViews = headsUpViews;
    }

    @Override
    public void onResult(Bitmap bitmap) {
        NotificationUtil.applyCoverImage(collapsedViews, expandedViews, headsUpViews, bitmap, bitmap, new VideoPostRenderCallback(this));
    }

    @Override
    public void onStart() {
        // Unlike the push callback, no placeholder is set first, so the views keep what
        // bindCommonViews left in them.
        NotificationUtil.showNotification(context, NotificationUtil.NOTIFICATION_ID_VIDEO_POST, builder, stat,
                title, null,
                NotificationUtil.CHANNEL_VIDEO_POST,false,
                msgInfo, highPriority, group);
    }
}
