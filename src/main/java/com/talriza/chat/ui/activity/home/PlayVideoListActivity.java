/*
 * Hosts a full-screen, swipeable video player. It reads the launch intent into a
 * VideoListPresenter view model and its own fields, then adds a PlayVideoListFragment keyed by a
 * request key built from the playlist. The intent carries either a single video id from a
 * notification, which becomes one AfVideoInfo with recommendation attribution, or a playlist with
 * paging extras. Paging runs over EventBus: FeedRequest events either replace the view model's
 * videos or ask this activity to fetch another page through HottestLatestPresenter. Those results
 * come back through the VideoListCallback methods and are posted again as FeedRequest events, so
 * handleIntent must run before the fragment is created.
 */
package com.talriza.chat.ui.activity.home;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.base.page.BaseUploadActivity;
import app.data.model.FeedRequest;
import app.feed4.VideoListPresenter;
import app.preload.VideoPreloadManager;
import app.state2.ToggleState;
import app.video.callback.VideoListCallback;

import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.media.VsMediaPlayer;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.presenter.HottestLatestPresenter;
import com.talriza.chat.recommend.popular.play.PlayVideoListFragment;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayVideoListActivity extends BaseUploadActivity<VideoListCallback, HottestLatestPresenter> implements VideoListCallback {

    private final String TAG = "PlayVideoListActivity";
    private boolean isFromMe;
    int startIndex = 0;
    private boolean fromMusic;
    private String fromActivity;
    private PlayVideoListFragment fragment;
    private boolean fromDuet;
    private String exposureTag;
    int systemUiFlags;

    private String stickyCommentId;
    private boolean showComment;

    /**
     * Whether more pages may be requested. A single-video launch sets it false; the intent and
     * each matching FeedRequest update it before it is passed to the view model.
     */
    private boolean hasMore = true;

    /**
     * These identifiers come from the intent and are matched against incoming FeedRequest events
     * to decide whether an event belongs to this list.
     */
    private String source = "";
    private String userId = "";
    private String activityId = "";
    private String categoryType = "";

    private VideoListPresenter viewModel;

    /**
     * Id type, -1 when the intent lacks it. It is compared with FeedRequest.getCount() and passed
     * to loadLatestVideos.
     */
    private int idType = -1;
    /**
     * Hash identifying the current list. Zero means not computed, and getRequestKey then falls
     * back to the activity's hashCode.
     */
    private int listHash;
    /**
     * Page counter. It is incremented for activity lists, reset to zero or decremented for
     * followed-user lists, and overwritten by onVideosLoaded.
     */
    private long page = 1;

    /**
     * Listeners notified of every touch in dispatchTouchEvent, before normal dispatch.
     */
    private ArrayList<TouchEventListener> touchListeners = new ArrayList<>();

    /**
     * Fills recommendation id, algorithm and videoFrom by the first case that matches. A permanent
     * notification gives "1". No notification id (<= 0, default -1) parses the referrer and leaves
     * videoFrom unset. A "rec_" message id with non-empty recId and recAlg gives "2", a
     * CMS-handled message gives "3", push types 1, 2, 3, 7 or 8 give "4", and the push-SDK flag
     * gives "5". If nothing matches, only the metadata is set.
     */
    private AfVideoInfo buildInfoFromBundle(String metaData, Bundle bundle) {
        // A null bundle yields info carrying only the metadata.
        if (bundle == null) {
            AfVideoInfo videoInfo = new AfVideoInfo();
            videoInfo.setAsMetaData(metaData);
            return videoInfo;
        }
        boolean fromPushSdk = false;
        String recId = null;
        String recAlg = null;

        Serializable permanentObj = bundle.getSerializable("permanent_data");
        PermanentNotification permanentNotification = null;
        if (permanentObj instanceof PermanentNotification) {
            permanentNotification = (PermanentNotification) permanentObj;
        }

        recId = bundle.getString("recId");
        recAlg = bundle.getString("recAlg");
        String referrer = bundle.getString("referrer");
        fromPushSdk = bundle.getBoolean("extra_from_push_sdk");

        String pushSource = bundle.getString("extra_source");
        // "1" means push and "0" means pull. Any other value, including null, sets neither flag,
        // so the algorithm becomes an empty string.
        boolean pushSourceFlag = !TextUtils.isEmpty(pushSource) && "1".equals(pushSource);

        boolean pullSourceFlag = !TextUtils.isEmpty(pushSource) && "0".equals(pushSource);
        String messageId = bundle.getString("extra_message_id");
        int notification_id = bundle.getInt("extra_notification_id", -1);
        // Compared as a string, so a missing extra reads as false.
        boolean cmsTypeHandFlag = "true".equals(bundle.getString("msg_cms_type_hand"));

        // getInt returns 0 when the key is absent, and 0 matches none of the listed push types.
        int pushType = bundle.getInt("push_type");
        boolean fromUcFlag = 8 == pushType || 3 == pushType || 2 == pushType
                || 7 == pushType || 1 == pushType;

        AfVideoInfo videoInfo = new AfVideoInfo();
        videoInfo.setAsMetaData(metaData);

        if (null != permanentNotification) {
            videoInfo.recommendId = permanentNotification.getRecId();
            videoInfo.recommendAlgorithm = permanentNotification.getRecAlg();
            videoInfo.videoFrom = "1";
        } else {
            if (notification_id <= 0) {
                videoInfo.recommendAlgorithm = AndroidUtils.getLaunchPkg(referrer);
                videoInfo.recommendId = AndroidUtils.stripLaunchPkgParam(referrer);
            } else {
                if (!TextUtils.isEmpty(recId) && !TextUtils.isEmpty(recAlg) && messageId != null
                        && messageId.startsWith("rec_")) {
                    videoInfo.recommendId = recId;
                    videoInfo.recommendAlgorithm = recAlg;
                    videoInfo.videoFrom = "2";
                } else {
                    if (cmsTypeHandFlag) {//cms配置
                        videoInfo.recommendId = messageId;
                        videoInfo.recommendAlgorithm = pushSourceFlag ? "push" : (pullSourceFlag ?
                                "pull" : "");
                        videoInfo.videoFrom = "3";
                    } else {
                        if (fromUcFlag) {
                            videoInfo.recommendId = messageId;
                            videoInfo.recommendAlgorithm = pushSourceFlag ? "push" : (pullSourceFlag ?
                                    "pull" : "");
                            videoInfo.videoFrom = "4";
                        } else if (fromPushSdk) {
                            videoInfo.recommendId = messageId;
                            videoInfo.recommendAlgorithm = "push";
                            videoInfo.videoFrom = "5";
                        }
                    }
                }
            }
        }
        return videoInfo;
    }

    /**
     * Used when the double-type config is off. Copies rec id and algorithm from a permanent
     * notification when one is present, and sets no videoFrom code.
     */
    private AfVideoInfo buildInfoFromNotification(String metaData, PermanentNotification permanentNotification) {
        AfVideoInfo videoInfo = new AfVideoInfo();
        videoInfo.setAsMetaData(metaData);
        if (null != permanentNotification) {
            videoInfo.recommendId = permanentNotification.getRecId();
            videoInfo.recommendAlgorithm = permanentNotification.getRecAlg();
        }
        return videoInfo;
    }

    /**
     * Key handed to the fragment. A list whose hash happens to be 0 also falls back to the
     * activity's identity hash.
     */
    private int getRequestKey() {
        int key;
        if (listHash != 0) {
            key = listHash;
        } else {
            key = hashCode();
        }
        return key;
    }

    /**
     * Hashes only the first ten ids, so playlists sharing their first ten ids get the same key.
     * List.hashCode depends on order, so ["a","b"] and ["b","a"] differ.
     */
    private int computeListHash(List<String> playListId) {
        int listMaxSize = 10;
        List<String> playList = playListId.size() > listMaxSize ? playListId.subList(0, listMaxSize) : playListId;
        return playList.hashCode();
    }

    //收到通知外跳到播放页时，只会传一条视频数据
    private void handleIntent(Intent intent) {
        // The view model reads the intent first. A non-empty resourecebvideoid then takes the
        // single-video path and its hash becomes the list hash. Otherwise the playlist, paging and
        // origin extras are stored. Any exception is logged and keeps the fields set up to that
        // point. Called from initArguments and onNewIntent.
        viewModel.readIntent(intent);
        try {
            String resourecebvideoid = intent.getStringExtra("resourecebvideoid");
            stickyCommentId = intent.getStringExtra("sticky_comment_id");
            showComment = intent.getBooleanExtra("show_comment", false);
            //长效化Push数据
            PermanentNotification permanentNotification = (PermanentNotification) intent.getSerializableExtra("permanent_data");
            if (!TextUtils.isEmpty(resourecebvideoid)) {
                hasMore = false;
                if (null != viewModel) {
                    List<AfVideoInfo> videoInfos = new ArrayList<>();
                    // The config switch picks the richer bundle-based attribution or the
                    // notification-only one.
                    if (HttpTimeOutConfig.getInstance().isDoubleType()) {
                        videoInfos.add(buildInfoFromBundle(resourecebvideoid, intent.getExtras()));
                    } else {
                        videoInfos.add(buildInfoFromNotification(resourecebvideoid, permanentNotification));
                    }
                    // Replaces whatever list the view model held with this single video.
                    viewModel.replaceVideos(videoInfos);
                }
                listHash = resourecebvideoid.hashCode();
            } else {
                hasMore = intent.getBooleanExtra("has_more_videoS", false);
                source = intent.getStringExtra("source_for_videos");
                userId = intent.getStringExtra("user_id_for_videos");

                activityId = intent.getStringExtra("activity_id_for_videos");
                idType = intent.getIntExtra("id_for_videos_type", -1);
                AfVideoInfo videoInfo = (AfVideoInfo) intent.getSerializableExtra("resourecebvideo");
                ArrayList<String> playListId = intent.getStringArrayListExtra("resourecebvideolist");
                isFromMe = intent.getBooleanExtra("resourecefromme", false);
                fromActivity = intent.getStringExtra("resourecefromactivity");
                fromMusic = intent.getBooleanExtra("resourecefrommusic", false);
                fromDuet = intent.getBooleanExtra("resourecefromduet", false);
                this.exposureTag = intent.getStringExtra("video_exposure_tag");
                categoryType = intent.getStringExtra("catagroy_type_for_videos");
                // A missing resourecebvideo extra makes videoInfo null, so this line throws into
                // the catch block.
                StatisticsManager.currentTag = videoInfo.vid;
                listHash = computeListHash(playListId);
                if (viewModel != null) {
                    viewModel.setPlaylist(playListId, videoInfo, exposureTag);
                    viewModel.setHasMore(hasMore);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.errorWithTag(TAG, "initData with error: " + e.getMessage());
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Only the AUDIO_SERVICE lookup is redirected to the application context; the anonymous
        // wrapper passes every other name to the base context.
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                return Context.AUDIO_SERVICE.equals(name)
                        //对AudioManager进行应用级的处理
                        ? getApplicationContext().getSystemService(name)
                        //其他service正常处理
                        : super.getSystemService(name);
            }
        });
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // Drops the saved fragment-state entry from the incoming bundle before the layout is set
        // and the fragment lookup runs.
        if (null != bundle) {
            LogUtils.reportBundle(bundle);
            bundle.remove("android:support:fragments");
        }
        setTranslucentStatus(true);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_play_video_list);
        // ViewModelProvider scopes the presenter to this activity, so handleIntent writes into the
        // same instance the fragment can reach.
        viewModel = new ViewModelProvider(this).get(VideoListPresenter.class);
        handleIntent(getIntent());

        Fragment restored = getSupportFragmentManager().findFragmentById(com.tornetra.common.R.id.container);
        if (restored == null) {
            // This runs after handleIntent so the request key uses the listHash computed from the
            // intent. On recreation a fragment already in the container is taken up instead.
            fragment = PlayVideoListFragment.newInstance(2,
                    viewModel.getSourceForVideos(), viewModel.getResourceVideoId(),
                    viewModel.getPermanentNotification(), getRequestKey());
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.tornetra.common.R.id.container, fragment)
                    .commitAllowingStateLoss();
        } else if (restored instanceof PlayVideoListFragment) {
            fragment = (PlayVideoListFragment) restored;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listener results are ignored, and the event always continues to normal dispatch.
        for (TouchEventListener touchListener : touchListeners) {
            touchListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }


    public interface TouchEventListener {
        void onTouchEvent(MotionEvent event);
    }


    @Override
    protected HottestLatestPresenter createPresenter() {
        return new HottestLatestPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the global preload URL list and stops the fragment's preloading as the page
        // closes.
        VideoPreloadManager.getInstance().setUrlList(null);
        if (fragment != null) {
            fragment.cancelPreloadTask();
        }

        // With more than two videos, posts the source, user, current pager index and that video as
        // a FeedRequest for subscribers.
        if (fragment != null && fragment.getVideoCount() > 2) {
            EventBus.getDefault().post(new FeedRequest(source, userId, fragment.getPagerCurrentItem(), fragment.getVideoInfo(fragment.getPagerCurrentItem())));
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();

    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies systemUiFlags to the decor view on regaining focus. This happens only when a
        // navigation bar is present and the model string equals one specific value.
        if (hasFocus) {
            if (CommonUtils.hasNavigationBar(getApplicationContext())) {
                String modelNumber = VshowApplication.osInfo.getModelNumber();
                if (!TextUtils.isEmpty(modelNumber) && modelNumber.equals("itel A44")) {
                    getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
                }
            }
        }
    }

    @Override
    public void onVideosRefreshed(List<AfVideoInfo> videoList, boolean hasMore) {

    }


    @Override
    public void onVideosLoaded(List<AfVideoInfo> videoList, ToggleState toggle) {
        // Ignores empty results and calls without a visible toggle.
        if (videoList.size() > 0 && (toggle != null && toggle.visible)) {
            // hasMore is true only for more than nine items: 10 gives true, 9 gives false.
            boolean hasMore = videoList.size() > 9;
            // The page counter takes the value returned by CommonUtils.sortDraftsFirst.
            page = CommonUtils.sortDraftsFirst(videoList);
            FeedRequest req = new FeedRequest(source, videoList, hasMore,
                    userId);
            EventBus.getDefault().post(req);
        }
    }

    @Override
    public void onVideosAppended(List<AfVideoInfo> videoList, boolean hasMore) {
        // Posts appended items only when the list is non-empty and more can follow. The request
        // includes activityId and idType.
        if (videoList.size() > 0 && hasMore) {
            FeedRequest req = new FeedRequest(source, videoList, true, activityId, idType);
            EventBus.getDefault().post(req);
        }
    }

    @Override
    public void onVideoAction(int event, String vid, int position) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-runs handleIntent against the same view model. The fragment is not recreated and
        // keeps the request key it already got.
        handleIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive FeedRequest posts; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels preloading again, since the system can destroy the activity without finish being
        // called.
        if (null != fragment) {
            fragment.cancelPreloadTask();
        }
    }

    @Override
    public int getPageId() {
        return 10;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.reportBundle(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.reportBundle(outState);
        super.onSaveInstanceState(outState);
    }

    public boolean isFromMe() {
        return isFromMe;
    }

    public VsMediaPlayer getPlayerHelper() {
        // Looks up the player tied to this activity instead of holding a reference.
        return VsMediaPlayer.getInstanceFromActivity(this);
    }

    public String getStickyCommentId() {
        return stickyCommentId;
    }

    /**
     * Handles each FeedRequest on the main thread. A type-two request for this source carries
     * videos and replaces the list, tested by tag, then category, then user, then fallback. A
     * counted match fetches the next activity page. A flagged match restarts the followed-user
     * list at page zero, and a user match loads the previous page. Fetches need network and
     * hasMore.
     */
    public void onEventMainThread(FeedRequest req) {
        if (null != req) {
            if (req.isTypeTwoFor(source)) {
                new StringBuilder().append(source).append(" send video data");
                if (!TextUtils.isEmpty(req.getTag())) {
                    // A tag belonging to another list is ignored here, but hasMore is still pushed
                    // to the view model below.
                    if (req.getTag().equals(activityId)
                            && req.getCount() == idType) {
                        hasMore = req.isRefreshing();
                        if (null != viewModel) {
                            viewModel.replaceVideos(req.getItems());
                        }
                    }
                } else if (TextUtils.equals(categoryType, req.getExtra())) {
                    // 分类页
                    hasMore = req.isRefreshing();
                    List<AfVideoInfo> infoList = req.getItems();
                    // The category and user branches skip null or empty lists and keep the current
                    // videos. The tag and fallback branches pass items on as given.
                    if (viewModel != null && infoList != null && infoList.size() > 0) {
                        viewModel.replaceVideos(infoList);
                    }
                } else if (TextUtils.equals(userId, req.getUserId())) {
                    // 个人视频页分页
                    hasMore = req.isRefreshing();
                    List<AfVideoInfo> infoList = req.getItems();
                    if (viewModel != null && infoList != null && infoList.size() > 0) {
                        viewModel.replaceVideos(infoList);
                    }
                } else {
                    hasMore = req.isRefreshing();
                    if (null != viewModel) {
                        viewModel.replaceVideos(req.getItems());
                    }
                }
                // Runs for every type-two request, even when the tag branch took no videos.
                if (viewModel != null) {
                    viewModel.setHasMore(hasMore);
                }
            } else if (req.isMatchingCounted(source, activityId)
                    && req.getCount() == idType) {
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && hasMore) {
                    // Pre-increments, so from page 1 this requests page 2 and leaves page at 2.
                    presenter.loadLatestVideos("", activityId, idType, (int) ++page, true);
                    new StringBuilder().append("onEventMainThread:EventVideoInfoList get next videos page ").append(page);
                }
            } else if (req.isMatchingFlagged(source, userId)) {
                // Only the "FollowListVideo" source pages this way, whatever the matcher says.
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && hasMore && TextUtils.equals(source, "FollowListVideo")) {
                    // Resets to zero, so the ToggleState's second argument is true.
                    page = 0;
                    presenter.loadVideosPage(page, userId, new ToggleState(true, page == 0));
                    new StringBuilder().append("onEventMainThread:EventVideoInfoList get next videos page ").append(page);
                }
            } else if (req.isMatchingUser(source, userId)) {//关注视频
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance()) && hasMore && TextUtils.equals(source, "FollowListVideo")) {
                    // Decrements before the call: page 3 requests page 2. The flag is true only
                    // when the new page is 0.
                    presenter.loadVideosPage(--page, userId, new ToggleState(true, page == 0));
                    new StringBuilder().append("onEventMainThread:EventVideoInfoList get next videos page ").append(page);
                }
            }
        }
    }

    public String getFromActivity() {
        return fromActivity;
    }

    public boolean isFromDuet() {
        return fromDuet;
    }

    public boolean isFromMusic() {
        return fromMusic;
    }

    public boolean isShowComment() {
        return showComment;
    }
}
