/*
 * Shows a detail page for one item whose kind is set by the "investype" extra: an invest item
 * (type 0, held in investInfo) or a duet item (type 2, held in duetInfo). initArguments reads the
 * extras, initData binds views and a two-tab video pager, and initView asks the presenter for
 * fresh data. The presenter's showInvest or showDuet reply stores the model and calls
 * refreshDetail, which fills the header and fetches the background music. Music files are cached
 * per URL in musicDownloadMap, which is saved as JSON in preferences. Facebook SDK login and share
 * results come back as numbered messages to resultHandler.
 */
package com.talriza.chat.collect.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.common.utils.StringUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.camera.recorder.fragment.effects.paster.PasterDialogHelper;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.collect.common.protocal.impl.InvestPresenter;
import com.talriza.chat.collect.fragment.HottestVideoFragment;
import com.talriza.chat.collect.fragment.LatestVideoFragment;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.DownloadListener;
import com.talriza.chat.data.FileDownloadManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.me.person.draft.VideoUploadActivity;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.AfHeadView;
import com.talriza.chat.ui.customview.CircleNumberProgressBar;
import com.talriza.chat.ui.customview.VideoTabLayout;
import com.talriza.chat.ui.share.ShareVideoMentor;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.BackgroundMusicPlayer;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.LineContent;

import anim.AnimationPolicy;
import app.base.page.BaseUploadActivity;
import app.dialog3.RoundedOutlineProvider;
import app.feed2.FeedDataListener;
import app.indexing.DuetIndexTask;
import app.indexing.InvestIndexTask;
import app.norvolin.ShareConfig;
import app.preload.VideoCacheFiles;
import app.preload.VideoCacheManager;
import app.stack.ActivityStack;
import app.video.list.FragmentPagerAdapterWithState;
import app.video.list.TitledFragmentPagerAdapter;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import de.greenrobot.event.EventBus;
import app.data.model.FeedRequest;
import app.data.model.MuteFlag;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import login.LoginLauncher;
import permission.PermissionUtils2;
import navigation.PageRouter;

/**
 * Acts as the presenter's view through FeedDataListener and handles every click, including the
 * share sheet's buttons. It also listens for completion of BackgroundMusicPlayer, because
 * playMusic passes this activity to playLooped.
 */
public class InvestDetailActivity extends BaseUploadActivity<FeedDataListener, InvestPresenter> implements FeedDataListener, View.OnClickListener, MediaPlayer.OnCompletionListener {
    private final String logTag = InvestDetailActivity.class.getSimpleName();
    private AfInvestInfo investInfo;
    /**
     * Only one of investInfo and duetInfo is read from the intent, depending on investType.
     * Several methods still check both, and when both are set the duet value wins.
     */
    private AfDuetInfo duetInfo;
    /**
     * Only one of these two exposure tasks is built in initArguments, for whichever model the
     * intent carried; onStart and onStop start and stop tracking on that one.
     */
    private InvestIndexTask investExposureHelper;
    private DuetIndexTask duetExposureHelper;
    private ImageView shareButton;
    private ImageView coverImage2;
    private TextView titleText2;
    private AfHeadView headView;
    private TextView infoText;
    private TextView usernameText;
    private TextView joinNumText;
    private TextView viewNumText;
    private ConstraintLayout backgroundLayout;
    private LottieAnimationView followAnimation;
    private RelativeLayout headerLayout;
    private Runnable lineContentRunnable;
    private HottestVideoFragment hotFragment;
    private LatestVideoFragment rankFragment;
    private ViewPager contentPager;
    private VideoTabLayout tabLayout;
    /**
     * Starts as null, so the first app bar offset callback always stores a state. After that the
     * background colour changes only when the state changes.
     */
    private CollapsingToolbarLayoutState appBarState;
    private View toolbarBackground;
    private ImageButton createButton;
    /**
     * 0 selects the invest branches and 2 the duet branches; any other value skips both branches
     * in most methods.
     */
    private int investType;
    private ImageView closeButton;
    private ImageView playButton;
    private ImageView guideImage;
    private Dialog pendingDialog;
    private CircleNumberProgressBar downloadProgress;
    /**
     * Both come from the intent extras. initView uses them to open a profile or a video list, and
     * getInvestId falls back to resourceVideoId.
     */
    private String resourceVideoId;
    private String resourceUserId;
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 91:
                    showToast(2131886556);
                    // dialog is the share bottom sheet built in showMoreDialog; it stays null
                    // until that sheet is first opened.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 92:
                    showToast(2131886555);
                    break;
                case 95:
                    // Uses the invest id when investInfo is set and falls back to the duet video
                    // id otherwise; getInvestId may return resourceVideoId.
                    if (investInfo != null) {
                        StatisticsManager.reportEvent(100075, null, getInvestId(), null, null, "0");
                    } else if (duetInfo != null) {
                        StatisticsManager.reportEvent(100075, null, null, null, duetInfo.duetVideoid, "0");
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 96:
                    if (investInfo != null) {
                        StatisticsManager.reportEvent(100075, null, getInvestId(), null, null, "1");
                    } else if (duetInfo != null) {
                        StatisticsManager.reportEvent(100075, null, null, null, duetInfo.duetVideoid, "1");
                    }
                    showToast(R.string.share_facebook_failed);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 97:
                    // Shows the same cancelled toast as a share cancel (98), but sends no
                    // statistic.
                    showToast(R.string.share_facebook_cancelled);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 98:
                    if (investInfo != null) {
                        StatisticsManager.reportEvent(100075, null, getInvestId(), null, null, "2");
                    } else if (duetInfo != null) {
                        StatisticsManager.reportEvent(100075, null, null, null, duetInfo.duetVideoid, "2");
                    }
                    showToast(R.string.share_facebook_cancelled);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private CallbackManager facebookCallbackManager;
    /**
     * Does no UI work itself; each outcome is turned into a handler message so the toast and the
     * dialog dismissal happen in resultHandler.
     */
    private FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onCancel() {
            LogUtils.infoWithTag(logTag, "--FacebookCallback---onCancel----");
            resultHandler.sendEmptyMessage(97);
        }

        @Override
        public void onError(FacebookException ex) {
            LogUtils.infoWithTag(logTag, "--FacebookCallback---exception----" + ex.toString());
            resultHandler.sendEmptyMessage(92);
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            LogUtils.infoWithTag(logTag, "--FacebookCallback---loginResult----" + loginResult.toString());
            resultHandler.sendEmptyMessage(91);
        }
    };
    /**
     * loginCallback is also held strongly by its own field, so get() in initArguments returns the
     * live callback.
     */
    private WeakReference<FacebookCallback<LoginResult>> weakLoginCallback = new WeakReference<>(loginCallback);

    private ShareDialog facebookShareDialog;
    /**
     * Registered on facebookShareDialog in initArguments; shareLink is what opens that dialog.
     */
    private FacebookCallback<com.facebook.share.Sharer.Result> shareCallback = new FacebookCallback<com.facebook.share.Sharer.Result>() {
        @Override
        public void onCancel() {
            LogUtils.infoWithTag(logTag, "-------dev-----mShareCallback---onCancel-");
            resultHandler.sendEmptyMessage(98);
        }

        @Override
        public void onError(FacebookException error) {
            LogUtils.infoWithTag(logTag, "-------dev-----mShareCallback---error-" + error.toString());
            Message msg = new Message();
            msg.what = 96;
            // The exception travels as msg.obj, but the 96 branch of resultHandler reports the
            // statistic and shows a fixed string.
            msg.obj = error;
            resultHandler.sendMessage(msg);
            Log.e("tag", "tag", error);
            LogUtils.errorWithTag(logTag, "-------dev-----mShareCallback---result-" + error.toString());
        }

        @Override
        public void onSuccess(com.facebook.share.Sharer.Result result) {
            LogUtils.infoWithTag(logTag, "-------dev-----mShareCallback---result-" + result.toString());
            resultHandler.sendEmptyMessage(95);
        }

    };
    /**
     * Set by the follow animation's listener while the Lottie animation runs and cleared when it
     * ends or is cancelled. onResult cancels it on a follow error so that the cancel listener can
     * rewind the button.
     */
    private Animator currentAnimator;
    /**
     * Maps a music URL to the local file path where it is or will be stored. Values are always
     * Strings, and downloadMusic casts them back.
     */
    private Map<String, Object> musicDownloadMap;
    /**
     * Set when the activity is recreated from saved state. showInvest and showDuet then also
     * refresh rankFragment after 200 ms and clear the flag, so this happens once.
     */
    private boolean isRestored = false;
    /**
     * Set only once the audio file exists on disk, either at once in downloadMusic or in its
     * onComplete. playMusic and launchCreateVideo rely on it.
     */
    String localAudioPath;
    /**
     * 0 means the duration is not yet known. It is measured once from localAudioPath and then
     * kept, and launchCreateVideo treats 0 as audio not ready.
     */
    private int musicDurationMs = 0;
    /**
     * HTML escaping is off so that characters such as = or & in stored paths are written to the
     * "music_download" preference as they are.
     */
    private Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private View statusBarSpacer;
    private View collapsingContent;

    /**
     * Clears the one-time guide flag for the current type so that showGuideIfEnglish does not show
     * the arrow again. It runs after a create action and in onDestroy, so leaving the page also
     * counts as having seen the guide.
     */
    private void hideGuideAnimation() {
        if (investType == 0) {
            if (AppPreferences.getInstance().isInvestGuideEnabled()) {
                AppPreferences.getInstance().setInvestGuideEnabled(false);
            }
        } else if (investType == 2) {
            if (AppPreferences.getInstance().isDuetGuideEnabled()) {
                AppPreferences.getInstance().setDuetGuideEnabled(false);
            }
        }
        guideImage.clearAnimation();
        guideImage.setVisibility(View.GONE);
    }

    /**
     * Builds the page-log record: code 6 for invest and 48 for every other type, and host "Hot" or
     * "Rank" from the pager's current tab. Before the pager exists the position is taken as 0, so
     * the host is "Hot"; any position other than 0 or 1 leaves host unset.
     */
    private LogRecord createPageLogParams() {
        LogRecord logRecord = new LogRecord();
        logRecord.code = investType == 0 ? 6 : 48;
        int currPosition = contentPager == null ? 0 : contentPager.getCurrentItem();
        switch (currPosition) {
            case 0:
                logRecord.host = "Hot";
                break;
            case 1:
                logRecord.host = "Rank";
                break;
        }
        return logRecord;
    }

    /**
     * Copies the current model into the header views. It needs the model for investType to be
     * non-null, because it dereferences investInfo or duetInfo directly. initView calls it only
     * when the model came with the intent, and showInvest and showDuet call it right after
     * assigning the model.
     */
    private void refreshDetail() {
        if (investType == 0) {
            // The avatar, the follow checks and the follow button apply only when the owner has a
            // user id; otherwise the head and follow views become INVISIBLE and keep their space.
            if (investInfo.mUserinfo != null && !TextUtils.isEmpty(investInfo.mUserinfo.userid)) {
                headView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(investInfo.mUserinfo.getAvatarUrl())) {
                    GlideUtil.loadAvatar(headView.getHeadView(), investInfo.mUserinfo.getAvatarUrl());
                } else {
                    headView.getHeadView().setImageDrawable(getResources().getDrawable(R.drawable.nick_default_head));
                }
                // Runs only when someone is logged in, which means the stored user id is not
                // empty, and the owner is another user. A follow_flag of -1 then sends the owner's
                // id to presenter.cancelInvest.
                if (investInfo.mUserinfo != null && !TextUtils.isEmpty(AppPreferences.getInstance().getUserId()) && !AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                    if (investInfo.mUserinfo.follow_flag == -1 && !TextUtils.isEmpty(investInfo.mUserinfo.userid)) {
                        presenter.cancelInvest(investInfo.mUserinfo.userid);
                    }
                }
                // A logged-in user viewing their own item never sees the follow button.
                if (investInfo.mUserinfo != null && AppPreferences.getInstance().isLoggedIn() && AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                    if(followAnimation.getVisibility() != View.GONE){
                        followAnimation.setVisibility(View.GONE);
                    }
                }
                // A logged-out user always sees the follow button; tapping it goes to login in
                // onClick.
                if (!AppPreferences.getInstance().isLoggedIn()) {
                    showFollowButton();
                }
            } else {
                headView.setVisibility(View.INVISIBLE);
                followAnimation.setVisibility(View.INVISIBLE);
            }
            if (!TextUtils.isEmpty(investInfo.music_cover_url)) {
                GlideUtil.load(coverImage2, investInfo.music_cover_url, R.drawable.default_player_cover);
            }
            if (!TextUtils.isEmpty(investInfo.invest_title)) {
                titleText2.setText(investInfo.invest_title);
            }
            if (investInfo.mUserinfo != null) {
                if (!TextUtils.isEmpty(investInfo.mUserinfo.name)) {
                    usernameText.setVisibility(View.VISIBLE);
                    usernameText.setText(investInfo.mUserinfo.name);
                    headView.setvip(investInfo == null ? 0 : investInfo.mUserinfo.userType, AfHeadView.TYPE_POPULAR);
                } else {
                    usernameText.setVisibility(View.GONE);
                }
            }
            // The counts come from the model; until the first refresh, initData shows "0" joins
            // and "-" views.
            updateCounts(investInfo.join_num, investInfo.view_num);
            // Whether music_url is present decides whether the play button shows. Exceptions from
            // downloadMusic are logged so the rest of the header still gets filled.
            if (!TextUtils.isEmpty(investInfo.music_url)) {
                playButton.setVisibility(View.VISIBLE);
                try {
                    downloadMusic(investInfo.music_url);
                } catch (Exception exp) {
                    Log.e(logTag, "onMusicDownload: error " + exp.toString());
                }
            } else {
                playButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(investInfo.invest_info)) {
                // The runnable is posted to infoText and also kept in lineContentRunnable, which
                // onDestroy clears.
                lineContentRunnable = new LineContent(infoText, investInfo.invest_info);
                ((LineContent) lineContentRunnable).setAction(((LineContent) lineContentRunnable));
                infoText.post(lineContentRunnable);
            }

            // Requests a layout and loads the blurred background only on the next global layout.
            // The listener removes itself first, so each refresh loads the background once.
            headerLayout.requestLayout();
            backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            backgroundLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            GlideUtil.loadBackground(backgroundLayout, investInfo.music_cover_url, R.drawable.invest_detail_top, true);
                        }
                    });
            // Status 2 only shows a toast here; the create button checks the same status again and
            // refuses to start.
            if (investInfo.activity_status == 2) {
                showToast(R.string.detail_topic_end);
            }
        } else if (investType == 2) {
            // The duet branch mirrors the invest one with these differences: the cover shows only
            // for video_status 4, the title has a default string, and the user name is set without
            // an emptiness check.
            if (duetInfo.mUserinfo != null && !TextUtils.isEmpty(duetInfo.mUserinfo.userid)) {
                headView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(duetInfo.mUserinfo.getAvatarUrl())) {
                    GlideUtil.loadAvatar(headView.getHeadView(), duetInfo.mUserinfo.getAvatarUrl());
                } else {
                    headView.getHeadView().setImageDrawable(getResources().getDrawable(R.drawable.nick_default_head));
                }
                if (duetInfo.mUserinfo != null && !TextUtils.isEmpty(AppPreferences.getInstance().getUserId()) && !AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                    if (duetInfo.mUserinfo.follow_flag == -1) {
                        presenter.cancelInvest(duetInfo.mUserinfo.userid);
                    }
                }
                if (duetInfo.mUserinfo != null && AppPreferences.getInstance().isLoggedIn() && AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                    if(followAnimation.getVisibility() != View.GONE){
                        followAnimation.setVisibility(View.GONE);
                    }
                }

                if (!AppPreferences.getInstance().isLoggedIn()) {
                    showFollowButton();
                }
            } else {
                headView.setVisibility(View.INVISIBLE);
                followAnimation.setVisibility(View.INVISIBLE);
            }
            // Status 4 is also the only status in which toggleMusicPlayback lets music play.
            if (!TextUtils.isEmpty(duetInfo.duet_cover_url) && duetInfo.video_status == 4) {
                coverImage2.setBackground(null);
                GlideUtil.load(coverImage2, duetInfo.duet_cover_url, R.drawable.duet_default_pic);
            }
            if (!TextUtils.isEmpty(duetInfo.duet_title)) {
                titleText2.setText(duetInfo.duet_title);
            } else {
                titleText2.setText(R.string.detail_default_duet);
            }
            if (duetInfo.mUserinfo != null) {
                usernameText.setText(duetInfo.mUserinfo.name);
                headView.setvip(duetInfo == null ?0: duetInfo.mUserinfo.userType, AfHeadView.TYPE_POPULAR);
            }
            updateCounts(duetInfo.join_num, duetInfo.view_num);
            if (!TextUtils.isEmpty(duetInfo.music_url)) {
                playButton.setVisibility(View.VISIBLE);
                try {
                    downloadMusic(duetInfo.music_url);
                } catch (Exception exp) {
                    Log.e(logTag, "onMusicDownload: error " + exp.toString());
                }
            } else {
                playButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(duetInfo.duet_info)) {
                lineContentRunnable = new LineContent(infoText, duetInfo.duet_info);
                ((LineContent) lineContentRunnable).setAction(((LineContent) lineContentRunnable));
                infoText.post(lineContentRunnable);
            }
            headerLayout.requestLayout();
            backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            backgroundLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            GlideUtil.loadBackground(backgroundLayout, duetInfo.duet_cover_url, R.drawable.invest_detail_top, true);
                        }
                    });
        }
    }


    /**
     * Rebuilds musicDownloadMap from the "music_download" preference, written by downloadMusic's
     * onComplete. An empty or missing value gives an empty map. Every stored value must be a JSON
     * string, because getAsString and the outer getAsJsonObject throw on other shapes, and that
     * exception would leave initView.
     */
    private void loadMusicDownloadMap() {
        musicDownloadMap = new HashMap<>();
        String musicDownloads = AppPreferences.getInstance().getString("music_download", "");
        if (musicDownloads != null && !musicDownloads.isEmpty()) {
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(musicDownloads).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> entrys = json.entrySet();
            for (Map.Entry<String, JsonElement> entry : entrys) {
                String key = entry.getKey();
                String value = entry.getValue().getAsString();
                musicDownloadMap.put(key, value);
            }
        }
    }

    /**
     * Sends the type-specific statistic and stops the music before leaving the page, then hands
     * the action on to launchCreateVideo.
     */
    private void handleActionClick(int action) {
        if (investType == 0) {
            StatisticsManager.reportEvent(100099, investInfo != null ? investInfo.invest_id : null, null, null, null);
        } else if (investType == 2) {
            StatisticsManager.reportDuetEvent(100069, duetInfo == null ? "" : duetInfo.duetVideoid, null, null, null, null, null);
        }
        stopMusic();
        launchCreateVideo(action);
    }

    /**
     * Starts recording or uploading for the current item; it does nothing when the model for
     * investType is missing. Action 1 records and action 2 uploads. For duets any action opens the
     * duet recorder, while for invest items other action values do nothing.
     */
    private void launchCreateVideo(int action) {
        if ((investType == 0 && investInfo == null) || (investType == 2 && duetInfo == null)) {
            return;
        }
        if (investType == 2) {
            String videoPath = duetInfo.video_url;
            if (videoPath == null) {
                return;
            }
            // Uses the cached copy only when it is complete. For example, a stored length of
            // 5,000,000 bytes and a cache file of 5,000,000 bytes gives the local path, while a
            // 3,000,000-byte partial file leaves the remote URL.
            long offset = VideoCacheManager.getInstance().getStoredLengthForUrl(videoPath);
            if (offset > 0) {
                File cacheFile = VideoCacheFiles.getCacheFileForUrl(videoPath);
                if (cacheFile.exists() && cacheFile.length() == offset) {
                    videoPath = cacheFile.getAbsolutePath();
                }
            }

            List<HashTagInfo> hashtags = new ArrayList();
            // An activity id or title becomes a single hashtag. Otherwise the hashtags of the same
            // video in the hot list are reused, and the list stays empty when that video is not
            // loaded there.
            if (!TextUtils.isEmpty(duetInfo.activity_id) ||
                    !TextUtils.isEmpty(duetInfo.activity_title)) {
                HashTagInfo tag = new HashTagInfo(duetInfo.activity_id, duetInfo.activity_title, 0L);
                hashtags.add(tag);
            } else if (!TextUtils.isEmpty(duetInfo.duetVideoid)) {
                if (hotFragment != null && hotFragment.getVideoInfo(duetInfo.duetVideoid) != null) {
                    hashtags = hotFragment.getVideoInfo(duetInfo.duetVideoid).hashTags;
                }
            }

            RecordDuetVideoActivity.startDuetVideoDefaultDuration(getLifecycle(), this, videoPath, duetInfo.duetVideoid,
                    duetInfo.music_id, hashtags, "duet_collection",
                    duetInfo.video_status, duetInfo.duetCameraType, ComeFrom.DUET_JOIN);
        } else if (investType == 0) {
            AfUploadVideoInfo info = new AfUploadVideoInfo();
            info.tag = investInfo.invest_id;
            info.activity_title = investInfo.invest_title;
            if (investInfo.isGalasActivity()) {
                info.icon_group_id = investInfo.getIconGroupId();
            }

            if (!TextUtils.isEmpty(investInfo.music_id)) {
                info.music_id = investInfo.music_id;
            }

            info.camera_from = "invest";
            if (!TextUtils.isEmpty(investInfo.music_picture_url)) {
                info.music_cover_url = investInfo.music_picture_url;
            }
            // When the item has music but the local file or its duration is not ready yet, the
            // method stops with a toast only while online. Offline it carries on and sends
            // whatever audio fields are set.
            if (!TextUtils.isEmpty(investInfo.music_url)) {
                info.music_url = investInfo.music_url;
                info.m_music_time = musicDurationMs;
                info.music_title = investInfo.music_title;

                if (TextUtils.isEmpty(localAudioPath) || musicDurationMs == 0) {
                    if (NetworkUtils2.isNetworkAvailable(this)) {
                        showToast(R.string.net_link_choose_musics_err);
                        return;
                    }
                }
            }
            if (!TextUtils.isEmpty(localAudioPath)) {
                info.choose_audio = localAudioPath;
            }
            if (action == 1) {
                // A sticker this build cannot handle opens a dialog instead of the recorder; the
                // chartlet id then picks which router entry to use.
                if (investInfo != null && investInfo.chartlet_detail != null && !CommonUtils.isSupportedPaster(investInfo.chartlet_detail) && !isFinishing()) {
                    new PasterDialogHelper().showDialogByResId(this, R.string.paster_not_supported_by_uplift, investInfo.chartlet_detail.chartletId);
                    return;
                }

                PageRouter router = new PageRouter();
                if (TextUtils.isEmpty(investInfo.chartlet_id)) {
                    router.startCreateVideo(this, null, info, ComeFrom.TOPIC_JOIN);
                } else {
                    router.startCreateVideoWithChartlet(this, null, investInfo.chartlet_id, info, ComeFrom.TOPIC_JOIN);
                }
            } else if (action == 2) {
                goToUpload(info);

            }
        }
    }

    /**
     * Makes sure the item's music is on disk. The target is "<id>.aud" in the FileUtils2 cache
     * dir, using the duet id if duetInfo is set and the invest id otherwise, and an existing map
     * entry for the URL overrides that name. An existing file is used at once and the progress is
     * set to 100, which toggleMusicPlayback reads as ready. Otherwise a download starts. Returns
     * false only for an empty URL or when no name could be chosen; callers ignore the result.
     */
    private boolean downloadMusic(String url) {
        if (TextUtils.isEmpty(url)) {
            Log.e(logTag, "empty url");
            return false;
        }
        File cachePath = FileUtils2.getCacheDir3(this);
        String fileName = "";
        if (investInfo != null) {
            fileName = cachePath.getAbsolutePath() + File.separator + investInfo.invest_id + ".aud";
        }
        if (duetInfo != null) {
            fileName = cachePath.getAbsolutePath() + File.separator + duetInfo.duetVideoid + ".aud";
        }
        String filePath = (String) musicDownloadMap.get(url);
        if (filePath != null && !filePath.isEmpty()) {
            fileName = filePath;
        }
        if (!TextUtils.isEmpty(fileName)) {
            File audioFile = new File(fileName);
            if (audioFile.exists()) {
                localAudioPath = fileName;
                if (musicDurationMs == 0) {
                    musicDurationMs = (int) CommonUtils.getMediaDuration(this, localAudioPath);
                }
                downloadProgress.setProgress(100);
            } else {
                // The target is recorded before the download starts. onErrorCode removes it again,
                // and onComplete saves the whole map.
                musicDownloadMap.put(url, fileName);
                final String targetAudioPath = fileName;
                FileDownloadManager.getInstance().download(url, new DownloadListener() {
                    @Override
                    public void onProgress(long totalLength, long downloadLength, long interval) {
                        if (downloadProgress != null) {
                            downloadProgress.setProgress((int) downloadLength);
                        }
                    }

                    @Override
                    public void onErrorCode(int code) {
                        musicDownloadMap.remove(url);
                        if (downloadProgress != null) {
                            downloadProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete(File audioSourceFile) {
                        if (downloadProgress != null) {
                            downloadProgress.setVisibility(View.GONE);
                        }
                        // The downloader hands back its own file, so it is copied over the fixed
                        // target path that later calls find through the map.
                        FileUtils2.copyFileOverwrite(audioSourceFile, new File(targetAudioPath));
                        // Reads back the path stored when the download started, which is
                        // targetAudioPath unless the map entry has changed since.
                        String sourcePath =  (String) musicDownloadMap.get(url);
                        musicDownloadMap.put(url, sourcePath);
                        // Saving the whole map lets loadMusicDownloadMap find this file on later
                        // visits without downloading again.
                        String audioDownloadJson = gson.toJson(musicDownloadMap);
                        AppPreferences.getInstance().putString("music_download", audioDownloadJson);
                        localAudioPath = sourcePath;
                        if (musicDurationMs == 0) {
                            musicDurationMs = (int) CommonUtils.getMediaDuration(InvestDetailActivity.this, localAudioPath);
                        }
                    }

                    @Override
                    public void onTaskStart(AsyncTask task) {
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                });
            }
            // Resets the icon to the paused look whenever nothing is playing, for example after
            // onPause released the player.
            boolean isPlaying = BackgroundMusicPlayer.getInstance().isPlaying();
            if (!isPlaying) {
                playButton.setBackgroundResource(R.drawable.invest_play_one);
            }
            return true;
        }
        return false;
    }

    /**
     * Handles taps on the play button. Playing music is paused. Otherwise a progress of 100 means
     * the file is ready and playback starts; offline gives a toast; and online with progress 0
     * starts a download. With progress between 1 and 99 it only hides the play button and lets the
     * running download go on.
     */
    private void toggleMusicPlayback() {
        boolean isNetworkAbailable = NetworkUtils2.isNetworkAvailable(this);
        if (investType == 2 && duetInfo != null) {
            if (duetInfo.video_status != 4) {
                return;
            }
        }
        if (BackgroundMusicPlayer.getInstance().isPlaying()) {
            playButton.setBackgroundResource(R.drawable.invest_play_one);
            BackgroundMusicPlayer.getInstance().pause();
        } else {
            if (downloadProgress.getProgress() == 100) {
                downloadProgress.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playMusic();
            } else {
                if (!isNetworkAbailable) {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                    return;
                }
                playButton.setVisibility(View.INVISIBLE);
                if (downloadProgress.getProgress() == 0) {
                    if (investType == 0) {
                        try {
                            downloadMusic(investInfo.music_url);
                        } catch (Exception exp) {
                            Log.e(logTag, "onMusicDownload: error " + exp.toString());
                        }
                    } else if (investType == 2) {
                        try {
                            downloadMusic(duetInfo.music_url);
                        } catch (Exception exp) {
                            Log.e(logTag, "onMusicDownload: error " + exp.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    protected InvestPresenter createPresenter() {
        return new InvestPresenter();
    }

    /**
     * Rewinds the Lottie follow animation to its first frame and shows it. It is used when an
     * animation is cancelled and when a follow request fails.
     */
    private void resetFollowAnimation() {
        followAnimation.setProgress(0f);
        followAnimation.setFrame(0);
        followAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the action first so that the statistic and the navigation happen before the guide arrow
     * and any pending dialog are cleared.
     */
    private void finishActionAndLaunch(int action) {
        handleActionClick(action);
        hideGuideAnimation();
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }

    /**
     * The join count is hidden when it is 0. The view count is put into the string resource by
     * replacing the literal "{$joincount}" placeholder with CommonUtils.formatCount of the number.
     */
    private void updateCounts(long checkincount, long viewcount) {
        joinNumText.setVisibility(checkincount == 0 ? View.GONE : View.VISIBLE);
        joinNumText.setText(getString(R.string.detail_join_count, CommonUtils.formatCount(checkincount)));

        String viewCountSource = getResources().getString(R.string.detail_viewcount);
        String viewCountDest = viewCountSource.replace("{$joincount}", CommonUtils.formatCount(viewcount));
        viewNumText.setText(viewCountDest);
    }

    /**
     * Handles the presenter's invest reply. It sets pendingFlag so that onConnectivityAvailable
     * and onRefreshData stop asking again, and drops the connectivity observer. The hot tab gets
     * the new id straight away, while the rank tab is refreshed here only after a restore, with a
     * 200 ms delay.
     */
    @Override
    public void showInvest(AfInvestInfo info) {
        investInfo = info;
        refreshDetail();
        pendingFlag = true;
        removeConnectivityObserver();
        hotFragment.updateChannel("", investInfo.invest_id, 0);
        if (isRestored) {
            headView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rankFragment.updateChannel("", investInfo.invest_id, 0);
                    isRestored = false;
                }
            }, 200);
        }
        investExposureHelper.runAsync();
    }

    /**
     * The duet version of showInvest; the channel gets the duet video id twice and type 2.
     */
    @Override
    public void showDuet(AfDuetInfo info) {
        duetInfo = info;
        refreshDetail();
        pendingFlag = true;
        removeConnectivityObserver();
        hotFragment.updateChannel(duetInfo.duetVideoid, duetInfo.duetVideoid, 2);
        if (isRestored) {
            headView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rankFragment.updateChannel(duetInfo.duetVideoid, duetInfo.duetVideoid, 2);
                    isRestored = false;
                }
            }, 200);
        }
        duetExposureHelper.runAsync();
    }

    @Override
    public void onResult(int code, String message, int requestType) {
        // invest (27) and duet (72) requests are retried automatically until the retry limit
        if (requestType != 27 && requestType != 72 || !CommonUtils.isRetryableError(code) || !AndroidUtils.isNetworkAvailable() || isRetryLimit(requestType)) {
            // Errors that are not retried end here. 110005 and 110000 get fixed toasts, and 110000
            // also restarts the app flow. -99 goes to the hot list only before any detail reply;
            // every other code shows the server message.
            if (code == 110005) {
                showToast(com.talriza.chat.net.R.string.no_more_data);
            } else if (code == 110000) {
                showToast(com.talriza.chat.net.R.string.base_token_expired);
                VshowApplication.getInstance().onAppStart();
            } else if (code == -99) {
                if (hotFragment != null && !pendingFlag) {
                    hotFragment.onVideoAction(code, message, requestType);
                    dismissAllDialog();
                } else {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            } else {
                showToast(message);
            }
            // 220001 and 220002 undo the follow animation. A running animator is cancelled, and
            // its cancel listener rewinds the button; if none is running, the button is rewound
            // directly.
            if (code == 220001 || code == 220002) {
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                } else {
                    resetFollowAnimation();
                }
            }
            // Re-enabled for every handled error, since a follow tap disables clicks until a reply
            // arrives.
            followAnimation.setClickable(true);
            createButton.setVisibility(View.VISIBLE);
            return;
        }
        loopRetry(new LoopRetryBean(requestType));
    }

    /**
     * Handles a successful follow. It marks the owner as followed, posts a MeChangeInfo on
     * EventBus, which this activity also receives, and hides the button after 2 seconds. The
     * delayed hide runs on resultHandler, and onDestroy clears that handler, so it is dropped if
     * the page is destroyed first.
     */
    @Override
    public void showFollow(String responseData) {
        if (investInfo != null) {
            investInfo.mUserinfo.setFollowed();
        }
        if (duetInfo != null) {
            duetInfo.mUserinfo.setFollowed();
        }
        followAnimation.setEnabled(false);
        MeChangeInfo data = MeChangeInfo.fromJson(responseData);
        if (investInfo != null) {
            data.setUserInfo(investInfo.mUserinfo);
        }
        if (duetInfo != null) {
            data.setUserInfo(duetInfo.mUserinfo);
        }
        EventBus.getDefault().post(data);
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                followAnimation.setVisibility(View.GONE);
                followAnimation.setEnabled(true);
                followAnimation.setClickable(true);
            }
        }, 2000);
    }

    /**
     * Receives the share text requested by queryInvestPage. The platform number is the one sent
     * from onClick: 2 from the copy-link button, 4 from img_facebook and 1 from img_relay.
     */
    @Override
    public void showCount(String countJson, int sharePlatForm) {
        switch (sharePlatForm) {
            case 2:
                ShareVideoMentor.getInstance().copyToClipboard(this, countJson);
                showToast(R.string.detail_copylink_done);
                if (!isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case 4:
                if (investInfo != null) {
                    ShareVideoMentor.getInstance().shareInvestInfo(this, investInfo, countJson);
                } else if (duetInfo != null) {
                    ShareVideoMentor.getInstance().shareDuetInfo(this, duetInfo, countJson);
                }
                if (!InvestDetailActivity.this.isFinishing()) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case 1:
                // For platform 1, shareLink and the Facebook dialog it shows run here, on the UI thread.
                shareInBackground(countJson);
                break;
            default:
                break;
        }
    }

    /**
     * true marks the owner as followed and hides the button; false cancels the follow and shows
     * the button again. The model for investType and its mUserinfo must be non-null.
     */
    @Override
    public void showLoading(boolean loading) {
        if (loading) {
            if (investType == 0) {
                investInfo.mUserinfo.setFollowed();
            } else if (investType == 2) {
                duetInfo.mUserinfo.setFollowed();
            }
            followAnimation.setVisibility(View.GONE);
        } else {
            if (investType == 0) {
                investInfo.mUserinfo.cancelFollow();
            } else if (investType == 2) {
                duetInfo.mUserinfo.cancelFollow();
            }
            if (followAnimation.getVisibility() != View.VISIBLE) {
                showFollowButton();
            }
        }
    }

    @Override
    public void finish() {
        // The music is stopped after super.finish(), so it also stops when finish is called from
        // code and not only through the close button.
        super.finish();
        stopMusic();
    }

    /**
     * Loads musicDownloadMap first, because refreshDetail calls downloadMusic, which reads that
     * map. It then asks the presenter for fresh data. When the intent model already has its title
     * (and, for invest, its info), the header is filled now so it does not wait for the reply.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        loadMusicDownloadMap();
        if (investInfo != null) {
            presenter.queryInvest(investInfo.invest_id);
            if (!TextUtils.isEmpty(investInfo.invest_title) && !TextUtils.isEmpty(investInfo.invest_info)) {
                refreshDetail();
            }
            if (AppPreferences.getInstance().isLoggedIn()) {
                if (investInfo.mUserinfo != null && AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                    followAnimation.setVisibility(View.GONE);
                }
            }
        }
        if (duetInfo != null) {
            presenter.queryDuet(duetInfo.duetVideoid);
            if (!TextUtils.isEmpty(duetInfo.duet_title)) {
                refreshDetail();
            }
            if (AppPreferences.getInstance().isLoggedIn()) {
                if (duetInfo != null && duetInfo.mUserinfo != null && AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                    followAnimation.setVisibility(View.GONE);
                }
            }
        }
        // A user id from the intent opens that profile, but only for a logged-in user. Otherwise a
        // video id opens the video list; the extra key "resourecebvideoid" must match the one the
        // list reads.
        if (!TextUtils.isEmpty(resourceUserId)) {
            if (AppPreferences.getInstance().isLoggedIn()) {
                stopMusic();
                AfUserInfo userinfo = new AfUserInfo();
                userinfo.userid = resourceUserId;
                PersonActivity.startPersonPageDefault(this, userinfo);
            }
        } else if (!TextUtils.isEmpty(resourceVideoId)) {
            stopMusic();
            Intent intent = new Intent(this, NewPlayVideoListActivity.class);
            intent.putExtra("resourecebvideoid", resourceVideoId);
            startActivity(intent);
        }
        // Hides the follow button on one's own item whatever the login state, after the
        // login-gated checks above.
        if (investInfo != null) {
            if (investInfo.mUserinfo != null && AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                followAnimation.setVisibility(View.GONE);
            }
        }
        if (duetInfo != null) {
            if (duetInfo.mUserinfo != null && AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                followAnimation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the header views, the follow animation, the create button, the two-tab pager and the
     * app bar behaviour. It reads investType, so initArguments must have set it by then.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        collapsingContent = findViewById(2131361907);
        headerLayout = findViewById(R.id.rl_headerall);

        closeButton = findViewById(com.talriza.chat.net.R.id.iv_close);
        closeButton.setOnClickListener(this);
        shareButton = findViewById(R.id.img_more);
        shareButton.setOnClickListener(this);

        coverImage2 = findViewById(R.id.img_join_param);
        coverImage2.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(coverImage2.getContext(), 4)));
        coverImage2.setClipToOutline(true);

        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        titleText2 = findViewById(R.id.invest_detail_title);
        headView = findViewById(R.id.img_join_user_head);
        infoText = findViewById(R.id.invest_detail_info);
        usernameText = findViewById(R.id.tv_join_user_name);
        backgroundLayout = findViewById(R.id.highlayout);
        toolbarBackground = findViewById(R.id.toolbar_bg);
        statusBarSpacer = findViewById(R.id.status_bar_spacer);

        // Every type other than 0 gets the duet status bar background.
        if (investType != 0) {
            statusBarSpacer.setBackgroundResource(R.drawable.color_be3ce9_30);
            statusBarSpacer.setVisibility(View.VISIBLE);
        } else {
            statusBarSpacer.setBackgroundResource(R.drawable.home_status_bar);
            statusBarSpacer.setVisibility(View.VISIBLE);
        }
        headView.setOnClickListener(this);
        usernameText.setOnClickListener(this);

        joinNumText = findViewById(R.id.tv_detail_join_count);
        // Placeholder counts shown until refreshDetail calls updateCounts.
        joinNumText.setText(getString(R.string.detail_join_count, "0"));
        viewNumText = (TextView) findViewById(R.id.tv_viewcount);
        String viewCountSource = getResources().getString(R.string.detail_viewcount);
        String viewCountDest = viewCountSource.replace("{$joincount}", "-");
        viewNumText.setText(viewCountDest);
        followAnimation = findViewById(R.id.not_follow_animation_view);
        followAnimation.setOnClickListener(this);
        // Keeps currentAnimator pointing at a running follow animation. onAnimationEnd rewinds
        // only when the animator is still set, because the cancel path has already reset the
        // button and cleared it.
        followAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                currentAnimator = animator;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (currentAnimator != null) {
                    followAnimation.setProgress(0.0f);
                    currentAnimator = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetFollowAnimation();
                currentAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        createButton = (ImageButton) findViewById(R.id.img_follow);
        // Throttled through clickGuard and then delayed by the click animation. It needs a network
        // connection and refuses ended invest topics (status 2) before running create action 1.
        createButton.setOnClickListener(new ThrottledClickListener(clickGuard){
            @Override
            public void onThrottledClick(View v) {
                AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                    @Override
                    public void onAnimatedClick(View v, Animator animation) {
                        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                            if (investType == 0 && investInfo.activity_status == 2) {
                                showToast(R.string.detail_topic_end);
                            } else {
                                finishActionAndLaunch(1);
                            }
                        } else {
                            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                        }
                    }
                });
            }
        });

        guideImage = findViewById(R.id.img_guide_arrow);
        downloadProgress = findViewById(R.id.circle_progress);
        downloadProgress.setOnClickListener(this);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.detail_tab_hottest));
        ArrayList<Fragment> fragments = new ArrayList<>();
        // Reuses fragments the FragmentManager brought back after recreation, so a restore does
        // not add a second copy; a new fragment is made only when none exists.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HottestVideoFragment) {
                hotFragment = (HottestVideoFragment) fragment;
            } else if (fragment instanceof LatestVideoFragment) {
                rankFragment = (LatestVideoFragment) fragment;
            }
        }
        if (hotFragment == null) {
            hotFragment = new HottestVideoFragment();
        }
        fragments.add(hotFragment);

        titles.add(getString(R.string.profile_layout_dynamic));
        if (rankFragment == null) {
            rankFragment = new LatestVideoFragment();
        }
        fragments.add(rankFragment);
        TitledFragmentPagerAdapter adapter = new FragmentPagerAdapterWithState(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);
        contentPager = (ViewPager) findViewById(R.id.content_container);
        // With only two pages, a limit of 1 keeps both tabs alive while switching.
        contentPager.setOffscreenPageLimit(1);
        contentPager.setAdapter(adapter);
        contentPager.setPadding(0, 0, 0, 0);
        contentPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Each page change sends a page-view log whose host names the newly
                        // selected tab.
                        reportPageView();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addTitleTab(2131886678);
        tabLayout.addTitleTab(2131886312);
        tabLayout.setupWithViewPager(contentPager, new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                contentPager.setCurrentItem(tab.getPosition());
                tabLayout.setTabState(tab, true);
                onTabPositionChanged(tab.getPosition());
                notifyTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tabLayout.setTabState(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtils.infoWithTag("VideoTabLayout", "reselected.");
            }
        });
        // Starts on the hot tab, page 0, which is also the tab createPageLogParams assumes before
        // the pager exists.
        contentPager.setCurrentItem(0);
        tabLayout.setDefaultSelect(0, false);

        AppBarLayout appbarLayout = findViewById(R.id.appbar);
        // Sorts the offset into states. For a scroll range of 600, an offset of 0 is expanded,
        // -600 is collapsed and -300 is intermediate. Only entering collapsed paints the toolbar,
        // and only going from collapsed to intermediate makes it transparent again.
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i == 0) {
                    if (appBarState != CollapsingToolbarLayoutState.EXPANDED) {
                        appBarState = CollapsingToolbarLayoutState.EXPANDED;
                    }
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != CollapsingToolbarLayoutState.COLLAPSED) {
                        int color = ContextCompat.getColor(InvestDetailActivity.this, com.talriza.chat.net.R.color.color_2e324b);
                        toolbarBackground.setBackgroundColor(color);
                        appBarState = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    if (appBarState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (appBarState == CollapsingToolbarLayoutState.COLLAPSED) {
                            int closeColor = ContextCompat.getColor(InvestDetailActivity.this, com.talriza.chat.net.R.color.transparent);
                            toolbarBackground.setBackgroundColor(closeColor);
                        }
                        appBarState = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
        // After the first layout, pushes the collapsing content down by the status bar height. The
        // listener removes itself so the margin is added only once.
        collapsingContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        collapsingContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int statusbarheight = AndroidUtils.getStatusBarHeight(InvestDetailActivity.this.getBaseContext());
                        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) collapsingContent.getLayoutParams();
                        params.setMargins(0, statusbarheight, 0, 0);
                        collapsingContent.setLayoutParams(params);
                    }
                });
        showGuideIfEnglish();
    }

    /**
     * Remembers the last applied app bar state so the offset listener changes colours only on
     * transitions.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Reads the kind and the model from the intent and wires up the Facebook and EventBus
     * callbacks that onDestroy later unregisters. When the "investype" extra is missing, unboxing
     * it throws, the catch clears both models, and investType keeps its default of 0.
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Any saved state marks a restore, so showInvest and showDuet will also refresh the
            // rank tab.
            isRestored = true;
        }
        setContentView(R.layout.activity_invest_detail2);
        setTranslucentStatus(true);
        try {
            investType = (Integer) getIntent().getSerializableExtra("investype");
            if (investType == 0) {
                investInfo = (AfInvestInfo) getIntent().getSerializableExtra("investinfo");
                resourceVideoId = (String) getIntent().getSerializableExtra("investvideo");
                resourceUserId = (String) getIntent().getSerializableExtra("investuser");
            } else if (investType == 2) {
                duetInfo = (AfDuetInfo) getIntent().getSerializableExtra("duetinfo");
                resourceVideoId = (String) getIntent().getSerializableExtra("duetvideo");
                resourceUserId = (String) getIntent().getSerializableExtra("duetuser");
            }
        } catch (Exception exp) {
            investInfo = null;
            duetInfo = null;
        }
        // The exposure task is built only for a model that came with the intent.
        if (investInfo != null) {
            investExposureHelper = new InvestIndexTask(investInfo);
        } else if (duetInfo != null) {
            duetExposureHelper = new DuetIndexTask(duetInfo);
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        com.facebook.FacebookSdk.sdkInitialize(this);
        facebookCallbackManager = CallbackManager.Factory.create();
        // Login and share callbacks share one CallbackManager, which onActivityResult feeds.
        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                weakLoginCallback.get());
        facebookShareDialog = new ShareDialog(this);
        facebookShareDialog.registerCallback(facebookCallbackManager, shareCallback);
        EventBus.getDefault().register(this);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    protected void openDraftList() {
        if (AppPreferences.getInstance().isLoggedIn()) {
            stopMusic();
            startActivity(new Intent(this, VideoUploadActivity.class));
        }
    }

    /**
     * Results for requests 1001 and 32769 are consumed here. Every other request code goes both to
     * the base class and to the Facebook callback manager, which completes login and share flows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1001 && requestCode != 32769) {
            super.onActivityResult(requestCode, resultCode, data);
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loops the local audio only when the file still exists; otherwise the tap does nothing. This
     * activity receives the completion callback.
     */
    private void playMusic() {
        if (isFinishing()) {
            return;
        }
        if ((!TextUtils.isEmpty(localAudioPath)) && new File(localAudioPath).exists()) {
            BackgroundMusicPlayer.getInstance().playLooped(localAudioPath, false, this);
            playButton.setBackgroundResource(R.drawable.invest_play);
        }
    }

    public void stopMusic() {
        // Releases the shared player instead of pausing it, so playback starts again from the
        // beginning.
        BackgroundMusicPlayer.getInstance().release();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playButton.setBackgroundResource(R.drawable.invest_play_one);

    }

    /**
     * Handles every click on the page and on the share sheet. Fast repeated taps are dropped
     * through clickGuard. Most actions wait for AnimUtils' click animation before running.
     */
    @Override
    public void onClick(View v) {
        if (clickGuard.isFastClick(v)) {
            return;
        }
        final int id = v.getId();
        if (id == com.talriza.chat.net.R.id.iv_close) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    stopMusic();
                    finish();

                }
            });
        } else if (id == R.id.img_more) {
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    showMoreDialog();
                }
            });
        } else if (id == R.id.tv_join_user_name || id == R.id.img_join_user_head) {
            // The music stops before the check, so it stops even when no owner is set. The duet
            // owner is used if both models are set. On one's own profile the stack is unwound to
            // MainTabActivity and this page closes; any other user's profile opens.
            stopMusic();
            AfUserInfo userinfo = null;
            if (investInfo != null) {
                userinfo = investInfo.mUserinfo;
            }
            if (duetInfo != null) {
                userinfo = duetInfo.mUserinfo;
            }
            if(userinfo == null){
                return;
            }
            if (AppPreferences.isCurrentUser(userinfo)) {
                ActivityStack.getInstance().finishUntil(MainTabActivity.class);
                finish();
            } else {
                PersonActivity.startPersonPageDefault(this, userinfo);
            }
        } else if (id == R.id.circle_progress) {
            // Tapping the progress ring swaps it back to the play button without cancelling the
            // download.
            downloadProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_play) {

            toggleMusicPlayback();
        } else if (id == R.id.not_follow_animation_view) {

            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }
            // Sends stat 100068 with item type "10" for invest or "12" for duet. A missing owner
            // is reported as a throwable and the tap is ignored.
            AfUserInfo userinfo = null;
            if (investType == 0) {
                StatisticsManager.reportItemType(100068, "10");
                userinfo = investInfo != null ? investInfo.mUserinfo : null;
            } else if (investType == 2) {
                StatisticsManager.reportItemType(100068, "12");
                userinfo = duetInfo != null ? duetInfo.mUserinfo : null;
            }
            if (userinfo == null) {
                LogUtils.reportThrowable(new Throwable("InvestDetailActivity occur null parameter"));
                return;
            }
            // When logged in, the animation plays at once and clicks stay disabled until
            // showFollow or onResult turns them back on. A logged-out user is sent to login after
            // the music stops.
            if (AppPreferences.getInstance().isLoggedIn()) {
                if (followAnimation != null) {
                    followAnimation.playAnimation();
                }
                presenter.followInvest(userinfo.userid);
                followAnimation.setClickable(false);
            } else {
                stopMusic();
                LoginLauncher.startLikeLoginIfOnline(this, "page_invest_follow");
            }
        } else if (id == R.id.img_relay) {
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }

            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    if(investType == 0) {
                        StatisticsManager.reportTwoExtras(100004, null, investInfo.invest_id, investInfo.music_id);
                        presenter.queryInvestPage(investInfo.invest_id, 1, ShareConfig.INVEST_SOURCE);
                    } else if(investType == 2) {
                        StatisticsManager.reportRecommendEvent(100004, null, duetInfo.activity_id, duetInfo.music_id, null, duetInfo.duetVideoid);
                        presenter.queryInvestPage(duetInfo.duetVideoid, 1, ShareConfig.DUET_SOURCE);
                    }
                }
            });
        } else if (id == R.id.img_more_share) {
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    StatisticsManager.reportTwoExtras(100006, null, investInfo.invest_id, investInfo.music_id);
                }
            });
        } else if (id == R.id.img_facebook) {
            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    // Stops with a toast and closes the sheet when the app package checked here is
                    // not installed; otherwise it requests platform 4.
                    if(!CommonUtils.isPackageInstalled(InvestDetailActivity.this, "com.whatsapp")){
                        showToast(R.string.not_has_whatsapp);
                        if (!isFinishing()) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                        return;
                    }
                    if(investType == 0) {
                        StatisticsManager.reportTwoExtras(100005, null, investInfo.invest_id, investInfo.music_id);
                        presenter.queryInvestPage(investInfo.invest_id, 4, ShareConfig.INVEST_SOURCE);
                    } else if(investType == 2) {
                        StatisticsManager.reportRecommendEvent(100005, null, duetInfo.activity_id, duetInfo.music_id, null, duetInfo.duetVideoid);
                        presenter.queryInvestPage(duetInfo.duetVideoid, 4, ShareConfig.DUET_SOURCE);
                    }
                }
            });
        } else if (id == R.id.img_copy_link) {
            // The statistic is sent before the network check, so it is counted even when the copy
            // fails offline.
            StatisticsManager.reportEvent(100072,
                    investType == 0 ? getInvestId() : null,
                    null,
                    investType == 2 ? getDuetVideoId() : null, null);

            if (!NetworkUtils2.isNetworkAvailable(this)) {
                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                return;
            }
            AnimUtils.animateClick(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View v, Animator animation) {
                    if(investType == 0) {
                        presenter.queryInvestPage(investInfo.invest_id, 2, ShareConfig.INVEST_SOURCE);
                    } else if(investType == 2){
                        presenter.queryInvestPage(duetInfo.duetVideoid, 2, ShareConfig.DUET_SOURCE);
                    }
                }
            });
        }
    }

    /**
     * A connection coming back triggers a new request only while no detail reply has arrived;
     * showInvest and showDuet set pendingFlag.
     */
    @Override
    public void onConnectivityAvailable() {
        if (presenter != null && investInfo != null && !pendingFlag) {
            presenter.queryInvest(investInfo.invest_id);
        }
        if (presenter != null && duetInfo != null && !pendingFlag) {
            presenter.queryDuet(duetInfo.duetVideoid);
        }
    }

    /**
     * Stops the music download for the model's URL, closes the share sheet, clears the Glide
     * targets, and drops the header views. It also unregisters the EventBus and Facebook callbacks
     * registered in initArguments. super.onDestroy runs last so that this cleanup still sees the
     * base class fields.
     */
    @Override
    public void onDestroy() {
        if (lineContentRunnable != null) {
            lineContentRunnable = null;
        }
        if (followAnimation != null) {
            followAnimation.setImageDrawable(null);
        }
        if (investInfo != null) {
            FileDownloadManager.getInstance().cancel(investInfo.music_url);
        }
        if (duetInfo != null) {
            FileDownloadManager.getInstance().cancel(duetInfo.music_url);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (headView != null) {
            headView.clearDrawable();
            GlideUtil.clear(headView.getHeadView());
            GlideUtil.clear(coverImage2);
            GlideUtil.clear(backgroundLayout);
            coverImage2 = null;
            headView = null;
            backgroundLayout = null;
        }
        // This also turns off the guide flag for the current type, so a visit that ends without a
        // create action still hides the guide next time.
        hideGuideAnimation();
        stopMusic();
        EventBus.getDefault().unregister(this);

        if (facebookCallbackManager != null && facebookShareDialog != null) {
            LoginManager.getInstance().unregisterCallback(facebookCallbackManager);
            ((CallbackManagerImpl) facebookCallbackManager).unregisterCallback(facebookShareDialog.getRequestCode());
        }

        // Drops pending result messages and the delayed follow reset from showFollow so that
        // neither runs after the views are gone.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * EventBus 2 calls methods named onEventMainThread on the main thread. The source tag passed
     * on depends on the type: "invest" or "duet_collection".
     */
    public void onEventMainThread(EventBeanUploadVideo event) {
        if (investType == 0) {
            handleUploadVideo(event, "invest");
        } else if (investType == 2) {
            handleUploadVideo(event, "duet_collection");
        }
    }

    /**
     * Applies follow changes posted anywhere, including by showFollow here, but only when they
     * concern this page's owner. isUnfollowRequest() true marks the owner as followed and hides
     * the button; any other request shows the button and cancels the follow.
     */
    public void onEventMainThread(MeChangeInfo change) {
        if ((change != null) && change.hasReqType()) {
            if (investType == 0) {
                if (!TextUtils.isEmpty(change.getUserId()) && investInfo != null && change.getUserId().equals(investInfo.mUserinfo.userid)) {
                    if (change.isUnfollowRequest()) {
                        investInfo.mUserinfo.setFollowed();
                        if (followAnimation.getVisibility() == View.VISIBLE) {
                            followAnimation.setVisibility(View.GONE);
                        }
                    } else {
                        if (followAnimation.getVisibility() != View.VISIBLE) {
                            showFollowButton();
                        }
                        investInfo.mUserinfo.cancelFollow();
                    }
                }
            } else if (investType == 2) {
                if (!TextUtils.isEmpty(change.getUserId()) && duetInfo != null && change.getUserId().equals(duetInfo.mUserinfo.userid)) {
                    if (change.isUnfollowRequest()) {
                        duetInfo.mUserinfo.setFollowed();
                        if (followAnimation.getVisibility() == View.VISIBLE) {
                            followAnimation.setVisibility(View.GONE);
                        }
                    } else {
                        if (followAnimation.getVisibility() != View.VISIBLE) {
                            showFollowButton();
                        }
                        duetInfo.mUserinfo.cancelFollow();
                    }
                }
            }
        }
    }

    /**
     * When the flag reports muted, reruns refreshDetail's owner checks: it hides the button on
     * one's own item and sends follow_flag -1 owners to cancelInvest.
     */
    public void onEventMainThread(MuteFlag flag) {
        if ((flag != null) && flag.isMuted()) {
            if (investType == 0) {
                if (investInfo != null && investInfo.mUserinfo != null && AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                    followAnimation.setVisibility(View.GONE);
                }
                if (investInfo.mUserinfo != null && !TextUtils.isEmpty(investInfo.mUserinfo.userid) && !TextUtils.isEmpty(AppPreferences.getInstance().getUserId()) && !AppPreferences.isCurrentUser(investInfo.mUserinfo)) {
                    if (investInfo.mUserinfo.follow_flag == -1) {
                        presenter.cancelInvest(investInfo.mUserinfo.userid);
                    }
                }
            }
            if (investType == 2) {
                if (duetInfo != null && duetInfo.mUserinfo != null && AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                    followAnimation.setVisibility(View.GONE);
                }
                if (duetInfo.mUserinfo != null && !TextUtils.isEmpty(duetInfo.mUserinfo.userid) && !TextUtils.isEmpty(AppPreferences.getInstance().getUserId()) && !AppPreferences.isCurrentUser(duetInfo.mUserinfo)) {
                    if (duetInfo.mUserinfo.follow_flag == -1) {
                        presenter.cancelInvest(duetInfo.mUserinfo.userid);
                    }
                }

            }
        }
    }

    public void onEventMainThread(FeedRequest event) {
        if (event != null) {
            if ((investInfo == null || TextUtils.isEmpty(investInfo.invest_id) ||
                    !event.isMatchingCounted("InvestDetail", investInfo.invest_id)) &&
                    event.isTypeThreeFor("InvestDetail")) {
                String message = "onEventMainThread:EventVideoInfoList UPDATE CURRENT INDEX." + event.getIndex();
            }
        }
    }

    @Override
    public void onPause() {
        // The music stops before super.onPause, so it never keeps playing while the page is
        // hidden.
        stopMusic();
        super.onPause();
    }

    /**
     * Sends the page-switch statistic with code 6 or 48, matching createPageLogParams. It then
     * checks the music again, but only for URLs starting with http: or https:; any other URL hides
     * the play button.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (investType == 0) {
            if (investInfo != null && !TextUtils.isEmpty(investInfo.invest_id)) {
                StatisticsManager.onPageSwitchWithIds(6,
                        getClsName(),
                        investInfo.invest_id,
                        null,
                        null,
                        createPageLogParams());
            }

            if (investInfo != null && (!TextUtils.isEmpty(investInfo.music_url)) && (investInfo.music_url.startsWith("https:") || investInfo.music_url.startsWith("http:"))) {
                playButton.setVisibility(View.VISIBLE);
                try {
                    downloadMusic(investInfo.music_url);
                } catch (Exception exp) {
                    Log.e(logTag, "onMusicDownload: error " + exp.toString());
                }
            } else {
                playButton.setVisibility(View.GONE);
            }
        } else if (investType == 2) {
            if (duetInfo != null && !TextUtils.isEmpty(duetInfo.duetVideoid)) {
                StatisticsManager.onPageSwitchWithIds(48,
                        getClsName(),
                        null,
                        null,
                        duetInfo.duetVideoid,
                        createPageLogParams());
            }

            if (duetInfo != null && !TextUtils.isEmpty(duetInfo.music_url) && (duetInfo.music_url.startsWith("https:") || duetInfo.music_url.startsWith("http:"))) {
                playButton.setVisibility(View.VISIBLE);
                try {
                    downloadMusic(duetInfo.music_url);
                } catch (Exception exp) {
                    Log.e(logTag, "onMusicDownload: error " + exp.toString());
                }
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exposure tracking runs only between onStart and onStop, on whichever task initArguments
     * built.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (investExposureHelper != null) {
            investExposureHelper.startTracking();
        } else if (duetExposureHelper != null) {
            duetExposureHelper.startTracking();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (investExposureHelper != null) {
            investExposureHelper.stopTracking();
        } else if (duetExposureHelper != null) {
            duetExposureHelper.stopTracking();
        }
    }

    /**
     * Shows the follow button. When Lottie is turned off by policy it uses static drawables;
     * otherwise it loads the JSON animation and rewinds it to frame 0 without playing, and the
     * follow tap plays it.
     */
    private void showFollowButton() {
        followAnimation.setVisibility(View.VISIBLE);
        if (AnimationPolicy.isLottieDisabled()) {
            followAnimation.setBackgroundResource(R.drawable.invest_concerned_btn);
            followAnimation.setImageResource(R.drawable.concerned_unpress);
            return;
        }
        followAnimation.setAnimation("animation_follow_data.json");
        followAnimation.cancelAnimation();
        followAnimation.setProgress(0f);
    }

    /**
     * The guide arrow appears only for English and only while the per-type preference flag is on;
     * hideGuideAnimation later turns that flag off.
     */
    private void showGuideIfEnglish() {
        if (!StringUtils.isEnglish(this)) {
            return;
        }
        if (investType == 0) {
            if (AppPreferences.getInstance().isInvestGuideEnabled()) {
                Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_anim);
                guideImage.setVisibility(View.VISIBLE);
                guideImage.startAnimation(animation);
            }
        } else if (investType == 2) {
            if (AppPreferences.getInstance().isDuetGuideEnabled()) {
                Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.scale_anim);
                guideImage.setBackgroundResource(R.drawable.duet_guide_arrow);
                guideImage.setVisibility(View.VISIBLE);
                guideImage.startAnimation(animation);
            }
        }
    }

    private void showMoreDialog() {
        // A new sheet is built on every open and stored in the base class's dialog field. The
        // handler cases, showCount and onDestroy dismiss that field.
        dialog = new BottomSheetDialog(this, R.style._Light_BottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_invest_share_dialog, null);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view, layoutParams);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        // Widens the sheet window to the full display width.
        params.width = display.getWidth();
        window.setAttributes(params);
        View dismissImg = view.findViewById(R.id.dismiss_img);
        dismissImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // These three buttons use the activity's onClick, so they share its fast-click guard and
        // network checks.
        view.findViewById(R.id.img_relay).setOnClickListener(this);
        view.findViewById(R.id.img_facebook).setOnClickListener(this);
        view.findViewById(R.id.img_copy_link).setOnClickListener(this);
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Called for retries that onResult queued with loopRetry. Type 27 asks for the invest item
     * again and 72 the duet item, but only while no reply has arrived yet.
     */
    @Override
    public void onRefreshData(LoopRetryBean bean) {
        if (bean != null && bean.getRetry()) {
            int type = bean.getType();
            switch (type) {
                case 27:
                    if (presenter != null && investInfo != null && !pendingFlag) {
                        presenter.queryInvest(investInfo.invest_id);
                    }
                    break;
                case 72:
                    if (presenter != null && duetInfo != null && !pendingFlag) {
                        presenter.queryDuet(duetInfo.duetVideoid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Request 1001 retries create action 1 once the permissions are granted.
            case 1001:
                if (PermissionUtils2.verifyPermissions(grantResults)) {
                    launchCreateVideo(1);
                } else {
                    showToast(R.string.permission_deny_cannot_process);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void showGalas(GalasInfo galasInfo) {
        // Uses the application context because the asset download can outlive this page.
        CacheManager.getInstance().downloadGalasAssets(getApplicationContext(), galasInfo);
    }

    public String getDuetVideoId() {
        if (duetInfo != null) {
            return duetInfo.duetVideoid;
        }
        return null;
    }

    /**
     * For example, a null model or an empty invest_id both return resourceVideoId, so a caller can
     * still get null when neither id is set.
     */
    public String getInvestId() {
        if (investInfo == null) {
            return resourceVideoId;
        }
        return TextUtils.isEmpty(investInfo.invest_id) ? resourceVideoId : investInfo.invest_id;
    }

    /**
     * Refuses to open the picker while a video is still being composed. The picker is started for
     * a result with request code 10 and source "invest".
     */
    private void goToUpload(AfUploadVideoInfo info) {
        if (!isFinishing()) {
            if (VideoComposer.getInstance().isComposing()) {
                ToastUtils2.getInstance().showToast(getLifecycle(), getApplicationContext(), R.string.video_process_now);
            } else {
                VideoPhotoActivity.startForResult(this, info, "invest", 10, ComeFrom.UPLOAD_GROUP_PAGE);
            }
        } else {
            LogUtils.infoWithTag("InvestDetailActivity", "toUpload, isFinishing");
        }
    }

    private void reportPageView() {
        LogRecord logRecord = createPageLogParams();
        LogManager.INSTANCE.logEvent(logRecord.code, getClsName(), logRecord);
    }

    private void notifyTabSelected(int pos) {
        switch (pos) {
            case 0:
                // Refreshes the selected tab's channel only when that fragment is added.
                if (investInfo != null && hotFragment.isAdded()) {
                    hotFragment.updateChannel("", investInfo.invest_id, 0);
                }
                if (duetInfo != null && hotFragment.isAdded()) {
                    hotFragment.updateChannel(duetInfo.duetVideoid, duetInfo.duetVideoid, 2);
                }
                break;
            case 1:
                if (investInfo != null && rankFragment.isAdded()) {
                    rankFragment.updateChannel("", investInfo.invest_id, 0);
                }
                if (duetInfo != null && rankFragment.isAdded()) {
                    rankFragment.updateChannel(duetInfo.duetVideoid, duetInfo.duetVideoid, 2);
                }
                break;
        }
    }

    private void onTabPositionChanged(int pos) {
    }

    /**
     * Builds a Facebook link share. The hashtag is the item title and the quote is the owner's
     * name, and both fall back to the app name string. AUTOMATIC mode lets the SDK choose how the
     * dialog is shown; the result comes back through shareCallback.
     */
    private void shareLink(String link) {
        String username = getString(com.aliyun.quview.R.string.app_name);
        String description = getString(com.aliyun.quview.R.string.app_name);
        if (investInfo != null) {
            if (investInfo.mUserinfo != null && !TextUtils.isEmpty(investInfo.mUserinfo.name)) {
                username = investInfo.mUserinfo.name;
            }
            if (!TextUtils.isEmpty(investInfo.invest_title)) {
                description = investInfo.invest_title;
            }
            investInfo.getCoverShareUrl(false);
        }
        if (duetInfo != null) {
            if (duetInfo.mUserinfo != null && !TextUtils.isEmpty(duetInfo.mUserinfo.name)) {
                username = duetInfo.mUserinfo.name;
            }
            if (!TextUtils.isEmpty(duetInfo.duet_title)) {
                description = duetInfo.duet_title;
            }
            duetInfo.getCoverShareUrl(false);
        }
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(description).build())
                .setQuote(username)
                .setContentUrl(Uri.parse(link)).build();
        facebookShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    private void shareInBackground(String link) {
        shareLink(link);
    }

    /**
     * Both entry points open AggregatePageActivity through its launcher with the model, not this
     * activity directly.
     */
    public static void openDuetDetail(Context context, AfDuetInfo info) {
        AggregatePageActivity.LAUNCHER.start(context, info, null, null);
    }

    public static void openInvestDetail(Context context, AfInvestInfo info) {
        AggregatePageActivity.LAUNCHER.start(context, info, null, null);
    }
}
