/*
 * Drives the home popular feed. bindFragment attaches a PopularPresenter that reports back through
 * the ContentListener callbacks. onPopularLoaded seeds the first list either from the given data
 * or, when that is empty, from locally stored preset videos on the VsExecutor thread. loadNextPage
 * asks for later pages, and onItemsLoaded or onFailure handle the answer and post to
 * refreshedVideos or videos. The loading and requesting flags and the pending video from
 * handleIntentBundle are shared between executor tasks and callbacks, so they go through the
 * instance lock, which also guards pageIndex.
 */
package app.feed4;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import app.comment2.ContentListener;

import executor.AppExecutors;

import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.data.bean.PopularReqInfo;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.net.HttpTimeOutConfig;
import com.talriza.chat.net.R;
import com.talriza.chat.recommend.popular.protocol.impl.PopularPresenter;
import com.talriza.chat.ui.activity.LocalVideoManager;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.PresetMvHelper;

import mv.creation.MvDetailCache;

import app.preload.VideoPreloadManager;

import app.recycler.PopularItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopularFeedPresenter extends BaseFeedViewModel implements ContentListener {
    private PopularPresenter presenter;
    /**
     * Starts at -1. onPopularLoaded and each loadNextPage raise it by one, and onFailure lowers it
     * again. After a seeded first page the next request asks for page 1, and a failed request
     * repeats the same page. If the preset path is taken, the first request asks for page 0.
     */
    private volatile int pageIndex = -1;
    /**
     * True from loadNextPage until onItemsLoaded or onFailure, so page requests never overlap.
     */
    private boolean requesting;
    private SelectedContentLabelGroup labelGroup = null;
    /**
     * True between showLoadingState and hideLoadingState. It decides whether results replace the
     * list, whether onRefresh is ignored and whether an incoming video is held back.
     */
    private boolean loading;
    /**
     * Video built by handleIntentBundle and held until the next list is assembled.
     */
    private AfVideoInfo pendingVideo = null;
    /**
     * Becomes true once the first list has been prepared. Before that, incoming videos are parked
     * as pending instead of posted.
     */
    private volatile boolean initialized = false;

    /**
     * The unlocked check skips the lock in the busy case. The second check inside the lock ensures
     * only one caller sets requesting and takes the next page number. presenter is created only in
     * bindFragment, so that must have run first. When offline, no request is made and the loading
     * and empty signals are posted instead.
     */
    private void loadNextPage() {
        if (isRequesting()) {
            return;
        }
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getApplication())) {
            int page;
            synchronized (this) {
                if (isRequesting()) {
                    return;
                }
                setRequesting(true);
                page = ++pageIndex;
            }
            showLoadMoreState();
            presenter.loadPopular(page, true, false, labelGroup);
        } else {
            showLoading();
            showEmpty();
        }
    }

    /**
     * An empty or null list falls back to onRetry. With 1 to 3 videos the list is shown and the
     * next page is requested at once; with 4 or more, the refresh counter preference is reset to
     * 1. The copy matters because loadPresetVideos passes LocalVideoManager.videoList itself,
     * which this method clears and drops at the end.
     */
    private void showVideos(List<AfVideoInfo> videos) {
        if (videos == null || videos.size() == 0) {
            onRetry();
            return;
        }
        VideoPreloadManager.getInstance().reset(-1);
        hideLoadingState();
        List<AfVideoInfo> afVideoInfo = new ArrayList<>(videos);
        postResult(afVideoInfo, refreshedVideos);
        if (videos.size() <= 3) {
            loadNextPage();
        } else {
            AppPreferences.getInstance().setRefreshHomeVideoListTimes(1);
        }
        if (LocalVideoManager.videoList != null) {
            LocalVideoManager.videoList.clear();
            LocalVideoManager.videoList = null;
        }
    }

    /**
     * Runs on the VsExecutor after an online first page. Once it finishes, incoming videos are
     * posted directly.
     */
    private void preloadVideoList() {
        new LocalVideoManager(getAppContext());
        initialized = true;
    }

    /**
     * Runs on the VsExecutor when onPopularLoaded got no list. Offline with preset videos enabled,
     * it merges old entries, a recorder video and downloaded presets into
     * LocalVideoManager.videoList and saves it. It then filters the list by network state, puts
     * any pending video first and shows the result.
     */
    private void loadPresetVideos() {

        if (LocalVideoManager.videoList == null) {
            new LocalVideoManager(getAppContext());
        } else if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getApplication()) && HttpTimeOutConfig.getInstance().isUsePresetVideoType()) {
            List<AfVideoInfo> temp = LocalVideoManager.videoList;

            // Index of the first presetType 1 entry with iSsee set, or 0 when there is none; later
            // insertions are placed relative to it.
            int splashVideoPosition = 0;
            boolean recorderInserted = false;


            new LocalVideoManager(getAppContext());

            // put the previously held videos back in front of the reloaded list
            for (int i = temp.size() - 1; i >= 0; i--) {
                // Walking backwards while inserting at 0 keeps the old order: old [X, Y] with
                // reloaded [Z] becomes [X, Y, Z].
                AfVideoInfo afVideoInfo = temp.get(i);
                if (!LocalVideoManager.videoList.contains(afVideoInfo))
                    LocalVideoManager.videoList.add(0, afVideoInfo);
            }

            LocalVideoManager.saveVideos(LocalVideoManager.videoList);

            for (int i = 0; i < LocalVideoManager.videoList.size(); i++) {
                AfVideoInfo afVideoInfo = LocalVideoManager.videoList.get(i);
                if (afVideoInfo.presetType == 1 && afVideoInfo.iSsee) {
                    splashVideoPosition = i;
                    break;
                }
            }

            // A recorder video with vid "local.mv" and presetType 3 is added only when posted
            // videos are saved and the tools video has not been shown yet. For MV mode, a cached
            // MV detail replaces its URL.
            if (AppPreferences.getInstance().isSavePostVideo() && !AppPreferences.getInstance().isToolsVideoShown()) {
                RecorderRouterInfo recorderInfo = PresetMvHelper.createPresetRecorderInfo();
                MvDetailCache cache = new MvDetailCache();
                cache.cacheCurrent();
                if (recorderInfo != null) {
                    AfVideoInfo recorderVideo = new AfVideoInfo();
                    recorderVideo.setUrl(recorderInfo.getVideo_url());
                    recorderVideo.img_url = recorderInfo.getPicture_url();
                    recorderVideo.vid = "local.mv";
                    if (recorderInfo.getMode_type().equals("MV")) {
                        MvDetailInfo mvDetailInfo = cache.getCached(recorderInfo.getMode_type_id());
                        if (mvDetailInfo != null) {
                            recorderVideo.mv_detail = mvDetailInfo;
                            recorderVideo.setUrl(mvDetailInfo.getVideo_url());
                        }
                    }
                    recorderVideo.presetType = 3;
                    // A new recorder video goes just before the splash entry. Otherwise only the
                    // URL of the existing "local.mv" entry is refreshed.
                    if (!LocalVideoManager.videoList.contains(recorderVideo)) {
                        LocalVideoManager.videoList.add(splashVideoPosition, recorderVideo);
                        recorderInserted = true;
                        LocalVideoManager.saveVideos(LocalVideoManager.videoList);

                    } else {
                        for (int i = 0; i < LocalVideoManager.videoList.size(); i++) {
                            AfVideoInfo afVideoInfo = LocalVideoManager.videoList.get(i);
                            if (afVideoInfo.vid.equals(recorderVideo.vid)) {
                                afVideoInfo.setUrl(recorderVideo.getUrl());
                                break;
                            }
                        }
                        LocalVideoManager.saveVideos(LocalVideoManager.videoList);
                    }
                }


            }

            List<AfVideoInfo> infoList = LocalVideoManager.loadDownloadedPresets();
            if (infoList != null && infoList.size() > 1 && !infoList.get(1).getUrl().startsWith("http://")) {
                Iterator<AfVideoInfo> iterator = LocalVideoManager.videoList.iterator();
                while (iterator.hasNext()) {
                    AfVideoInfo afInfo = iterator.next();
                    if (afInfo.presetType == 1 && afInfo.iSsee) {
                        iterator.remove();
                    }
                }

                // Reverse insertion at one index keeps order: downloaded [P, Q] inserted at 2
                // gives P at 2 and Q at 3. The +1 places them after a recorder video that was just
                // put at splashVideoPosition.
                for (int i = infoList.size() - 1; i > -1; i--) {
                    if (recorderInserted) {
                        LocalVideoManager.videoList.add(splashVideoPosition + 1, infoList.get(i));
                    } else {
                        LocalVideoManager.videoList.add(splashVideoPosition, infoList.get(i));
                    }

                }
                LocalVideoManager.saveVideos(LocalVideoManager.videoList);
                LocalVideoManager.saveCachedVideos(LocalVideoManager.videoList, true);
                LocalVideoManager.saveDownloadedPresets(null);
            }
        }
        List<AfVideoInfo> videos = LocalVideoManager.videoList;
        // When online, viewed preset entries (presetType above 0 with iSsee) are dropped. When
        // offline, every entry is kept but marked with onlineStatus 0.
        if (NetworkUtils2.isNetworkAvailable(VshowApplication.getApplication())) {
            if (videos != null && videos.size() > 0) {
                Iterator<AfVideoInfo> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    AfVideoInfo afInfo = iterator.next();
                    if (afInfo.presetType > 0 && afInfo.iSsee) {
                        iterator.remove();
                    }
                }
            }
        } else {
            if (videos != null && videos.size() > 0) {
                Iterator<AfVideoInfo> iterator = videos.iterator();
                while (iterator.hasNext()) {
                    AfVideoInfo afInfo = iterator.next();
                    afInfo.onlineStatus = 0;
                }
            }
        }
        // The pending video goes first and is cleared so that it is not added twice.
        AfVideoInfo pendingVideo = getPendingVideo();
        if (pendingVideo != null) {
            if (videos == null) {
                videos = new ArrayList();
            }
            videos.add(0, pendingVideo);
            setPendingVideo(null);
        }
        showVideos(videos);
        initialized = true;
    }

    /**
     * maxNetIndex is the last index already shown. With 10 videos and maxNetIndex 3, indexes 4 to
     * 9 (six videos) are posted and nothing more is requested. A tail of 3 or fewer, or none when
     * the list has at most maxNetIndex + 1 entries, clears the pending video and calls onRetry to
     * fetch more.
     */
    private void loadRemainingVideos(List<AfVideoInfo> videos, int maxNetIndex) {
        List<AfVideoInfo> subList = null;
        if (videos != null && videos.size() > maxNetIndex) {
            // subList is a view backed by the caller's list, not a copy.
            subList = videos.subList(maxNetIndex + 1, videos.size());
            try {

                // This delay blocks only the executor thread, and only when there is a tail to
                // post.
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (subList == null) {
            subList = new ArrayList<>();
        }
        if (!subList.isEmpty()) {
            postResult(subList, refreshedVideos);
            hideLoadingState();
        }
        if (subList.size() > 3) {
            return;
        }
        setPendingVideo(null);
        onRetry();
    }

    /**
     * onItemsLoaded and the non-looping path of onFailure call this. That unblocks onRefresh and
     * lets handleIntentBundle post incoming videos directly again.
     */
    private void hideLoadingState() {
        setLoading(false);
        postResult(false, refreshingFlag);
        showLoading();
    }

    private void showLoadingState() {
        setLoading(true);
        postResult(true, refreshingFlag);
    }


    /**
     * The fragment is not used; a fresh PopularPresenter is created and attached each time.
     */
    @Override
    public void bindFragment(Fragment fragment) {
        presenter = new PopularPresenter();
        presenter.attachView(this);
    }

    /**
     * Sets loading first, so videos arriving through handleIntentBundle meanwhile are parked as
     * pending. The preset path runs on the VsExecutor because it reads and writes stored lists.
     */
    @Override
    public void onPopularLoaded(HomePopularAb ab) {
        showLoadingState();
        if (ab == null || ab.getPopularList() == null || ab.getPopularList().isEmpty()) {
            AppExecutors.getInstance().getVsExecutor().submit(() -> loadPresetVideos());
        } else {
            List<AfVideoInfo> videos = new ArrayList<>();
            // Counts the given list as a page, so the next loadNextPage asks for the following
            // one.
            pageIndex++;
            for (PopularItem item : ab.getPopularList()) {
                AfVideoInfo ele = (AfVideoInfo) item;
                videos.add(ele);
            }

            showVideos(videos);
            AppExecutors.getInstance().getVsExecutor().submit(() -> preloadVideoList());
        }
    }

    /**
     * Ignored while a list is loading. The pending video is dropped because onItemsLoaded only
     * prepends it while loading, which this path does not set.
     */
    @Override
    public void onRefresh() {
        if (isLoading()) {
            return;
        }
        setPendingVideo(null);
        loadNextPage();
    }

    /**
     * When offline, the loading state ends and the empty signal is posted instead of a request.
     */
    @Override
    public void onRetry() {
        if (!NetworkUtils2.isNetworkAvailable(getAppContext())) {
            hideLoadingState();
            showEmpty();
            return;
        }
        loadNextPage();
    }

    /**
     * requestCount is passed on as the last index already shown; loadRemainingVideos posts what
     * follows it.
     */
    @Override
    public void onPreloadedVideos(List<AfVideoInfo> videos, int requestCount) {
        showLoadingState();
        AppExecutors.getInstance().getVsExecutor().submit(() -> loadRemainingVideos(videos, requestCount));
    }

    @Override
    public void onTagsLoaded(List<String> tags) {

    }

    @Override
    public void onListLoaded(List<?> videos) {

    }

    @Override
    public void onGalasLoaded(GalasInfo info) {

    }

    /**
     * Clears requesting, bumps the stored refresh count and posts it; a stored 4 becomes 5. When
     * loading, the result replaces the list with any pending video first. Otherwise it goes to
     * videos as a further page. Without a PopularReqInfo, netSpeed stays -3 and no timing is
     * reported.
     */
    @Override
    public void onItemsLoaded(List<PopularItem> data, Object requestInfo) {
        int netSource = -3;
        int netWorkType = -1;
        if (requestInfo instanceof PopularReqInfo) {
            PopularReqInfo reqInfo = (PopularReqInfo) requestInfo;
            boolean isBackground = reqInfo.isBackground;
            netSource = reqInfo.netSpeed;
            long httpTakeTime = reqInfo.httpTakeTime;
            String tag = reqInfo.tag;
            netWorkType = reqInfo.requesttype;
            StatisticsManager.getInstance().reportCost(100047, httpTakeTime, 0, data.size() + "", tag);
        }
        setRequesting(false);
        int refreshCount = AppPreferences.getInstance().getRefreshHomeVideoListTimes() + 1;
        AppPreferences.getInstance().setRefreshHomeVideoListTimes(refreshCount);
        LogUtils.infoWithTag("PopularViewModel", "refresh_time=" + refreshCount);
        postResult(refreshCount, PopularFeedPresenter.this.refreshCount);
        List<AfVideoInfo> appData = new ArrayList<>();
        boolean isRefreshing = isLoading();
        if (isRefreshing) {

            AfVideoInfo insertVideo = getPendingVideo();
            if (insertVideo != null) {
                appData.add(insertVideo);
                setPendingVideo(null);
            }
        }
        for (PopularItem item : data) {
            if (item instanceof AfVideoInfo) {
                // Request type 102 additionally sets initializationFrom on the item.
                if (netWorkType == 102) {
                    ((AfVideoInfo) item).initializationFrom = "5";
                }
                AfVideoInfo ele = (AfVideoInfo) item;
                ele.videoFrom = "0";
                ele.netSpeed = netSource;
                appData.add(ele);
            }
        }

        postResult(appData, isRefreshing ? refreshedVideos : videos);
        hideLoadingState();

    }

    /**
     * Undoes the page increment from loadNextPage so the same page is asked for again.
     */
    @Override
    public void onFailure(int reason, String errorMsg, int requestType) {
        setRequesting(false);
        synchronized (this) {
            --pageIndex;
        }
        boolean isConnected = AndroidUtils.isNetworkAvailable();
        // For request type 0 while connected and when shouldRetry returns false, the failure is
        // handed to the retry loop instead of being shown. The last flag is true when no page has
        // succeeded; for example, -1 to 0 in loadNextPage and back to -1 here.
        if (requestType == 0 && isConnected && !super.shouldRetry(requestType)) {
            postResult(new LoopRetryBean(requestType, true, pageIndex < 0), super.loopRetryData);
            return;
        }
        hideLoadingState();

        // The reason code picks the message; any other code posts errorMsg as given.
        if (reason == 110005) {
            showError(R.string.no_more_data);
        } else if (reason == 110000) {
            showError(R.string.base_token_expired);
            VshowApplication.getApplication().handleTokenExpired();
        } else {
            showError(errorMsg);
        }
        // When offline, the empty signal is shown for request type 0, and for other request types
        // only with reason -99.
        if (!isConnected) {
            if (requestType == 0) {
                showEmpty();
            } else if (reason == -99) {
                showEmpty();
            }
        }
    }


    /**
     * Detaches the presenter, which exists only if bindFragment ran.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void handleIntentBundle(String category, Bundle data) {
        if (data == null) {
            return;
        }
        Serializable serializable = data.getSerializable("permanent_data");
        PermanentNotification permanentNotification = null;
        if (serializable instanceof PermanentNotification) {
            permanentNotification = (PermanentNotification) serializable;
        }
        String recommendId = data.getString("recId");
        String recommendAlg = data.getString("recAlg");
        String referrer = data.getString("referrer");
        boolean isNotified = data.getBoolean("extra_from_push_sdk");
        String source = data.getString("extra_source");
        boolean isPushFrom = false;
        // Source "1" marks a push and "0" a pull; these choose the algorithm label in the hand and
        // push-type branches.
        if (!TextUtils.isEmpty(source) && "1".equals(source)) {
            isPushFrom = true;
        }
        boolean isPullFrom = false;
        if (!TextUtils.isEmpty(source) && "0".equals(source)) {
            isPullFrom = true;
        }
        String msgId = data.getString("extra_message_id");
        int nid = data.getInt("extra_notification_id", -1);
        String clickFrom = data.getString("msg_cms_type_hand");
        boolean isHandFrom = false;

        if ("true".equals(clickFrom)) {
            isHandFrom = true;
        }
        int pushType = data.getInt("push_type");
        boolean isPushType = false;
        // Push types 1, 2, 3, 7 and 8 count as pushes; any other value, including a missing extra
        // read as 0, does not.
        if (8 == pushType) {
            isPushType = true;
        } else if (3 == pushType) {
            isPushType = true;
        } else if (2 == pushType) {
            isPushType = true;
        } else if (7 == pushType) {
            isPushType = true;
        } else if (1 == pushType) {
            isPushType = true;
        }
        AfVideoInfo incomingVideo = new AfVideoInfo();

        incomingVideo.setAsMetaData(category);
        // The first matching branch decides attribution. Because a missing notification id reads
        // as -1, the nid branch catches every case without a positive id. The later branches apply
        // only when a positive notification id is present.
        if (permanentNotification != null) {
            incomingVideo.recommendId = permanentNotification.getRecId();
            incomingVideo.recommendAlgorithm = permanentNotification.getRecAlg();
            incomingVideo.videoFrom = "1";
        } else if (nid <= 0) {
            incomingVideo.recommendAlgorithm = AndroidUtils.getLaunchPkg(referrer);
            incomingVideo.recommendId = AndroidUtils.stripLaunchPkgParam(referrer);
            incomingVideo.videoFrom = "7";
        } else if (!TextUtils.isEmpty(recommendId) && !TextUtils.isEmpty(recommendAlg) &&
                msgId != null && msgId.startsWith("rec_")) {
            incomingVideo.recommendId = recommendId;
            incomingVideo.recommendAlgorithm = recommendAlg;
            incomingVideo.videoFrom = "2";
        } else if (isHandFrom) {
            incomingVideo.recommendId = msgId;
            incomingVideo.recommendAlgorithm = isPushFrom ? "push" : isPullFrom ? "pull" : "";
            incomingVideo.videoFrom = "3";
        } else if (isPushType) {
            incomingVideo.recommendId = msgId;
            incomingVideo.recommendAlgorithm = isPushFrom ? "push" : isPullFrom ? "pull" : "";
            incomingVideo.videoFrom = "4";
        } else if (isNotified) {
            incomingVideo.recommendId = msgId;
            incomingVideo.recommendAlgorithm = "push";
            incomingVideo.videoFrom = "5";
        }


        // Before initialization or while loading, the video is parked for loadPresetVideos or
        // onItemsLoaded to prepend. Otherwise it is posted at once and the next page is requested.
        if (!initialized || isLoading()) {
            setPendingVideo(incomingVideo);
        } else {
            postResult(incomingVideo, pendingVideoData);

            loadNextPage();
        }
    }


    /**
     * These accessors share the instance lock with the synchronized blocks in loadNextPage and
     * onFailure, because executor tasks and callbacks reach the same fields.
     */
    private synchronized void setPendingVideo(AfVideoInfo pendingVideo) {
        this.pendingVideo = pendingVideo;
    }

    private synchronized AfVideoInfo getPendingVideo() {
        return pendingVideo;
    }


    private synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    private synchronized boolean isLoading() {
        return loading;
    }

    private synchronized boolean isRequesting() {
        return requesting;
    }

    private synchronized void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}
