/*
 * Shows a short-lived notification after a post upload: share buttons for WhatsApp, Instagram,
 * Facebook and in-app friends when a post id exists, or a failure notification otherwise. Each
 * button sends a broadcast that a runtime-registered receiver routes through handleShareAction and
 * then dispatchShareAction. The receiver then clears the notification and unregisters itself.
 * State is shared through fields: the activity and upload info are held weakly, the post id and
 * video path strongly. showShareNotification must run first, because it stores that state and
 * registers the receiver the buttons depend on. A main-thread timer clears everything five seconds
 * after each post.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.friend.activity.FriendActivity;
import com.talriza.chat.glide.BitmapListener;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.me.person.photo.PhotoShareIMInfo;
import com.talriza.chat.me.person.photo.share.ShareIntentHelper;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.DeviceUtils;
import com.talriza.chat.utils.VideoCacheManager;

import app.base.page.BaseActivity;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import dialog.DownloadProgressDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SharePostPhotoUIManager {

    /**
     * Filled from the upload info when a share action runs, so that dismissShare can later delete
     * the file.
     */
    private String videoPath;
    private String postId;
    /**
     * Weak so a pending notification does not keep a finished activity alive; null until
     * showShareNotification runs.
     */
    private WeakReference<FragmentActivity> activityRef;
    /**
     * Null whenever no receiver is registered; registerShareReceiver and clearNotification both
     * rely on this.
     */
    private BroadcastReceiver shareReceiver;
    /**
     * Created lazily in showNotificationWithDismiss and dropped in clearNotification, so it holds
     * at most the pending auto-clear task.
     */
    private Handler notificationHandler;
    /**
     * Only dismissed and nulled here, in dismissShare.
     */
    private DownloadProgressDialog uploadTask;
    /**
     * Set only for a successful post (non-empty post id), so it stays null or stale on the failure
     * path.
     */
    private WeakReference<AfUploadVideoInfo> videoInfoRef;

    /**
     * Undoes showNotificationWithDismiss and registerShareReceiver. It cancels the same tag "124"
     * and id 124 pair, unregisters the receiver and drops any pending timer. The handler cleanup
     * sits outside the try, so it still runs if unregistering throws, for example when the
     * receiver was already removed.
     */
    private synchronized void clearNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancel("124", 124);
            }
            if (null != shareReceiver) {
                context.unregisterReceiver(shareReceiver);
                shareReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.errorWithTag("SharePostPhotoUIManager", e.toString());
        }
        if (notificationHandler != null) {
            notificationHandler.removeCallbacksAndMessages(null);
            notificationHandler = null;
        }
    }

    /**
     * Copies the file into FileUtils2.imageDir under its own name, so "/a/b/x.jpg" becomes
     * imageDir + "x.jpg", and returns that target file for the share intent.
     */
    private File copyToShareCache(String videoPath) {
        String imagePath = FileUtils2.imageDir + new File(videoPath).getName();
        FileUtils2.copyFileByPath(videoPath, imagePath);
        return new File(imagePath);
    }

    /**
     * An inner class, so it reads the manager's fields directly. Because it clears and unregisters
     * after every action, one notification serves a single tap.
     */
    public class SharePostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            handleShareAction(action);
            //处理完后清除通知
            clearNotification(context);
        }
    }

    /**
     * Facebook uses the SDK dialog with a bitmap decoded from the file, and shows a different
     * toast depending on whether the Facebook app is installed when the dialog cannot show.
     * Instagram and WhatsApp report a statistics event before the install check, then share a copy
     * placed by copyToShareCache. The friend case builds an IM payload from the post id, cover,
     * current user's avatar and name and the media size, then opens the friend picker with no
     * preselected friends. Any other action reaching here has no effect.
     */
    private void dispatchShareAction(FragmentActivity activity, String videoPath, String vTitle, String action, String tag, String musicId, String videoCover) {
        LogUtils.debugWithTag("SharePostPhotoUIManager", "share " + action);
        switch (action) {
            case "ACTION_SHARE_POSTED_PHOTO_FB":
                ShareDialog shareDialog;
                shareDialog = new ShareDialog(activity);
                Bitmap fbBitmap = BitmapFactory.decodeFile(new File(videoPath).getAbsolutePath());
                SharePhoto photo = new SharePhoto.Builder().setBitmap(fbBitmap).build();
                SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                // AUTOMATIC lets the SDK pick native or web mode; when neither can show the
                // content, the method returns with only a toast.
                if (!shareDialog.canShow(photoContent, ShareDialog.Mode.AUTOMATIC)) {
                    if (CommonUtils.isPackageInstalled(activity, "com.facebook.katana")) {
                        showToast(activity, R.string.lannetro_share_facebook_toast);
                    } else {
                        showToast(activity, R.string.lannetro_share_install_facebook_toast);
                    }
                    return;
                }
                shareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
                break;
            case "ACTION_SHARE_POSTED_PHOTO_INS":
                StatisticsManager.reportThreeExtras(100006, postId, tag, musicId, "post");
                if (!CommonUtils.isPackageInstalled(activity, "com.instagram.android")) {
                    showToast(activity, R.string.lannetro_share_install_ins_toast);
                    return;
                }
                ShareIntentHelper.shareToInstagram(activity, "", copyToShareCache(videoPath), 11003);
                break;
            case "ACTION_SHARE_POSTED_PHOTO_WHATS":
                StatisticsManager.reportThreeExtras(100005, postId, tag, musicId, "post");
                if (!CommonUtils.isPackageInstalled(activity, "com.whatsapp")) {
                    showToast(activity, R.string.lannetro_share_install_whatsapp_toast);
                    return;
                }
                ShareIntentHelper.shareToApp(activity, "", copyToShareCache(videoPath), "com.whatsapp", null);
                break;
            case "ACTION_SHARE_POSTED_FRIEND":
                StatisticsManager.reportThreeExtras(100006, postId, tag, musicId, "post");
                // Safe to dereference here only because handleShareAction has already checked that
                // this reference is still alive.
                AfUploadVideoInfo uploadVideoInfo = videoInfoRef.get();
                AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
                PhotoShareIMInfo imInfo = new PhotoShareIMInfo(postId, uploadVideoInfo.getPicFile(), "", userInfo.getAvatarUrl(), userInfo.getName(), uploadVideoInfo.width, uploadVideoInfo.height);
                FriendActivity.launchWithPhoto(activity, new ArrayList<>(), imInfo);
                break;
        }
    }

    /**
     * The failure action is handled first because the failure path never stores upload info, so
     * the checks below would reject it. Every other action needs the post id and both referents
     * still alive. After that, the dismiss action discards the draft and its file, and the rest
     * require the video file on disk before dispatching.
     */
    private void handleShareAction(String action) {
        if ("ACTION_SHARE_POSTED_PHOTO_FAILED".equals(action)) {
            FragmentActivity activity = activityRef.get();
            if (activity == null) return;
            activity.startActivity(new Intent(activity, VideoUploadActivity.class));
            return;
        }

        // These are null before showShareNotification has run; after dismissShare the references
        // exist but are cleared, which the next check catches.
        if (TextUtils.isEmpty(postId) || activityRef == null || videoInfoRef == null) {
            LogUtils.debugWithTag("SharePostPhotoUIManager", "data is already recycle.");
            return;
        }
        FragmentActivity activity = activityRef.get();
        AfUploadVideoInfo uploadVideoInfo = videoInfoRef.get();
        if (activity == null || uploadVideoInfo == null) {
            LogUtils.debugWithTag("SharePostPhotoUIManager", "data is empty.");
            return;
        }
        if ("ACTION_SHARE_POSTED_PHOTO_DISMISS".equals(action)) {
            // Passing true makes dismissShare delete the local video file as well as the draft.
            dismissShare(activity, uploadVideoInfo,true);
            LogUtils.debugWithTag("SharePostPhotoUIManager", "share notification dismiss");
            return;
        }
        // Stored in the field so a later dismissShare can find and delete this file.
        videoPath = uploadVideoInfo.videoFile;
        // A missing file ends the action silently, with no toast.
        if (!new File(videoPath).exists()) return;

        String vTitle = uploadVideoInfo.title;
        String vTag = uploadVideoInfo.tag;
        String musicId = uploadVideoInfo.music_id;
        String cover = uploadVideoInfo.CoverUrl;
        dispatchShareAction(activity, videoPath, vTitle, action, vTag, musicId, cover);
    }

    /**
     * A no-op while a receiver is already registered, so repeated notifications do not stack
     * receivers. The filter lists every action the notification intents can send.
     */
    private void registerShareReceiver(Context context) {
        if (null != shareReceiver) return;

        // 动态注册广播，根据action进行对应的处理
        shareReceiver = new SharePostReceiver();
        IntentFilter intentFilter = new IntentFilter("ACTION_SHARE_POSTED_PHOTO_INS");
        intentFilter.addAction("ACTION_SHARE_POSTED_PHOTO_WHATS");
        intentFilter.addAction("ACTION_SHARE_POSTED_PHOTO_FB");
        intentFilter.addAction("ACTION_SHARE_POSTED_PHOTO_DISMISS");
        intentFilter.addAction("ACTION_SHARE_POSTED_PHOTO_PLAY");
        intentFilter.addAction("ACTION_SHARE_POSTED_FRIEND");
        intentFilter.addAction("ACTION_SHARE_POSTED_PHOTO_FAILED");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it; older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(shareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(shareReceiver, intentFilter);
        }
    }

    /**
     * Cancels and re-posts tag "124" and id 124, so a repeat call replaces the notification rather
     * than adding one; failures from notify are swallowed. Removing earlier callbacks before
     * scheduling means only the latest five-second timer fires. For example, a cover load that
     * calls onStart and then onResult restarts the countdown at the second post.
     */
    private void showNotificationWithDismiss(Context context, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        try {
            notificationManager.cancel("124", 124);
        } catch (Exception e) {
            LogUtils.reportThrowable(e);
        }

        try {
            notificationManager.notify("124", 124, notification);
        } catch (Exception ignore) {
        }

        if (notificationHandler == null) {
            notificationHandler = new Handler(Looper.getMainLooper());
        }
        notificationHandler.removeCallbacksAndMessages(null);
        notificationHandler.postDelayed(() -> dismissDelayed(context), 5000);
    }

    /**
     * Both the preview image and the notification body send the failed action, which opens
     * VideoUploadActivity. Both use request code 124 with the same action, so they resolve to the
     * same PendingIntent.
     */
    private void showFailedNotification(Context context, String cover) {
        int layout = R.layout.layout_push_video_play;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);

        NotificationCompat.Builder channel = new NotificationCompat.Builder(context, "lannetro_vibrate_system_ring").setSmallIcon(R.drawable.ic_logo_black);
        channel.setAutoCancel(true);
        Intent discardIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_FAILED");
        PendingIntent discardPendingIntent = PendingIntent.getBroadcast(context, 124, discardIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.iv_video_preview, discardPendingIntent);

        channel.setPriority(Notification.FLAG_ONGOING_EVENT);
        channel.setCustomBigContentView(remoteViews);
        channel.setCustomHeadsUpContentView(remoteViews);
        channel.setDefaults(Notification.DEFAULT_ALL);
        channel.setVibrate(new long[]{0, 0, 0, 0});
        channel.setTimeoutAfter(5000);
        channel.setContentIntent(PendingIntent.getBroadcast(context, 124, discardIntent, PendingIntent.FLAG_IMMUTABLE));
        final Notification notification = channel.build();

        // onStart posts right away with a placeholder color, and onResult posts again with the
        // bitmap; re-posting the same notification object shows the changed views. Without a
        // cover, only the placeholder version is posted.
        if (!TextUtils.isEmpty(cover)) {
            GlideUtil.getNotificationCover(context, cover, new BitmapListener() {
                @Override
                public void onStart() {
                    remoteViews.setImageViewResource(R.id.iv_video_preview, R.color.color_1a1d2f);
                    showNotificationWithDismiss(context, notification);
                }

                @Override
                public void onResult(Bitmap bitmap) {
                    remoteViews.setImageViewBitmap(R.id.iv_video_preview, bitmap);
                    showNotificationWithDismiss(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.iv_video_preview, R.color.color_1a1d2f);
            showNotificationWithDismiss(context, notification);
        }
    }

    /**
     * 显示通知
     */
    public void showShareNotification(BaseActivity activity, AfUploadVideoInfo uploadVideoInfo, String postId) {
        // Nothing is shown unless the activity is resumed. An empty post id means the upload
        // failed, so only the activity, post id and receiver are stored, and the failure
        // notification is shown instead of the share buttons.
        if (!activity.isActivityResumed()) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        this.postId = postId;
        registerShareReceiver(activity);
        if (TextUtils.isEmpty(postId)) {
            showFailedNotification(activity, uploadVideoInfo.getPicFile());
        } else {
            videoInfoRef = new WeakReference<>(uploadVideoInfo);
            showPostedNotification(activity, uploadVideoInfo.getPicFile());
        }
    }

    /**
     * Null arguments fall back to the stored references, and the method returns if either value is
     * still missing. It clears the notification, which also unregisters the receiver, closes any
     * dialog and deletes the draft asynchronously. The local video is removed only when
     * deleteVideoFile is true and the path exists. Clearing both references last makes later
     * broadcasts stop at the "data is empty" check.
     */
    public void dismissShare(Context context, AfUploadVideoInfo uploadVideoInfo, boolean deleteVideoFile) {
        if (context == null && activityRef != null) {
            context = activityRef.get();
        }

        if (uploadVideoInfo == null && videoInfoRef != null) {
            uploadVideoInfo = videoInfoRef.get();
        }

        if (context == null || uploadVideoInfo == null) {
            return;
        }
        clearNotification(context);
        if (null != uploadTask) {
            uploadTask.dismissDialog(true);
            uploadTask = null;
        }
        //删除草稿箱数据
        VideoCacheManager.getInstance().deleteVideoAsync(context, false, uploadVideoInfo);

        //删除视频缓存文件
        if (deleteVideoFile && !TextUtils.isEmpty(videoPath) && FileUtils2.fileExists(videoPath)) {
            FileUtils2.deleteFileByPath(videoPath);
            videoPath = null;
        }
        if (videoInfoRef != null) videoInfoRef.clear();
        if (activityRef != null) activityRef.clear();
    }

    /**
     * Every button uses request code 124, but the intents carry different actions, so each one
     * gets its own PendingIntent. The delete intent means that swiping the notification away sends
     * the dismiss action, which discards the draft and its video file.
     */
    public void showPostedNotification(Context context, String cover) {
        int layout = R.layout.layout_push_video_posted;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);

        NotificationCompat.Builder channel = new NotificationCompat.Builder(context, "lannetro_vibrate_system_ring").setSmallIcon(R.drawable.ic_logo_black);
        channel.setAutoCancel(true);
        Intent whatsIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_WHATS");
        Intent igIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_INS");
        Intent fbIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_FB");
        Intent discardIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_DISMISS");
        Intent playIntent = new Intent("ACTION_SHARE_POSTED_PHOTO_PLAY");
        Intent friendIntent = new Intent("ACTION_SHARE_POSTED_FRIEND");

        remoteViews.setOnClickPendingIntent(R.id.share_whatsapp,
                PendingIntent.getBroadcast(context, 124, whatsIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.share_ins,
                PendingIntent.getBroadcast(context, 124, igIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.share_fb,
                PendingIntent.getBroadcast(context, 124, fbIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.iv_video_preview, PendingIntent.getBroadcast(context, 124, playIntent, PendingIntent.FLAG_IMMUTABLE));
        remoteViews.setOnClickPendingIntent(R.id.share_friend, PendingIntent.getBroadcast(context, 124, friendIntent, PendingIntent.FLAG_IMMUTABLE));

        // On Xiaomi and Redmi devices, a text color, the friend icon and the container background
        // are set explicitly for night or day mode rather than left to the layout.
        String brand = DeviceUtils.getBrand().toLowerCase();
        if (brand.contains("xiaomi") || brand.contains("redmi")) {
            Configuration config = VshowApplication.getInstance().getResources().getConfiguration();
            boolean isNightMode = config.uiMode >= Configuration.UI_MODE_NIGHT_YES;
            if (isNightMode) {
                remoteViews.setTextColor(2131364350, ContextCompat.getColor(VshowApplication.getInstance(), com.tornetra.common.R.color.white));
                remoteViews.setImageViewResource(R.id.share_friend, R.drawable.ic_share_friend_night);
                remoteViews.setInt(R.id.push_container, "setBackgroundColor", ContextCompat.getColor(VshowApplication.getInstance(), R.color.color_ff000000));
            } else {
                remoteViews.setTextColor(2131364350, ContextCompat.getColor(VshowApplication.getInstance(), R.color.color_333333));
                remoteViews.setImageViewResource(R.id.share_friend, R.drawable.ic_share_friend);
                remoteViews.setInt(R.id.push_container, "setBackgroundColor", Color.WHITE);
            }
        }

        channel.setPriority(Notification.FLAG_ONGOING_EVENT);
        channel.setCustomBigContentView(remoteViews);
        channel.setCustomHeadsUpContentView(remoteViews);
        channel.setDefaults(Notification.DEFAULT_ALL);
        channel.setVibrate(new long[]{0, 0, 0, 0});
        channel.setTimeoutAfter(5000);
        channel.setDeleteIntent(PendingIntent.getBroadcast(context, 124, discardIntent, PendingIntent.FLAG_IMMUTABLE));
        final Notification notification = channel.build();

        if (!TextUtils.isEmpty(cover)) {
            GlideUtil.getNotificationCover(context, cover, new BitmapListener() {
                @Override
                public void onStart() {
                    remoteViews.setImageViewResource(R.id.iv_video_preview, R.color.color_1a1d2f);
                    showNotificationWithDismiss(context, notification);
                }

                @Override
                public void onResult(Bitmap bitmap) {
                    remoteViews.setImageViewBitmap(R.id.iv_video_preview, bitmap);
                    showNotificationWithDismiss(context, notification);
                }
            });
        } else {
            remoteViews.setImageViewResource(R.id.iv_video_preview, R.color.color_1a1d2f);
            showNotificationWithDismiss(context, notification);
        }
    }

    /**
     * Runs from the handler five seconds after the last post; once the receiver is unregistered,
     * later taps on a lingering notification are no longer received.
     */
    private void dismissDelayed(Context context) {
        clearNotification(context);
    }

    /**
     * Shows a toast for the given string resource through the shared ToastUtils2 instance.
     */
    protected final void showToast(FragmentActivity activity, int strId) {
        ToastUtils2.getInstance().show(activity, strId);
    }
}
