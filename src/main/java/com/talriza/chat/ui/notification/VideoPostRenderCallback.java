/*
 * Final step of a video-post notification: once applyCoverImage has set the images, it reposts
 * under the fixed video-post id and channel with hasCover true, taking context, builder, stat,
 * title, record, priority and group from the VideoPostCoverCallback.
 */
package com.talriza.chat.ui.notification;

import io.reactivex.rxjava3.functions.Consumer;

class VideoPostRenderCallback implements Consumer<Boolean> {
    final VideoPostCoverCallback videoPostCoverCallback;

    VideoPostRenderCallback(VideoPostCoverCallback videoPostCoverCallback) {
        this.videoPostCoverCallback = videoPostCoverCallback;
    }

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        VideoPostCoverCallback callback = this.videoPostCoverCallback;
        NotificationUtil.showNotification(callback.context, NotificationUtil.NOTIFICATION_ID_VIDEO_POST, callback.builder,
                callback.stat, callback.title,  null,
                NotificationUtil.CHANNEL_VIDEO_POST, true,
                callback.msgInfo, callback.highPriority, callback.group);
    }
}
