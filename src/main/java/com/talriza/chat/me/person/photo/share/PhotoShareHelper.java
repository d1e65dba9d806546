/*
 * Shows a bottom sheet for one photo and carries out each of its actions: send the photo (and
 * optional text) to picked chat friends, download it and hand it to Facebook, WhatsApp or
 * Instagram, save it to the cache behind a storage permission, or report, dislike or delete it.
 * initWithIntent is the entry point: it attaches a PhotoManagerPresenter, picks the photo options,
 * builds and shows the sheet, then asks the presenter to refresh, and its onFriendsLoaded callback
 * fills the friend row. onClick plays a click animation and then runs the matching handler. The
 * downloading flag is shared by downloads and deletes and is cleared by the download listener and
 * the presenter callbacks. The host must forward onRequestPermissionsResult so that a granted
 * storage request resumes the save.
 */
package com.talriza.chat.me.person.photo.share;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionHelper;

import im.callback.ErrorCallback;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.BufferTimer;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.PhotoAlbum;
import com.talriza.chat.data.bean.PhotoOptions;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.friend.adapter.ShareFriendAdapter;
import com.talriza.chat.im.model.message.IMMessage;
import com.talriza.chat.im.model.message.body.IMTxtMessageBody;
import com.talriza.chat.im.model.user.IMChatInfo;
import com.talriza.chat.me.person.photo.PhotoIntent;
import com.talriza.chat.me.person.photo.protocol.impl.PhotoManagerPresenter;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.net.response.PhotoAlbumsResponse;
import com.talriza.chat.recommend.popular.helper.ShareDialogHelper;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.ui.share.ShareVideoMentor;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.KeyboardVisibilityListener;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import dialog.DownloadProgressDialog;

import share.ShareEvents;

import executor.AppExecutors;

import app.res5.ImChatManager;

import imconversation.ImConversation;

import login.LoginLauncher;

import permission.PermissionUtils2;

import chat.im.share.PhotoShareInfo;

import app.data.model.StatusEvent;

import app.photoalbum.PhotoAlbumCallback;

import app.dialog3.BottomSheetPopup;

import app.feed4.ExposureBatch;

import app.norvolin.ShareConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the sheet's buttons and as the presenter's PhotoAlbumCallback, so
 * presenter results come back to these same fields.
 */
public class PhotoShareHelper implements View.OnClickListener,PhotoAlbumCallback {
    /**
     * Stays null until friends arrive in setFriendsData, and bindViews resets it for every new
     * sheet, so the text watcher and sendToFriends both check it for null.
     */
    private ShareFriendAdapter friendAdapter = null;
    /**
     * deletePhoto can replace this with the top parent activity, and every later dialog, toast and
     * permission request then goes to that parent.
     */
    private FragmentActivity hostActivity;
    /**
     * Created and attached in initWithIntent. dismissShareDialog detaches it without clearing it,
     * so only a new initWithIntent call gives a working presenter again.
     */
    private PhotoManagerPresenter photoPresenter;
    /**
     * Passed on to the Facebook share so the host's activity results can reach shareCallback.
     */
    private CallbackManager callbackManager;
    /**
     * Kept while it is showing so a second showShareDialog call reuses it; once dismissed, it is
     * rebuilt on the next show.
     */
    private BottomSheetPopup shareDialog = null;
    // 分享消息
    private String shareMessage;
    /**
     * Must be set before the sheet is built, because setupInputView reads its userId to decide
     * which buttons to hide.
     */
    private PhotoIntent photoIntent;
    private PhotoAlbum photoAlbum;
    /**
     * The big variant of the album's first photo; it keeps its old value, null at first, when the
     * album has no photo info.
     */
    private PhotoOptions photoOptions;
    private ChatFriendsData chatFriendsData;
    /**
     * Busy flag. Set by downloadAndShare and requestDelete, cleared by the download listener and
     * by onWarning, onMessage and onStatus.
     */
    private boolean downloading = false;
    /**
     * Set only when delete is confirmed, so onStatus closes the sheet after a delete answer but
     * not after other status callbacks.
     */
    private boolean dismissPending = false;
    private KeyboardVisibilityListener progressHelper;
    /**
     * Non-null only between onTaskStart and dismissDownloadDialog; progress updates are skipped
     * while it is null.
     */
    private DownloadProgressDialog downloadDialog;

    private TextView cancelButton;
    private HorizontalScrollView topScrollView;
    private HorizontalScrollView bottomScrollView;
    private TextView sendButton;
    private LinearLayout shareContainer;
    private EditText messageEdit;
    private TextView charCountView;
    private View divider;
    private RecyclerView recyclerView;
    /**
     * The share item width, 48 dp converted to pixels. createShareDialog sets it before bindViews
     * uses it, and the friend adapter gets it too.
     */
    private int itemWidth;

    /**
     * Only stores its arguments; nothing can be shown until initWithIntent supplies the photo.
     */
    public PhotoShareHelper(FragmentActivity activity, CallbackManager callbackManager) {
        hostActivity = activity;
        this.callbackManager = callbackManager;
    }

    /** Facebook分享 */
    private void shareToFacebook() {
        // Returns silently while an earlier download or delete is still running, so a second tap
        // cannot start a parallel download.
        if (downloading) {
            return;
        }
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToFacebook");
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(hostActivity)) {
            // Logs share event 100004 before the download. Request code 11001 later routes the
            // file to the Facebook branch of handleDownloadedFile, so no package or activity name
            // is needed.
            StatisticsManager.reportShareEvent(100004,
                    photoIntent.photoId, "");
            downloadAndShare(photoOptions.url, "", null,
                    11001, false);
        } else {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /** Instagram分享 */
    private void shareToInstagram(View view) {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToIns");
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(hostActivity)) {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            // The tapped button chooses the target: the feed button gives request code 11003 and
            // ShareHandlerActivity, while share_dialog_photo_story gives 11004 and
            // StoryShareHandlerActivity. The same code is also reported as the statistics event
            // id.
            boolean isFeed = view.getId() == R.id.share_dialog_photo_instagram;
            int requestCode = isFeed ? 11003 : 11004;
            StatisticsManager.reportShareEvent(requestCode, photoIntent.photoId, "");

            downloadAndShare(photoOptions.url, "com.instagram.android",
                    (isFeed
                            ? "com.instagram.share.handleractivity.ShareHandlerActivity"
                            : "com.instagram.share.handleractivity.StoryShareHandlerActivity"),
                    requestCode, false);
        }
    }

    /** 举报 */
    private void shareToReport() {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToReport");
            return;
        }
        // Only the network is checked here. It opens the report screen for the album id and closes
        // the sheet, and nothing is downloaded.
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            SettingsActivity.startPhotoReport(hostActivity,photoAlbum.albumId);
            dismissShareDialog();
        } else {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    private void shareToWhatsApp() {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToWhatsApp");
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(hostActivity)) {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            // Logs event 100005. Request code 11002 sends the file through
            // ShareIntentHelper.shareToApp with the WhatsApp package and a null activity name.
            StatisticsManager.reportShareEvent(100005,
                    photoIntent.photoId, "");
            downloadAndShare(photoOptions.url, "com.whatsapp", null,
                    11002, false);
        }
    }

    /**
     * isRequest picks what the right button does: false opens the app's permission settings with
     * code 14 (used after a permanent denial), and true asks for storage again with request code
     * 11, whose result comes back through onRequestPermissionsResult.
     */
    private void showPermissionDialog(Activity activity,boolean isRequest) {
        if (activity == null) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // The message string takes the quoted system-settings label and the quoted app name as its
        // two format arguments.
        dialog.showWithText(activity, 0, activity.getString(
                2131887250,
                "\"" + activity.getString(com.talriza.chat.net.R.string.system_settings) + "\"",
                "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\""),
                com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.setting,
                ShareConfig.SETTING_DIALOG_STYLE,
                new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight() {
                if (!isRequest) {
                    PermissionHelper.openPermissionSettings(activity, 14);
                } else {
                    requestPermissions(PermissionUtils2.storagePermissions, 11);
                }
                // The dialog closes after either action; the left button only closes it.
                dialog.dismiss();
            }

            @Override
            public void onLeft() {
                dialog.dismiss();
            }
        });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * The string is resolved against hostActivity, so this needs a host that is not null.
     */
    protected void showMessage(int resId) {
        showToast(hostActivity.getString(resId));
    }

    protected void showToast(String msg) {
        ToastUtils2.getInstance().show(hostActivity, msg);
    }

    /**
     * Builds a new confirm dialog on each call. The right button sets dismissPending before asking
     * for the delete, so the presenter's onStatus answer then closes the share sheet. The left
     * button only closes this dialog.
     */
    private ConfirmDialog buildDeleteDialog(){
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        dialog.showWithResId(hostActivity, 0, 2131886414,
                com.talriza.chat.net.R.string.cancel, 2131886408, ShareConfig.DELETE_DIALOG_STYLE,
                new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onLeft() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRight() {
                dismissPending = true;
                requestDelete();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }


    /**
     * Reads whether the user cancelled the progress dialog before closing it, and returns that.
     * onComplete uses a true result to drop the finished file. With no dialog open it returns
     * false.
     */
    private boolean dismissDownloadDialog() {
        if (downloadDialog != null) {
            boolean canceled = downloadDialog.isCanceled();
            downloadDialog.dismissDialog(true);
            downloadDialog = null;
            return canceled;
        }
        return false;
    }

    /**
     * Does nothing without an album or while another download or delete is running. The
     * downloading flag stays set until a presenter callback clears it.
     */
    private void requestDelete() {
        if (photoAlbum == null) {
            return;
        }
        if (downloading) {
            return;
        }
        downloading = true;
        photoPresenter.deletePhoto(photoAlbum.albumId);
    }

    /**
     * Bound to the main looper so that the Facebook callbacks can post UI work here. Codes 95, 96
     * and 98 come from shareCallback and report event 100075 with a result of "0", "1" or "2".
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 91: {
                    showMessage(2131886556);
                    dismissShareDialog();
                }
                break;
                case 92: {
                    showMessage(2131886555);
                }
                break;
                // Facebook success: only the event is reported, with no toast, and the sheet
                // closes.
                case 95: {
                    StatisticsManager.reportShareEvent(100075,
                            photoIntent.photoId, "0");
                    dismissShareDialog();
                }
                break;
                case 96: {
                    showMessage(2131887514);
                    StatisticsManager.reportShareEvent(100075,
                            photoIntent.photoId, "1");
                    dismissShareDialog();
                }
                break;
                case 97: {
                    showMessage(2131886554);
                    dismissShareDialog();
                }
                break;
                // Facebook cancel reports "2" and shows the same message as code 97.
                case 98: {
                    StatisticsManager.reportShareEvent(100075,
                            photoIntent.photoId, "2");
                    showMessage(2131886554);
                    dismissShareDialog();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Each outcome only logs and posts a code to messageHandler, so all UI and statistics work
     * runs on the main thread.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtils.infoWithTag("SharePhotoHelper", "-------mqy-----mShareCallback---result-"+result.toString());
            messageHandler.sendEmptyMessage(95);
        }

        @Override
        public void onCancel() {
            LogUtils.infoWithTag("SharePhotoHelper", "-------mqy-----mShareCallback---onCancel-");
            messageHandler.sendEmptyMessage(98);
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.errorWithTag("SharePhotoHelper", "error:ShareCallback, msg:"+error.toString());
            // On error the exception rides along in obj with code 96.
            Message msg = new Message();
            msg.what = 96;
            msg.obj = error;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Records event 100009 against the photo id, with item_id "0" for a finished download and "1"
     * for a failed one.
     */
    private void logDownloadEvent(boolean isSuccess) {
        String itemId = isSuccess ? "0" : "1";
        Event1Min eve =
                StatisticsManager.getInstance().createEvent(100009);
        eve.video_id = photoIntent.photoId;
        if (!TextUtils.isEmpty(itemId)) {
            eve.item_id = itemId;
        }
        StatisticsManager.getInstance().addEvent(eve, true);
    }


    /**
     * Inflates a fresh layout on each call and pins the window to the bottom at the full display
     * width. itemWidth must be computed before bindViews, which sizes items with it, and
     * setupInputView needs photoIntent to be set already.
     */
    private BottomSheetPopup createShareDialog() {
        BottomSheetPopup dialog =
                new BottomSheetPopup(hostActivity, 2131951861, true);
        View shareView =
                LayoutInflater.from(hostActivity).inflate(2131558631, null);
        // Width MATCH_PARENT and height WRAP_CONTENT, so the sheet is only as tall as its content.
        dialog.setContentView(shareView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m =
                (WindowManager) hostActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(p); // 设置生效
        itemWidth = AndroidUtils.dpToPxInt(hostActivity, 48);
        bindViews(shareView);
        setupInputView(shareView);
        return dialog;
    }

    private void bindViews(View container) {
        cancelButton = container.findViewById(R.id.share_cancel);
        recyclerView = container.findViewById(R.id.recycler_friends);
        // The new sheet's friend row gets its own adapter once the friends have loaded.
        friendAdapter = null;
        topScrollView = container.findViewById(R.id.ScrollView2);
        bottomScrollView = container.findViewById(R.id.ScrollView);
        sendButton = container.findViewById(R.id.share_dialog_send);
        shareContainer = container.findViewById(R.id.share_dialog_layout);
        messageEdit = container.findViewById(R.id.share_edit);
        charCountView = container.findViewById(R.id.edit_counter);
        divider = container.findViewById(R.id.share_divider);

        // Send and every share item go through onClick, which applies the repeat-click guard and
        // the click animation.
        sendButton.setOnClickListener(this);
        //whatsapp
        container.findViewById(R.id.share_dialog_photo_whatsapp).setOnClickListener(this);
        // Each item gets width itemWidth and the start margin from ShareDialogHelper.
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_whatsapp), itemWidth);
        //fb
        container.findViewById(R.id.share_dialog_photo_facebook).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_facebook), itemWidth);
        //ins
        container.findViewById(R.id.share_dialog_photo_instagram).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_instagram), itemWidth);
        //story
        container.findViewById(R.id.share_dialog_photo_story).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_story), itemWidth);

        //举报
        container.findViewById(R.id.share_dialog_photo_report).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_report), itemWidth);
        //不喜欢
        container.findViewById(R.id.share_dialog_photo_dislike).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_dislike), itemWidth);
        //删除
        container.findViewById(R.id.share_dialog_photo_delete).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_delete), itemWidth);
        //下载
        container.findViewById(R.id.share_dialog_photo_download).setOnClickListener(this);
        applyItemWidth(container.findViewById(R.id.share_dialog_photo_download), itemWidth);

        // Cancel skips onClick, so it has no animation and no repeat-click guard.
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void setupInputView(View container) {
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows only in the last 100 of 2000 characters: at 1950 characters it
                // shows "50". Below 1900 it is INVISIBLE, so it still keeps its layout space.
                if (s.length() >= 1900) {
                    charCountView.setVisibility(View.VISIBLE);
                    charCountView.setText("" + (2000 - s.length()));
                } else {
                    charCountView.setVisibility(View.INVISIBLE);
                }
                // The trimmed copy also goes to the adapter as share tips when the friend row
                // exists; sendToFriends reads the edit box again itself.
                shareMessage = s.toString().trim();
                if (friendAdapter != null) {
                    friendAdapter.setShareTips(shareMessage);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The check uses TextUtils.equals, so a null user code matched with a null photo userId
        // counts as the owner.
        String userId = CacheManager.getInstance().getUserCode();
        // 非本人的照片不能下载和删除，本人的照片不能举报和不喜欢
        if (!TextUtils.equals(userId, photoIntent.userId)) {
            container.findViewById(R.id.share_dialog_photo_download).setVisibility(View.GONE);
            container.findViewById(R.id.share_dialog_photo_delete).setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.share_dialog_photo_dislike).setVisibility(View.GONE);
            container.findViewById(R.id.share_dialog_photo_report).setVisibility(View.GONE);
        }

    }

    /**
     * Shows nothing once the host is finishing. A sheet that is still showing is shown again
     * rather than stacked; otherwise a new sheet is built, which rebinds every view and clears
     * friendAdapter.
     */
    private void showShareDialog() {
        if (!hostActivity.isFinishing()) {
            if (shareDialog == null || !shareDialog.isShowing()) {
                shareDialog = createShareDialog();
            }
            shareDialog.show();
        }
    }

    /**
     * Runs on an executor thread. The whole file is decoded to prove it is an image. A failed open
     * or read, an undecodable file, or an empty saved path all end with no message; only a
     * successful save posts the toast to the main thread.
     */
    private void verifyImageFile(File file) {
        Bitmap bitmap = null;

        try (FileInputStream fis = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //非法图片，无法保存
        if (bitmap == null) {
            return;
        }
        //保存图片
        String path = FileUtils2.saveBitmapToCache(hostActivity, bitmap);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        //通知成功
        messageHandler.post(() -> showSaveResult());
    }

    /**
     * Posts to messageHandler so the summary is shown on the main thread whatever thread the IM
     * callback used.
     */
    private void notifyFriendSendResult(int index, int successCount, int total) {
        messageHandler.post(() ->  onFriendSendFinished(index, successCount, total));
    }

    /**
     * Acts only when the reporting index is the last friend in the list, whatever order the
     * callbacks arrive in. Example: with 3 friends, index 2 reporting a count of 2 shows the
     * partial-success message, re-enables Send and closes the sheet.
     */
    private void onFriendSendFinished(int index, int successCount, int total) {
        if (index == total - 1) { // 终了
            if (successCount == total) { // 全部成功
                showMessage(com.talriza.chat.net.R.string.send_friend_success_share);
            } else if (successCount > 0 && successCount < total) { // 部分成功
                showMessage(com.talriza.chat.net.R.string.send_friend_some_success_share);
            } else if (successCount == 0) { // 全部失败
                showMessage(com.talriza.chat.net.R.string.send_friend_fail_share);
            }
            sendButton.setEnabled(true);
            dismissShareDialog();
        }
    }

    /**
     * Returns true only when storage access is already granted. Otherwise it starts a request with
     * code 11 and returns false, and the save resumes in handlePermissionResult.
     */
    private boolean checkStoragePermission() {
        return requestPermissions(PermissionUtils2.storagePermissions, 11);
    }


    /**
     * Passes no package and request code 0, and saveLocal set to true sends the downloaded file to
     * saveImageAsync instead of a share target.
     */
    private void saveToGallery() {
        downloadAndShare(photoOptions.url, null, null, 0, true);
    }

    /**
     * Decoding and writing the bitmap are kept off the main thread through the app's default
     * executor.
     */
    private void saveImageAsync(File file) {
        AppExecutors.getInstance().getDefaultExecutor().submit(()-> verifyImageFile(file));
    }

    private void showSaveResult() {
        showMessage(2131887394);

    }

    private void loadPhotoList() {
        photoPresenter.refreshPhotos(1, 1);
    }

    /**
     * A null result keeps the previous friends data. The friend row lists the chat's conversations,
     * newest follow first, then the friends without a conversation until it holds 10 (all of them
     * when the chat is signed out); picking a friend enables Send.
     */
    private void setFriendsData(ChatFriendsData data) {
        // A null result leaves the row, its adapter and chatFriendsData untouched.
        if (data == null) {
            return;
        }
        chatFriendsData = data;
        Map<String, ImConversation> conversationMap = ImChatManager.instance.getConversations();
        List<AfUserInfo> followlist = new ArrayList<>();
        if (null != conversationMap) {
            // Each open conversation becomes an AfUserInfo keyed by its conversation id and is
            // then sorted with FollowTimeComparator.
            for (Map.Entry<String, ImConversation> en : conversationMap.entrySet()) {
                AfUserInfo info = new AfUserInfo();
                info.imId = en.getKey();
                info.userid = en.getValue().getPeerUserId();
                info.name = en.getValue().getPeerName();
                info.setAvatarUrl(en.getValue().getPeerAvatar());
                followlist.add(info);
            }
            Collections.sort(followlist, new FollowTimeComparator(this));
        }
        if (data.chatList != null) {
            for (AfUserInfo friend : data.chatList) {
                // The cap of 10 counts conversations too. With 8 conversations and 5 other
                // friends, only 2 friends are added, giving 10. With 12 conversations, none are
                // added. With no conversation map, every friend is added.
                if (null == conversationMap
                        || (followlist.size() < 10 && !conversationMap.containsKey(friend.imId))) {
                    followlist.add(friend);
                }
            }
        }
        // A new adapter on each call; its selection callback turns Send on or off as friends are
        // picked.
        friendAdapter = new ShareFriendAdapter(followlist, itemWidth,
                hasSelection -> sendButton.setEnabled(hasSelection), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(friendAdapter);
    }

    private void onCancelClick(View view) {
        dismissShareDialog();
    }

    /**
     * These handlers match the click-animation callback's shape, and none of them use the
     * animator.
     */
    private void onFacebookClick(View view, Animator animator) {
        shareToFacebook();
    }

    private void onWhatsAppClick(View view, Animator animator) {
        shareToWhatsApp();
    }

    /**
     * clickedView is the button that was tapped, captured in onClick, because shareToInstagram
     * picks feed or story from its id.
     */
    private void onInstagramClick(View clickedView, View view, Animator animator) {
        shareToInstagram(clickedView);
    }

    private void onDownloadClick(View view, Animator animator) {
        shareToDownload();
    }

    private void onReportClick(View view, Animator animator) {
        shareToReport();
    }

    private void onDislikeClick(View view, Animator animator) {
        shareToDislike();
    }

    private void onDeleteClick(View view, Animator animator) {
        deletePhoto();
    }

    private void onSendClick(View view, Animator animator) {
        sendToFriends();
    }

    /**
     * Closes the sheet whether or not the share succeeded.
     */
    private void onShareFinished(boolean isSuccess) {
        dismissShareDialog();
    }

    /**
     * A null url returns before anything changes. Any earlier progress dialog is closed and the
     * busy flag is set before the download starts.
     */
    private void downloadAndShare(String videoUrl, final String packgeName, final String activityName,
                                  final int requestCode, boolean saveLocal) {
        if (videoUrl == null) {
            return;
        }
        dismissDownloadDialog();
        downloading = true;
        FileDownloadManager.getInstance().download(videoUrl, new DownloadListener() {
            @Override
            public void onProgress(long curLen, long totalLen, long speed) {
                if (null != downloadDialog) {
                    downloadDialog.setProgress((int) totalLen);
                }
            }

            @Override
            public void onComplete(File file) {
                // The flag is cleared before the cancel check, so even a cancelled download frees
                // the helper.
                downloading = false;
                LogUtils.infoWithTag("SharePhotoHelper", "FileDownloadManager done");
                // True means the user cancelled the progress dialog, so the file is dropped and no
                // download event is logged.
                if (dismissDownloadDialog()) {
                    return;
                }
                if (hostActivity == null) {
                    return;
                }
                logDownloadEvent(true);
                handleDownloadedFile(saveLocal, requestCode, file, packgeName, activityName);

            }

            @Override
            public void onErrorCode(int code) {
                logDownloadEvent(false);
                LogUtils.infoWithTag("SharePhotoHelper", "FileDownloadManager error " + code);
                downloading = false;
                dismissShareDialog();
                // Code 4 shows the network message, code 5 shows nothing, and any other code shows
                // a generic failure message. In every case the sheet and the progress dialog
                // close.
                if (code == 4) {
                    showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
                } else if (code != 5) {
                    showMessage(2131886126);
                }
                dismissDownloadDialog();
            }


            @Override
            public void onTaskStart(AsyncTask task) {
                // The sheet closes as soon as the task starts, and a non-cancelable progress
                // dialog holding the task takes its place.
                dismissShareDialog();
                downloadDialog = new DownloadProgressDialog();
                Bundle args = new Bundle();
                downloadDialog.setArguments(args);
                downloadDialog.setTask(task);
                downloadDialog.setCancelable(false);
                downloadDialog.show(hostActivity.getSupportFragmentManager(),"DownloadProgressDialog");
            }
        });

    }

    /**
     * saveLocal wins over any request code. Otherwise 11003 or 11004 go to Instagram, 11002 to the
     * package app and 11001 to Facebook. Facebook reports later through shareCallback, so success
     * stays false here for Facebook and for saving.
     */
    private void handleDownloadedFile(boolean saveLocal, int requestCode, File file,
                                      String packgeName, String activityName) {
        boolean success = false;
        if (saveLocal) { // 保存到本地
            saveImageAsync(file);
        } else if (requestCode == 11003
                || requestCode == 11004) {
            // INS
            success = ShareIntentHelper.shareToInstagram(hostActivity,"",file, requestCode);
        } else if (requestCode == 11002) {
            // WA
            success = ShareIntentHelper.shareToApp(hostActivity,
                    "",file, packgeName, activityName);
        } else if (requestCode == 11001) {
            // FB
            ShareVideoMentor.getInstance().shareImageToFacebook(hostActivity
                    , file, shareCallback, callbackManager);
        }
        onShareFinished(success);
    }


    /**
     * Without a network it shows a message and closes the sheet. Otherwise Send is disabled first
     * so a second tap cannot send again. It is enabled again when the last friend's result
     * arrives, or on error code -1928.
     */
    private void sendToFriends() {
        ShareEvents.ShareEventReporter.reportDefaultShare();
        if (!NetworkUtils2.isNetworkAvailable(hostActivity)) {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
            dismissShareDialog();
        } else {
            // 1.禁止重复发送
            sendButton.setEnabled(false);
            // 2.发送信息
            final List<AfUserInfo> userList = friendAdapter != null
                    ? friendAdapter.getSelectedUsers() : new ArrayList<>();
            if (userList.size() > 0) {
                // The text is read again from the edit box and trimmed, so it matches
                // shareMessage.
                String message = "";
                if (messageEdit != null) {
                    message = messageEdit.getText().toString().trim();
                }
                // One share payload is built and reused for every friend.
                PhotoShareInfo photoShareInfo = new PhotoShareInfo(photoAlbum.albumId, photoOptions.url, "",
                        photoIntent.avatar, photoIntent.userName,
                        photoOptions.getwid(), photoOptions.gethgt(),null);
                // A one-element array lets the anonymous callbacks raise a shared count; each
                // callback reports the count as it is when that callback runs.
                final int[] successCount = {0};
                for (int index = 0; index < userList.size(); index++) {
                    final int position = index;
                    AfUserInfo userInfo = userList.get(index);
                    IMChatInfo chatInfo = new IMChatInfo(userInfo.imId, userInfo.userid, userInfo.name);
                    // Each keyed timer is started per friend and is stopped when the same send
                    // ends.
                    BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 4);
                    ImChatManager.instance.sendPhotoShare(hostActivity,
                            photoShareInfo, chatInfo, new ErrorCallback() {
                                @Override
                                public void onSuccess() {
                                    successCount[0]++;
                                    notifyFriendSendResult(position, successCount[0], userList.size());
                                    onFriendMessageSent(photoShareInfo, chatInfo, true);
                                    BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 4);
                                }

                                @Override
                                public void onError(int code, String desc) {
                                    // Error -1928 shows its own message and re-enables Send but
                                    // does not report this index. If it is the last friend, no
                                    // summary appears and the sheet stays open.
                                    if (-1928 == code) {
                                        showMessage(2131886723);
                                        if (null != sendButton) {
                                            sendButton.setEnabled(true);
                                        }
                                    } else {
                                        notifyFriendSendResult(position, successCount[0], userList.size());
                                    }
                                    onFriendMessageSent(photoShareInfo, chatInfo, false);
                                    BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 4);
                                }
                            });
                    // 发送文字
                    if (!TextUtils.isEmpty(message)) {
                        BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 1);
                        IMTxtMessageBody body = new IMTxtMessageBody(message);

                        ImChatManager.instance.sendMessage(hostActivity,
                                IMMessage.Type.TXT, body, chatInfo, new ErrorCallback() {
                                    @Override
                                    public void onError(int code, String desc) {
                                        BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 1);
                                    }
                                });
                    }
                }
            }
        }
    }

    private void onFriendMessageSent(PhotoShareInfo photoShareInfo, IMChatInfo chatInfo, boolean isFast) {
    }

    /**
     * Needs an album and a network. If storage access is missing, the permission request is
     * started and the save waits for its result.
     */
    private void shareToDownload() {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToDownload");
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            if (checkStoragePermission()) {
                saveToGallery();
            }
        }
    }

    /**
     * Needs an album, a network and a signed-in user; a user who is not signed in gets the login
     * launcher instead of the confirm dialog.
     */
    private void deletePhoto() {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToDelete");
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(hostActivity)) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                // Walks up to the top parent activity and keeps it in hostActivity for later use;
                // each parent must be a FragmentActivity or the cast throws.
                while (hostActivity != null && hostActivity.getParent() != null) {
                    hostActivity = (FragmentActivity) hostActivity.getParent();
                }
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    buildDeleteDialog().show();
                }
            } else {
                LoginLauncher.startLikeLoginIfOnline(hostActivity, "");
            }
        } else {
            showMessage(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Only shows a message and closes the sheet; nothing is sent to the presenter.
     */
    private void shareToDislike() {
        if (photoAlbum == null){
            LogUtils.errorWithTag("SharePhotoHelper","error:shareToDislike");
            return;
        }
        showMessage(2131886959);
        dismissShareDialog();
    }


    // Presenter Callback
    @Override
    public void onFriendsLoaded(ChatFriendsData data) {
        setFriendsData(data);
    }

    @Override
    public void onFailed(String error) {

    }

    @Override
    public void onAlbumsLoaded(PhotoAlbumsResponse response) {

    }

    /**
     * 初始化并显示分享弹窗
     *
     * @param intent 要分享的照片
     */
    public void initWithIntent(PhotoIntent intent) {
        if (intent == null) {
            return;
        }
        photoPresenter = new PhotoManagerPresenter();
        photoPresenter.attachView(this);
        photoIntent = intent;
        photoAlbum = intent.photoAlbum;
        loadPhotoOptions();
        showShareDialog();
        loadPhotoList();
    }

    /**
     * Uses the big entry of the first photo; an album with no photos leaves photoOptions
     * unchanged.
     */
    private void loadPhotoOptions() {
        if (photoAlbum != null && photoAlbum.photoInfo != null && !photoAlbum.photoInfo.isEmpty()) {
            photoOptions = photoAlbum.photoInfo.get(0).big;
        }
    }


    /**
     * Expects LinearLayout parameters, since the cast throws for any other kind. The same margin
     * is set as both the start margin and the left margin.
     */
    private void applyItemWidth(View view, int width) {
        int marginW = ShareDialogHelper.getItemWidth(view.getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.setMarginStart(marginW);
        layoutParams.leftMargin = marginW;
        view.setLayoutParams(layoutParams);
    }


    /**
     * The size argument becomes the request code: e.g. 11 arrives at
     * ActivityCompat.requestPermissions through batch.size. The return value is the grant state
     * before asking, not the user's answer.
     */
    public boolean requestPermissions(String[] permissions, int size) {
        boolean isGranted = PermissionUtils2.hasAllPermissions(VshowApplication.getInstance(), permissions);
        if (!isGranted) {
            ExposureBatch batch = new ExposureBatch(permissions, size);
            requestPermission(batch);
        }

        return isGranted;
    }

    private void requestPermission(ExposureBatch batch) {
        if (batch != null) {
            ActivityCompat.requestPermissions(hostActivity, batch.ids, batch.size);
        }
    }

    @Override
    public void onAlbumsResult(boolean isSuccess, PhotoAlbumsResponse response) {

    }

    /**
     * Must be called by the host activity. It rebuilds a batch from the result so that
     * handlePermissionResult sees the request code as size.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ExposureBatch batch = new ExposureBatch(permissions, grantResults, requestCode);
        handlePermissionResult(batch);
    }

    /**
     * Only request code 11 is handled. If it is granted, the save resumes. On denial, when the
     * system will not show a rationale, the settings dialog opens and the sheet stays. Otherwise
     * the re-ask dialog opens and the sheet closes. A denial for any other code only closes the
     * sheet.
     */
    private void handlePermissionResult(ExposureBatch mBatch) {
        if (mBatch == null) {
            return;
        }
        boolean isGranted = PermissionUtils2.verifyPermissions(mBatch.positions);
        if (!isGranted) {
            if (11 == mBatch.size) {
                if (hostActivity != null) {
                    // An empty permission list falls back to an empty id.
                    String id = mBatch.ids.length > 0 ? mBatch.ids[0] : "";
                    // 用户已选择不再询问时引导去系统设置
                    boolean permanentlyDenied = !hostActivity.shouldShowRequestPermissionRationale(id);
                    if (permanentlyDenied) {
                        showPermissionDialog(hostActivity,false);
                        return;
                    }
                    showPermissionDialog(hostActivity,true);
                }
            }
            dismissShareDialog();
        } else {
            if (mBatch.size == 11) {
                saveToGallery();
            }
        }
    }

    /**
     * Clears the busy flag and shows a non-empty warning but leaves the sheet open.
     */
    @Override
    public void onWarning(String warning) {
        downloading = false;
        if (!TextUtils.isEmpty(warning)) {
            showToast(warning);
        }
    }

    /**
     * Posts a status event with value 1 for the first photo's id when there is one, then frees the
     * flag and closes the sheet.
     */
    @Override
    public void onMessage(String msg) {
        if (photoAlbum != null && photoAlbum.photoInfo != null && !photoAlbum.photoInfo.isEmpty()) {
            StatusEvent.post(photoAlbum.photoInfo.get(0).photoId, 1);
        }
        downloading = false;
        dismissShareDialog();
    }

    /**
     * Shows a non-empty description, and closes the sheet only when a confirmed delete set
     * dismissPending, clearing it first so it fires once.
     */
    @Override
    public void onStatus(int type, String desc, int code) {
        downloading = false;
        if (!TextUtils.isEmpty(desc)) {
            showToast(desc);
        }
        if (dismissPending) {
            dismissPending = false;
            dismissShareDialog();
        }
    }

    /**
     * Works only while the sheet is showing. It drops the friends data and detaches the presenter,
     * and any IllegalArgumentException from these steps or from dismiss is swallowed, so the
     * dismiss may not have happened.
     */
    public void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()){
            try {
                if (chatFriendsData != null) {
                    chatFriendsData = null;
                }
                if (progressHelper != null) {
                    progressHelper.detach();
                    progressHelper = null;
                }
                if (photoPresenter != null) {
                    photoPresenter.detachView();
                }
                shareDialog.dismiss();
            } catch (IllegalArgumentException iae) {
                // Ignore
            }
        }
    }
    @Override
    public void onClick(View view) {
        // A second tap on the same view within 1000 ms is ignored.
        if (AndroidUtils.isRepeatedClick(view, 1000L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.share_dialog_photo_facebook: {
                AnimUtils.playClickAnim(view, this::onFacebookClick);
            }
            break;
            //whatsapp
            case R.id.share_dialog_photo_whatsapp: {
                AnimUtils.playClickAnim(view, this::onWhatsAppClick);
            }
            break;
            //IG
            case R.id.share_dialog_photo_instagram:
            // Feed and story share one case; the lambda passes the tapped view on so
            // shareToInstagram can tell them apart.
            case R.id.share_dialog_photo_story:{
                AnimUtils.playClickAnim(view, (myView, animator) -> onInstagramClick(view, myView, animator));
            }
            break;
            // 下载
            case R.id.share_dialog_photo_download: {
                AnimUtils.playClickAnim(view, this::onDownloadClick);
            }
            break;
            // 举报
            case R.id.share_dialog_photo_report: {
                AnimUtils.playClickAnim(view, this::onReportClick);
            }
            break;
            // 不喜欢
            case R.id.share_dialog_photo_dislike:
                AnimUtils.playClickAnim(view, this::onDislikeClick);
                break;
            // 删除
            case R.id.share_dialog_photo_delete: {
                AnimUtils.playClickAnim(view, this::onDeleteClick);
            }
            break;
            // 发送
            case R.id.share_dialog_send: {
                // Send goes through the same animation and then sendToFriends, which disables the
                // button at once.
                AnimUtils.playClickAnim(view, this::onSendClick);
            }
            break;
            default:{
                break;
            }
        }
    }
}
