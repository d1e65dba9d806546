/*
 * Drives the share bottom sheet for one feed item: showFor stores the item and action type, then
 * showShareDialog builds the sheet, binds the action buttons and starts observing the friends
 * list. External channels usually do not share at once; they ask PlayListViewModel for a share
 * URL, and the answer returns through the observer registered in the constructor to shareByType,
 * which picks the channel by action type. Files to share come from the temp video cache, from
 * FileDownloadManager or from WaterMarkComposer, and the download and compose paths share the
 * single downloadDialog field that cancelDownloadDialog closes. Permission requests, pin results
 * and MV details also return through view-model LiveData observed on the fragment, and Facebook
 * and worker-thread outcomes go through mainHandler before touching the UI.
 */
package com.talriza.chat.recommend.popular.helper;

import logging.Logger2;

import android.animation.Animator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.common.utils.MD5Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.mobileffmpeg.Transcoder;
import com.galviza.lannetro.ComposeCallBack;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity;
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity;
import com.talriza.chat.camera.recorder.bean.AfPasterInfo;
import com.talriza.chat.camera.recorder.common.util.WaterMarkComposer;
import com.talriza.chat.collect.activity.MusicCollectActivity;
import com.talriza.chat.data.BufferTimer;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.OperationActivityManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.cache.TempVideoCacheManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.expose.recommend.bean.Quality;
import com.talriza.chat.friend.adapter.ShareFriendAdapter;
import com.talriza.chat.im.model.message.IMMessage;
import com.talriza.chat.im.model.message.body.IMTxtMessageBody;
import com.talriza.chat.im.model.user.IMChatInfo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.main.tab.ab.HomeAbFragment;
import com.talriza.chat.me.person.photo.share.ShareIntentHelper;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.PlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.ui.activity.home.bean.ImageDetail;
import com.talriza.chat.ui.activity.home.bean.ImageUrl;
import com.talriza.chat.ui.activity.home.bean.VideoUrlList;
import com.talriza.chat.ui.share.ShareVideoMentor;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.KeyboadUtils;
import com.talriza.chat.utils.KeyboardVisibilityListener;
import com.talriza.chat.utils.VideoFileUtils;
import com.talriza.chat.utils.VideoUrlUtils;
import com.talriza.chat.widget.MarqueeTextView2;

import dialog.DownloadProgressDialog;

import chat.im.share.PhotoShareInfo;
import chat.im.share.VideoShareInfo;

import common.objectinfo.ObjectInfo;

import app.base.page.BaseDialogFragment;
import app.dialog3.BottomSheetPopup;
import app.feed4.ExposureBatch;
import shareinfo.ShareActionInfo;
import app.hosts.HostUrls;
import app.norvolin.ShareConfig;
import app.permission.PermissionHelper;
import app.quality2.QualitySelectDialog;
import app.res5.ImChatManager;
import imconversation.ImConversation;
import app.video.detail.PermissionViewModel;
import app.video.detail.PlayListViewModel;
import app.video.detail.VideoDetailViewModel;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.PermissionCompat;

import executor.AppExecutors;

import im.callback.ErrorCallback;

import testing.MonkeyDetector;

import permission.PermissionUtils2;

import quality2.VideoQualityManager;

import share.ShareEvents;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A single onClick serves the sheet's buttons, and each action runs only after its click animation
 * finishes. The helper keeps one current item in videoInfo and one sheet in shareDialog, so
 * opening it for a new item replaces the state that every pending callback reading those fields
 * will see.
 */
public class ShareDialogHelper extends BaseFragmentHelper implements View.OnClickListener {

    private static final String TAG = "ShareDialogHelper";

    /**
     * Created from the host fragment's ViewModelProvider in the constructor. Its getMvDetail and
     * getCountData streams feed openMvDetail and onPinResult.
     */
    private VideoDetailViewModel dialogViewModel;
    /**
     * Supplied by the caller and shared with it: share-URL requests, friend data, page actions and
     * duet or sticker posts all go through it, and its duet-state stream delivers the
     * ShareActionInfo handled by shareByType.
     */
    private PlayListViewModel shareViewModel;
    /**
     * Issues permission requests and reports back through two streams: requestBatchPermissions
     * turns its request state into an activity permission request, and onPermissionResult handles
     * its result state, keyed by request codes 11, 21 and 41.
     */
    private PermissionViewModel permissionManager;
    /**
     * The item the sheet was last opened for, set by showFor. shareByType writes the share-URL
     * response's watermark URLs into its commonWaterUrl and insWaterUrl, which later steps read to
     * choose between cached files and downloads.
     */
    private AfVideoInfo videoInfo;
    /**
     * Created in showShareDialog and replaced only when no sheet is currently showing;
     * dismissDialog acts only while it is showing.
     */
    private BottomSheetPopup shareDialog = null;
    /**
     * The progress dialog shared by the download and compose flows. Each flow creates a new
     * instance, and cancelDownloadDialog closes it and sets the field to null, which is why the
     * progress callbacks check it for null.
     */
    private DownloadProgressDialog downloadDialog;
    /**
     * The last friends payload accepted by onFriendsLoaded; it is cleared when the sheet is
     * dismissed.
     */
    ChatFriendsData chatFriendsData;
    private MarqueeTextView2 musicTitleView;
    private LinearLayout inputContainer;
    private View friendsContainer;
    private TextView sendButton;
    private EditText messageInput;
    private HorizontalScrollView topAppsScroll;
    private HorizontalScrollView bottomAppsScroll;
    private TextView counterText;
    private RecyclerView friendsList;
    private TextView pinButton;
    private View closeView;
    private View musicContainer;
    private KeyboardVisibilityListener keyboardListener;

    /**
     * Trimmed copy of the message box, passed to the friends adapter as share tips on each text
     * change.
     */
    private String inputText;
    /**
     * 48dp converted to pixels in showShareDialog. It is used both as the width of each action
     * item and as the friends adapter's item width.
     */
    private int itemWidth;
    /**
     * Created once in the constructor after the SDK is initialised. The share dialog registers its
     * callback here, and activity results reach it through onActivityResultForShare.
     */
    private CallbackManager callbackManager;
    private HashMap<String, Object> extraParams = new HashMap<>();
    /**
     * Built by the first onFriendsLoaded that has friends to show and afterwards only refreshed
     * with updateData; the send paths read the selected users from it.
     */
    private ShareFriendAdapter friendsAdapter = null;
    /**
     * When false the quality-describe item stays hidden even if auto switching is on.
     */
    private boolean showExtraAction = true;
    /**
     * Kept in a field so dismissDialog and the sheet's dismiss listener can remove the same
     * instance that showShareDialog registered; a new lambda created at removal time would not
     * match it.
     */
    private Observer<ObjectInfo> chatObserver =
            objectInfo -> onFriendsLoaded(objectInfo);
    
    // Facebook callback
    private FacebookCallback<Sharer.Result> shareCallback;

    /**
     * Registers every LiveData observer with the fragment as lifecycle owner, so they deliver only
     * while the fragment is active. The view models are assigned first because the observe calls
     * read them through these fields.
     */
    public ShareDialogHelper(Fragment fragment, PlayListViewModel shareViewModel,
                           PermissionViewModel permissionViewModel) {
        shareCallback = new ShareCallback();
        this.shareViewModel = shareViewModel;
        this.fragment = fragment;
        this.permissionManager = permissionViewModel;
        
        if (dialogViewModel == null) {
                dialogViewModel = new ViewModelProvider(fragment).get(VideoDetailViewModel.class);
        }
        
        // Initialize callback manager
        if (callbackManager == null) {
            // The SDK is initialised with the application object before the CallbackManager is
            // created.
            FacebookSdk.sdkInitialize(VshowApplication.getInstance());
            callbackManager = CallbackManager.Factory.create();
        }

        // The duet-state stream carries share-URL responses into shareByType; the load-finished
        // flag closes the sheet when it is true.
        this.shareViewModel.getLiveDuetState().observe(fragment,
                shareInfo -> shareByType(shareInfo));
        this.shareViewModel.getLiveLoadFinished().observe(fragment,
                flag -> dismissIfTrue(flag));
        dialogViewModel.getMvDetail().observe(fragment,
                this::openMvDetail);
        dialogViewModel.getCountData().observe(fragment,
                pinResult -> onPinResult(pinResult));
        // Permission round trip: a request posted to the request state becomes an activity
        // permission request, and the verified result comes back here keyed by its request code.
        this.permissionManager.getResultState().observe(fragment,
                batch -> onPermissionResult(batch));
        this.permissionManager.getRequestState().observe(fragment,
                batch -> requestBatchPermissions(batch));
    }

    

    /**
     * Receives WaterMarkComposer progress for one composition. The four-argument form shares the
     * output straight to a package and class; the two-argument form sets useWatermarkFlow and
     * passes the output to prepareWatermarkedFile, which saves it unless skipSave is true.
     */
    private class ShareComposeCallback implements ComposeCallBack {
        AfVideoInfo video;
        String packageName;
        String className;
        String shareTag;
        boolean useWatermarkFlow;
        boolean skipSave;
        File outputFile;

        ShareComposeCallback(AfVideoInfo videoInfo, String pkg, String cls, String tag) {
            this.video = videoInfo;
            this.packageName = pkg;
            this.className = cls;
            this.shareTag = tag;
        }

        ShareComposeCallback(AfVideoInfo videoInfo, boolean skipSave) {
            this.video = videoInfo;
            this.skipSave = skipSave;
            this.useWatermarkFlow = true;
        }

        @Override
        public void onComposeStart(String filePath) {
            // Called directly by sendVideoFile with the output path before composing begins, after
            // it has created downloadDialog; the path becomes outputFile, which onComposeCompleted
            // shares or saves.
            if (filePath != null) outputFile = new File(filePath);
            // The sheet closes before the non-cancelable progress dialog appears, so cancelling
            // goes through the progress dialog's status listener, which calls cancelTranscode.
            dismissDialog();
            Bundle args = new Bundle();
            args.putString("video_cover_url", video.img_url);
            downloadDialog.setArguments(args);
            downloadDialog.setCancelable(false);
            downloadDialog.show(getFragmentManager(), "DownloadProgressDialog");
        }

        @Override
        public void onComposeProgress(int progress) {
            // downloadDialog may already be null if cancelDownloadDialog ran earlier.
            if (downloadDialog != null) downloadDialog.setProgress(progress);
        }

        @Override
        public void onComposeCompleted() {
            // A cancel tapped during composing ends here; the dialog is closed either way.
            if (cancelDownloadDialog()) return;
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            
            if (!useWatermarkFlow) {
                // The direct-share path needs the composed file to exist.
                if (outputFile == null || !outputFile.exists()) {
                    return;
                }
                boolean success = ShareVideoMentor.getInstance().shareVideo(activity, "", outputFile, packageName, className);
                onShareResult(success, shareTag);
            } else {
                ShareDialogHelper.this.prepareWatermarkedFile(activity, video, outputFile, skipSave);
            }
            // Caching the composed path under the video id lets sendVideoFile skip composing the
            // next time the same video is shared.
            TempVideoCacheManager.Companion.getInstance().putWaterMarkPath(video.vid, outputFile.getAbsolutePath());
        }

        @Override
        public void onComposeError(String error, int code) {
            // Both the sheet and the progress dialog are closed; no error toast is shown.
            dismissDialog();
            cancelDownloadDialog();
        }
    }

    /**
     * Bound to the main looper so results from share callbacks and worker threads update views and
     * show toasts on the UI thread. The message codes only select which toast, statistics report
     * and dismissal run; cases 95, 96 and 98 report event 100075 with statuses "0", "1" and "2".
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 91: {
                    showToast(R.string.sns_not_installed);
                    dismissDialog();
                    break;
                }
                case 92: {
                    showToast(R.string.copy_link_success);
                    break;
                }
                case 97: {
                    showToast(R.string.share_action_success);
                    dismissDialog();
                    break;
                }
                case 98: {
                    StatisticsManager.reportInfoItem(100075, videoInfo, "2");
                    showToast(R.string.share_action_success);
                    dismissDialog();
                    break;
                }
                case 95: {
                    StatisticsManager.reportInfoItem(100075, videoInfo, "0");
                    shareSuccess("facebook");
                    dismissDialog();
                    break;
                }
                case 96: {
                    StatisticsManager.reportInfoItem(100075, videoInfo, "1");
                    showToast(R.string.not_login_facebook);
                    dismissDialog();
                    break;
                }
            }
        }
    };

    /**
     * Returns true only when a progress dialog existed and its cancel button was tapped. Either way
     * it is closed and the field is cleared, so later progress calls find null and do nothing.
     * The download and compose completion handlers stop as soon as this returns true.
     */
    private boolean cancelDownloadDialog() {
        if (downloadDialog != null) {
            boolean canceled = downloadDialog.isCanceled();
            downloadDialog.dismissDialog(true);
            downloadDialog = null;
            return canceled;
        }
        return false;
    }

    private void sendImageToFriends() {
        ShareEvents.ShareEventReporter.reportDefaultShare();
        ImageUrl imageUrl = getBigImageUrl();
        if (!NetworkUtils2.isNetworkAvailable(getActivity()) || imageUrl == null) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            dismissDialog();
            return;
        }

        // Disabled until shareFriendsSuccess handles the last recipient's outcome or an error
        // -1928 re-enables it, so the same selection cannot be sent again while sends are in
        // flight.
        sendButton.setEnabled(false);
        final List<AfUserInfo> selectedUsers = friendsAdapter != null
                ? friendsAdapter.getSelectedUsers() : new ArrayList<>();

        if (selectedUsers.size() > 0) {
            // The message is trimmed, so whitespace-only input sends no text message.
            String message = messageInput != null ? messageInput.getText().toString().trim() : "";
            // One PhotoShareInfo describes the current image with the uploader's avatar and name
            // and is reused for every recipient.
            final PhotoShareInfo imageShareInfo = new PhotoShareInfo("", imageUrl.getUrl(), "",
                    videoInfo.mUserinfo.getAvatarUrl(), videoInfo.mUserinfo.name, imageUrl.getWidth(),
                    imageUrl.getHeight(), null);

            // A one-element array lets the anonymous callbacks increment a shared success count,
            // because captured locals must be effectively final.
            final int[] sentCount = {0};
            for (int i = 0; i < selectedUsers.size(); i++) {
                AfUserInfo userInfo = selectedUsers.get(i);
                final IMChatInfo chatInfo = new IMChatInfo(userInfo.imId, userInfo.userid, userInfo.name);

                // A keyed timer is started per recipient: key 4 for the image and key 1 for the
                // text. The image's is stopped when its send ends, the text's in its error
                // callback.
                BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 4);
                final PhotoShareInfo imgInfo = imageShareInfo;
                // The loop index travels with each callback so shareFriendsSuccess can tell which
                // callback belongs to the last recipient in list order.
                final int position = i;

                ImChatManager.instance.sendPhotoShare(getActivity(), imgInfo,
                    chatInfo, new ErrorCallback() {
                        @Override
                        public void onSuccess() {
                            // The count is raised before progress is reported, so a success at the
                            // last position includes itself. Example: three recipients all succeed
                            // with the third arriving last, so the count reaches 3 at position 2
                            // and the full-success toast is shown.
                            sentCount[0]++;
                            notifySendProgress(position, sentCount[0], selectedUsers.size());
                            onSendImageDone(imgInfo, chatInfo, true);
                            BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 4);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            // Error -1928 gets its own toast and re-enables the send button but
                            // skips notifySendProgress, so it does not lead to the summary toast
                            // or dismissal.
                            if (-1928 == code) {
                                showToast(R.string.toast_msg_not_send);
                                if (sendButton != null) {
                                    sendButton.setEnabled(true);
                                }
                            } else {
                                // Other errors still report progress so the summary can run; the
                                // success count is passed unchanged.
                                notifySendProgress(position, sentCount[0], selectedUsers.size());
                            }
                            onSendImageDone(imgInfo, chatInfo, false);
                            BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 4);
                        }
                    });

                // The optional text goes to each recipient as a separate message after the image
                // share is started; only its failure is observed, to stop its timer.
                if (!TextUtils.isEmpty(message)) {
                    BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 1);
                    IMTxtMessageBody txtBody = new IMTxtMessageBody(message);
                    ImChatManager.instance.sendMessage(getActivity(),
                            IMMessage.Type.TXT, txtBody, chatInfo, new ErrorCallback() {
                                @Override
                                public void onError(int code, String msg) {
                                    BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 1);
                                }
                            });
                }
            }
        }
    }

    /**
     * Returns null when the file cannot be opened or decoded; try-with-resources closes the stream
     * in both cases.
     */
    private Bitmap decodeBitmap(File file) {
        Bitmap bitmap = null;
        try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same flow as sendImageToFriends for the current video: one VideoShareInfo built from the
     * video's id, tips, cover, uploader and size is sent to each selected user, with timer key 3
     * around each send and an optional text message after it.
     */
    private void sendVideoToFriends() {
        if (videoInfo == null) return;

        ShareEvents.ShareEventReporter.reportVideoShare(videoInfo);
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            dismissDialog();
            return;
        }

        sendButton.setEnabled(false);
        final List<AfUserInfo> selectedUsers = friendsAdapter != null
                ? friendsAdapter.getSelectedUsers() : new ArrayList<>();

        if (selectedUsers.size() > 0) {
            String message = messageInput != null ? messageInput.getText().toString().trim() : "";
            VideoShareInfo videoShareInfo = new VideoShareInfo(videoInfo.vid, videoInfo.getTips(),
                    videoInfo.getCoverUrl(), videoInfo.mUserinfo.getAvatarUrl(), videoInfo.mUserinfo.name,
                    videoInfo.width, videoInfo.heigh, null);

            final int[] sentCount = {0};
            for (int i = 0; i < selectedUsers.size(); i++) {
                AfUserInfo userInfo = selectedUsers.get(i);
                final IMChatInfo chatInfo = new IMChatInfo(userInfo.imId, userInfo.userid, userInfo.name);

                BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 3);
                // Inside the loop this local shadows the videoInfo field, so onSendVideoDone
                // receives the share payload rather than the AfVideoInfo.
                final VideoShareInfo videoInfo = videoShareInfo;
                final int position = i;

                ImChatManager.instance.sendVideoShare(getContext(),
                        videoShareInfo, chatInfo, new ErrorCallback() {
                            @Override
                            public void onSuccess() {
                                sentCount[0]++;
                                notifySendProgress(position, sentCount[0], selectedUsers.size());
                                onSendVideoDone(videoInfo, chatInfo, true);
                                BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 3);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Same -1928 handling as the image path: a toast and a re-enabled
                                // button, with no progress report.
                                if (-1928 == code) {
                                    showToast(R.string.toast_msg_not_send);
                                    if (sendButton != null) {
                                        sendButton.setEnabled(true);
                                    }
                                } else {
                                    notifySendProgress(position, sentCount[0], selectedUsers.size());
                                }
                                onSendVideoDone(videoInfo, chatInfo, false);
                                BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 3);
                            }
                        });

                if (!TextUtils.isEmpty(message)) {
                    IMTxtMessageBody txtMessageBody = new IMTxtMessageBody(message);
                    BufferTimer.getInstance().startKeyed(chatInfo.getUserid(), 1);
                    ImChatManager.instance.sendMessage(getContext(),
                            IMMessage.Type.TXT, txtMessageBody, chatInfo, new ErrorCallback() {
                                @Override
                                public void onError(int code, String msg) {
                                    BufferTimer.getInstance().stopKeyed(chatInfo.getUserid(), 1);
                                }
                            });
                }
            }
        }
    }

    private void onSendVideoDone(VideoShareInfo videoInfo, IMChatInfo chatInfo, boolean success) {
    }

    private void onSendImageDone(PhotoShareInfo imgInfo, IMChatInfo chatInfo, boolean success) {
    }

    /**
     * Sets the view's width to the given value and its start and left margins to getItemWidth.
     * Margins are applied only for ConstraintLayout, LinearLayout and RelativeLayout params; other
     * param types get the width alone. The view must already have layout params, since they are
     * read before being changed.
     */
    private void setItemMargin(View view, int width) {
        int marginStart = getItemWidth(getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        if (lp instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams cl = (ConstraintLayout.LayoutParams) lp;
            cl.setMarginStart(marginStart);
            cl.leftMargin = marginStart;
        } else if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) lp;
            ll.setMarginStart(marginStart);
            ll.leftMargin = marginStart;
        } else if (lp instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) lp;
            rl.setMarginStart(marginStart);
            rl.leftMargin = marginStart;
        }
        view.setLayoutParams(lp);
    }

    private void shareToFriends() {
        // Items with videoType 1 send the current image; every other item sends the video.
        if (isImageType()) {
            sendImageToFriends();
        } else {
            sendVideoToFriends();
        }
    }

    /**
     * Temp name is "Lannetro" plus the MD5 of commonWaterUrl (or of the video URL when that is empty)
     * plus ".mp4". For images it is the MD5 of the image URL plus ".jpg". Saving runs on the
     * default executor, and skipSave true skips it entirely.
     */
    private void prepareWatermarkedFile(final Context context, final AfVideoInfo video, final File sourceFile, final boolean skipSave) {
        final String shareType = video.commonWaterUrl;
        String tmpName = "Lannetro" + MD5Util.getMD5(TextUtils.isEmpty(shareType) ? video.getUrl() : shareType) + ".mp4";
        boolean isImageType = isImageType();
        if (isImageType) {
            tmpName = "Lannetro" + MD5Util.getMD5(getImageUrl()) + ".jpg";
        }
        // tmpName is reassigned above, so it and the image flag are copied into final locals that
        // the executor lambda can capture.
        final boolean isImageFinal = isImageType;
        final String finalTmpName = tmpName;
        if (!skipSave) {
            // Saving runs off the main thread; saveImageOrVideo posts its success toast back
            // through mainHandler.
            AppExecutors.getInstance().getDefaultExecutor()
                    .submit(() -> {
                        ShareDialogHelper.this.saveImageOrVideo(isImageFinal, sourceFile, context, finalTmpName);
                    });
        }
    }

    /**
     * Does nothing unless the fragment is attached with an activity and info is non-null. The
     * hashtag comes from getShareTitle and the quote from getShareAuthor; AUTOMATIC mode lets the
     * SDK choose how to present the dialog, and the result returns through callbackManager to
     * ShareCallback.
     */
    private void shareLinkToFacebook(AfVideoInfo info, String url) {

        if (fragment.getActivity() != null && fragment.isAdded() && info != null) {
            ShareHashtag shareHashTag = new ShareHashtag.Builder()
                    .setHashtag(getShareTitle(info))
                    .build();
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setShareHashtag(shareHashTag)
                    .setQuote(getShareAuthor(info))
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog shareDialog = new ShareDialog(fragment);
            shareDialog.registerCallback(callbackManager, shareCallback);
            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Downloads the item and hands the file to prepareWatermarkedFile, which saves it unless
     * isTemplateCompose is true. The URL is the current image for image items, otherwise
     * commonWaterUrl when set and the plain video URL when not. Example: a video with an empty
     * commonWaterUrl downloads getUrl(); once shareByType has stored a watermark URL, that URL is
     * downloaded instead.
     */
    private void downloadAndShare(final AfVideoInfo info,
                              final boolean useWatermarkOrderFirst, final boolean isTemplateCompose) {
        if (info == null) {
            LogUtils.errorWithTag(TAG, "videoInfo is null");
            return;
        }

        final String waterUrl = info.commonWaterUrl;
        final String simpleUrl = TextUtils.isEmpty(waterUrl) ? info.getUrl() : waterUrl;
        final String url = isImageType() ? getImageUrl() : simpleUrl;

        // Any progress dialog left from an earlier job is closed before the new download starts.
        cancelDownloadDialog();
        FileDownloadManager.getInstance().download(url,
                new DownloadListener() {
                    @Override
                    public void onTaskStart(AsyncTask task) {
                        // The sheet closes as soon as the download starts, and a new progress
                        // dialog holding the task is shown with the video cover, or with the image
                        // URL for image items.
                        dismissDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        downloadDialog = new DownloadProgressDialog();
                        Bundle args = new Bundle();
                        if (isImageType()) {
                            args.putString("video_cover_url", getImageUrl());
                        } else {
                            args.putString("video_cover_url", info.img_url);
                        }
                        downloadDialog.setArguments(args);
                        downloadDialog.setTask(task);
                        downloadDialog.show(getFragmentManager(), "DownloadProgressDialog");
                        downloadDialog.setProgressText(getActivity().getResources().
                                getString(R.string.tip_generating_video));
                    }

                    @Override
                    public void onProgress(long cur, long max, long percent) {
                        if (downloadDialog != null) {
                            downloadDialog.setProgress((int) max);
                        }
                    }

                    @Override
                    public void onErrorCode(int type) {
                        LogUtils.infoWithTag(TAG, "FileDownloadManager error "+type);
                        // Every download failure is reported as a failed save before the toast is
                        // chosen.
                        reportSaveEvent(false);
                        dismissDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        // Error type 4 shows the network toast, type 5 shows none, and any other
                        // type shows the generic share-failure toast.
                        if (type == 4) {
                            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                        } else if (type != 5) {
                            showToast(R.string.share_fail);
                        }
                        // A user cancel ends handling here. Otherwise a type 403 error retries
                        // once with useWatermarkOrderFirst false, so the retry cannot retry again.
                        if (cancelDownloadDialog()) {
                            return;
                        }
                        if (type == 403 && useWatermarkOrderFirst) {
                            downloadAndShare(videoInfo, false, isTemplateCompose);
                        }
                    }

                    @Override
                    public void onComplete(File file) {
                        LogUtils.infoWithTag(TAG, "FileDownloadManager done");
                        reportSaveEvent(true);
                        if (cancelDownloadDialog()) {
                            return;
                        }
                        Context context = getContext();
                        if (context == null) return;

                        ShareDialogHelper.this.prepareWatermarkedFile(context, videoInfo, file, isTemplateCompose);
                    }
                });
    }

    /**
     * Passes false for useWatermarkOrderFirst, so a type 403 error is not retried.
     */
    private void downloadAndShareWithWatermark(boolean isTemplate) {
        downloadAndShare(videoInfo, false, isTemplate);
    }

    /**
     * Shares or saves a local video file with a watermark. If a watermarked copy for this video id
     * is already cached it is used directly: shared to pkg and cls when useNewFlow is false, or
     * passed to prepareWatermarkedFile with isClat as skipSave when true. Otherwise
     * WaterMarkComposer writes a new temp file, and ShareComposeCallback finishes it in the same
     * two ways.
     */
    private void sendVideoFile(AfVideoInfo info, final String videoFile, boolean caching, final String pkg, final String cls, final String tag, boolean useNewFlow, boolean isClat) {
        if (info == null) {
            return;
        }
        cancelDownloadDialog();
        // Without an existing source file nothing happens, not even a toast.
        if (videoFile == null || !new File(videoFile).exists()) return;

        String watermarkFilePath = TempVideoCacheManager.Companion.getInstance().getWaterMarkPath(info.vid);
        if (watermarkFilePath != null && new File(watermarkFilePath).exists()) {
            dismissDialog();
            if (!useNewFlow) {
                File targetFile = new File(watermarkFilePath);
                shareFileToApp(targetFile, pkg, cls, tag);
            } else {
                Context context = getActivity();
                if (context == null) return;
                prepareWatermarkedFile(context, info, new File(watermarkFilePath), isClat);
            }
            return;
        }

        // The composer receives the video's width, height and duration plus the signed-in user's
        // ids.
        AfUploadVideoInfo conf = new AfUploadVideoInfo();
        conf.width = info.width;
        conf.height = info.heigh;
        conf.time = info.duration;
        conf.userId = CacheManager.getInstance().getUserInfo().getId();
        conf.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        WaterMarkComposer composer = new WaterMarkComposer();
        String output = VideoFileUtils.createTempVideoPath(BaseApp.getInstance());
        try {

            File mp4 = new File(output);
            // Only a freshly created output file is used
            boolean fileIsCreated = !mp4.exists() && mp4.createNewFile();
            if (fileIsCreated) {
                // The progress dialog must exist before onComposeStart, which configures and shows
                // it; the callback is called by hand here so the UI starts before composing
                // begins.
                downloadDialog = new DownloadProgressDialog();
                ComposeCallBack callback = useNewFlow ? new ShareComposeCallback(videoInfo, isClat) : 
                    new ShareComposeCallback(videoInfo, pkg, cls, tag);
                callback.onComposeStart(output);
                // Any status reported by the progress dialog cancels the transcoder; the progress
                // value itself is ignored.
                downloadDialog.setOnStatusListener(progress -> cancelTranscode(progress));
                
                // caching true selects the square watermark, which shareByType requests for action
                // type 5; false uses the regular watermark.
                if (caching) {
                    composer.addSquareWatermark(conf, videoFile, output, callback);
                } else {
                    composer.addWatermarkWithOutput(conf, videoFile, output, callback);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of the ShareIntentHelper call. For com.instagram.android the file is
     * converted with toJpgFile and sent with request code 11003 for the feed activity, 11004 for
     * the story activity and -1 otherwise. com.whatsapp, com.talpa.share and com.infinix.xshare
     * get the file as it is, and any other package returns false without sharing.
     */
    private Boolean handleShareToPackage(String targetPackage, String targetClass, FragmentActivity activity, File sourceFile) {
        boolean shareResult = false;
        if (TextUtils.equals(targetPackage, "com.instagram.android")) {
            int requestCode = -1;
            if (TextUtils.equals(targetClass, "com.instagram.share.handleractivity.ShareHandlerActivity")) {
                requestCode = 11003;
            } else if (TextUtils.equals(targetClass, "com.instagram.share.handleractivity.StoryShareHandlerActivity")) {
                requestCode = 11004;
            }

            shareResult = ShareIntentHelper.shareToInstagram(
                    activity, "", ShareVideoMentor.getInstance().toJpgFile(sourceFile.getAbsoluteFile()), requestCode);
        } else if (TextUtils.equals(targetPackage, "com.whatsapp")) {

            shareResult = ShareIntentHelper.shareToApp(activity, "", sourceFile, targetPackage, targetClass);
        } else if (TextUtils.equals(targetPackage, "com.talpa.share")) {
            shareResult = ShareIntentHelper.shareToApp(activity, "", sourceFile, targetPackage, targetClass);
        } else if (TextUtils.equals(targetPackage, "com.infinix.xshare")) {
            shareResult = ShareIntentHelper.shareToApp(activity, "", sourceFile, targetPackage, targetClass);
        }
        return shareResult;
    }
    /**
     * Forwards each outcome to mainHandler so the toast and dismissal run on the main thread:
     * cancel posts 98, error posts 96 with the exception as the message object, and success posts
     * 95.
     */
    private class ShareCallback implements FacebookCallback<Sharer.Result> {

        @Override
        public void onCancel() {

            LogUtils.infoWithTag("ShareDialogHelper", "-------mqy-----mShareCallback---onCancel-");
            mainHandler.sendEmptyMessage(98);
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.errorWithTag("ShareDialogHelper", "error:ShareCallback, msg:" + error.toString());
            Message msg = new Message();
            msg.what = 96;
            msg.obj = error;
            mainHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            LogUtils.infoWithTag("ShareDialogHelper", "-------mqy-----mShareCallback---result-" + result.toString());
            mainHandler.sendEmptyMessage(95);
        }
    }

    /**
     * Prefers a non-empty ad title, then the video's tips; a null info gives an empty string.
     */
    private String getShareTitle(AfVideoInfo info) {
        if (info == null) {
            return "";
        }

        if (info.adStreamInfo != null && !TextUtils.isEmpty(info.adStreamInfo.getTitle())) {
            return info.adStreamInfo.getTitle();
        }
        return info.tips;
    }

    /**
     * Prefers the ad name, then the uploader's name, and otherwise returns an empty string.
     */
    private String getShareAuthor(AfVideoInfo info) {
        String author = "";
        if (info == null) {
            return author;
        }

        if (info.adStreamInfo != null && !TextUtils.isEmpty(videoInfo.adStreamInfo.getName())) {
            return info.adStreamInfo.getName();
        }

        AfUserInfo userInfo = info.mUserinfo;
        if (userInfo != null) {
            author = userInfo.name;
        }
        return author;
    }

    /**
     * Counts one share of the current video on the given channel through reportShare.
     */
    private void shareSuccess(String shareTag) {
        reportShare(shareTag, 1);
    }

    /**
     * The sheet closes whether or not the share worked; only a success is reported.
     */
    private void onShareResult(boolean success, String shareTag) {
        dismissDialog();
        if (success) {
            shareSuccess(shareTag);
        }
    }

    /**
     * Returns the big variant for the image at imageListPosition, or null when the item has no
     * image list; sendImageToFriends treats null like a network failure.
     */
    private ImageUrl getBigImageUrl() {
        if (videoInfo != null && videoInfo.imageUrlList != null && !videoInfo.imageUrlList.isEmpty()) {
            final int imagePos = videoInfo.imageListPosition;
            return videoInfo.imageUrlList.get(imagePos).getBig();
        }
        return null;
    }

    /**
     * Skipped unless the view model, current video and context all exist. The count is 1 for
     * single-channel shares and the number of successful recipients for IM sends.
     */
    private void reportShare(String type, int num) {
        if (shareViewModel != null && videoInfo != null && getContext() != null) {
            shareViewModel.finishLotteryTask(videoInfo.vid, type, num);
            OperationActivityManager.getInstance().markHintShowed(getContext());
        }
    }

    /**
     * Resolves the current image's URL with bounds and null checks: the big variant first, then
     * the play variant, otherwise an empty string. Example: imageListPosition 3 with three images
     * returns an empty string, as does a missing video or list.
     */
    private String getImageUrl() {
        if (videoInfo != null && videoInfo.imageUrlList != null && !videoInfo.imageUrlList.isEmpty()) {
            final int imagePos = videoInfo.imageListPosition;
            if (imagePos >= videoInfo.imageUrlList.size()) {
                return "";
            }
            ImageDetail detail = videoInfo.imageUrlList.get(imagePos);
            if (detail == null) {
                return "";
            }

            ImageUrl url = detail.getBig();
            if (url != null) {
                return url.getUrl();
            }
            url = detail.getPlay();
            if (url != null) {
                return url.getUrl();
            }
        }
        return "";
    }

    /**
     * videoType 1 marks an image item; a missing video counts as not an image.
     */
    private boolean isImageType() {
        if (videoInfo == null) {
            return false;
        }
        return videoInfo.videoType == 1;
    }

    /**
     * Finds which URL variant is playing by matching getUrl() against each VideoUrlList entry,
     * then maps that entry's type to a quality title for logging. With no match the result is
     * "none" plus the variant count, e.g. "none3" for three entries. A null quality list gives
     * "configNull", and a match with no quality of that definition type falls back to the "none"
     * form.
     */
    private String getQualityTitle() {
        String playUrl = videoInfo == null ? null : videoInfo.getUrl();
        List<VideoUrlList> urlLists = videoInfo == null ? null : videoInfo.getVideoUrlList();
        String defaultReason = "none" + (urlLists == null ? 0 : urlLists.size());
        int qualityType = -1;
        if (urlLists != null && playUrl != null) {
            for (VideoUrlList item : urlLists) {
                if (item != null && TextUtils.equals(playUrl, item.getUrl())) {
                    qualityType = item.getType();
                    break;
                }
            }
        }
        if (qualityType == -1) {
            return defaultReason;
        }
        List<Quality> qualities = VideoQualityManager.getInstance().getQualityList();
        if (qualities != null) {
            for (Quality quality : qualities) {
                if (quality != null && qualityType == quality.getDefinitionType()) {
                    return quality.getTitleForLog();
                }
            }
        } else {
            return "configNull";
        }
        return defaultReason;
    }

    /**
     * Passes activity results to the CallbackManager, which routes a share dialog result to
     * ShareCallback.
     */
    private void onActivityResultForShare(int requestCode, int resultCode, Intent data, int actionType) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Integer math evaluated as dp2px(48)/2 first, then times 11. Example: on a 1080px screen
     * where dp2px returns 144, 144/2*11 = 792 and (1080 - 792)/6 = 48px.
     */
    public static int getItemWidth(Context context) {
        return (AndroidUtils.getScreenWidth(context) -
                AndroidUtils.dp2px(context, 48) / 2 * 11) / 6;
    }

    /**
     * Accepts a friends payload only when its position equals the current action type, so data
     * meant for another sheet is ignored. Open IM conversations come first, newest follow_time
     * first, then the payload's chat list fills in users without a conversation until the list
     * holds 10. The resulting list drives the adapter and the friends row visibility.
     */
    private void onFriendsLoaded(ObjectInfo objectInfo) {
        if (objectInfo == null) {
            return;
        }
        final int actionType = objectInfo.position;
        if (type != actionType) {
            return;
        }
        chatFriendsData = (ChatFriendsData) objectInfo.data;
        final Map<String, ImConversation> conversationMap = ImChatManager.instance.getConversations();
        List<AfUserInfo> followlist = new ArrayList<AfUserInfo>();
        if (null != conversationMap) {
            for (Map.Entry<String, ImConversation> en : conversationMap.entrySet()) {
                AfUserInfo info = new AfUserInfo();
                info.imId = en.getKey();
                info.userid = en.getValue().getPeerUserId();
                info.name = en.getValue().getPeerName();
                info.setAvatarUrl(en.getValue().getPeerAvatar());
                followlist.add(info);
            }
            if (followlist.size() > 0) {
                Collections.sort(followlist, new Comparator<AfUserInfo>() {
                    @Override
                    public int compare(AfUserInfo o1, AfUserInfo o2) {
                        // Descending order: returns 1 when o1 is older, so later follow times sort
                        // first. Example: times 5 and 9 sort as 9, 5.
                        return o1.follow_time < o2.follow_time ? 1 :
                                (o1.follow_time == o2.follow_time ? 0 : -1);
                    }
                });
            }
        }

        // With no conversation map the whole chat list is taken, without the cap of 10.
        if (null == conversationMap) {
            followlist.addAll(chatFriendsData.chatList);
        } else if (chatFriendsData != null && chatFriendsData.chatList != null
                && chatFriendsData.chatList.size() > 0 && followlist.size() < 10) {
            // Users already present as conversations are skipped by imId, and adding stops once
            // the list reaches 10 entries.
            for (int tmp = 0; tmp < chatFriendsData.chatList.size(); tmp++) {
                if (!conversationMap.
                        containsKey(chatFriendsData.chatList.get(tmp).imId)
                        && followlist.size() < 10) {
                    followlist.add(chatFriendsData.chatList.get(tmp));
                } else {
                    continue;
                }
            }
        }
        // With no friends at all the friends row is left as it was.
        if (followlist.size() > 0) {
            if (friendsContainer != null) {
                friendsContainer.setVisibility(View.VISIBLE);
            }
            // The adapter is created once per helper and later refreshed in place.
            if (friendsAdapter == null) {
                friendsAdapter = new ShareFriendAdapter(followlist,
                        itemWidth, new ShareFriendAdapter.SelectionListener() {
                    // Selecting anyone swaps the app rows and the music row for the message box
                    // and send button; clearing the selection restores them and hides the
                    // keyboard.
                    @Override
                    public void onSelectionChanged(boolean hasSelection) {
                        inputContainer.setVisibility(
                                hasSelection ? View.VISIBLE : View.GONE);
                        topAppsScroll.setVisibility(
                                hasSelection ? View.GONE : View.VISIBLE);
                        bottomAppsScroll.setVisibility(
                                hasSelection ? View.GONE : View.VISIBLE);
                        musicContainer.setVisibility(
                                hasSelection ? View.GONE : View.VISIBLE);
                        sendButton.setEnabled(hasSelection);
                        sendButton.setVisibility(
                                hasSelection ? View.VISIBLE : View.GONE);
                        if (!hasSelection) {
                            KeyboadUtils.hideKeyboard(inputContainer);
                        }
                    }
                }, videoInfo);
            } else {
                friendsAdapter.updateData(followlist, videoInfo);
            }
            // The adapter is kept even when the list view is missing, so a later payload can
            // attach it.
            if (friendsList == null) {
                return;
            }
            friendsList.setAdapter(friendsAdapter);

            // Exactly 10 entries switches the adapter into selection mode; any other count turns
            // it off.
            if (followlist.size() == 10) {
                friendsAdapter.showSelectionMode();
            } else {
                friendsAdapter.hideSelectionMode();
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            friendsList.setLayoutManager(layoutManager);
            // The keyboard listener is skipped when MonkeyDetector.isUserMonkey() is true;
            // dismissal detaches it.
            if (!MonkeyDetector.isUserMonkey()) {
                keyboardListener = new KeyboardVisibilityListener(getActivity());
                keyboardListener.setListener(new KeyboardVisibilityListener.KeyboardListener() {
                    @Override
                    public void onKeyboardChanged(boolean opened, int keyboardHeight) {
                    }
                });
            }
        }
    }

    /**
     * Handles a share-URL response from the view model or the offline copy-link fallback. The
     * response's watermark URLs are stored on the current video first, so every case below and
     * every later step sees them. Action types: 1 Facebook link, 2 copy to clipboard, 4
     * com.whatsapp, 5 Instagram feed, 7 Instagram story, 0 save to device; other types are
     * ignored.
     */
    private void shareByType(ShareActionInfo shareInfo) {
        if (shareInfo == null) {
            return;
        }
        String url = shareInfo.link;
        int actionType = shareInfo.type;
        if (videoInfo == null) {
            return;
        }
        videoInfo.commonWaterUrl = shareInfo.waterUrl;
        videoInfo.insWaterUrl = shareInfo.insWaterUrl;
        switch (actionType) {
            case 1:
                // An empty link gives a failure toast and leaves the sheet open.
                if (TextUtils.isEmpty(url)) {
                    showToast(R.string.copy_link_fail);
                } else {
                    shareLinkToFacebook(videoInfo, url);
                }
                break;
            case 2:
                if (TextUtils.isEmpty(url)) {
                    showToast(R.string.copy_link_fail);
                } else {
                    final String data = url;
                    // Copy link records a share only when the video id is non-empty, but in this
                    // branch it always shows the copied toast and closes the sheet.
                    ClipData clip = ClipData.newPlainText("Simple test", data);
                    ClipboardManager manager = (ClipboardManager) getContext().getSystemService(
                            Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        manager.setPrimaryClip(clip);
                    }
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                        shareSuccess("copy_link");
                    }
                    showToast(R.string.copied_success);
                    dismissDialog();
                }
                break;
            case 4:
                // Without a common watermark URL the cached original video is watermarked locally;
                // with one, the watermarked file is downloaded and the link is passed as the album
                // text. A missing cache file gives the failure toast, as it does in cases 5, 7 and
                // 0.
                if (TextUtils.isEmpty(videoInfo.commonWaterUrl)) {
                    String path = TempVideoCacheManager.Companion.getInstance()
                            .getVideoPath(videoInfo.vid);
                    if (path != null && new File(path).exists()) {
                        sendVideoFile(videoInfo, path,
                                false, "com.whatsapp", null,
                                "whatsapp", false, false);
                    } else {
                        showToast(R.string.copy_link_fail);
                    }
                } else {
                    downloadCoverAndShare(videoInfo, url, false,
                            "com.whatsapp", null, "whatsapp");
                }
                break;
            case 5:
                // The feed passes caching true for the square watermark and the story passes
                // false. Both download paths pass an empty album, so the video's tips become the
                // share text.
                if (TextUtils.isEmpty(videoInfo.insWaterUrl)) {
                    String path = TempVideoCacheManager.Companion.getInstance()
                            .getVideoPath(videoInfo.vid);
                    if (path != null && new File(path).exists()) {
                        sendVideoFile(videoInfo, path,
                                true, "com.instagram.android",
                                "com.instagram.share.handleractivity.ShareHandlerActivity", "ins", false, false);
                    } else {
                        showToast(R.string.copy_link_fail);
                    }
                } else {
                    downloadCoverAndShare(videoInfo, "",
                            true, "com.instagram.android",
                            "com.instagram.share.handleractivity.ShareHandlerActivity", "ins");
                }
                break;
            case 7:
                if (TextUtils.isEmpty(videoInfo.insWaterUrl)) {
                    String path = TempVideoCacheManager.Companion.getInstance()
                            .getVideoPath(videoInfo.vid);
                    if (path != null && new File(path).exists()) {
                        sendVideoFile(videoInfo, path,
                                false, "com.instagram.android",
                                "com.instagram.share.handleractivity.StoryShareHandlerActivity", "ins_story", false, false);
                    } else {
                        showToast(R.string.copy_link_fail);
                    }
                } else {
                    downloadCoverAndShare(videoInfo, "",
                            false, "com.instagram.android",
                            "com.instagram.share.handleractivity.StoryShareHandlerActivity", "ins_story");
                }
                break;
            case 0:
                // Image items skip the watermark checks and are downloaded and saved directly.
                if (isImageType()) {
                    downloadAndShare(videoInfo, false, false);
                    break;
                }
                if (TextUtils.isEmpty(videoInfo.commonWaterUrl)) {
                    String path = TempVideoCacheManager.Companion.getInstance()
                            .getVideoPath(videoInfo.vid);
                    if (path != null && new File(path).exists()) {
                        // Save path: useNewFlow true routes the composed or cached watermark file
                        // to prepareWatermarkedFile, and isClat false means it is saved.
                        sendVideoFile(videoInfo, path,
                                false, null, null, null, true, false);
                    } else {
                        showToast(R.string.copy_link_fail);
                    }
                } else {
                    downloadAndShareWithWatermark(false);
                }
                break;
        }
    }

    /**
     * Shares through ShareVideoMentor with empty text, then closes the sheet and records a share
     * only on success; nothing happens without an activity.
     */
    private void shareFileToApp(File videoFile, String pkg, String cls, String tag) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        boolean shareSuccess = ShareVideoMentor.getInstance().shareVideo(activity, "", videoFile, pkg, cls);
        onShareResult(shareSuccess, tag);
    }

    /**
     * Downloads the share file and sends it to pkg and cls. The URL is the current image for image
     * items, otherwise insWaterUrl when useWatermark is true and commonWaterUrl when false. A
     * non-empty album is sent as the share text in place of the video's tips.
     */
    private void downloadCoverAndShare(AfVideoInfo info, final String album, boolean useWatermark, final String pkg, final String cls, final String tag) {
        if (info == null) {
            return;
        }
        cancelDownloadDialog();
        if (TextUtils.isEmpty(info.waterUrl)) {
            info.getUrl();
        }
        final String url = isImageType() ? getImageUrl() :
                (useWatermark ? info.insWaterUrl : info.commonWaterUrl);
        FileDownloadManager.getInstance().download(url,
                new DownloadListener() {
                    @Override
                    public void onTaskStart(AsyncTask task) {
                        dismissDialog();
                        downloadDialog = new DownloadProgressDialog();
                        Bundle args = new Bundle();
                        args.putString("video_cover_url", info.img_url);
                        downloadDialog.setArguments(args);
                        downloadDialog.setTask(task);
                        downloadDialog.setCancelable(false);
                        downloadDialog.show(getFragmentManager(), "DownloadProgressDialog");
                    }

                    @Override
                    public void onProgress(long cur, long max, long percent) {
                        if (downloadDialog != null) {
                            downloadDialog.setProgress((int) max);
                        }
                    }

                    @Override
                    public void onErrorCode(int type) {
                       LogUtils.infoWithTag(TAG, "FileDownloadManager error "+type);
                        dismissDialog();
                        // Same error toasts as downloadAndShare, but with no save report and no
                        // retry.
                        if (type == 4) {
                            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                        } else if (type != 5) {
                            showToast(R.string.share_fail);
                        }
                        cancelDownloadDialog();
                    }

                    @Override
                    public void onComplete(File file) {
                        LogUtils.infoWithTag(TAG, "FileDownloadManager done");
                       if (cancelDownloadDialog()) {
                            return;
                        }
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                       // Images are shared from the default executor through handleShareToPackage,
                       // which converts the file first for com.instagram.android; videos go
                       // straight to ShareVideoMentor on the current thread.
                       if (isImageType()) {
                           AppExecutors.getInstance().getDefaultExecutor().submit(() -> {
                               boolean shareResult = handleShareToPackage(pkg, cls, getActivity(), file);
                               onShareResult(shareResult, tag);
                           });
                           return;
                        }
                        boolean shareSuccess = ShareVideoMentor.getInstance().shareVideo(activity,
                                TextUtils.isEmpty(album) ? info.getTips() : album, file, pkg, cls);
                        onShareResult(shareSuccess, tag);
                    }
                });
    }

    /**
     * Reports the channel, then, when online, asks the view model for a share URL with action 1;
     * the answer reaches shareByType, which opens the link share dialog. For a video with status 1
     * or 2 that belongs to another user, a notice is requested and a MeChangeInfo is posted first.
     */
    private void shareToFacebook() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToFacebook");
            return;
        }
        ShareEvents.ShareEventReporter.reportShareChannel(videoInfo.vid,
                "facebook", false, null,
                videoInfo.getRecommendAlgorithm(), videoInfo.getRecommendId(), videoInfo.scene);
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            StatisticsManager.reportRecommendInfo(100004, videoInfo);
            if ((videoInfo.video_status == 1 || videoInfo.video_status == 2)
                    && !AppPreferences.isSelf(videoInfo.mUserinfo)) {
                if (videoInfo != null
                        && !TextUtils.isEmpty(videoInfo.vid)) {
                    dialogViewModel.showNotice(videoInfo.vid, 0);
                    MeChangeInfo meChangeInfo = new MeChangeInfo(true);
                    EventBus.getDefault().post(meChangeInfo);
                }
            }
            shareViewModel.requestCommonShareUrl(videoInfo.vid, 1);
        } else {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * The channel report, statistics and notice happen before the install check, so they run even
     * when com.whatsapp is missing; only the URL request for action 4 is skipped then.
     */
    private void shareToWhatsApp() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToWhatsApp");
            return;
        }
        ShareEvents.ShareEventReporter.reportShareChannel(videoInfo.vid,
                "whatsapp", false, null,
                videoInfo.getRecommendAlgorithm(), videoInfo.getRecommendId(), videoInfo.scene);

        Context context = getContext();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        StatisticsManager.reportRecommendInfo(100005, videoInfo);
        if ((videoInfo.video_status == 1 || videoInfo.video_status == 2)
                && !AppPreferences.isSelf(videoInfo.mUserinfo)) {
            if (videoInfo != null
                    && !TextUtils.isEmpty(videoInfo.vid)) {
                dialogViewModel.showNotice(videoInfo.vid, 0);
                MeChangeInfo meChangeInfo = new MeChangeInfo(true);
                EventBus.getDefault().post(meChangeInfo);
            }
        }

        if (!CommonUtils.isPackageInstalled(context,
                "com.whatsapp")) {
            showToast(R.string.install_whatsapp);
        } else {
            shareViewModel.requestCommonShareUrl(videoInfo.vid, 4);
        }
    }

    /**
     * The tapped view decides feed or story, which picks the report tag, statistics event, target
     * activity and action type. When either watermark URL is missing a URL for action 5 or 7 is
     * requested; when both are present the file is downloaded at once, using insWaterUrl for the
     * feed and commonWaterUrl for the story.
     */
    private void shareToIns(View view) {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToIns");
            return;
        }
        boolean isFeed = view.getId() == R.id.iv_insFeedId;
        String tag = isFeed ? "ins" : "ins_story";
        ShareEvents.ShareEventReporter.reportShareChannel(videoInfo.vid,
                tag, false, null,
                videoInfo.getRecommendAlgorithm(), videoInfo.getRecommendId(), videoInfo.scene);

        final Context context = getContext();
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        final String classname = isFeed ? "com.instagram.share.handleractivity.ShareHandlerActivity"
                : "com.instagram.share.handleractivity.StoryShareHandlerActivity";
        StatisticsManager.reportRecommendInfo(
                isFeed ? 100006 : 100122, videoInfo);
        if ((videoInfo.video_status == 1 || videoInfo.video_status == 2)
                && !AppPreferences.isSelf(videoInfo.mUserinfo)) {
            if (videoInfo != null
                    && !TextUtils.isEmpty(videoInfo.vid)) {
                dialogViewModel.showNotice(videoInfo.vid, 0);
                MeChangeInfo meChangeInfo = new MeChangeInfo(true);
                EventBus.getDefault().post(meChangeInfo);
            }
        }

        if (!CommonUtils.isPackageInstalled(context,
                "com.instagram.android")) {
            showToast(R.string.install_ins);
        } else {
            if (TextUtils.isEmpty(videoInfo.commonWaterUrl)
                    || TextUtils.isEmpty(videoInfo.insWaterUrl)) {
                int action = isFeed ? 5 : 7;
                shareViewModel.requestCommonShareUrl(videoInfo.vid, action);
            } else {
                downloadCoverAndShare(videoInfo, "",
                        isFeed, "com.instagram.android", classname, tag);
            }
        }
    }

    /**
     * isCharletScene videos set the first local flag, which hides the hot badge on later sheets,
     * and need media permissions under code 41: if requestPermissions returns true the sticker
     * action is posted now, otherwise onPermissionResult posts it after a grant. MV videos set the
     * second flag and go to shareToMv. The sheet is closed in every case, including when neither
     * scene matches.
     */
    private void shareToDuet() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToDuet");
            return;
        }
        if (VideoUrlUtils.isCharletScene(videoInfo)) {
            LocalStatusManager.getInstance().setFlag1();
            if (permissionManager.requestPermissions(
                    PermissionUtils2.mediaPermissions, 41)) {
                shareDuet();
            }
        } else if (VideoUrlUtils.isMvScene(videoInfo)) {
            LocalStatusManager.getInstance().setFlag2();
            shareToMv();
        }
        dismissDialog();

    }

    /**
     * Status 1 or 2 videos of other users are not saved: a failure toast is shown and a notice
     * requested. Otherwise storage permission is requested under code 11; if it returns true, a
     * watermark URL triggers a download, image items download directly and plain videos request a
     * URL with action 0. onPermissionResult repeats these steps after a later grant.
     */
    private void shareToDownload() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToDownload");
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            return;
        }
        if ((videoInfo.video_status == 1 || videoInfo.video_status == 2)
                && !AppPreferences.isSelf(videoInfo.mUserinfo)) {
            showToast(R.string.copy_link_fail);
            if (videoInfo != null
                    && !TextUtils.isEmpty(videoInfo.vid)) {
                dialogViewModel.showNotice(videoInfo.vid, 0);
                MeChangeInfo meChangeInfo = new MeChangeInfo(true);
                EventBus.getDefault().post(meChangeInfo);
            }
        } else if (permissionManager.requestPermissions(
                PermissionUtils2.storagePermissions, 11)) {
            if (!TextUtils.isEmpty(videoInfo.commonWaterUrl)) {
                downloadAndShareWithWatermark(false);
            } else {
                if (isImageType()) {
                    downloadAndShare(videoInfo, false, false);
                    return;
                } else {
                    shareViewModel.requestCommonShareUrl(videoInfo.vid, 0);
                }
            }
        }
    }

    /**
     * Online, a URL for action 2 is requested and later handled by shareByType. Offline, a link is
     * built locally and passed to shareByType directly, skipping the request. Example: endpoint E,
     * video v1 and user u9 give "E?videoid=v1&type=2&userid=u9".
     */
    private void shareToCopyLink() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToCopyLink");
            return;
        }
        ShareEvents.ShareEventReporter.reportShareChannel(videoInfo.vid,
                "copy_link", false, null,
                videoInfo.getRecommendAlgorithm(), videoInfo.getRecommendId(), videoInfo.scene);
        StatisticsManager.reportRecommendVideo(100072, videoInfo);

        if ((videoInfo.video_status == 1 || videoInfo.video_status == 2)
                && !AppPreferences.isSelf(videoInfo.mUserinfo)) {
            if (videoInfo != null
                    && !TextUtils.isEmpty(videoInfo.vid)) {

                dialogViewModel.showNotice(videoInfo.vid, 0);
                MeChangeInfo meChangeInfo = new MeChangeInfo(true);
                EventBus.getDefault().post(meChangeInfo);
            }
        }
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            shareViewModel.requestCommonShareUrl(videoInfo.vid, 2);
        } else {
            final String userId = AppPreferences.getInstance().getUserId();
            final String shareLink = String.format(Locale.US, "%s?videoid=%s&type=2&userid=%s",
                    HostUrls.Companion.getPushEndpoint(), videoInfo.vid, userId);
            shareByType(new ShareActionInfo(shareLink, "", "", 2));
        }
    }

    /**
     * In the dislike test group the video is cleared, the sheet closed and a toast shown without a
     * network check; otherwise clearing needs the network and the sheet stays open.
     */
    private void shareToDislike() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToDislike");
            return;
        }
        if (HomeAbFragment.Companion.isDislikeTestGroup()) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                shareViewModel.clearSearch(videoInfo.vid);
                dismissDialog();
                showToast("Such video recommendations will be reduced");
            }
        } else {
            if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                    shareViewModel.clearSearch(videoInfo.vid);
                }
            } else {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
            }
        }
    }

    private void shareToReport() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToReport");
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            SettingsActivity.startVideoReport(getContext(), videoInfo.vid);
            dismissDialog();
        } else {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * Signed-out users get the dialog from showDialog. Signed-in users confirm in a dialog shown
     * on the top-level parent activity; confirming calls reportLike for the video id and closes
     * the sheet.
     */
    private void shareToDelete() {
        if (videoInfo == null) {
            LogUtils.errorWithTag(TAG, "error:shareToDelete");
            return;
        }
        final Context context = getContext();
        if (NetworkUtils2.isNetworkAvailable(context)) {
            if (!AppPreferences.getInstance().isLoggedIn()) {
                showDialog("");
            } else {
                Activity activity = getActivity();
                // Climbs to the outermost parent activity, which hosts the confirm dialog; a
                // missing or finishing activity aborts.
                while (null != activity
                        && null != activity.getParent()) {
                    activity = activity.getParent();
                }
                if (null == activity
                        || activity.isFinishing()) {
                    return;
                }
                new AlertDialogBuilder.Builder()
                        .setTitle(activity.
                                getString(R.string.word_delete))
                        .setMessage(activity.getString(R.string.delete_tips))
                        .setNegativeText(activity.getString
                                (com.talriza.chat.net.R.string.no))
                        .setListener(new DialogListener() {
                            @Override
                            public void onConfirm() {

                                if (videoInfo != null
                                        && !TextUtils.isEmpty(videoInfo.vid)) {
                                    shareViewModel.reportLike(videoInfo.vid);
                                }
                                dismissDialog();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).build().showSafely(activity, "delete_dialog");
            }
        } else {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * A null flag is treated as false instead of being unboxed.
     */
    private void dismissIfTrue(Boolean flag) {
        if (flag != null && flag) {
            dismissDialog();
        }
    }

    private void shareDuet() {
        if (shareViewModel != null) {
            // A chartlet video's "same sticker" goes on the sticker channel, with the current action type.
            shareViewModel.postOpenAction(true, type);
        }
    }

    /**
     * Online, asks for the MV detail by id when the video has one; the reply arrives through
     * getMvDetail to openMvDetail. Offline, a detail holding only the id is opened directly.
     */
    private void shareToMv() {
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getMvId())) {
                dialogViewModel.showHint(videoInfo.getMvId());
            }
        } else {
            if (videoInfo != null) {
                String mv_id = videoInfo.getMvId();
                MvDetailInfo info = new MvDetailInfo();
                info.setMv_id(mv_id);
                info.setOnlyMvId(true);
                openMvDetail(info);
            }
        }
    }

    /**
     * The dialog is built from the current quality title and the video; the sheet closes even if
     * newInstance returns null.
     */
    private void showQualitySelect() {
        BaseDialogFragment dialog = QualitySelectDialog.newInstance(getQualityTitle(), getResString(R.string.resolution), videoInfo);
        if (dialog != null) {
            dialog.show(getFragmentManager(), "QualitySelectDialog");
        }
        dismissDialog();
    }

    private void onAddToDraft() {
        if (shareViewModel != null) {
            // The duet button goes on the duet channel.
            shareViewModel.postSwitchAction(true, type);
            dismissDialog();
        }
    }

    /**
     * batch.size carries the request code that requestBatchPermissions passed to the activity, and
     * batch.positions is what verifyPermissions checks. After a grant, 11 repeats the download
     * steps (image first, then watermark URL, then a URL request for action 0), 21 opens the MV
     * path and 41 posts the sticker action.
     */
    private void onPermissionResult(ExposureBatch batch) {
        if (batch == null) return;
        
        if (PermissionUtils2.verifyPermissions(batch.positions)) {
            switch (batch.size) {
                case 11:
                    if (videoInfo != null) {
                        if (isImageType()) {
                            downloadAndShare(videoInfo, false, false);
                            return;
                        }
                        if (!TextUtils.isEmpty(videoInfo.commonWaterUrl)) {
                            downloadAndShareWithWatermark(false);
                        } else {
                            shareViewModel.requestCommonShareUrl(videoInfo.vid, 0);
                        }
                    }
                    break;
                case 21:
                    shareToMv();
                    break;
                case 41:
                    shareDuet();
                    break;
                default:
                    break;
            }
        } else {
            // Only a denied storage request (11) gets a follow-up dialog. When
            // shouldShowRequestPermissionRationale returns false, the settings variant is shown
            // and the sheet stays open. Otherwise the re-request variant is shown and the sheet is
            // dismissed.
            if (11 == batch.size && fragment != null) {
                if (!fragment.shouldShowRequestPermissionRationale(batch.ids.length > 0 ? batch.ids[0] : "")) {
                    showPermissionDialog(fragment, false);
                    return;
                }
                showPermissionDialog(fragment, true);
            }
            dismissDialog();
        }
    }

    /**
     * Notifies the PermissionCompat hook, then asks the activity directly with batch.size as the
     * request code, so the grant result is delivered to the activity rather than to this helper.
     */
    private void requestBatchPermissions(ExposureBatch batch) {
        if (batch == null) return;
        
        PermissionCompat.hook.onRequestPermissions(this, batch.ids, batch.size);
        if (getActivity() != null) {
            getActivity().requestPermissions(batch.ids, batch.size);
        }
    }

    /**
     * With goSetting false the right button opens the app's permission settings under code 14;
     * with true it requests storage permission again under code 11. Both buttons close the dialog.
     */
    private void showPermissionDialog(Fragment fragment, boolean goSetting) {
        if (fragment == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setup(activity, 0, activity.getString(R.string.allow_app_permission,
                        "\"" + activity.getString(com.talriza.chat.net.R.string.system_settings) + "\"",
                        "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\""),
                com.talriza.chat.net.R.string.cancel,
                com.talriza.chat.net.R.string.setting,
                ShareConfig.dialogType, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onRight() {
                        if (!goSetting) {
                            PermissionHelper.openPermissionSettings(activity, 14);
                        } else {
                            permissionManager.requestPermissions(
                                    PermissionUtils2.storagePermissions, 11);
                        }
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onLeft() {
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.styleRightButton();
        confirmDialog.show();
    }

    /**
     * Runs on the default executor. Images are decoded and saved to the cache; videos are saved
     * under tmpName with the current time and the current video's size and duration. Only a
     * success posts a toast back through mainHandler; failures are silent.
     */
    private void saveImageOrVideo(boolean isImage, File sourceFile, Context context, String tmpName) {
        boolean saveSuccess = false;
        if (isImage) {
            Bitmap bitmap = decodeBitmap(sourceFile);
            if (bitmap != null) {
                String result = FileUtils2.saveBitmapToCache(context, bitmap);
                saveSuccess = !TextUtils.isEmpty(result);
            }
        } else {
            long timestamp = System.currentTimeMillis();
            saveSuccess = FileUtils2.saveVideo(context, sourceFile, tmpName, timestamp, videoInfo.width, videoInfo.heigh, videoInfo.duration);
        }
        if (saveSuccess) {
            mainHandler.post(() -> showSaveResult(isImage));
        }
    }

    private void reportSaveEvent(boolean success) {
        // "0" marks success and "1" failure for event 100009.
        String status = success ? "0" : "1";
        StatisticsManager.reportVideoTypeEvent(100009, videoInfo, status);
    }

    private void showSaveResult(boolean isImage) {
        if (isImage) {
            showToast(R.string.string_image_save_suc);
            StatisticsManager.reportMusicId(100009, "1");
        } else {
            showToast(R.string.string_video_save_suc);
        }
    }

    /**
     * Stops the music marquee even when the sheet is not showing. While it is showing, clears the
     * friends state, detaches the keyboard listener, pushes an empty friend list into the view
     * model and removes chatObserver before dismissing. An IllegalArgumentException from any of
     * these steps is swallowed.
     */
    public void dismissDialog() {
        stopMusicTv();
        if (shareDialog != null && shareDialog.isShowing()) {
            try {
                if (chatFriendsData != null) {
                    chatFriendsData = null;
                }
                if (keyboardListener != null) {
                    keyboardListener.detach();
                }
                if (shareViewModel.getLiveFriendAction() != null) {
                    ChatFriendsData allFriends = new ChatFriendsData();
                    allFriends.chatList = new ArrayList<>();
                    shareViewModel.onFriendLoaded(allFriends);
                    shareViewModel.getLiveFriendAction().removeObserver(chatObserver);
                }
                shareDialog.dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Posts page action 2 when the sheet goes away, the counterpart of the 1 that showFor posts.
     */
    private void onFriendsDismissed() {
        if (shareViewModel.getLivePageAction() != null) {
            shareViewModel.postPageAction(2);
        }
    }

    private void onQualityClick(View view, Animator animation) {
        if (getContext() == null) return;
        showQualitySelect();
    }

    private void onDuetClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToDuet();
    }

    private void onDraftClick(View view, Animator animation) {
        onAddToDraft();
    }

    private void onDownloadClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToDownload();
    }


    private void onInsClick(View view, View view1, Animator animation) {
        if (getContext() == null) return;
        shareToIns(view);
    }

    private void onWhatsAppClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToWhatsApp();
    }

    /**
     * Asks for the opposite of the current pin state and closes the sheet at once; onPinResult
     * updates the button and the video when the reply arrives.
     */
    private void togglePin(AfVideoInfo info, View v, Animator animation) {
        boolean isPinned = !info.isPined();
        updatePinned(info.vid, isPinned);
        dismissDialog();
    }

    /**
     * Only pinning is reported to statistics. Offline, a toast is shown and nothing is sent.
     */
    private void updatePinned(String vid, boolean pinned) {
        if (pinned) {
            StatisticsManager.reportWithTag(100170, "1", null, null, false, vid);
        }
        if (NetworkUtils2.isNetworkAvailable(getContext())) {
            dialogViewModel.showNotice(vid, pinned ? 1 : 0);
        } else {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    private void bindPinClick(AfVideoInfo info) {
        if (pinButton != null) {
            pinButton.setOnClickListener(v -> onPinClick(info, v));
        }
    }

    private void onPinClick(AfVideoInfo info, View view) {
        AnimUtils.playClickAnim(view, (view1, animation) -> togglePin(info, view1, animation));
    }

    /**
     * Needs the views bound in showShareDialog. With music details the title is shown, the row
     * becomes clickable through onClick and the marquee starts; without them the row is hidden.
     */
    private void bindMusicInfo(AfVideoInfo info) {
        if (info != null && info.music_detail != null) {
            musicTitleView.setText(info.music_detail.title);
            musicContainer.setVisibility(View.VISIBLE);
            musicContainer.setOnClickListener(this);
            startMusicScroll();
        } else {
            musicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * true selects the add text with the pinned-star icon, false the cancel text with the unpinned
     * star. Callers pass the negation of the resulting pin state, e.g. showShareDialog passes
     * !isPined(), so an unpinned video offers to add.
     */
    private void updatePinButton(boolean pinned) {
        if (pinButton != null) {
            pinButton.setText(pinned ? R.string.text_add_push : R.string.text_cancel_push);
            pinButton.setCompoundDrawablesWithIntrinsicBounds(null,
                pinned ? ContextCompat.getDrawable(getContext(),
            R.drawable.bg_icon_play_share_pinned_star) : 
            ContextCompat.getDrawable(getContext(),
                    R.drawable.bg_icon_play_share_unpinned_star),
                null, null);
        }
    }

    /**
     * Scrolling is deferred through the view's message queue instead of starting inside the
     * binding code.
     */
    private void startMusicScroll() {
        if (musicTitleView != null) {
            musicTitleView.post(this::startMusicTv);
        }
    }

    private void startMusicTv() {
        Logger2.instance.info(TAG, "startMusicTv: " + toString());
        musicTitleView.startScroll();
    }

    private void stopMusicTv() {
        if (musicTitleView != null) {
            Logger2.instance.info(TAG, "stopMusicTv: " + toString());
            musicTitleView.stopScroll();
        }
    }

    private void onFacebookClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToFacebook();
    }

    private void onCopyLinkClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToCopyLink();
    }

    private void onFriendsClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToFriends();
    }

    private void onReportClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToReport();
    }

    private void onDislikeClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToDislike();
    }

    private void onDeleteClick(View view, Animator animation) {
        if (getContext() == null) return;
        shareToDelete();
    }

    /**
     * Reports the music click when details exist. Videos with status 1 or 2 stop with a not-public
     * toast. When the current list screen was opened from music it is finished instead of opening
     * another music page; otherwise the music collection opens and the music guide flag is
     * cleared.
     */
    private void onMusicClick() {
        if (videoInfo != null && videoInfo.music_detail != null) {
            StatisticsManager.reportStringExtra(100096, null, videoInfo.music_detail.music_id, null, videoInfo.vid);
            reportShareEvent(String.valueOf(videoInfo.music_detail.music_id), "4", "1","2");
        }

        if (AndroidUtils.containsInt(videoInfo.video_status, 1, 2)) {
                showToast(R.string.video_is_not_public);
                return;
        }
        if (getActivity() != null
                && getActivity() instanceof PlayVideoListActivity
                && ((PlayVideoListActivity)getActivity()).isFromMusic()) {
            getActivity().finish();
        } else if (getActivity() != null
            && getActivity() instanceof NewPlayVideoListActivity
            && ((NewPlayVideoListActivity)getActivity()).isFromMusic()) {
            getActivity().finish();
        } else if (getActivity() != null && isFragmentAdded()) {
            MusicCollectActivity.launch(getContext(), videoInfo.music_detail);
            AppPreferences.getInstance().setMusicGuide(false);
        }
    }

    private void onMusicTitleClick(View view, Animator animation) {
        if (getContext() == null) return;
        onMusicClick();
    }

    private void onEmptyClick(View view, Animator animation) {
        if (getContext() == null) return;
        onEmptyAction();
    }

    private void onEmptyAction() {
    }

    /**
     * Any status from the progress dialog cancels the running transcode; the value is not
     * examined.
     */
    private static void cancelTranscode(int progress) {
        Transcoder.cancel();
    }

    /**
     * Builds event 100296 with the current video's id, recommendation id and algorithm (null
     * without a video) and sets each item field only when its argument is non-empty, so empty
     * strings leave the event's defaults.
     */
    public void reportShareEvent(String itemId, String itemType, String extra1, String extra2) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100296);
        event.video_id = videoInfo == null ? null : videoInfo.vid;
        event.rec_id = videoInfo == null ? null : videoInfo.recommendId;
        event.alg = videoInfo == null ? null : videoInfo.recommendAlgorithm;

        if(!TextUtils.isEmpty(itemId)){
            event.item_id =itemId;
        }

        if(!TextUtils.isEmpty(itemType)){
            event.item_type =itemType;
        }

        if(!TextUtils.isEmpty(extra1)){
            event.extra_1 =extra1;
        }
        if(!TextUtils.isEmpty(extra2)){
            event.extra_2 =extra2;
        }
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    private void onDismissClick(View view) {
        dismissDialog();
    }

    /**
     * 0 means success: the toast and button are chosen from the old pin state before pinned is
     * flipped, so the order matters. Example: pinned 1 gives the cancel toast,
     * updatePinButton(true) and then pinned 0. 210210 shows the limit toast; other codes are
     * ignored.
     */
    private void onPinResult(int result) {
        if (result == 0) {
            showToast(!videoInfo.isPined() ? R.string.collect_ok : R.string.collect_cancel);
            updatePinButton(videoInfo.isPined());
            videoInfo.pinned = !videoInfo.isPined() ? 1 : 0;
            MeChangeInfo meChangeInfo = new MeChangeInfo(true);
            EventBus.getDefault().post(meChangeInfo);
            dialogViewModel.showNotice(videoInfo.vid, 0);
        } else if (result == 210210) {
            showToast(R.string.collect_failed_exceed);
        }
    }

    /**
     * Builds and shows the sheet for info unless one is already showing, in which case nothing is
     * rebuilt. The sheet is attached to the top-level parent activity and skipped if that activity
     * is finishing.
     */
    private void showShareDialog(Fragment fragment, AfVideoInfo info) {
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        
        while (activity.getParent() != null) {
            activity = activity.getParent();
        }
        
        if (activity.isFinishing()) return;
        
        if (shareDialog == null || !shareDialog.isShowing()) {
            shareDialog = new BottomSheetPopup(activity, R.style.BottomSheetPopupTheme, false);
            View v = LayoutInflater.from(activity).inflate(R.layout.dialog_share, null);
            // The window sits at the bottom at the full display width, and the content behind it
            // is not dimmed.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
            shareDialog.setContentView(v, layoutParams);
            Window window = shareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = display.getWidth();
            window.setAttributes(params);
            window.setDimAmount(0.0f);

            closeView = v.findViewById(R.id.fl_close_share);
            closeView.setOnClickListener(view -> onDismissClick(view));

            friendsList = (RecyclerView) v.findViewById(R.id.rv_friends_list);
            inputContainer = (LinearLayout) v.findViewById(R.id.ll_input_container);
            topAppsScroll = (HorizontalScrollView) v.findViewById(R.id.hsv_top_apps);
            bottomAppsScroll = (HorizontalScrollView) v.findViewById(R.id.hsv_bottom_apps);
            sendButton = (TextView) v.findViewById(R.id.btn_send);
            musicContainer = v.findViewById(R.id.fl_music_container);
            musicTitleView = (MarqueeTextView2) v.findViewById(R.id.tv_music);
            messageInput = (EditText) v.findViewById(R.id.et_share_input);
            friendsContainer = v.findViewById(R.id.fl_friends_list);
            counterText = (TextView) v.findViewById(R.id.tv_share_send_counter);

            messageInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Counts down from 2000 characters and shows the number only when 100 or fewer
                    // remain. Example: 1950 characters show 50 in the normal colour; 2000 show 0
                    // in the highlight colour.
                    int remaining2 = 2000 - s.length();
                    if (remaining2 <= 100) {
                        String text = remaining2 + "";
                        counterText.setVisibility(View.VISIBLE);
                        counterText.setText(text);
                        if (remaining2 == 0) {
                            counterText.setTextColor(ContextCompat.getColor(getContext(),
                                    com.talriza.chat.net.R.color.color_FA3EA2));
                        } else {
                            counterText.setTextColor(ContextCompat.getColor(getContext(),
                                    com.talriza.chat.net.R.color.cl34));
                        }
                    } else {
                        counterText.setVisibility(View.INVISIBLE);
                    }
                    inputText = s.toString().trim();
                    if (friendsAdapter != null) {
                        friendsAdapter.setShareTips(inputText);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            sendButton.setOnClickListener(this);
            // Every action item below gets this 48dp width plus the start margin from
            // getItemWidth.
            itemWidth = AndroidUtils.dp2px(getContext(), 48);

            v.findViewById(R.id.tv_whatsapp).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_whatsapp), itemWidth);
            v.findViewById(R.id.tv_share_facebook).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_share_facebook), itemWidth);
            v.findViewById(R.id.iv_insFeedId).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.iv_insFeedId), itemWidth);
            v.findViewById(R.id.iv_insStoryId).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.iv_insStoryId), itemWidth);
            v.findViewById(R.id.tv_report).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_report), itemWidth);
            v.findViewById(R.id.iv_drafts).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.iv_drafts), itemWidth);
            v.findViewById(R.id.tv_dislike).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_dislike), itemWidth);
            v.findViewById(R.id.tv_delete).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_delete), itemWidth);
            v.findViewById(R.id.tv_copy_link).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_copy_link), itemWidth);
            v.findViewById(R.id.tv_download).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_download), itemWidth);
            v.findViewById(R.id.ll_quality_describe).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.ll_quality_describe), itemWidth);
            v.findViewById(R.id.tv_message).setOnClickListener(this);
            setItemMargin(v.findViewById(R.id.tv_empty), itemWidth);
            pinButton = (TextView) v.findViewById(R.id.tv_pin);
            setItemMargin(v.findViewById(R.id.tv_pin), itemWidth);

            // The signed-in owner of the video sees delete and pin; everyone else sees report and
            // dislike.
            if (AppPreferences.getInstance().isLoggedIn() && AppPreferences.isSelf(info.mUserinfo)) {
                v.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tv_report).setVisibility(View.GONE);
                v.findViewById(R.id.tv_dislike).setVisibility(View.GONE);
                pinButton.setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.tv_delete).setVisibility(View.GONE);
                v.findViewById(R.id.tv_report).setVisibility(View.VISIBLE);
                v.findViewById(R.id.tv_dislike).setVisibility(View.VISIBLE);
                pinButton.setVisibility(View.GONE);
            }
            // Reads the videoInfo field, which showFor set to info before calling here.
            updatePinButton(!videoInfo.isPined());
            bindPinClick(info);
            bindMusicInfo(info);

            TextView qualityTitle = (TextView) v.findViewById(R.id.tv_quality_describe);
            ImageView tvQualityHot = (ImageView) v.findViewById(R.id.iv_quality_hot);
            setItemMargin(qualityTitle, itemWidth);
            // The quality-describe text serves as the sticker or MV action; its hot badge shows
            // until shareToDuet sets the matching local flag.
            if (VideoUrlUtils.isCharletScene(info)) {
                qualityTitle.setVisibility(View.VISIBLE);
                qualityTitle.setOnClickListener(this);
                if (LocalStatusManager.getInstance().isFlag1()) {
                    tvQualityHot.setVisibility(View.GONE);
                } else {
                    tvQualityHot.setVisibility(View.VISIBLE);
                }
            } else if (VideoUrlUtils.isMvScene(info)) {
                qualityTitle.setVisibility(View.VISIBLE);
                qualityTitle.setOnClickListener(this);
                qualityTitle.setText(R.string.play_as_mv);
                qualityTitle.setCompoundDrawablesWithIntrinsicBounds(0,
                        R.drawable.ic_share_mv, 0, 0);
                if (LocalStatusManager.getInstance().isFlag2()) {
                    tvQualityHot.setVisibility(View.GONE);
                } else {
                    tvQualityHot.setVisibility(View.VISIBLE);
                }
            } else {
                qualityTitle.setVisibility(View.GONE);
                tvQualityHot.setVisibility(View.GONE);
            }

            info.shareTips = "";
            // The resolution item appears only when auto switching is on and showExtraAction is
            // true.
            boolean vshow_tag = VideoQualityManager.getInstance().isAutoSwitch();
            v.findViewById(R.id.ll_quality_describe).setVisibility(vshow_tag ? View.VISIBLE : View.GONE);
            if (!showExtraAction) {
                v.findViewById(R.id.ll_quality_describe).setVisibility(View.GONE);
            }
            if (isImageType()) {
                v.findViewById(R.id.iv_drafts).setVisibility(View.GONE);
            }
            if (!MonkeyDetector.isUserMonkey()) {
                // Dismissal by other means, such as back or a tap outside, repeats the friends
                // cleanup of dismissDialog; this listener is not set when
                // MonkeyDetector.isUserMonkey() is true.
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        try {
                            if (chatFriendsData != null) {
                                chatFriendsData = null;
                            }
                            if (keyboardListener != null) {
                                keyboardListener.detach();
                                keyboardListener = null;
                            }
                            if (shareViewModel.getLiveFriendAction() != null) {
                                ChatFriendsData allFriends = new ChatFriendsData();
                                allFriends.chatList = new ArrayList<>();
                                shareViewModel.onFriendLoaded(allFriends);
                                shareViewModel.getLiveFriendAction().removeObserver(chatObserver);
                            }
                        } catch (IllegalArgumentException e) {
                        }
                    }
                });
            }
            shareDialog.setDismissListener(() -> onFriendsDismissed());
            // The friends stream is observed only while a sheet exists, and dismissal removes the
            // observer.
            if (shareViewModel.getLiveFriendAction() != null) {
                shareViewModel.getLiveFriendAction().observe(fragment, chatObserver);
            }
            shareDialog.show();
        }
    }

    /**
     * Stores the item and action type even when info is null, then returns. Playback is stopped
     * only when no share domain is configured and the network is up. Status 1 or 2 items request a
     * notice, and page action 1 is posted before the sheet is shown.
     */
    public void showFor(AfVideoInfo info, int actionType) {
        this.videoInfo = info;
        this.type = actionType;
        if (info == null) {
            return;
        }


        if (shareViewModel != null && TextUtils.isEmpty(ShareConfig.shareDomain)
                && NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            shareViewModel.stopPlayback();
        }
        if ((info.video_status == 1 || info.video_status == 2)
                && !TextUtils.isEmpty(info.vid)) {

            dialogViewModel.showNotice(info.vid, 0);
            MeChangeInfo meChangeInfo = new MeChangeInfo(true);
            EventBus.getDefault().post(meChangeInfo);
        }
        if (shareViewModel != null) {
            shareViewModel.postPageAction(1);
        }
        showShareDialog(fragment, info);
    }

    /**
     * The event's position carries the action type; data other than an AfVideoInfo is ignored.
     */
    public void onShareDataEvent(ObjectInfo objectInfo) {
        if (objectInfo == null){
            return;
        }
        final int postion = objectInfo.position;
        Object data = objectInfo.data;
        if (data instanceof AfVideoInfo) {
            showFor((AfVideoInfo) data, postion);
        }
    }

    /**
     * Non-Intent data is passed on as null; the callback manager still receives both codes.
     */
    public void onActivityResultEvent(ObjectInfo objectInfo) {
        if (objectInfo == null) {
            return;
        }
        Object data = objectInfo.data;
        Intent intent = data instanceof  Intent ? (Intent)data : null;
        onActivityResultForShare(objectInfo.requestCode, objectInfo.resultCode,
                intent, objectInfo.position);
    }

    /**
     * Reports the MV open with the current video's ids when available, then opens either the MV
     * cut preview or the MV player, chosen by isMvCutType. The source label depends on whether the
     * context is the main tab activity.
     */
    public void openMvDetail(MvDetailInfo mvDetailInfo) {
        if (mvDetailInfo != null) {
            if (videoInfo != null) {
                String mvId = mvDetailInfo.getMv_id();
                StatisticsManager.reportTypeEvent(100078, "2", mvId,
                        videoInfo.vid, videoInfo.recommendId, videoInfo.recommendAlgorithm);
            } else {
                StatisticsManager.reportTypeEvent(100078, "2", mvDetailInfo.getMv_id(),
                        null, null, null);
            }
            if (mvDetailInfo.isMvCutType()) {
                reportShareEvent(String.valueOf(mvDetailInfo.getMv_id()),"5", "0","2");
                MvCutPreviewActivity.start(getContext(), mvDetailInfo,
                        getContext() instanceof  MainTabActivity ?
                                "from_popular" : "VideoDetailFragment", null, ComeFrom.SHARE_PAGE_MS);
            } else {
                reportShareEvent(String.valueOf(mvDetailInfo.getMv_id()),"2", "0","2");
                VideoPlayActivity.startMv(getLifecycle(), getContext(), mvDetailInfo,
                        getContext() instanceof MainTabActivity ? "from_popular" :
                        "VideoDetailFragment", null, ComeFrom.SHARE_SAME_MV);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on the same view within 1000 ms are dropped; each action then runs from the click
        // animation's callback.
        if (AndroidUtils.isRepeatedClick(view, 1000L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_share_facebook:
                AnimUtils.playClickAnim(view, (view1, animation) -> onFacebookClick(view1, animation));
                break;
            case R.id.btn_send:
                StatisticsManager.reportVideoTypeEvent(100301, videoInfo, "im");
                AnimUtils.playClickAnim(view, (view1, animation) -> onFriendsClick(view1, animation));
                break;
            case R.id.tv_report:
                AnimUtils.playClickAnim(view, (view1, animation) -> onReportClick(view1, animation));
                break;
            case R.id.tv_dislike:
                AnimUtils.playClickAnim(view, (view1, animation) -> onDislikeClick(view1, animation));
                break;
            case R.id.tv_delete:
                AnimUtils.playClickAnim(view, (view1, animation) -> onDeleteClick(view1, animation));
                break;
            case R.id.fl_music_container:
                AnimUtils.playClickAnim(view, (view1, animation) -> onMusicTitleClick(view1, animation));
                break;
            case R.id.iv_insFeedId:
            case R.id.iv_insStoryId:
                // onInsClick gets the tapped view itself because shareToIns decides between feed
                // and story from its id.
                AnimUtils.playClickAnim(view, (view1, animation) -> onInsClick(view, view1, animation));
                break;
            case R.id.tv_whatsapp:
                AnimUtils.playClickAnim(view, (view1, animation) -> onWhatsAppClick(view1, animation));
                break;
            case R.id.iv_drafts: {
                String itemId = "";
                if(videoInfo != null){
                    AfVideoInfo duetVideo = videoInfo.mDuetViedoinfo;
                    if(duetVideo != null){
                        // The drafts report uses the duet source video's id when it has one,
                        // otherwise the current video's id.
                        itemId = duetVideo.vid == null ? videoInfo.vid : duetVideo.vid;
                    } else {
                        itemId = videoInfo.vid;
                    }
                }
                reportShareEvent(itemId,"1", "1","2");

                AnimUtils.playClickAnim(view, (view1, animation) -> onDraftClick(view1, animation));
                break;
            }
            case R.id.tv_quality_describe: {
                String itemId = "";
                if(videoInfo != null){
                    AfPasterInfo chartlet= videoInfo.chartlet_detail;
                    if(chartlet != null){
                        // A chartlet video reports its sticker id; other videos report an empty
                        // id.
                        itemId = String.valueOf(chartlet.id);
                    }
                }
                reportShareEvent(itemId,"3", "1","2");
                AnimUtils.playClickAnim(view, (view1, animation) -> onDuetClick(view1, animation));
                break;
            }
            case R.id.ll_quality_describe:
                AnimUtils.playClickAnim(view, (view1, animation) -> onQualityClick(view1, animation));
                break;
            case R.id.tv_copy_link:
                AnimUtils.playClickAnim(view, (view1, animation) -> onCopyLinkClick(view1, animation));
                break;
            case R.id.tv_download:
                AnimUtils.playClickAnim(view, (view1, animation) -> onDownloadClick(view1, animation));
                break;
            case R.id.tv_empty:
                AnimUtils.playClickAnim(view, (view1, animation) -> onEmptyClick(view1, animation));
                break;
        }
    }

    /**
     * Acts only for the callback of the last recipient in list order. Example: 3 recipients with 2
     * successes counted by then give the partial-success toast and report 2 IM shares; 0 successes
     * give the failure toast. The send button is then re-enabled and the sheet closed.
     */
    private void shareFriendsSuccess(int postion, int totalCount, int count){
    if (postion == totalCount -1){
        if (count == totalCount){
            showToast(com.talriza.chat.net.R.string.send_friend_success_share);
        }else if(count > 0 && count< totalCount){
            showToast(com.talriza.chat.net.R.string.send_friend_some_success_share);
        }else if(count == 0){
            showToast(com.talriza.chat.net.R.string.send_friend_fail_share);
        }

        if (count> 0){
            reportShare("im", count);
        }
        sendButton.setEnabled(true);
        dismissDialog();

    }
    }

    /**
     * Posts to the main thread. This method takes count before total, while shareFriendsSuccess
     * takes total before count, so the arguments are reordered here.
     */
    private void notifySendProgress(int position, int count, int totalCount){
        mainHandler.post(()-> shareFriendsSuccess(position, totalCount, count));
    }
}
