/*
 * Shows a heads-up notification after a video post and turns taps on it into share, play, dismiss
 * or retry actions. showShareNotification stores the activity, video id and upload info, registers
 * SharePostReceiver and builds a notification whose buttons fire package-scoped broadcasts;
 * postNotification shows it and schedules its removal five seconds later. The receiver routes each
 * broadcast to handleAction and then removes the notification and unregisters itself. When no
 * watermarked copy of the video exists yet, the worker thread composes one while a ShareHandler
 * receives progress, success or failure messages and on success calls shareToTarget. dismiss is
 * the common cleanup path: it closes the dialog, deletes cached video data and optionally the
 * watermarked file, and clears the weak references.
 */
package com.talriza.chat.ui.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.galviza.lannetro.ComposeCallBack;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.camera.recorder.common.util.WaterMarkComposer;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.friend.activity.FriendActivity;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.message.Router;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.DeviceUtils;
import com.talriza.chat.utils.VideoCacheManager;
import com.talriza.chat.utils.VideoFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.storage2.HandlerThreadManager;

import app.base.page.BaseActivity;

import app.util2.FileUtils2;
import app.util2.ToastUtils2;

import dialog.DownloadProgressDialog;

import share.ShareEvents;

public class SharePostUIManager {
    /**
     * Non-null only while registered; registerActionReceiver checks it to avoid a second
     * registration, and clearNotificationAndReceiver unregisters it and sets it back to null.
     */
    private BroadcastReceiver shareReceiver;
    /**
     * Set in addWatermarkAndShare, updated by ShareHandler message 2, and dismissed and nulled in
     * dismiss.
     */
    private DownloadProgressDialog progressDialog;
    /**
     * Weak so a pending notification does not keep the activity alive; once cleared, handleAction
     * and dismiss return early.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<AfUploadVideoInfo> uploadInfoRef;
    /**
     * Empty means the post failed: showShareNotification then shows the failed notification, and
     * handleAction ignores every share action.
     */
    private String videoId;
    /**
     * Rebuilt by handleAction for each action; dismiss may delete the file and null this field.
     */
    private String watermarkPath;
    /**
     * Main-looper handler used only for the delayed auto-cancel from postNotification; created
     * lazily and dropped in clearNotificationAndReceiver.
     */
    private Handler handler;
    /**
     * Obtained once under VideoComposer.composeTaskTag and reused, so composes for later shares
     * queue on the same thread.
     */
    private HandlerThreadManager.WorkerThread shareTask;

    private void resetState() {

    }

    /**
     * The result picks the crop file name in handleAction and the watermark mode passed through
     * startCompose to composeVideo.
     */
    private boolean isInsShare(String action) {
        return "ACTION_SHARE_POSTED_VIDEO_INS".equals(action);
    }

    /**
     * Shows a non-cancelable progress dialog with the cover, then starts composing on the worker
     * thread; the result returns through the ShareHandler, which later shares targetPath with tips
     * as its text.
     */
    private void addWatermarkAndShare(FragmentActivity activity, AfUploadVideoInfo uploadInfo, String targetPath, String tips, String action) {
        LogUtils.debugWithTag("SharePostUIManager", "start addWaterMark");
        // A new dialog is created for every compose; the field keeps only the latest one for
        // progress updates and dismiss.
        progressDialog = new DownloadProgressDialog();
        progressDialog.setStyleType(1);
        Bundle bundle = new Bundle();
        bundle.putString("video_cover_url", uploadInfo.getPicFile());
        progressDialog.setArguments(bundle);
        progressDialog.setCancelable(false);
        progressDialog.show(activity.getSupportFragmentManager(), "ShareProgressDialog");
        progressDialog.setProgressText(activity.getString(R.string.stitch_generate_progress));
        // The no-argument Handler constructor binds to the looper of the current thread, so
        // handleMessage runs on the thread that called this method, here the one running
        // onReceive.
        ShareHandler shareHandler = new ShareHandler(this, activity, action);
        shareHandler.setShareInfo(tips, targetPath);
        // User and lannetro ids are filled in on the upload info before composing so the composer
        // sees them.
        uploadInfo.userId = CacheManager.getInstance().getUserId();
        uploadInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        // The flag comes from the action, so an Instagram share gets the info-based watermark and
        // every other target the default one.
        startCompose(shareHandler, uploadInfo, targetPath, isInsShare(action));
    }

    /**
     * Static with weak references so queued compose messages keep neither the activity nor the
     * manager alive; a message that arrives after either was collected is dropped.
     */
    static class ShareHandler extends Handler {
        private String shareFilePath;
        private String shareTitle;
        private WeakReference<FragmentActivity> activityRef;
        private WeakReference<SharePostUIManager> managerRef;
        private String shareAction;

        public ShareHandler(SharePostUIManager manager, FragmentActivity activity, String action) {
            this.activityRef = new WeakReference<>(activity);
            this.managerRef = new WeakReference<>(manager);
            this.shareAction = action;
        }

        /**
         * Must be set before the compose finishes, because case 0 reads both fields when sharing.
         */
        public void setShareInfo(String tips, String targetPath) {
            this.shareFilePath = targetPath;
            this.shareTitle = tips;
        }

        // what: 0 = compose finished, 1 = compose failed, 2 = progress in arg1
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity activity = activityRef.get();
            SharePostUIManager manager = managerRef.get();
            if (activity == null || manager == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // All four extras may be absent, since onComposeCompleted stores only
                    // non-empty strings, so shareToTarget can receive nulls here.
                    String inviteId = null;
                    String musicId = null;
                    String imgUrl = null;
                    AfUploadVideoInfo uploadInfo = null;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        inviteId = bundle.getString("KEY_INVITE_ID");
                        musicId = bundle.getString("KEY_MUSIC_ID");
                        imgUrl = bundle.getString("KEY_COVER_URL");
                        uploadInfo = (AfUploadVideoInfo) bundle.getSerializable("KEY_UPLOAD_INFO");
                    }

                    // Passing false keeps the watermarked file, so a later tap on the same target
                    // finds it in handleAction and skips composing. dismiss clears the manager's
                    // references, but shareToTarget only needs the local activity and videoId,
                    // which dismiss leaves unchanged.
                    manager.dismiss(null, null, false);
                    manager.shareToTarget(activity, shareFilePath, shareTitle, shareAction, inviteId, musicId, imgUrl, uploadInfo);
                    break;
                case 1:
                    // On failure the dialog closes and dismiss(…, true) removes any file at
                    // watermarkPath.
                    manager.showToast(activity, R.string.stitch_generate_fail);
                    manager.dismiss(null, null, true);
                    break;
                case 2:
                    // arg1 holds the value from onComposeProgress; the dialog may already be gone
                    // after dismiss.
                    if (manager.progressDialog != null) {
                        manager.progressDialog.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread. v carries the Instagram flag from startCompose: true uses the
     * info-based watermark, false the default one, and both report to handler through the same
     * callback.
     */
    private void composeVideo(boolean v, AfUploadVideoInfo uploadInfo, String targetPath, Handler handler) {
        WaterMarkComposer composer = new WaterMarkComposer();
        if (v) {
            composer.addWatermarkFromInfo(uploadInfo, targetPath, createComposeCallback(handler, uploadInfo));
        } else {
            composer.addWatermarkDefault(uploadInfo, targetPath, createComposeCallback(handler, uploadInfo));
        }
    }

    protected final void showToast(FragmentActivity activity, int id) {
        ToastUtils2.getInstance().showToast(activity, id);
    }

    /**
     * Performs the share for one action. Every branch except PLAY reports a share event first; the
     * WhatsApp and Instagram branches check that the app is installed and show a toast instead of
     * launching when it is not.
     */
    private void shareToTarget(FragmentActivity activity, String targetPath, String tips, String action, String inviteId, String musicId, String imgUrl, AfUploadVideoInfo uploadInfo) {
        LogUtils.debugWithTag("SharePostUIManager", "share " + action);
        switch (action) {
            case SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_WHATS:
                ShareEvents.ShareEventReporter.reportShare(videoId, "whatsapp", true, null, null, null, null, null);
                StatisticsManager.reportShareEvent(100005, videoId, inviteId, musicId, "post");
                if (CommonUtils.isAppInstalled(activity, "com.whatsapp")) {
                    ShareVideoMentor.getInstance().shareVideo(activity, tips, new File(targetPath), "com.whatsapp", "");
                } else {
                    showToast(activity, R.string.share_error_no_whatsapp);
                }
                break;
            case SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_INS:
                ShareEvents.ShareEventReporter.reportShare(videoId, "ins", true, null, null, null, null, null);
                StatisticsManager.reportShareEvent(100006, videoId, inviteId, musicId, "post");
                if (CommonUtils.isAppInstalled(activity, "com.instagram.android")) {
                    // Explicit activity inside the Instagram package, handed to ShareVideoMentor
                    // together with the package name.
                    String path = "com.instagram.share.handleractivity.ShareHandlerActivity";
                    ShareVideoMentor.getInstance().shareVideo(activity, tips, new File(targetPath), "com.instagram.android", path);
                } else {
                    showToast(activity, R.string.share_error_not_ig);
                }
                break;
            case SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FB:
                ShareEvents.ShareEventReporter.reportShare(videoId, "facebook", true, null, null, null, null, null);
                File file = new File(targetPath);
                // The file is exposed through a content URI with authority package name plus
                // .fileprovider; getUriForFile throws IllegalArgumentException if the file lies
                // outside the provider's configured paths.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                ShareVideo shareVideo = new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();

                ShareVideoContent shareVideoContent = new ShareVideoContent.Builder()
                        .setVideo(shareVideo)
                        .build();

                ShareDialog shareDialog = new ShareDialog(activity);
                // AUTOMATIC lets the Facebook SDK choose the dialog mode; when none can show the
                // content, the toast tells an installed Facebook app apart from a missing one.
                boolean canShow = shareDialog.canShow(shareVideoContent, ShareDialog.Mode.AUTOMATIC);
                if (canShow) {
                    shareDialog.show(shareVideoContent, ShareDialog.Mode.AUTOMATIC);
                } else {
                    if (CommonUtils.isAppInstalled(activity, "com.facebook.katana")) {
                        showToast(activity, R.string.faceebook_login_fail);
                    } else {
                        showToast(activity, R.string.share_error_no_facebook);
                    }
                }
                break;
            case SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_PLAY: {
                // Opens the player by videoId only and never reads targetPath, which is why
                // handleAction lets PLAY skip composing.
                new Router(null).openVideoPlayer(activity, videoId, null);
                // Cleans up with deletion, since no share will use the watermarked copy.
                dismiss(null, null, true);
                break;
            }
            // Builds a video info from the upload and passes it to FriendActivity with an empty
            // list; width and height fall back to 0 when no upload info came with the compose
            // message.
            case SharePostReceiver.ACTION_SHARE_POSTED_FRIEND: {
                ShareEvents.ShareEventReporter.reportShare(videoId, "im", true, null, null, null, null, null);
                StatisticsManager.reportShareEvent(100006, videoId, inviteId, musicId, "post");
                AfVideoInfo videoInfo;
                ArrayList mVideoInfos;
                videoInfo = new AfVideoInfo();
                mVideoInfos = new ArrayList<>();
                videoInfo.vid = videoId;
                videoInfo.width = uploadInfo != null ? uploadInfo.width : 0;
                videoInfo.heigh = uploadInfo != null ? uploadInfo.height : 0;
                videoInfo.mUserinfo = CacheManager.getInstance().getUserInfo();
                videoInfo.popular_picture_url = imgUrl;
                videoInfo.tips = tips;
                // The URL is the local watermarked path, not a remote address.
                videoInfo.setUrl(targetPath);
                FriendActivity.launchWithVideo(activity, mVideoInfos, videoInfo);
            }

        }
    }

    /**
     * Removes the notification, unregisters the receiver and stops the pending auto-cancel; a
     * repeated call does nothing further because each step checks for null, and failures inside
     * the try, such as unregistering a receiver that is not registered, are only logged.
     */
    private synchronized void clearNotificationAndReceiver(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (notificationManager != null) {
                notificationManager.cancel(SharePostReceiver.NOTIFICATION_TAG, SharePostReceiver.NOTIFICATION_ID);
            }
            if (shareReceiver != null) {
                context.unregisterReceiver(shareReceiver);
                shareReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("SharePostUIManager", e.toString());
        }

        // Removing all callbacks drops the scheduled cancelNotification, so an early clear is not
        // followed by a second one five seconds later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * FAILED is handled before the data checks because the failed notification never sets
     * uploadInfoRef.
     */
    private void handleAction(String action) {
        if (SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FAILED.equals(action)) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.startActivity(new Intent(activity, VideoUploadActivity.class));
            return;
        }

        // Share actions need videoId and both weak references; a missing one means dismiss already
        // ran or the post failed, so the tap is ignored.
        if (TextUtils.isEmpty(videoId) || activityRef == null || uploadInfoRef == null) {
            LogUtils.debugWithTag("SharePostUIManager", "data is already recycle.");
            return;
        }
        FragmentActivity activityCur = activityRef.get();
        AfUploadVideoInfo uploadInfoCur = uploadInfoRef.get();
        if (activityCur == null || uploadInfoCur == null) {
            LogUtils.debugWithTag("SharePostUIManager", "data is empty.");
            return;
        }
        // Sent by the delete intent when the notification is swiped away; cleanup also deletes any
        // file left at watermarkPath.
        if (SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_DISMISS.equals(action)) {
            dismiss(activityCur, uploadInfoCur, true);
            LogUtils.debugWithTag("SharePostUIManager", "share notification dismiss");
            return;
        }
        // Example: compose dir D and videoId v42 give D + v42_water.mp4, or D + v42_crop_water.mp4
        // for a rectangle video shared to Instagram, so the two watermark variants are cached
        // under separate names.
        watermarkPath = VideoFileUtils.getComposeDir(activityCur) + videoId + "_water.mp4";
        if (uploadInfoCur.isRectangleVideo() && isInsShare(action)) {
            watermarkPath = VideoFileUtils.getComposeDir(activityCur) + videoId + "_crop_water.mp4";
        }
        // An existing file is reused without composing; PLAY goes straight through because its
        // branch never reads the path.
        if (new File(watermarkPath).exists() || SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_PLAY.equals(action)) {
            shareToTarget(activityCur, watermarkPath, uploadInfoCur.title, action, uploadInfoCur.tag, uploadInfoCur.music_id, uploadInfoCur.CoverUrl, uploadInfoCur);
        } else {
            addWatermarkAndShare(activityCur, uploadInfoCur, watermarkPath, uploadInfoCur.title, action);
        }
    }

    /**
     * Inner class so onReceive can call back into the manager; the constants serve both the
     * IntentFilter and the notification's broadcast intents.
     */
    public class SharePostReceiver extends BroadcastReceiver {
        /**
         * Tag and id together identify the single notification posted here, so notify replaces it
         * and cancel removes it; the id is also the request code of every PendingIntent.
         */
        public static final String NOTIFICATION_TAG = "123";
        public static final int NOTIFICATION_ID = 123;
        public static final String ACTION_SHARE_POSTED_VIDEO_WHATS = "ACTION_SHARE_POSTED_VIDEO_WHATS";
        public static final String ACTION_SHARE_POSTED_VIDEO_INS = "ACTION_SHARE_POSTED_VIDEO_INS";
        public static final String ACTION_SHARE_POSTED_VIDEO_FB = "ACTION_SHARE_POSTED_VIDEO_FB";
        public static final String ACTION_SHARE_POSTED_VIDEO_DISMISS = "ACTION_SHARE_POSTED_VIDEO_DISMISS";
        public static final String ACTION_SHARE_POSTED_VIDEO_FAILED = "ACTION_SHARE_POSTED_VIDEO_FAILED";
        public static final String ACTION_SHARE_POSTED_VIDEO_PLAY = "ACTION_SHARE_POSTED_VIDEO_PLAY";
        public static final String ACTION_SHARE_POSTED_FRIEND = "ACTION_SHARE_POSTED_FRIEND";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each broadcast is handled once: right after the action the notification and receiver
            // are removed, so a second tap on the same notification reaches no registered
            // receiver.
            SharePostUIManager.this.handleAction(action);
            SharePostUIManager.this.clearNotificationAndReceiver(context);
        }
    }

    /**
     * Returns at once if already registered, so repeated showShareNotification calls register only
     * one receiver.
     */
    private void registerActionReceiver(Context context) {
        if (shareReceiver != null) {
            return;
        }
        shareReceiver = new SharePostReceiver();
        IntentFilter intentFilter = new IntentFilter(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_INS);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_WHATS);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FB);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_DISMISS);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_PLAY);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_FRIEND);
        intentFilter.addAction(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FAILED);
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // the app itself, including its own PendingIntents, reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(shareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(shareReceiver, intentFilter);
        }
    }

    /**
     * Target of the delayed cancel scheduled in postNotification.
     */
    private void cancelNotification(Context context) {
        clearNotificationAndReceiver(context);
    }

    /**
     * Cancels any earlier copy before notifying, so a repost with a loaded cover shows as a fresh
     * notification; each post restarts the five-second timer, whose callback also unregisters the
     * receiver.
     */
    private void postNotification(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        try {
            notificationManager.cancel(SharePostReceiver.NOTIFICATION_TAG, SharePostReceiver.NOTIFICATION_ID);
        } catch (Exception exception) {
            LogUtils.reportThrowable(exception);
        }

        try {
            // Failures from notify are swallowed, so the timer is still scheduled and cleanup
            // still runs.
            notificationManager.notify(SharePostReceiver.NOTIFICATION_TAG, SharePostReceiver.NOTIFICATION_ID, notification);
        } catch (Exception ignored) {
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Clearing first leaves one pending cancel, counted from the latest post; 5000 ms matches
        // setTimeoutAfter in both notification builders.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> cancelNotification(context), 5000);

    }

    /**
     * Failed-post variant: the cover image is the only tap target and sends
     * ACTION_SHARE_POSTED_VIDEO_FAILED, and the same broadcast is the content intent.
     */
    private void showFailedNotification(Context context, String coverUrl) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.post_upload_failed);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "lannetro_vibrate_system_ring").setSmallIcon(R.drawable.ic_logo_black);
        builder.setAutoCancel(true);

        Intent shareFailed = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FAILED);
        // setPackage limits the broadcast to this app, matching the not-exported registration.
        shareFailed.setPackage(context.getPackageName());
        // FLAG_IMMUTABLE satisfies the rule that PendingIntents on API 31 and above declare
        // mutability.
        PendingIntent shareFailedPostIntent = PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareFailed, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_img, shareFailedPostIntent);

        builder.setPriority(Notification.DEFAULT_VIBRATE);
        builder.setCustomBigContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);
        builder.setDefaults(-1);
        builder.setVibrate(new long[]{0, 0, 0, 0});
        builder.setTimeoutAfter(5000L);
        builder.setContentIntent(PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareFailed, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();

        // With a cover URL the notification is posted from onStart with a colour placeholder and
        // posted again from onResult with the bitmap; without one only the placeholder version is
        // posted.
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideUtil.getNotificationCover(context, coverUrl, new BitmapListener() {
                @Override
                public void onStart() {
                    remoteViews.setImageViewResource(R.id.notification_img, R.color.color_1a1d2f);
                    postNotification(context, notification);
                }

                @Override
                public void onResult(Bitmap resource) {
                    remoteViews.setImageViewBitmap(R.id.notification_img, resource);
                    postNotification(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.notification_img, R.color.color_1a1d2f);
            postNotification(context, notification);
        }
    }

    /**
     * Turns composer callbacks into ShareHandler messages: 0 with a Bundle of ids on success, 1 on
     * error, 2 with progress in arg1. It only sends messages, so the UI work happens on the
     * handler's looper, not on the composer's thread.
     */
    private ComposeCallBack createComposeCallback(final Handler handler, final AfUploadVideoInfo uploadInfo) {
        return new ComposeCallBack() {
            @Override
            public void onComposeStart(String outFile) {

            }

            @Override
            public void onComposeCompleted() {
                // Only non-empty strings are stored below, so ShareHandler reads null for absent
                // ones.
                String inviteId = uploadInfo == null ? null : uploadInfo.tag;
                String musicId = uploadInfo == null ? null : uploadInfo.music_id;
                String imgUrl = uploadInfo == null ? null : uploadInfo.CoverUrl;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(inviteId)) {
                    bundle.putString("KEY_INVITE_ID", inviteId);
                }
                if (!TextUtils.isEmpty(musicId)) {
                    bundle.putString("KEY_MUSIC_ID", musicId);
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    bundle.putString("KEY_COVER_URL", imgUrl);
                }
                // The upload info travels as a Serializable so the friend branch can read width
                // and height.
                bundle.putSerializable("KEY_UPLOAD_INFO", uploadInfo == null ? null : uploadInfo);
                Message msg = new Message();
                msg.what = 0;
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void onComposeError(String outFile, int errorCode) {
                LogUtils.debugWithTag("SharePostUIManager", "onComposeError: code =" + errorCode);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onComposeProgress(int progress) {
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = progress;
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Queues the compose on the shared worker thread; handler receives the result and progress
     * messages.
     */
    public void startCompose(Handler handler, AfUploadVideoInfo uploadInfo, String targetPath, boolean isInsShare) {
        if (shareTask == null) {
            shareTask = HandlerThreadManager.getInstance().obtainThread(VideoComposer.composeTaskTag);
        }

        shareTask.post(() -> {
            composeVideo(isInsShare, uploadInfo, targetPath, handler);
        });
    }

    /**
     * Does nothing unless the activity is resumed. An empty vid selects the failed notification
     * and leaves uploadInfoRef unset, so later share taps are ignored; uploadInfo is read for its
     * cover file in both branches.
     */
    public void showShareNotification(BaseActivity baseActivity, AfUploadVideoInfo uploadInfo, String vid) {
        if (!baseActivity.isActivityResumed()) {
            return;
        }
        this.activityRef = new WeakReference<>(baseActivity);
        this.videoId = vid;
        registerActionReceiver(baseActivity);
        if (TextUtils.isEmpty(vid)) {
            showFailedNotification(baseActivity, uploadInfo.getPicFile());
        } else {
            this.uploadInfoRef = new WeakReference<>(uploadInfo);
            showPostedNotification(baseActivity, uploadInfo.getPicFile());
        }
    }

    /**
     * Null arguments fall back to the stored references; if either is still null nothing is
     * cleaned up. deleteWaterPath false keeps the watermarked copy for reuse by a later share.
     */
    public void dismiss(Context targetContext, AfUploadVideoInfo uploadInfo, boolean deleteWaterPath) {
        Context context = targetContext;
        AfUploadVideoInfo uploadVideoInfo = uploadInfo;
        if (context == null && activityRef != null) {
            context = activityRef.get();
        }
        if (uploadVideoInfo == null && uploadInfoRef != null) {
            uploadVideoInfo = uploadInfoRef.get();
        }

        if (context == null || uploadVideoInfo == null) {
            return;
        }
        resetState();
        clearNotificationAndReceiver(context);
        if (progressDialog != null) {
            progressDialog.dismissDialog(true);
            progressDialog = null;
        }
        // Runs on every successful dismiss, including right after a compose succeeds.
        VideoCacheManager.getInstance().deleteVideoAsync(context, false, uploadVideoInfo);
        if (deleteWaterPath && !TextUtils.isEmpty(watermarkPath) && FileUtils2.fileExists(watermarkPath)) {
            FileUtils2.deleteFileByPath(watermarkPath);
            watermarkPath = null;
        }
        // Clearing both references makes later receiver actions and dismiss calls return early
        // until showShareNotification stores new ones.
        this.uploadInfoRef.clear();
        this.activityRef.clear();
    }

    /**
     * Success variant: the WhatsApp, Instagram, Facebook and more buttons and the cover image each
     * send their own action, and swiping the notification away sends DISMISS through the delete
     * intent.
     */
    public void showPostedNotification(Context context, String coverUrl) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.post_uploaded);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "lannetro_vibrate_system_ring").setSmallIcon(R.drawable.ic_logo_black);
        builder.setAutoCancel(true);

        Intent shareWhats = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_WHATS);
        Intent shareIns = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_INS);
        Intent shareFacebook = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_FB);
        Intent shareDismiss = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_DISMISS);
        Intent sharePlay = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_VIDEO_PLAY);
        Intent shareFriend = new Intent(SharePostReceiver.ACTION_SHARE_POSTED_FRIEND);
        shareWhats.setPackage(context.getPackageName());
        shareIns.setPackage(context.getPackageName());
        shareFacebook.setPackage(context.getPackageName());
        shareDismiss.setPackage(context.getPackageName());
        sharePlay.setPackage(context.getPackageName());
        shareFriend.setPackage(context.getPackageName());

        // Every PendingIntent uses request code NOTIFICATION_ID; they stay distinct because their
        // intents differ by action.
        PendingIntent shareWhatsappPostIntent =
                PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareWhats,
                        PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.whatsapp_layout, shareWhatsappPostIntent);

        PendingIntent shareInsPostIntent =
                PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareIns, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.ins_layout, shareInsPostIntent);

        PendingIntent shareFacebookPostIntent =
                PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID,
                        shareFacebook, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.facebook_layout, shareFacebookPostIntent);

        PendingIntent sharePlayPostIntent =
                PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, sharePlay,
                        PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.notification_img, sharePlayPostIntent);

        PendingIntent shareFriendPostIntent =
                PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareFriend,
                        PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.more_layout, shareFriendPostIntent);

        // On Xiaomi and Redmi devices the share text colour, more icon and background are set
        // explicitly from the app's night-mode setting; other brands keep the layout's own
        // colours.
        if (DeviceUtils.getBrand().toLowerCase().contains("xiaomi") || DeviceUtils.getBrand().toLowerCase().contains("redmi")) {
            // Masking uiMode keeps only the night bits; UNDEFINED is treated like day mode below.
            int currentNightMode = VshowApplication.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            boolean isNightMode;
            // 检测当前是否是夜间模式
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO: {
                    isNightMode = false;
                    break;
                }
                case Configuration.UI_MODE_NIGHT_YES: {
                    isNightMode = true;
                    break;
                }
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                default: {
                    isNightMode = false;
                    break;
                }
            }
            if (isNightMode) {
                remoteViews.setTextColor(R.id.share_btn, ContextCompat.getColor(VshowApplication.getInstance(), com.tornetra.common.R.color.white));
                remoteViews.setImageViewResource(R.id.more_layout, R.drawable.ic_notification_more_dark);
                remoteViews.setInt(R.id.notification_background, "setBackgroundColor", ContextCompat.getColor(VshowApplication.getInstance(), R.color.color_ff000000));
            } else {
                remoteViews.setTextColor(R.id.share_btn, ContextCompat.getColor(VshowApplication.getInstance(), R.color.color_333333));
                remoteViews.setImageViewResource(R.id.more_layout, R.drawable.ic_notification_more);
                remoteViews.setInt(R.id.notification_background, "setBackgroundColor", ContextCompat.getColor(VshowApplication.getInstance(), android.R.color.white));
            }
        }

        builder.setPriority(Notification.DEFAULT_VIBRATE);
        builder.setCustomBigContentView(remoteViews);
        builder.setCustomHeadsUpContentView(remoteViews);
        builder.setDefaults(-1);
        builder.setVibrate(new long[]{0, 0, 0, 0});
        builder.setTimeoutAfter(5000L);
        // Swiping away sends DISMISS, which cleans up and deletes the watermarked file.
        builder.setDeleteIntent(PendingIntent.getBroadcast(context, SharePostReceiver.NOTIFICATION_ID, shareDismiss, PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();

        if (!TextUtils.isEmpty(coverUrl)) {
            // The cover is requested at 176 by 232, with the same placeholder-then-bitmap posting
            // as the failed variant.
            GlideUtil.getNotificationCoverLimitSize(context, coverUrl, 176, 232, new BitmapListener() {
                @Override
                public void onStart() {
                    remoteViews.setImageViewResource(R.id.notification_img, R.color.color_1a1d2f);
                    postNotification(context, notification);
                }

                @Override
                public void onResult(Bitmap resource) {
                    remoteViews.setImageViewBitmap(R.id.notification_img, resource);
                    postNotification(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.notification_img, R.color.color_1a1d2f);
            postNotification(context, notification);
        }
    }
}
