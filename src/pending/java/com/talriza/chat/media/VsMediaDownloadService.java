/*
 * Runs as a service on top of f. Its constructor passes the superclass job id 0, the value 1000L,
 * the channel "download_channel" and a string resource. Its overrides return
 * MediaDownloadManager.getInstance().init(this), a PlatformScheduler, and a notification built
 * from the current task states. buildNotification is public and static, so it can also be called
 * without a running service.
 */
package com.talriza.chat.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.exoplayer2.h.e_2;
import com.google.android.exoplayer2.h.f;
import com.google.android.exoplayer2.m.aa;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.talriza.chat.R;
import com.talriza.chat.utils.Logger;

/**
 * VS媒体服务
 */
public class VsMediaDownloadService extends f {

    public VsMediaDownloadService() {
        super(getJobId(), 1000L, "download_channel", R.string.download);
    }

    /**
     * Always returns 0. Being static, it can be called inside the super(...) argument list before
     * the instance exists.
     */
    private static int getJobId() {
        return 0;
    }

    @Override
    protected com.google.android.exoplayer2.scheduler.c_2 b() {
        return createScheduler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and above this calls f.a first. Any exception from it is logged and the
        // command still goes on to the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                f.a(this, VsMediaDownloadService.class);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected e_2 a() {
        return MediaDownloadManager.getInstance().init(this);
    }

    protected PlatformScheduler createScheduler() {
        // Uses job id 1 when aa.a is at least 21, and returns null otherwise.
        return (aa.a >= 21 ? new PlatformScheduler(this, 1) : null);
    }

    @Override
    protected Notification a(e_2.c_2[] taskStates) {
        return buildNotification(this, R.mipmap.icon_lannetro_notification, "download_channel", null, null, taskStates);
    }

    @Override
    protected void a(e_2.c_2 taskState) {
        // Task states whose b.d flag is set return early and are not logged.
        if(taskState.b.d){
            return;
        }
        Logger.debug("VsMediaDownloadService", "Download " + aa.a(taskState.b.e));
    }
    
    public static Notification buildNotification(
            Context context,
            int smallIcon,
            String channelId,
            PendingIntent contentIntent,
            String message,
            e_2.c_2[] taskStates) {
        int titleStringId = 0;
        float totalPercentage = 0;
        int downloadTaskCount = 0;
        boolean allDownloadPercentagesUnknown = true;
        boolean haveDownloadedBytes = false;
        boolean haveDownloadTasks = false;
        boolean haveRemoveTasks = false;
        
        // Each state whose c is 1 or 2 is sorted by b.d: a true flag marks it as a removal,
        // anything else as a download. Only downloads feed the progress totals.
        for (int i = 0; i < taskStates.length; i++) {
            e_2.c_2 taskState = taskStates[i];
            // only tasks in state 1 or 2 count
            if (taskState.c != 1
                    && taskState.c != 2) {
                continue;
            }
            if (taskState.b.d) {
                haveRemoveTasks = true;
                continue;
            }

            haveDownloadTasks = true;
            
            // A d of -1 is left out of the sum but still counted in downloadTaskCount. For
            // example, d values of 40 and -1 give a total of 40 over 2 tasks, so progress is 20.
            if (taskState.d != -1.0F) {
                allDownloadPercentagesUnknown = false;
                totalPercentage += taskState.d;
            }
            if (taskState.e > 0) {
                haveDownloadedBytes = true;
            }
            downloadTaskCount++;
        }

        // Download tasks take precedence for the title. When neither kind is present,
        // titleStringId stays 0 and createBuilder sets no title.
        if (haveDownloadTasks) {
            titleStringId = R.string.video_downloading;
        } else if (haveRemoveTasks) {
            titleStringId = R.string.exo_download_removing;
        }

        int progress = 0;
        boolean indeterminate = true;
        if (haveDownloadTasks) {
            progress = (int) (totalPercentage / downloadTaskCount);
            // The bar is indeterminate only if no download has a known d value and at least one
            // has e above 0. With no download tasks it stays indeterminate at 0.
            indeterminate = allDownloadPercentagesUnknown && haveDownloadedBytes;
        }

        android.support.v4.app.aa.c_2 notificationBuilder = createBuilder(context, smallIcon, channelId, contentIntent, message, titleStringId);
        notificationBuilder.a(100, progress, indeterminate);
        notificationBuilder.b(true);
        notificationBuilder.a(false);
        notificationBuilder.c(-2);
        return notificationBuilder.b();
    }

    private static android.support.v4.app.aa.c_2 createBuilder(
            Context context,
            int smallIcon,
            String channelId,
            PendingIntent contentIntent,
            String message,
            int titleStringId) {
        android.support.v4.app.aa.c_2 builder =
                new android.support.v4.app.aa.c_2(context, channelId)
                        .a(smallIcon);
        // Title, content intent and message are each set only when supplied (non-zero id, non-null
        // intent or message), so a call with none of them builds a notification with just the icon
        // and channel.
        if (titleStringId != 0) {
            builder.a((CharSequence) context.getResources().getString(titleStringId));
        }
        if (contentIntent != null) {
            builder.a(contentIntent);
        }
        if (message != null) {
            builder.a(new android.support.v4.app.aa.b_2().a(message));
        }
        return builder;
    }
}
