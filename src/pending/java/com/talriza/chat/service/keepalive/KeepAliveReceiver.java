/*
 * On any received broadcast, calls LongRunningService.startKeepAlive with the tag KA-Receiver.
 * Only for BOOT_COMPLETED does it first pass a new KeepAliveJobCreator to i.a(context).a.
 */
package com.talriza.chat.service.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.i;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.ui.receiver.LongRunningService;

/**
 * 监听系统广播判断进程是否存活
 */
public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("KA-Receiver", "receive  " + intent.getAction());
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            i.a(context).a(new KeepAliveJobCreator());
        }
        LongRunningService.startKeepAlive(context, "KA-Receiver");
    }

}
