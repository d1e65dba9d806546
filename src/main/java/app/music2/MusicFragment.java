/*
 * Shows one list of music entries, loads its pages, previews tracks and hands the chosen track
 * back to the host activity as an activity result. Pages come from MusicViewModel through
 * onChanged, paged by currentPage; from its music-list LiveData for list type -250; or, for list
 * type -251, from the activity-scoped MusicSearchViewModel, which pushes results in through
 * updateList and onLoadFailed. Row clicks go through onItemClick to play, select, collect or
 * subscribe. Playing a default-list row first downloads it through DownloadManager, whose
 * callbacks update the row and may mark it is_playing so that onViewReady starts the MusicPlayer.
 * musicList is the single backing list handed to the adapter, and playingIndex names the one row
 * that is playing, expanded or downloading, or -1 for none; setListType must run before the view
 * is created, because initViews, initPlayer and setupAdapter branch on it.
 */
package app.music2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.MusicSearchViewModel;
import app.music.MusicViewModel;

import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.TipBar;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.music.adapter.MusicListAdapter;
import com.talriza.chat.camera.music.adapter.WaveformCache;
import com.talriza.chat.camera.music.bean.MusicDetail;
import com.talriza.chat.camera.music.common.MusicPlayer;
import com.talriza.chat.camera.music.common.MusicPlayerManager;
import com.talriza.chat.camera.music.download.DownloadListener;
import com.talriza.chat.camera.music.download.DownloadManager;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.base.Result;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.widget.AppEmptyView;

import app.fragment.AppBaseFragment;

import app.camera.music.MusicPlayerListener;
import app.camera.music.ProgressListener;
import app.data.model.MusicSelection;
import app.data.model.MuteFlag;
import app.data.model.PlaybackHolder;
import app.base.page.PageViewConfig;
import app.norvolin.ShareConfig;
import app.subscribe.SubscribeOptionView;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;

import json.JsonUtils;

import login.LoginLauncher;

import testing.MonkeyDetector;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音乐列表页面
 */

public class MusicFragment extends AppBaseFragment implements AfRecyclerView.LoadingListener, Observer<MusicDetail>, MusicPlayerListener, DownloadListener {

    /**
     * Set in createContentView; showTipBar returns early while it is still null.
     */
    private View contentView;
    private AfRecyclerView recyclerView;
    private LoadingAnimView loadingView;

    private MusicListAdapter musicAdapter;
    private MusicPlayer musicPlayer;
    /**
     * The adapter is given this same list through setData, so every position coming back from
     * adapter, download or player callbacks is an index into it.
     */
    private List<MusicQuery.MediaEntity> musicList = new ArrayList<>();
    /**
     * Becomes false only when setListType receives -250. It then selects observing getMusicList
     * instead of paged loading, and playing a row without downloading it.
     */
    private boolean isDefaultList = true;
    /**
     * Every mode branch reads this value: -251 hands loading to the host view model, -250 clears
     * isDefaultList, and -1 turns on my-list mode. It is also compared with the ids in retry beans
     * and in PlaybackHolder events.
     */
    private int listType;

    /**
     * One-based page for the next MusicViewModel request. onLoadMore increments it, onRefresh
     * resets it to 1, and onChanged steps it back by one when a later page fails.
     */
    private int currentPage = 1;
    /**
     * Index into musicList of the row currently playing, expanded or downloading; -1 means none.
     */
    private int playingIndex = -1;
    private TipBar tipBar;
    /**
     * Set when requestData starts a delayed first load and checked so that load is not started
     * twice. onChanged clears it only when offline after a success, or when page 1 fails.
     */
    private boolean isLoadingMore = false;
    /**
     * Mirrors the loading spinner: showLoading sets it and hideLoading clears it. Because
     * showLoading returns early for -251, it stays false in that mode.
     */
    private boolean isLoadingState;
    private DefaultView defaultView;
    private SubscribeOptionView dialogHelper;

    private RecyclerView.OnScrollListener scrollListener = null;
    private MusicViewModel musicViewModel;
    private MusicSearchViewModel hostViewModel;

    private boolean isInitialized = false;
    /**
     * Holds the last Result handled by a collect observer. LiveData hands its current value to a
     * newly attached observer, so that stale value is recognised by identity and skipped.
     */
    private Result lastCollectResult;
    /**
     * Plays the same role as lastCollectResult, for the book (subscribe) result.
     */
    private Result lastSubscribeResult;
    private boolean isMyListMode;
    /**
     * pendingPosition, pendingView and pendingMusicId record the row being subscribed, so that
     * subscribeMusic can run again once the login or bind-phone activity returns.
     */
    private int pendingPosition = -1;
    private View pendingView;
    private String pendingMusicId;
    private ViewStub emptyViewStub;
    private AppEmptyView emptyView;

    private ViewStub tipViewStub;
    private TextView tipTextView;
    private boolean isSelectorMode;
    /**
     * Start offset passed to onMusicStop. confirmMusicSelection uses it only for playStartEntity,
     * the entity it was picked on.
     */
    private int playStartTime;
    private MusicQuery.MediaEntity playStartEntity;
    private View tipView;
    private String selectedMusicId;
    private String selectedMusicTitle;
    /**
     * Whether the host reported a further page. onLoadMore reads it in -251 mode, and initViews
     * uses it to enable load-more when updateList ran before the view existed.
     */
    private boolean hasMore = true;
    private String sourceTitle;
    /**
     * Lets onUserScroll post a loading signal to the host once. It is cleared again only by a true
     * refresh event from the host view model.
     */
    private boolean hasScrolledLoad;
    /**
     * pendingEmpty and pendingLoadError record an empty first page or a failed load that arrived
     * before defaultView existed. createContentView replays them once the views exist.
     */
    private boolean pendingEmpty;
    private boolean pendingLoadError;
    /**
     * Limits checkNetworkOnLoad to one run per error-view cycle. resetState clears it.
     */
    private boolean isTipShown;
    private ExposureScrollListener exposureHelper;
    /**
     * Exposure buffer, deduplicated by (item_type, item_id) and flushed as one event by
     * reportExposureStats.
     */
    private List<CameraEffectTypeId> pendingExposureItems;
    private DownloadManager downloadManager;
    private PageViewConfig pageInfo;
    /**
     * Set when pauseOrPlay pauses the player, cleared whenever a row is started. While it is true,
     * onViewReady does not restart a row that is still marked is_playing.
     */
    private boolean isAutoPlayPaused;
    /**
     * My-list entries whose collect was cancelled on this page. setUserVisibleHint removes them
     * from musicList in one batch.
     */
    private List<MusicQuery.MediaEntity> uncollectedItems = new ArrayList<>();

    //监听音乐素材列表
    private Observer<List<MusicQuery.MediaEntity>> musicListObserver = list ->
            onMusicLoaded(list);

    /**
     * Routes the view model's retry data through this fragment's retryOrQueue filter.
     */
    private Observer<LoopRetryBean> loopRetryObserver = this::retryOrQueue;

    //records exposure item
    private void recordExposure(int position, View view) {
        if (musicAdapter == null || position < 0 || position >= musicAdapter.getItemCount()) {
            return;
        }
        MusicQuery.MediaEntity media = musicAdapter.getData().get(position);
        if (media == null) {
            return;
        }
        if (pendingExposureItems == null) {
            pendingExposureItems = new ArrayList<>();
        }
        // The pair is built before the duplicate scan because the scan compares against its
        // strings. The scan is linear in the buffer size.
        CameraEffectTypeId effectItem = new CameraEffectTypeId();
        effectItem.item_type = "" + listType;
        effectItem.item_id = media.music_id;

        for (CameraEffectTypeId id : pendingExposureItems) {
            if (TextUtils.equals(id.item_type, effectItem.item_type) && TextUtils.equals(id.item_id, effectItem.item_id)) {
                return;
            }
        }
        pendingExposureItems.add(effectItem);
    }

    @Override
    protected boolean shouldTrackPv() {
        // Page views of this fragment are not tracked through the base class switch; getPageInfo
        // supplies the page info used for the exposure event.
        return false;
    }

    @Override
    public void onLoadMore() {
        if (-251 != listType) {
            // While the first-page spinner is running, the load-more footer is finished without
            // advancing the page, so two requests never run for the list at once.
            if (isLoadingState) {
                recyclerView.completeLoadMore();
            } else {
                currentPage++;
                loadMusicPage();
            }
        } else if (hostViewModel != null) {
            if (hasMore) {
                hostViewModel.reloadPage();
            } else {
                // With no further page, the footer is finished and load-more is turned off until
                // updateList turns it back on.
                recyclerView.completeLoadMore();
                recyclerView.setLoadMoreEnabled(false);
            }
        }

    }

    /**
     * Called from setupAdapter and again from onViewCreated. LiveData ignores a second
     * observeForever with the same observer instance, so the forever observers are attached once.
     * They are not tied to a lifecycle and are removed only in unregisterCallbacks.
     */
    private void initViewModels() {
        if (musicViewModel == null) {
            musicViewModel = new ViewModelProvider(this).get(MusicViewModel.class);
        }
        musicViewModel.getMusicDetail().observeForever(this);
        musicViewModel.getLoopRetryData().observeForever(loopRetryObserver);

        // The host view model comes from getActivity()'s provider, so fragments attached there share it.
        // Its observers are attached for each view, replacing those already attached for the same
        // view, because initViewModels runs twice.
        if (hostViewModel == null && getActivity() != null) {
            hostViewModel = new ViewModelProvider(getActivity()).get(MusicSearchViewModel.class);
        }
        if (hostViewModel != null) {
            hostViewModel.getCloseEvent().removeObservers(getViewLifecycleOwner());
            hostViewModel.getRefreshEvent().removeObservers(getViewLifecycleOwner());
            hostViewModel.getCloseEvent().observe(getViewLifecycleOwner(), selectorMode -> onSelectorModeChanged(selectorMode));
            hostViewModel.getRefreshEvent().observe(getViewLifecycleOwner(), flag -> resetScrollFlag(flag));
        }
    }


    /**
     * The -251 player comes from MusicPlayerManager and the others are created here, so release is
     * called on whichever instance initPlayer chose.
     */
    private void releasePlayer() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Reports a click on a row unless the list type is -250 or the row is already expanded. The
     * fourth argument is "1" when the row's URL has finished downloading and "0" otherwise. The
     * download manager is fetched lazily because this can run before playMusic sets it.
     */
    private void reportMusicClick(int position, MusicQuery.MediaEntity musicItem) {
        if (listType != -250
                && musicItem != null
                && !musicItem.isExpand) {
            String musicId = musicItem.music_id;

            if (downloadManager == null) {
                downloadManager = DownloadManager.Companion.getInstance();
            }

            boolean isDownloaded = downloadManager.isDownloadComplete(musicItem.musicUrl);
            StatisticsManager.reportMusicItem(musicId, 100143, "" + listType, isDownloaded ? "1" : "0");
        }
    }

    /**
     * Built lazily with fixed values unless setPageInfo stored another config first.
     * reportExposureStats attaches it to the exposure event.
     */
    private PageViewConfig getPageInfo() {
        if (pageInfo == null) {
            pageInfo = new PageViewConfig() {
                @Override
                public String getClsName() {
                    return "MusicListFragment";
                }

                @Override
                public int getPageId() {
                    return 15;
                }

                @Override
                public boolean pvEnable() {
                    return true;
                }
            };
        }
        return pageInfo;
    }


    /**
     * Sends every buffered exposure pair as one JSON array in a single event, then empties the
     * buffer, so the same rows can be counted again after a flush.
     */
    private void reportExposureStats() {
        if (pendingExposureItems != null && pendingExposureItems.size() > 0) {
            Event1Min e1 = StatisticsManager.getInstance().createEvent(100248, getPageInfo());
            e1.extra = JsonUtils.toJson(pendingExposureItems);
            StatisticsManager.getInstance().addEvent(e1, false);
            pendingExposureItems.clear();
        }
    }

    /**
     * Replaces the list with the empty-collection view. The text differs for my-list mode. Nothing
     * happens before the views exist, which is why callers that may run earlier also set
     * pendingEmpty.
     */
    private void showDefaultView() {
        if (defaultView == null) {
            return;
        }
        defaultView.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        int descResId = !isMyListMode ? R.string.no_music_collection : R.string.no_music_collection_my_list;
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES);
        // Only a 60 dp top padding is applied here; the sides stay at 0.
        defaultView.setPadding(0, AndroidUtils.dpToPxInt(getContext(), 60), 0, 0);
        defaultView.setDescText(getText(descResId));
        defaultView.setDefaultImage(R.mipmap.ic_set_no_favorite);
    }

    @Override
    public void onRefresh() {
        if (isMyListMode && !AppPreferences.getInstance().isLogin()) {
            showErrorView(10);
            return;
        }
        if (-251 != listType) {
            if (!isLoadingState) {
                releasePlayer();
                currentPage = 1;
                showLoading();
                loadMusicPage();
            }
        } else if (hostViewModel != null) {
            hostViewModel.retrySearch();
        }
    }


    /**
     * Hides any empty or default view before requesting, so the list is visible when results
     * arrive in onChanged. The last argument is always 0 here, while retryRequest can pass 1.
     */
    private void loadMusicPage() {
        if (-251 != listType) {
            hideDefaultView();
            musicViewModel.loadMusicDetail(currentPage, listType, 0);
        }
    }

    /**
     * Reports which row was acted on. An index outside musicList reports nothing.
     */
    private void reportSelect(int position) {
        if (position >= 0 && position < musicList.size()) {
            MusicQuery.MediaEntity musicEntity = musicList.get(position);
            Event1Min e1 = StatisticsManager.getInstance().createEvent(100150);
            e1.music_id = musicEntity.music_id;
            StatisticsManager.getInstance().addEvent(e1, false);
        }
    }

    private void notifyItemChanged(int position) {
        if (musicAdapter != null) {
            musicAdapter.refreshItem(position);
        }
    }

    /**
     * tipBar is assigned in initViews, which runs right after contentView is set, so this check
     * also guards tipBar.
     */
    private void showTipBar() {
        if (contentView == null)
            return;
        tipBar.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the inflated empty view, so a single call clears every placeholder and shows the
     * list.
     */
    private void hideDefaultView() {
        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        hideEmptyView();
    }


    /**
     * Only touches the empty view if the stub was inflated; the visibility check avoids setting it
     * again.
     */
    private void hideEmptyView() {
        if (emptyView != null && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the views, then adds one scroll listener depending on the mode. -251 reports user
     * scrolls to the host; the other types get the exposure listener, which initExposure itself
     * skips for -250.
     */
    private void initViews(View rootView) {
        initTipBar(rootView);
        defaultView = rootView.findViewById(R.id.default_view);
        emptyViewStub = rootView.findViewById(R.id.empty_view_stub);
        recyclerView = rootView
                .findViewById(R.id.music_Rv);
        // Pull-to-refresh is off; reloads come from onRefresh, onVisible and the error-view retry.
        recyclerView.setRefreshEnabled(false);
        // hasMore may already have been set by updateList before the view existed.
        recyclerView.setLoadMoreEnabled(hasMore);
        // With no item animator, the frequent single-row refreshes during downloads redraw in
        // place instead of animating.
        recyclerView.setItemAnimator(null);
        loadingView = rootView
                .findViewById(com.talriza.chat.net.R.id.progress_bar);
        tipViewStub = rootView.findViewById(R.id.tip_view_stub);
        if (-251 == listType) {
            initScrollListener();
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            initExposure();
        }
    }

    /**
     * Flags are only ever switched on: -250 clears isDefaultList and -1 sets my-list mode, and a
     * later call with another type does not undo either. Call it before the view is created.
     */
    public void setListType(int listType) {
        if (-250 == listType) {
            isDefaultList = false;
        }
        if (-1 == listType) {
            isMyListMode = true;
        }
        this.listType = listType;
    }

    /**
     * Acts only for list type -251. Before the views exist it records the failure as pending,
     * replayed as error 30 in createContentView. Either way the refresh and load-more footers are
     * finished.
     */
    public void onLoadFailed(int errCode) {
        if (-251 == listType) {
            if (defaultView == null) {
                pendingLoadError = true;
                pendingEmpty = false;
            } else {
                pendingLoadError = false;
                hideDefaultView();
                showErrorView(30);
            }
            if (recyclerView != null) {
                recyclerView.completeRefresh();
                recyclerView.completeLoadMore();
            }
        }
    }

    // 重置 scroll 标记的通知
    private void resetScrollFlag(Boolean flag) {
        // A null flag is ignored, and false leaves the flag unchanged; only true lets onUserScroll
        // signal the host again.
        if (flag == null) {
            return;
        }
        if (flag) {
            hasScrolledLoad = false;
        }
    }

    /**
     * A null config is ignored once one exists, so an earlier config is not dropped. A null passed
     * while none exists is stored as null, and getPageInfo then builds the default.
     */
    public void setPageInfo(PageViewConfig pageLogSource) {
        if (pageLogSource == null && this.pageInfo != null) {
            return;
        }
        this.pageInfo = pageLogSource;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner is hidden first so its animation is cancelled before the callbacks below are
        // torn down.
        hideLoading();
        // The download listener is detached only when getActivity() reports finishing. EventBus and
        // view-model observers are always unregistered.
        if (getActivity() != null && getActivity().isFinishing()) {
            if (downloadManager != null) {
                downloadManager.setListener(null);
            }
        }
        unregisterCallbacks();
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (musicAdapter != null) {
            musicAdapter.release();
        }
        resetState();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 10: 未登录的收藏列表，20: 加载失败，30: 搜索失败
    private void showErrorView(int statusCode) {
        if (defaultView == null) {
            return;
        }
        if (statusCode != 10 && AndroidUtils.isNetworkAvailable()) {
            showFavoriteEmptyViewIfNeeded();
            return;
        }
        defaultView.setVisibility(View.VISIBLE);
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        // Code 10 gets the login-prompt layout and skips the retry button and the network check.
        if (statusCode == 10) {
            showFavoriteEmptyView();
            return;
        }
        // Code 30 selects the network description; every other code falls back to the default
        // text.
        int descResId = statusCode == 30 ?
                R.string.no_data_des_network : R.string.no_data_des_default_1;
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_NO_BTN);
        defaultView.setPadding(AndroidUtils.dpToPxInt(getContext(), 38),
                AndroidUtils.dpToPxInt(getContext(), 88), AndroidUtils.dpToPxInt(getContext(), 38), 0);
        defaultView.setTitleText(getString(R.string.no_data_title_default_0));
        defaultView.setDescText(getString(descResId));
        defaultView.setTipOperationText(getString(R.string.failure_load_try_again));
        defaultView.setDefaultImage(R.mipmap.stick_icon_nodata);
        // The listener captures statusCode, so the retry button later knows whether to reload or
        // to start login.
        defaultView.setTipOperationClickListener(v -> onEmptyRetry(statusCode, v));
        // checkNetworkOnLoad runs at most once until resetState clears isTipShown, and only while
        // the fragment is added.
        if (isAdded() && !isTipShown) {
            isTipShown = true;
            checkNetworkOnLoad();
        }
    }

    /**
     * Only reached from showErrorView after its null check, so defaultView exists here.
     */
    private void showFavoriteEmptyView() {
        defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_BTN);
        defaultView.setPadding(AndroidUtils.dpToPxInt(getContext(), 38),
                AndroidUtils.dpToPxInt(getContext(), 88), AndroidUtils.dpToPxInt(getContext(), 38), 0);
        defaultView.setDescText(getString(R.string.favorite_music_empty));
        defaultView.setDefaultImage(R.drawable.img_favorited_empty);
        defaultView.setBtnText(getString(R.string.favorite_music_goto_favorite));
        defaultView.setBtnClickListener(view -> onFavoriteButtonClick(view));
    }

    /**
     * The empty view's click simply repeats requestData, which re-checks login and reuses any
     * cached list.
     */
    private void onEmptyClick(View view) {
        requestData();
    }

    private void onFavoriteButtonClick(View view) {
        LoginLauncher.startLikeLoginIfOnline(getActivity(), "favorites_music_favorite_list");
    }

    /**
     * With no network, reported as the string "none", the system network settings open instead of
     * a retry.
     */
    private void onEmptyRetry(int statusCode, View view) {
        StatisticsManager.reportClick(100081);
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(getContext()), "none")) {
            CommonUtils.openNetworkSettings(getContext());
        } else {
            onFavoriteClick(statusCode);
        }
    }

    /**
     * Ignored while the spinner runs. Codes 20 and 30 reload through onRefresh, code 10 starts
     * login, and any other code does nothing.
     */
    private void onFavoriteClick(int statusCode) {
        if (isLoadingState) {
            return;
        }
        if (statusCode != 20 && statusCode != 30) {
            if (statusCode == 10) {
                LoginLauncher.startLikeLoginIfOnline(getActivity(), "favorites_music_favorite_list");
            }
        } else {
            onRefresh();
        }
    }

    /**
     * A ViewStub can be inflated only once, so the resulting view is kept in emptyView and later
     * calls only make it visible. If the inflated root is not an AppEmptyView, it is looked up by
     * id inside the root.
     */
    private void showFavoriteEmptyViewIfNeeded() {
        if (emptyView == null && emptyViewStub != null) {
            View inflated = emptyViewStub.inflate();
            if (inflated instanceof AppEmptyView) {
                emptyView = (AppEmptyView) inflated;
            } else if (inflated != null) {
                emptyView = inflated.findViewById(R.id.empty_view);
            }
            if (emptyView != null) {
                emptyView.setOnClickListener(MusicFragment.this::onEmptyClick);
            }
        }
        if (emptyView != null) {
            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing while a network is present; with none it reports the click and opens the
     * network settings.
     */
    private void onNetworkRetry(View view) {
        Context context = getContext();
        if (TextUtils.equals(NetworkTypeUtils.getNetworkType(context), "none")) {
            StatisticsManager.reportClick(100081);
            CommonUtils.openNetworkSettings(context);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_music_list, container, false);
        contentView = view;
        initViews(view);
        dialogHelper = new SubscribeOptionView((AppCompatActivity) requireActivity());
        setupAdapter();
        // A pending failure takes precedence over a pending empty page.
        if (pendingLoadError) {
            showErrorView(30);
        } else if (pendingEmpty) {
            showDefaultView();
        }
        return view;
    }

    /**
     * Creates the adapter and player, registers with EventBus, attaches the view models, and loads
     * at once only when the fragment is marked visible. In other cases setUserVisibleHint and
     * onAttach call requestData later; isInitialized lets onAttach know this has already run.
     */
    private void setupAdapter() {
        musicAdapter = new MusicListAdapter();

        musicAdapter.setSourceTitle(sourceTitle);
        musicAdapter.setItemClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        recyclerView.setAdapter(musicAdapter);
        recyclerView.setLoadingListener(this);
        initPlayer();
        isInitialized = true;

        new StringBuilder().append("initData: ").append(this.toString());
        // The EventBus check keeps a second view creation from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViewModels();

        // The -250 list has no further pages, so the footer shows no-more from the start.
        if (!isDefaultList && -251 != listType) {
            recyclerView.setNoMore(true);
        }
        musicAdapter.setDefaultList(isDefaultList);

        if (getUserVisibleHint()) {
            requestData();
        }

        // For the -250 list, the title and id of an earlier selection come from the arguments and
        // feed the tip shown above the list.
        if (!isDefaultList) {
            Bundle arguments = getArguments();
            selectedMusicTitle = arguments == null ? null : arguments.getString("INTENT_MUSIC_TITLE");
            selectedMusicId = arguments == null ? null : arguments.getString("INTENT_MUSIC_ID");
            showSelectedTip(selectedMusicTitle);
        }
        checkExposureLater();
    }

    /**
     * Created once and reused for later views. A vertical movement of more than 5 px in either
     * direction counts as a user scroll: dy of 3 is ignored, while -8 counts.
     */
    private void initScrollListener() {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dy > 5 || dy < -5) {
                        MusicFragment.this.onUserScroll();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };
        }
    }

    /**
     * Returns at once for -250 and -251. The listener is created once with its threshold and mode
     * and hands each counted row to recordExposure.
     */
    private void initExposure() {
        if (listType == -250 || listType == -251) {
            return;
        }
        if (exposureHelper == null) {
            exposureHelper = new ExposureScrollListener(1f, (itemId, item) -> recordExposure(itemId, item));
            exposureHelper.setExposureMode(2);
        }
        recyclerView.addOnScrollListener(exposureHelper);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModels();
    }

    /**
     * Clears the playing row's flags, redraws it and detaches this page from download callbacks.
     * The player is then paused through isMusicPlaying, even when no row was playing.
     */
    private void stopPlaying() {
        if (playingIndex > -1) {
            if (musicList.size() > playingIndex) {
                MusicQuery.MediaEntity musicEntity = musicList.get(playingIndex);
                musicEntity.is_playing = false;
                musicEntity.isExpand = false;
                musicEntity.isDownloading = false;
                refreshItem(playingIndex);
                playingIndex = -1;
                downloadManager.setListener(null);
            }
        }
        isMusicPlaying();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        resetState();
        onRefresh();
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();

        if (listType == -251 && !canReportPv()) {
            isMusicPlaying();
        }

        if (!canReportPv()) {
            reportExposureStats();
        } else {
            checkExposureLater();
        }
    }

    /**
     * Stops the base class connectivity watch and lets the next error view check the network
     * again.
     */
    private void resetState() {
        stopObservingConnectivity();
        isTipShown = false;
    }


    @Override
    public boolean canPlayMusic() {
        return canReportPv();
    }

    @Override
    public String getClsName() {
        return "MusicFragment";
    }

    /**
     * In my-list mode without login, error 10 is shown. A non-empty musicList is handed to the
     * adapter again without a request; otherwise the spinner shows and loadData runs after 50 ms.
     */
    private void requestData() {
        if (isMyListMode && !AppPreferences.getInstance().isLogin()) {
            showErrorView(10);
            return;
        }
        if (isLoadingMore) {
            return;
        }
        if (musicList.size() > 0) {
            musicAdapter.setData(musicList);
        } else {
            isLoadingMore = true;
            showLoading();
            runDelayed(this::loadData, 50);
        }
    }

    /**
     * The default list pages through the server; the -250 list observes the view model's music
     * list instead.
     */
    private void loadData() {
        if (isDefaultList) {
            loadMusicPage();
        } else {
            observeCollectState();
        }
    }

    /**
     * Bound to the fragment's lifecycle. LiveData ignores a repeated observe with the same
     * observer and owner, so calling this again does not add a second one.
     */
    private void observeCollectState() {
        musicViewModel.getMusicList().observe(this, musicListObserver);
    }

    /**
     * A non-empty list replaces musicList entirely; null or empty shows the empty-collection view.
     */
    private void onMusicLoaded(List<MusicQuery.MediaEntity> list) {
        hideLoading();
        if (list != null && list.size() > 0) {
            musicList.clear();
            musicList.addAll(list);
            musicAdapter.setData(musicList);
        } else {
            showDefaultView();
        }
    }

    public void updateList(List<MusicQuery.MediaEntity> list,
                           int currentPage, boolean hasMore, String title) {
        if (musicList.size() > 0 && currentPage <= 1) {
            musicList.clear();
        }
        if (currentPage == 1) {
            playingIndex = -1;
        }
        this.hasMore = hasMore;
        this.sourceTitle = title;
        if (recyclerView != null) {
            // The footer is finished and load-more follows hasMore even before the list content is
            // decided.
            recyclerView.completeLoadMore();
            recyclerView.setLoadMoreEnabled(hasMore);
        }
        // An empty later page takes the other branch and appends nothing, so the rows already
        // shown stay.
        if ((list == null || list.isEmpty()) && currentPage <= 1) {
            if (-251 == listType) {
                pendingLoadError = false;
                hideDefaultView();
                showDefaultView();
                if (defaultView != null) {
                    showDefaultView();
                } else {
                    pendingEmpty = true;
                }
            }
        } else {
            pendingLoadError = false;
            pendingEmpty = false;
            hideDefaultView();
            musicList.addAll(list == null ? new ArrayList<>() : list);
        }
        // Before the view exists, the data waits in musicList and setupAdapter hands it over.
        if (musicAdapter != null) {
            musicAdapter.setSourceTitle(title);
            musicAdapter.setData(musicList);
            if (currentPage == 1) {
                recyclerView.scrollToPosition(0);
            }
        }
        checkExposureLater();
    }

    /**
     * Only extends musicList; the adapter is not told, and a null list makes ArrayList.addAll
     * throw.
     */
    public void appendList(List<MusicQuery.MediaEntity> list) {
        musicList.addAll(list);
    }

    /**
     * -251 uses the shared player from MusicPlayerManager; the other types each create their own.
     */
    private void initPlayer() {
        if (-251 == listType) {
            musicPlayer = MusicPlayerManager.INSTANCE.getPlayer();
        } else {
            musicPlayer = new MusicPlayer();
        }
    }

    @Override
    public void getCurrentPositionPercent(int position, final ProgressListener progressListener) {
        if (progressListener == null) {
            return;
        }
        if (!canReportPv()) {
            progressListener.onProgress(-1);
        } else if (musicPlayer == null) {
            progressListener.onProgress(0);
        } else {
            runOnMainThread(() -> fillPlayProgress(position, progressListener));
        }
    }

    /**
     * With 100 ms or less left, pausePlayer is called, which restarts through replay. The fraction
     * is position over player duration, e.g. 15000 of 60000 ms gives 0.25; a row with no known
     * duration, or an index outside the list, gives 0.
     */
    private void fillPlayProgress(int position, ProgressListener progressListener) {
        if (musicPlayer.getDuration() - musicPlayer.getCurrentPosition() <= 100) {
            pausePlayer();
        }
        if (musicList != null
                && musicList.size() > position
                && position >= 0) {
            MusicQuery.MediaEntity musicItem = musicList.get(position);
            if (musicItem.duration > 0) {
                progressListener.onProgress(musicPlayer.getCurrentPosition() * 1f / (musicPlayer.getDuration() * 1f));
            } else {
                progressListener.onProgress(0);
            }
        } else {
            progressListener.onProgress(0);
        }
    }

    /**
     * Calls replay on the player, not a pause.
     */
    private void pausePlayer() {
        musicPlayer.replay();
    }

    /**
     * Handles selection events on the main thread. Only my-list mode reacts, and only to position
     * 1, which the collect callback posts for a newly collected entry. Without login, error 10 is
     * shown; otherwise the entry is marked collected and added unless the list already contains
     * it. The adapter is not refreshed here.
     */
    public void onEventMainThread(MusicSelection musicSelection) {
        if (musicSelection != null && musicSelection.getMedia() != null) {
            if (isMyListMode && musicSelection.position == 1) {
                if (!AppPreferences.getInstance().isLogin()) {
                    showErrorView(10);
                    return;
                }
                if (!musicList.contains(musicSelection.getMedia())) {
                    musicSelection.getMedia().setCollect(true);
                    musicList.add(musicSelection.getMedia());
                }
            }
        }
    }

    /**
     * Only an event with muted set triggers a full reload; null or unmuted events are ignored.
     */
    public void onEventMainThread(MuteFlag muteEvent) {
        if (muteEvent == null || muteEvent.isMuted() == false) {
            return;
        }
        onRefresh();
    }

    //其他页面的收藏状态变化时，同步本页的列表
    public void onEventMainThread(PlaybackHolder playbackEvent) {
        if (playbackEvent == null
                || playbackEvent.offset == listType) {
            return;
        }
        MusicQuery.MediaEntity existedMusic = null;
        for (int i = 0; i < musicList.size(); i++) {
            MusicQuery.MediaEntity musicEntity = musicList.get(i);
            if (musicEntity.music_id.equals(playbackEvent.media.music_id)) {
                //更新收藏的标记
                musicEntity.setCollect(playbackEvent.media.isCollect());
                if (!isMyListMode) {
                    notifyItemChanged(i);
                }
                existedMusic = musicEntity;
                break;
            }
        }

        if (isMyListMode) {
            if (existedMusic == null) {
                playbackEvent.media.isDownloading = false;
                musicList.add(playbackEvent.media);
            } else if (!existedMusic.isCollect()) {
                musicList.remove(existedMusic);
            }
            if (musicAdapter != null) {
                musicAdapter.setData(musicList);
                checkExposureLater();
            }
        }
    }

    /**
     * Starts the exposure polling chain with a budget of 100 checks.
     */
    private void checkExposureLater() {
        scheduleScroll(100);
    }

    /**
     * Skipped for an empty title or the "no music" string. The tip stub is inflated once and kept,
     * and the list gets a bottom margin from a dimension when its layout params are FrameLayout
     * params.
     */
    private void showSelectedTip(String title) {
        if (!TextUtils.isEmpty(title) && !getResources().getString(R.string.music_no_music).equals(title)) {
            if (tipTextView == null) {
                View stubView = tipViewStub.inflate();
                stubView.findViewById(R.id.music_tips_cancel_iv).setOnClickListener(this::returnCancelResult);
                tipTextView = stubView.findViewById(R.id.music_tips_tv);
                tipView = stubView.findViewById(R.id.music_tips_fl);
                tipView.setVisibility(View.VISIBLE);
            }
            tipTextView.setText(getResources().getString(R.string.music_alread_selected, title));
            ViewGroup.LayoutParams listLp = recyclerView != null ? recyclerView.getLayoutParams() : null;
            if (listLp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) listLp).bottomMargin = getResources().getDimensionPixelOffset(R.dimen.m100_90_00);
            }
        }
    }

    /**
     * Sets RESULT_OK with the cancel flag and empty or zero fields, without finishing the
     * activity. The id sent is the selected id, or the title when the id is empty. The tip is then
     * hidden, the cancel is reported and both selection fields are cleared.
     */
    private void returnCancelResult(View iv) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_KEY_CANCEL_MUSIC", true);
        intent.putExtra("mucenter_verticalsic_path", "");
        intent.putExtra("music_start_time", 0);
        intent.putExtra("music_total_time", 0);
        intent.putExtra("music_title", "");
        intent.putExtra("music_select_local", 0);
        intent.putExtra("music_id", TextUtils.isEmpty(selectedMusicId) ? selectedMusicTitle : selectedMusicId);
        intent.putExtra("music_cover_url", "");
        intent.putExtra("music_need_crop", 0);

        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }

        StatisticsManager.reportEvent(100167, null,
                TextUtils.isEmpty(selectedMusicId) ? selectedMusicTitle : selectedMusicId,
                null, null);

        if (selectedMusicTitle != null) {
            selectedMusicTitle = null;
        }
        if (selectedMusicId != null) {
            selectedMusicId = null;
        }
    }

    @Override
    public void onMusicStart() {
        isMusicPlaying();
    }

    @Override
    public void onClick(View v) {

    }

    //item点击事件
    @Override
    public void onItemClick(View mView, int position) {
        onUserScroll();
        if (MonkeyDetector.isUserMonkey()) {
            return;
        }
        switch (mView.getId()) {
            case R.id.item_delete_all_music://播放音乐 停止播放
                playMusic(position);
                break;
            case R.id.music_item_number://使用
                confirmMusicSelection(position);
                break;
            case R.id.iv_music_collect://收藏的音乐
                toggleCollect(mView, position);
                break;
            case R.id.music_play_button://音乐播放切换暂停播放
                togglePlay(position);
                break;
            case R.id.iv_music_subscribe:
                onSubscribeClick(mView, position);
                break;
            default:
                break;
        }
    }

    /**
     * Posts to the host at most once until a refresh event resets hasScrolledLoad.
     */
    private void onUserScroll() {
        if (hasScrolledLoad) {
            return;
        }
        hasScrolledLoad = true;
        if (hostViewModel != null) {
            hostViewModel.postLoading();
        }
    }

    /**
     * Offline, only a toast is shown. Otherwise the row is stored as pending before branching, so
     * onActivityResult can continue the subscription after the login or bind-phone screen. A
     * logged-in user with an empty phone is asked to bind one, and a missing user info goes
     * straight to subscribing.
     */
    private void onSubscribeClick(View mView, int position) {
        reportSelect(position);
        if (NetworkUtils2.isConnected(VshowApplication.getInstance())) {
            pendingView = mView;
            pendingPosition = position;
            if (AppPreferences.getInstance().isLogin()) {
                AfUserInfo userInfo = CacheManager.getInstance().getUserInfo();
                if (userInfo != null && TextUtils.isEmpty(userInfo.phone)) {
                    dialogHelper.showType(ShareConfig.TYPE_BIND_PHONE);
                } else {
                    subscribeMusic(mView, position);
                }
            } else {
                dialogHelper.showType(ShareConfig.TYPE_LOGIN);
            }
        } else {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }
    }

    /**
     * A position of -1, the pending default, does nothing. The row shows its subscribing state at
     * once; the one-shot observer is attached before bookMusic runs so that the result is not
     * missed.
     */
    private void subscribeMusic(View mView, int position) {
        if (position > -1) {
            MusicQuery.MediaEntity musicEntity = musicList.get(position);
            musicEntity.is_subscribeing = true;
            if (!TextUtils.isEmpty(musicEntity.music_id)) {
                pendingMusicId = musicEntity.music_id;
                musicViewModel.getBookResult().observe(this, createSubscribeCallback(musicEntity, mView, position));
                musicViewModel.bookMusic(musicEntity.music_id);
            }
            musicAdapter.refreshItem(position);
        }
    }

    /**
     * Observer for one subscribe request. A first delivery identical to lastSubscribeResult is
     * treated as stale and skipped. Once a result is handled, the observer removes itself, clears
     * the pending row and ends the subscribing state; success shows a toast and failure shows the
     * server message.
     */
    private Observer<Result> createSubscribeCallback(
            MusicQuery.MediaEntity musicEntity,
            View mView,
            int position) {
        return new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                if (result == lastSubscribeResult) {
                    return;
                }
                musicViewModel.getBookResult().removeObserver(this);
                lastSubscribeResult = result;
                pendingPosition = -1;
                pendingView = null;
                if (result != null
                        && result.code == 0) {
                    musicEntity.is_subscribeing = false;
                    musicAdapter.refreshItem(position);
                    showToastRes(R.string.music_subscribe_success);
                } else {
                    musicEntity.is_subscribeing = false;
                    musicAdapter.refreshItem(position);
                    if(result != null){
                        showToast(result.msg);
                    }
                }
            }
        };
    }

    //收藏、取消收藏
    private void toggleCollect(View mView, int position) {
        //收藏、取消收藏需要登录
        if (!LoginLauncher.startLikeLoginIfOnline(getActivity(), "favorites_music_list")) {
            return;
        }
        MusicQuery.MediaEntity musicEntity = musicList.get(position);
        musicEntity.setCollect(!musicEntity.isCollect());
        if (musicEntity.isCollect()) {
            mView.setSelected(true);
            StatisticsManager.reportMusicItem(musicEntity.music_id, 100106, "0", listType + "");
            musicViewModel.getCollectResult().observe(this, createCollectCallback(musicEntity, mView, position));
            musicViewModel.collectMusic(musicEntity.music_id, 1);
        } else {
            StatisticsManager.reportMusicItem(musicEntity.music_id, 100106, "1", listType + "");
            musicViewModel.getCollectResult().observe(this, createCollectCallback(musicEntity, mView, position));
            musicViewModel.collectMusic(musicEntity.music_id, 2);
            mView.setSelected(false);
        }
    }

    /**
     * Observer for one collect request, using the same stale-value skip and self-removal as the
     * subscribe callback. On success it keeps the my-list bookkeeping and posts two events: a
     * PlaybackHolder carrying this listType, which this page then ignores, and a MusicSelection
     * with 1 for collected or 2 for cancelled. On failure it restores the previous flag and
     * selection state.
     */
    private Observer<Result> createCollectCallback(MusicQuery.MediaEntity musicEntity, View mView, int position) {
        return new Observer<Result>() {
            @Override
            public void onChanged(Result result) {
                if (result == lastCollectResult) {
                    return;
                }
                lastCollectResult = result;
                musicViewModel.getCollectResult().removeObserver(this);

                if (result != null
                        && result.code == 0) {
                    if (musicEntity.isCollect()) {
                        showToastRes(R.string.music_collected);
                        // In my-list mode, uncollectedItems holds entries whose collect was
                        // cancelled here. Collecting again takes the entry back out, so setUserVisibleHint will
                        // not remove it.
                        if (isMyListMode) {
                            uncollectedItems.remove(musicEntity);
                        }
                    } else {
                        showToastRes(R.string.music_collect_canceled);
                        if (isMyListMode) {
                            uncollectedItems.add(musicEntity);
                        }
                    }

                    PlaybackHolder playbackEvent = new PlaybackHolder();
                    playbackEvent.offset = listType;
                    playbackEvent.media = musicEntity;
                    EventBus.getDefault().post(playbackEvent);
                    EventBus.getDefault().post(new MusicSelection(
                            musicEntity,
                            musicEntity.isCollect()
                                    ? 1
                                    : 2));
                } else {
                    if (result != null) {
                        showErrorMessage(result.code);
                    }
                    if (musicEntity.isCollect()) {
                        musicEntity.setCollect(false);
                        mView.setSelected(false);
                    } else {
                        musicEntity.setCollect(true);
                        mView.setSelected(true);
                    }
                    musicAdapter.refreshItem(position);
                }
            }
        };
    }

    /**
     * Tapping the row at playingIndex toggles it: a playing row is paused through isMusicPlaying,
     * a paused one is resumed through pauseOrPlay and reported. Any other row goes to playMusic.
     * An index outside the list is swallowed silently.
     */
    private void togglePlay(int position) {
        if (position == playingIndex) {//同一条的时候， 未下载/ 暂停/ 播放
            try {
                MusicQuery.MediaEntity musicEntity = musicList.get(position);
                if (musicEntity.is_playing) {//播放
                    isMusicPlaying();
                } else {//暂停
                    pauseOrPlay();
                    reportMusicClick(position, musicEntity);
                }
                musicEntity.is_playing = !musicEntity.is_playing;//切换状态
                musicAdapter.refreshItem(position);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {//非同一条
            playMusic(position);
        }
    }

    /**
     * When the row at playingIndex is not playing and has a file path, it starts from lastStartCal
     * times its duration, e.g. 0.5 of 30000 ms starts at 15000, and false is returned. Otherwise
     * the player is paused, isAutoPlayPaused is set and pause's result is returned.
     */
    public boolean pauseOrPlay() {
        if (musicPlayer != null) {
            MusicQuery.MediaEntity targetMusic = null;
            if (musicList != null && musicList.size() > playingIndex && playingIndex > -1) {
                targetMusic = musicList.get(playingIndex);
            }
            if (targetMusic != null
                    && !targetMusic.is_playing) {
                //play it.
                if (!TextUtils.isEmpty(targetMusic.path)) {
                    startPlayer(targetMusic.path,
                            targetMusic.music_id,
                            targetMusic.duration,
                            (int) (targetMusic.lastStartCal * targetMusic.duration)
                    );
                }
                return false;
            }
            isAutoPlayPaused = true;
            return musicPlayer.pause();
        }
        return false;
    }

    /**
     * Main play action. On the row already at playingIndex it steps through collapse, cancel
     * download, or expand. Any other row, or an idle same row, starts fresh: the previous row is
     * stopped, then either a cached file plays at once or a download begins with this page as
     * listener. startPlayer is not called here; onViewReady starts a row marked is_playing.
     */
    private void playMusic(int position) {
        try {
            MusicQuery.MediaEntity musicEntity = musicList.get(position);
            reportMusicClick(position, musicEntity);
            if (downloadManager == null) {
                downloadManager = DownloadManager.Companion.getInstance();
            }
            if (playingIndex == position) {
                if (musicEntity.isExpand) {//stop
                    musicEntity.isExpand = false;
                    if (musicEntity.is_playing) {
                        isMusicPlaying();
                    }
                    musicEntity.is_playing = false;
                    playingIndex = -1;
                    refreshItem(position);
                    return;
                }
                if (musicEntity.isDownloading) {//cancel download
                    downloadManager.cancelDownload(musicEntity.musicUrl);
                    musicEntity.isDownloading = false;
                    playingIndex = -1;
                    musicEntity.is_playing = false;
                    refreshItem(position);
                    return;
                }
                if (musicEntity.is_playing) {
                    musicEntity.isExpand = true;
                    refreshItem(position);
                    return;
                }
                // The same row, neither expanded, downloading nor playing, falls through and is
                // treated as a new start.
                playingIndex = -1;
            }
            // The -250 list marks the row as playing without any download step.
            if (!isDefaultList) {
                if (playingIndex > -1) {
                    musicList.get(playingIndex).is_playing = false;
                    musicList.get(playingIndex).isExpand = false;
                    isMusicPlaying();
                }
                playingIndex = position;
                musicEntity.isExpand = true;
                musicEntity.is_playing = true;
                isAutoPlayPaused = false;
                refreshItem(position);
                return;
            }
            if (playingIndex > -1) {
                musicList.get(playingIndex).is_playing = false;
                musicList.get(playingIndex).isDownloading = false;
                musicList.get(playingIndex).isExpand = false;
                // The previous row's download is cancelled so its callbacks stop updating a row
                // that is no longer current.
                downloadManager.cancelDownload(musicList.get(playingIndex).musicUrl);
                isMusicPlaying();
            }
            playingIndex = position;
            //START PLAY CODE
            String musicPath = downloadManager.startDownload(
                    position, musicEntity);
            // A non-empty path means the file is already local; an empty one means a download was
            // started and the callbacks will follow.
            if (!TextUtils.isEmpty(musicPath)) {//cache or download complete
                musicEntity.isExpand = true;
                musicEntity.path = musicPath;
                musicEntity.duration = (int) CommonUtils.getMediaDuration(musicPath);
                musicEntity.is_playing = true;
                isAutoPlayPaused = false;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int next = layoutManager == null ? -1 : layoutManager.findLastVisibleItemPosition();
                // Scrolls when the row is one or two above the last visible one, e.g. with row 9
                // last visible, rows 7 and 8 scroll to 9.
                if (position == next - 1 || position == next - 2) {
                    recyclerView.smoothScrollToPosition(next);
                }
            } else {// download
                musicEntity.isExpand = false;
                musicEntity.isDownloading = true;
                downloadManager.setListener(this);
                if (!NetworkUtils2.isConnected(getContext())) {
                    showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
                }
            }
            refreshItem(position);
        } catch (IndexOutOfBoundsException e) {
        }
    }


    @Override
    public void onDownError(int position) {
        runOnMainThread(() -> onDownloadFailed(position));
    }

    /**
     * An index outside musicList is ignored, so a list replaced during the download is not
     * touched.
     */
    private void onDownloadFailed(int position) {
        if (musicList.size() > position) {
            showToastRes(R.string.music_download_error);
            playingIndex = -1;
            musicList.get(position).isDownloading = false;
            musicList.get(position).isExpand = false;
            musicList.get(position).is_playing = false;
            musicAdapter.refreshItem(position);
            playingIndex = -1;
        }
    }

    @Override
    public void onProgress(int position, int progress) {
        new StringBuilder().append("onProgress: ").append(position).append(":").append(progress);
        runOnMainThread(() -> updateDownloadProgress(position, progress));
    }

    private void updateDownloadProgress(int position, int progress) {
        if (musicList.size() > position) {
            MusicQuery.MediaEntity musicItem = musicList.get(position);
            // An item is redrawn at most once per 100 ms of SystemClock.elapsedRealtime.
            // That value counts wall time.
            if (SystemClock.elapsedRealtime() - musicItem.mDownloadTime > 100) {
                musicItem.mDownloadTime = SystemClock.elapsedRealtime();
                musicList.get(position).download_progress = progress;
                musicAdapter.refreshItem(position);
            }
        }
    }

    @Override
    public void onSuccess(int position, String path) {
        // The file is read here, on the download thread, without touching the list.
        long dur = CommonUtils.getMediaDuration(path);
        // generate waveform data start
        // The long product keeps dur * 74 from overflowing before the division. For a 30 000
        // ms track, scaledDur is 2 220 000, giving 148 and 37 as the counts for the two
        // waveforms.
        long scaledDur = dur * 74;
        WaveformCache.INSTANCE.getWaveform(path, (int) (scaledDur / 15000L), (int) dur, false);
        WaveformCache.INSTANCE.getWaveform(path, (int) (scaledDur / 60000L), (int) dur, false);
        runOnMainThread(() -> {
            if (musicList.size() > position && position >= 0) {
                musicList.get(position).duration = (int) dur;
                WaveformCache.INSTANCE.getWaveform(musicList.get(position), false);
            }
            onDownloadSuccess(position, path);
        });
    }

    /**
     * Stores the file path, expands the row and records the file in the space manager's cache
     * table with type 2 and the current time. This runs only when the position is still inside
     * musicList.
     */
    private void onDownloadSuccess(int position, String path) {
        if (musicList.size() > position) {
            musicList.get(position).path = path;
            musicList.get(position).isDownloading = false;
            musicList.get(position).isExpand = true;
            musicAdapter.refreshItem(position);
            // Auto-play after a download happens only when isResumed() holds and the page is not in
            // selector mode, except that list type -251 plays even in selector mode.
            if (isResumed()
                    && (!isSelectorMode || -251 == listType)) {
                musicList.get(position).is_playing = true;
                isAutoPlayPaused = false;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int next = layoutManager == null ? -1 : layoutManager.findLastVisibleItemPosition();
                if (position == next - 1 || position == next - 2) {
                    recyclerView.smoothScrollToPosition(next);
                }
            }
            // download completion, add to cache
            CacheTableInfo info = new CacheTableInfo(musicList.get(position).path,
                    2, System.currentTimeMillis(),
                    musicList.get(position).title, musicList.get(position).avatarUrl);
            VsSpaceManager.Companion.getInstance().saveCacheInfo(info);
        }
    }

    @Override
    public void onViewReady(MusicQuery.MediaEntity entity) {
        if (entity.is_playing && !isAutoPlayPaused) {
            startPlayer(entity.path, entity.music_id, entity.duration, (int) (entity.lastStartCal * entity.duration));
        } else {
            if (musicAdapter != null) {
                musicAdapter.setPlayingPosition(-1);
            }
        }
    }

    /**
     * An empty path is ignored and a missing player is created. Playing is refused while the page
     * view cannot be reported. After play, the row at playingIndex is redrawn.
     */
    private void startPlayer(String path, String musicId, int totalTime, int startTime) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (musicPlayer == null) {
            initPlayer();
        }
        if (!canReportPv()) {
            return;
        }


        musicPlayer.play(path, startTime, false);
        if (musicAdapter != null) {
            musicAdapter.refreshPlayingItem(playingIndex);
        }
    }

    //确认选取音乐
    public void confirmMusicSelection(int position) {
        MusicQuery.MediaEntity musicEntity = musicList.get(position);
        String path = musicEntity.path;
        if (TextUtils.isEmpty(path)) {//异常情况 提醒
            LogUtils.warnWithTag(logTag, "mMusicPath is empty");
            return;
        }
        long dur = musicEntity.duration;
        // playStartTime is set in onMusicStop from the start the user picked, and applies only to
        // the track it was picked on; otherwise the start is 0.
        int startTime = musicEntity == playStartEntity ? playStartTime : 0;

        Intent intent = new Intent();
        intent.putExtra("music_entity", musicEntity);
        intent.putExtra("mucenter_verticalsic_path", path);
        intent.putExtra("music_start_time", startTime);
        intent.putExtra("music_total_time", (int) (dur - startTime));
        intent.putExtra("music_duration_time", dur);
        intent.putExtra("music_remote_path", musicEntity.musicUrl);//确定使用时回传服务器音乐地址

        if (!TextUtils.isEmpty(musicEntity.title)) {
            intent.putExtra("music_title", musicEntity.title);
            if (-251 == listType) {
                if (hostViewModel != null) {
                    hostViewModel.removeHistory(musicEntity.title);
                }
            }
        }
        // An entry without a music_id is sent as local, with the logged-in user's small avatar as
        // cover when available.
        if (!TextUtils.isEmpty(musicEntity.music_id)) {
            intent.putExtra("music_select_local", 0);
            intent.putExtra("music_id", musicEntity.music_id);
            intent.putExtra("music_cover_url", musicEntity.avatarUrl);
        } else {
            intent.putExtra("music_select_local", 1);
            if (AppPreferences.getInstance().isLogin() && CacheManager.getInstance().getUserInfo() != null) {
                intent.putExtra("music_cover_url", CacheManager.getInstance().getUserInfo().getSmallAvatarUrl());
            }
        }
        if (dur > 15000) {
            intent.putExtra("music_need_crop", 1);
        } else {
            intent.putExtra("music_need_crop", 0);
        }
        if (isDefaultList) {
            intent.putExtra("music_type", listType);
        }
        StatisticsManager.reportMusicAction(musicEntity.music_id, 100107, "" + listType);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Pauses the player and returns what pause returns; without a player it returns false.
     */
    public boolean isMusicPlaying() {
        if (musicPlayer != null) {
            return musicPlayer.pause();
        }
        return false;
    }

    /**
     * The close button hides the bar; the retry action opens network settings only when offline.
     */
    private void initTipBar(View root) {
        tipBar = root.findViewById(R.id.tip_bar_view);
        tipBar.setTip(getString(R.string.text_net_work_error));
        tipBar.setCloseListener(v -> onTipClose(v));
        tipBar.setRightActionText(getString(R.string.try_again));
        tipBar.setRightActionListener(v -> onNetworkRetry(v));
    }

    private void onTipClose(View v) {
        tipBar.setVisibility(View.GONE);
    }

    /**
     * Synchronized together with showLoading. The spinner is brought to the front before it is
     * hidden and its animation stopped.
     */
    private synchronized void hideLoading() {
        if (loadingView == null)
            return;
        isLoadingState = false;
        loadingView.bringToFront();
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
    }

    /**
     * The spinner is never shown for -251, which keeps isLoadingState false in that mode.
     */
    private synchronized void showLoading() {
        if (loadingView == null || -251 == listType)
            return;
        isLoadingState = true;
        loadingView.bringToFront();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isMyListMode && uncollectedItems.size() > 0) {
            musicList.removeAll(uncollectedItems);
            uncollectedItems.clear();
            if (musicAdapter != null) {
                musicAdapter.setData(musicList);
                checkExposureLater();
            }
        }
        if (isMyListMode && AppPreferences.getInstance().isLogin()) {
            // An empty my-list while not loading shows the empty-collection view online and error
            // 20 offline.
            if (musicList.size() == 0 && !isLoadingState) {
                if (AndroidUtils.isNetworkAvailable()) {
                    showDefaultView();
                } else {
                    showErrorView(20);
                }
            } else {
                hideDefaultView();
            }
        }
        if (isVisibleToUser && isResumed()) {
            requestData();
            if (!AndroidUtils.isNetworkAvailable()) {
                showTipBar();
                checkNetworkOnLoad();
            }
        }
        if (isVisibleToUser == false && isResumed()) {
            stopPlaying();
        }
    }

    @Override
    public void retryRequest(LoopRetryBean data) {
        if (data != null && !data.getRetry()) {
            return;
        }
        if (data != null && data.getType() == 85) {
            if (musicViewModel != null) {
                Serializable serializable = data.getAny();
                if (serializable instanceof CategoryRetryBean) {
                    CategoryRetryBean categoryRetryBean = (CategoryRetryBean) serializable;
                    int id = categoryRetryBean.getId();
                    if (listType == id) {
                        int page = categoryRetryBean.getPage();
                        if (page == 1) {
                            showLoading();
                        }
                        musicViewModel.loadMusicDetail(page, listType, "0".equals(categoryRetryBean.getTitle()) ? 0 : 1);
                    }
                }
            }
        }
    }

    @Override
    public void onMusicStop(int position, int startTime) {
        if (position >= musicList.size()) {
            return;
        }
        playStartTime = startTime;
        playStartEntity = musicList.get(position);
        String musicPath = musicList.get(position).path;
        musicList.get(position).is_playing = true;
        recyclerView.post(() -> refreshItem(position));

        musicPlayer.play(musicPath, startTime, false);
    }

    @Override
    public void onChanged(MusicDetail musicDetail) {
        hideLoading();
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();

        boolean hasNet = AndroidUtils.isNetworkAvailable();
        if (musicDetail != null && musicDetail.code == 0) {
            if (musicDetail.data != null
                    && musicDetail.data.music_list != null
                    && musicDetail.data.music_list.list != null) {
                if (currentPage == 1) {
                    musicList.clear();
                }
                List<MusicQuery.MediaEntity> tmpList = CommonUtils.removeDuplicates(
                        musicList, musicDetail.data.music_list.list);
                musicList.addAll(tmpList);
                recyclerView.post(this::notifyAdapterChanged);
            }
            musicAdapter.setData(musicList);

            if (musicDetail.data == null
                    || musicDetail.data.music_list == null
                    || !musicDetail.data.music_list.has_next) {
                recyclerView.setNoMore(true);
            } else {
                recyclerView.setNoMore(false);
            }
            hideTipBar();
            checkExposureLater();

            if (!hasNet) {
                isLoadingMore = false;
            }
        } else {
            if (currentPage > 1) {
                currentPage--;
            } else if (currentPage == 1) {
                isLoadingMore = false;
            }
        }
        // Offline, the tip bar shows on every result, successful or not.
        if (!hasNet) {
            showTipBar();
            checkNetworkOnLoad();
        }
        hideDefaultView();
        // An empty first page shows error 20 with -99 when offline, error 20 with the server code
        // on a non-zero code, and the empty-collection view otherwise.
        if (currentPage == 1 && (musicList == null || musicList.size() == 0)) {
            if (!hasNet) {
                showErrorView(20);
                showErrorMessage(-99);
            } else {
                if (musicDetail != null && musicDetail.code != 0) {
                    showErrorView(20);
                    showErrorMessage(musicDetail.code);
                } else {
                    showDefaultView();
                }
            }
        }
    }

    /**
     * delayMs is a countdown, not the delay: each check posts after a fixed 50 ms and the next
     * call gets delayMs - 1. From 100, up to 100 checks run over about 5 seconds, stopping early
     * once an exposure is buffered.
     */
    private void scheduleScroll(int delayMs) {
        if (delayMs <= 0) {
            return;
        }
        ViewGroup list = recyclerView;
        if (list == null || exposureHelper == null) {
            return;
        }
        list.postDelayed(() -> {
            checkExposure(delayMs);
        }, 50);
    }

    /**
     * The chain also stops once the list is hidden, the exposure listener is missing, or page
     * views cannot be reported.
     */
    private void checkExposure(int delayMs) {
        ViewGroup list = recyclerView;
        if (list != null && exposureHelper != null && list.getVisibility() == View.VISIBLE && canReportPv()) {
            exposureHelper.checkExposure(recyclerView);
            if (pendingExposureItems == null || pendingExposureItems.isEmpty()) {
                scheduleScroll(delayMs - 1);
            }
        }
    }

    @Override
    public void retryOrQueue(LoopRetryBean data) {
        if (data != null) {
            if (data.getType() == 85) {
                Serializable any = data.getAny();
                if (any instanceof CategoryRetryBean) {
                    int id = ((CategoryRetryBean) any).getId();
                    if (listType == id) {
                        super.retryOrQueue(data);
                    }
                }
            } else {
                super.retryOrQueue(data);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareConfig.REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                handleMusicSelected(data);
            }
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }
        if (requestCode == ShareConfig.REQUEST_CODE_BIND_PHONE) {
            if (resultCode == Activity.RESULT_OK) {
                onCancelSubscribe();
            }
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs non-null result data. The dialog panel is hidden before the pending row is subscribed.
     */
    private void handleMusicSelected(Intent data) {
        if (data != null) {
            showToastRes(R.string.msg_subscribe_success);
            if (dialogHelper.panel != null
                    && dialogHelper.panel.getVisibility() == View.VISIBLE) {
                dialogHelper.panel.setVisibility(View.GONE);
            }
            subscribeMusic(pendingView, pendingPosition);
        }
    }

    /**
     * Hides the dialog panel if shown and subscribes the pending row, as handleMusicSelected does.
     */
    private void onCancelSubscribe() {
        showToastRes(R.string.msg_cancel_subscribe);
        if (dialogHelper.panel != null
                && dialogHelper.panel.getVisibility() == View.VISIBLE) {
            dialogHelper.panel.setVisibility(View.GONE);
        }
        subscribeMusic(pendingView, pendingPosition);
    }

    /**
     * A null value from the host counts as false.
     */
    private void onSelectorModeChanged(Boolean closeFlag) {
        isSelectorMode = closeFlag == null ? false : closeFlag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getUserVisibleHint() && isInitialized) {
            requestData();
        }
    }

    /**
     * Posted from onChanged so the whole list redraws on the list's next message rather than
     * during the callback.
     */
    private void notifyAdapterChanged() {
        musicAdapter.notifyDataSetChanged();
    }

    private void refreshItem(int position) {
        musicAdapter.refreshItem(position);
    }

    /**
     * Releases the player, unregisters from EventBus and removes the forever and fragment-bound
     * view-model observers. The host observers end with the view lifecycle.
     */
    public void unregisterCallbacks() {
        releasePlayer();
        EventBus.getDefault().unregister(this);
        if (musicViewModel != null) {
            musicViewModel.getMusicList().removeObserver(musicListObserver);
            musicViewModel.getMusicDetail().removeObserver(this);
            musicViewModel.getLoopRetryData().removeObserver(loopRetryObserver);
        }
    }

    /**
     * Called on each successful load so a network tip from an earlier failure disappears.
     */
    private void hideTipBar() {
        tipBar.setVisibility(View.GONE);
    }

}
