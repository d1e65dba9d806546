/*
 * Reposts the push held by its PushCoverCallback with hasCover true once applyCoverImage has
 * placed the cover images, reading all other arguments from that callback's fields.
 */
package com.talriza.chat.ui.notification;

import io.reactivex.rxjava3.functions.Consumer;

class PushRenderCallback implements Consumer<Boolean> {
    final PushCoverCallback outer;

    PushRenderCallback(PushCoverCallback outer) {
        this.outer = outer;
    }

    @Override
    public void accept(Boolean aBoolean) throws Exception {
        NotificationUtil.showNotification(outer.context, outer.notifyId, outer.builder,
                outer.stat, outer.title, outer.content, outer.channelId,
                true,
                outer.msgInfo, outer.highPriority, outer.group);
    }
}
