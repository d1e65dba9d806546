/*
 * Lets the user pick background music from a paged online list or from tracks found on the device,
 * previews a track in a looping window, and returns the pick to the caller through a result
 * Intent. Online pages flow from onRefresh or onLoadMore through requestMusicList, moveHotToFront
 * and appendOnlineMusic into showMusicList, while MusicQuery refills the local list in the
 * background. Adapter callbacks drive the preview through startPlayback, setMusicPath and
 * playRunnable, which share musicPath, playStartTime, playDuration, pausedPosition and
 * resumeNeeded. Selecting a track either finishes at once or starts an audio crop whose callbacks
 * finish the activity.
 */
package com.talriza.chat.camera.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.quview.FanProgressBar;
import com.analytics.agent.AnalyticsAgent;
import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.DeviceStateUtils;
import com.talriza.chat.utils.FileUtils3;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.utils.ToastHelper;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.net.AfHttpResultListener;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.LannetroJson;
import com.talriza.chat.ui.customview.afrecyclerview.LoadRecyclerView;
import com.talriza.chat.ui.receiver.ConnectionReceiver;
import com.talriza.chat.widget.SpaceItemDecoration;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 音乐选择界面
 * Select the background music
 */
public class MusicActivity extends SwipeBackActivity implements View.OnClickListener, CropCallback, MusicAdapter.OnMusicSelectListener, MusicAdapter.OnPlayStateListener, MusicAdapter.OnMusicPlayListener, LoadRecyclerView.LoadingListener {
    private static final String TAG = "MusicActivity";

    private LoadRecyclerView musicListView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private SpaceItemDecoration itemDecoration;
    private TextView onlineTab;
    private TextView localTab;
    private ImageView backButton;

    private MusicQuery musicQuery;
    private MusicAdapter musicAdapter;
    /**
     * One player serves every preview for the activity's lifetime; releasePlayer frees it in
     * onDestroy and it is never recreated.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper so playRunnable always seeks and starts the player on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Path last loaded by setMusicPath, which is what onMusicSelected returns instead of the
     * entity's own path; releasePlayer sets it to "" so later selections are rejected.
     */
    private String musicPath;
    private int playStartTime;  // 音乐裁剪开始位置
    /**
     * Length of the looped preview window in ms; setMusicPath recomputes it as the smaller of
     * track length and maxRecordTime, e.g. a 9000 ms track with a 15000 limit gives 9000.
     */
    private int playDuration = 15 * 1000;

    private int maxRecordTime; //最大录制时间
    /**
     * Adapter playing position captured on each tab switch; the previous capture moves to
     * previousSavedPosition.
     */
    private int savedListPosition = -1;
    private int previousSavedPosition = -1;

    private List<MusicQuery.MediaEntity> localMusicList = new ArrayList<>();
    private List<MusicQuery.MediaEntity> onlineMusicList = new ArrayList<>();
    private AliyunICrop cropper;
    private String cropOutputPath;
    /**
     * Set by pausePlayer only when it actually paused a playing track, and consumed by
     * resumePlayer; volatile because it is read and written from several callbacks.
     */
    private volatile boolean resumeNeeded = false;
    private View emptyView;
    private ImageView loadingView;
    /**
     * Reads track durations for both setMusicPath and onMusicSelected; released in onDestroy.
     */
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * Entity whose crop is in progress; onComplete reads its title, id and cover after the crop
     * finishes.
     */
    private MusicQuery.MediaEntity pendingMusic;
    private int needCrop = 0;
    /**
     * True between onPause and onResume and after onDestroy; onPreviewFinished does nothing while
     * it is set.
     */
    private boolean paused = false;
    private ConnectionReceiver networkReceiver;
    private FrameLayout fl_cropProgressBg;
    private FanProgressBar cropProgressBar;
    private UseOkHttp useOkHttp;
    /**
     * Current online page, starting at 1; showNetworkError steps it back when a page fails.
     */
    private int pageIndex;
    /**
     * Last path passed through onMusicSelected, guarding against double selection; cleared again
     * on crop failure, crop error and destroy so the same track can be retried.
     */
    private String previousMusicPath;
    private boolean hasMore = true;

    /**
     * Seeks to playStartTime, plays, and re-posts itself every playDuration ms, so the preview
     * loops over one window; e.g. start 30000 and duration 15000 play 30 to 45 s and then jump
     * back to 30 s.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            mediaPlayer.seekTo(playStartTime);
            mediaPlayer.start();
            handler.postDelayed(this, playDuration);
        }
    };

    /**
     * Intent flag; 1 opens the activity on the local tab.
     */
    private int selectLocal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the user listens to previews.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 创建裁剪实例
        cropper = AliyunCropCreator.createCropInstance(this);
        // Routes crop progress, completion and errors to onProgress, onComplete and onError of
        // this activity.
        cropper.setCropCallback(this);
        setTranslucentStatusBar(true);
        setContentView(R.layout.activity_music);
        useOkHttp = new UseOkHttp();
        // Must run before onRefresh and before the listener below, since it creates musicQuery and
        // the tabs and list that onRefresh reads.
        initViews();

        // The spinner stays up until the network callback in requestMusicList hides it.
        showLoading();
        onRefresh();

        // Each progress batch replaces the whole local list, but the screen is redrawn only while
        // the local tab is selected.
        musicQuery.setOnResProgressListener(new MusicQuery.OnResProgressListener() {
            @Override
            public void onResProgress(ArrayList<MusicQuery.MediaEntity> mediaEntities) {
                localMusicList.clear();
                localMusicList.addAll(mediaEntities);
                if (localTab.isSelected()) {
                    refreshMusicList(mediaEntities, -1, false);
                }
            }
        });
        // Runs on the thread pool rather than the serial AsyncTask executor, so the device scan
        // does not queue behind other tasks.
        musicQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        registerNetworkReceiver();
        selectLocal = getIntent().getIntExtra("music_select_local", 0);
        // Switches straight to the local tab; the list may still be empty here, showing the empty
        // view until the progress listener fills it.
        if (selectLocal == 1) {
            hideLoading();
            switchTab();
            refreshMusicList(localMusicList, -1, false);
        }

        musicListTitle = findViewById(R.id.music_list_title);
        // One-shot layout listener: it removes itself first, then adds a top margin equal to the
        // status bar height so the title sits below the translucent bar; the cast requires the
        // title's parent to be a LinearLayout.
        musicListTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                musicListTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusBarHeight = DeviceStateUtils.getStatusBarHeight(MusicActivity.this.getApplicationContext());
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) musicListTitle.getLayoutParams();
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                musicListTitle.setLayoutParams(layoutParams);
            }
        });
    }

    private View musicListTitle;

    @TargetApi(19)
    public void setTranslucentStatusBar(boolean hideStatusBarBackground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
    }

    /**
     * Returns without redrawing on a null or empty list; otherwise appends the entries and fills
     * local file paths from the adapter's cache map keyed by URL.
     */
    private void appendOnlineMusic(List<MusicQuery.MediaEntity> mediaList) {
        if (mediaList == null || mediaList.size() <= 0) {
            return;
        }
        onlineMusicList.addAll(mediaList);
        Map<String, Object> cachePathMap = musicAdapter.getCachePathMap();
        // Walks the whole online list, not just the new entries, so items from earlier pages also
        // pick up files cached since they arrived.
        for (MusicQuery.MediaEntity entity : onlineMusicList) {
            String url = entity.musicUrl;
            if (url != null && !url.isEmpty()) {
                String path = (String) cachePathMap.get(url);
                if (path != null && !path.isEmpty()) {
                    entity.path = path;
                }
            }
            url = entity.avatarUrl;

            if (url != null && !url.isEmpty()) {
                String path = (String) cachePathMap.get(url);
                if (path != null && !path.isEmpty()) {
                    entity.avatarPath = path;
                }
            }
        }

        // Passing true selects the three-column grid with load-more in updateLayoutManager.
        if (onlineTab.isSelected()) {
            showMusicList(onlineMusicList, -1, true);
        }

    }

    private void loadPage(int page) {
        requestMusicList(page, true);
    }

    public void requestMusicList(final int page, boolean isCache) {
        // refreshComplete and hideLoading run on every outcome, so the pull-to-refresh and the
        // spinner stop even on failure.
        useOkHttp.getMusicList(page, new AfHttpResultListener() {
            @Override
            public void AfOnResult(int requestId, int state, String error, Object obj, Object args) {
                musicListView.refreshComplete();
                hideLoading();
                // State 0 is success; a parse exception is reported as state -1 with the
                // network-unavailable text, and any other state is passed straight to
                // showNetworkError.
                if (state == 0) {
                    try {
                        ResultMusic resultMusic = LannetroJson.fromJson((String) obj, ResultMusic.class);
                        // A reply with a non-zero code or null data is dropped without changing
                        // the list.
                        if (resultMusic != null && resultMusic.code == 0) {
                            List<MusicQuery.MediaEntity> list = resultMusic.data;
                            if (list != null) {
                                if (list.size() < 10) {
                                     //加载更多(loadMore)时不自动拉取下一页，需要通知recyclerview 不加载更多
                                     hasMore = false;
                                }
                                if (page == 1) {
                                     //将热门歌曲提前
                                   list = moveHotToFront(resultMusic.data);
                                }

                                //新拉下数据和之前数据做合并，生成新的list
                                List newList = BitmapUtils.mergeList(onlineMusicList, list);
                                appendOnlineMusic(newList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showNetworkError(-1, getString(R.string.network_unavailable));
                    }
                } else {
                    showNetworkError(state, error);
                }
            }
        }, isCache);
    }

    // 如果本页面有热门歌曲
    // 将其提前至最前端，前面的其他歌曲向后移
    private List<MusicQuery.MediaEntity> moveHotToFront(List<MusicQuery.MediaEntity> list){

        List<MusicQuery.MediaEntity> res = new ArrayList<>();
        int head = 0;
        for(MusicQuery.MediaEntity e : list){
            if(e.hot == 1){
                res.add(head,e);
                head++;
            }else{
                res.add(e);
            }
        }
        return res;
    }


    @Keep
    public class ResultMusic {
        int code;
        String msg;
        long ts;
        List<MusicQuery.MediaEntity> data;

        @Override
        public String toString() {
            return LannetroJson.toJson(this);
        }
    }

    private void showNetworkError(int state, String error) {
        // Steps back the page so the next load-more asks for the failed page again, e.g. page 3
        // fails, pageIndex becomes 2 and onLoadMore requests 3 again; it never goes below 0.
        if (pageIndex > 0) {
            pageIndex--;
        }
        // No toast when the error text is null or empty.
        if (!TextUtils.isEmpty(error)) {
            ToastHelper.getInstance().showToast(getApplicationContext(), error);
        }
    }

    private volatile boolean loadingShown = false;

    /**
     * The loading image's drawable must be an AnimationDrawable, or the cast throws; with no view
     * yet the call is ignored.
     */
    private synchronized void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        loadingShown = true;
        AnimationDrawable animation = (AnimationDrawable) loadingView.getDrawable();
        animation.start();
    }

    private synchronized void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingShown = false;
        AnimationDrawable animation = (AnimationDrawable) loadingView.getDrawable();
        animation.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void initViews() {
        // Defaults are 15000 ms for the recording limit and 0 for crop.
        maxRecordTime = getIntent().getIntExtra("music_max_record_time", 15000);
        needCrop = getIntent().getIntExtra("music_need_crop", 0);
        loadingView = (ImageView) findViewById(R.id.music_list_loading);
        emptyView = findViewById(R.id.music_empty_view);
        musicListView = (LoadRecyclerView) findViewById(R.id.aliyun_music_list);
        musicListView.setLoadMoreEnabled(true);
        musicListView.setLoadingListener(this);
        gridLayoutManager = new GridLayoutManager(this, 3);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // 保证item多布局的时候占满一行
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions that match either grid item type take one of the three columns; every
                // other position spans the full row.
                return DeviceStateUtils.matches(position, MusicAdapter.GRID_ITEM_TYPE) || DeviceStateUtils.matches(position, MusicAdapter.GRID_ITEM_TYPE_EXTRA) ? 1 : 3;
            }
        });
        musicListView.setLayoutManager(gridLayoutManager);

        // Two dp of spacing for a three-column grid; the same decoration is removed again for the
        // linear layout.
        itemDecoration = new SpaceItemDecoration(DeviceStateUtils.dip2px(getApplicationContext(), 2), 3);
        musicListView.addItemDecoration(itemDecoration);
        backButton = (ImageView) findViewById(R.id.aliyun_back_btn);
        backButton.setOnClickListener(this);
        onlineTab = (TextView) findViewById(R.id.aliyun_online_music);
        onlineTab.setOnClickListener(this);
        localTab = (TextView) findViewById(R.id.aliyun_local_music);
        localTab.setOnClickListener(this);

        onlineTab.setSelected(true);
        onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        localTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        onlineTab.setTextSize(18);
        localTab.setTextSize(16);
        localTab.setSelected(false);

        musicQuery = new MusicQuery(this);
        musicAdapter = new MusicAdapter();
        musicAdapter.setContext((Context) this);
        musicAdapter.setMaxRecordTime(maxRecordTime);

        musicAdapter.setOnMusicSelectListener((MusicAdapter.OnMusicSelectListener) this);
        musicAdapter.setOnPlayStateListener((MusicAdapter.OnPlayStateListener) this);
        musicAdapter.setOnMusicPlayListener((MusicAdapter.OnMusicPlayListener) this);
        musicListView.setAdapter(musicAdapter);
        // A zero view cache makes scrolled-back rows rebind through the adapter instead of reusing
        // cached views.
        musicListView.setItemViewCacheSize(0);
        // localTab is still unselected here, so onClick returns at its first check and this click
        // changes nothing.
        onlineTab.performClick();

        fl_cropProgressBg = (FrameLayout) findViewById(R.id.music_crop_progress_bg); //页面初始化显示裁剪圆圈的布局
        fl_cropProgressBg.setVisibility(View.GONE);

        //裁剪完成进度条相关设置  圆弧条的宽度  半径大小  起始角度相关
        int circleWidth = DensityUtil.dip2px(this, 5);
        cropProgressBar = (FanProgressBar) findViewById(R.id.music_crop_progress);
        // circleWidth / 2  让出让的半径  让进度内弧和外弧的宽度保持一致circleWidth
        cropProgressBar.setOutRadius(DensityUtil.dip2px(this, 40) / 2 - circleWidth / 2);
        cropProgressBar.a(circleWidth / 2, circleWidth / 2);
        cropProgressBar.setOutStrokeWidth(circleWidth);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsAgent.onPause(this);
        paused = true;
        // pausePlayer records the position within the window and sets resumeNeeded, so onResume
        // can continue from the same point.
        pausePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        AnalyticsAgent.onResume(this);
        resumePlayer();
    }

    @Override
    protected void onDestroy() {
        // Order: stop the device scan, free the retriever and player, dispose the cropper, then
        // unregister the network receiver.
        super.onDestroy();
        if (musicQuery != null) {
            musicQuery.cancel(true);
        }
        metadataRetriever.release();
        releasePlayer();
        if (cropper != null) {
            cropper.dispose();
            cropper = null;
        }
        unregisterNetworkReceiver();
        paused = true;
        previousMusicPath = null; // 重置上次音乐路径
    }

    @Override
    public void onMusicSelected(MusicQuery.MediaEntity entity) {
        if (TextUtils.isEmpty(musicPath)) {
            Logger.e(TAG, "mMusicPath is empty");
            return;
        }

        // 当同一个歌曲path被多次触发选定时，做一次特殊处理，避免歌曲多次被拷贝
        if(previousMusicPath!=null && previousMusicPath.equals(musicPath)){
            Logger.e(TAG, "mMusicPath is same:" + musicPath );
            return;
        }
        previousMusicPath = musicPath;
        // 设置新的歌曲path给上一变量做标记

        long duration = 0;
        try {
            metadataRetriever.setDataSource(musicPath);
            duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "occur error " + e);
        }
        if (needCrop == 1) {
            // The crop window is always 15000 ms from the preview start.
            long endTime = playStartTime + 15 * 1000;
            int startTime = playStartTime;
            if (duration > 15 * 1000 && playStartTime > 0) {
                //对于裁剪进入的，裁剪开始时间如果大于一分钟，那么做偏移处理，这样可以保证裁剪的质量
                //如果时间大于一分钟，且后续没有足够长的音乐，直接进行开始时间往前偏移操作，保证能剪到质量比较好的音乐。
                if (playStartTime >= 60000 && endTime > duration - 500) {
                    //往前偏移500毫秒
                    endTime = playStartTime + 14500;
                    startTime = playStartTime - 500;
                }
                Logger.w(TAG, "start_tiem: " + startTime + "end_time: " + endTime + "during: " + duration);
            }
            // Tracks with a music_id, or short tracks previewed from 0, return without cropping;
            // && binds tighter than ||, so the id check alone is enough.
            if (duration <= 15 * 1000 && playStartTime == 0 || !TextUtils.isEmpty(entity.music_id)) {
                Intent data = new Intent();
                data.putExtra("mucenter_verticalsic_path", musicPath);
                data.putExtra("music_start_time", startTime);
                data.putExtra("music_total_time", duration);
                if (!TextUtils.isEmpty(entity.title)) {
                    data.putExtra("music_title", entity.title);
                }
                if (!TextUtils.isEmpty(entity.music_id)) {
                    data.putExtra("music_select_local", 0);
                    data.putExtra("music_id", entity.music_id);
                    data.putExtra("music_cover_url", entity.avatarUrl);
                } else {
                    data.putExtra("music_select_local", 1);
                    if (UserManager.getInstance().isLoggedIn()) {
                        data.putExtra("music_cover_url",
                                GalasCache.getInstance().getUserInfo().head_img_path);
                    }
                }
                // Marks tracks longer than 15 s as still needing a crop in the returned result.
                if (duration > 15 * 1000) {
                    data.putExtra("music_need_crop", 1);
                } else {
                    data.putExtra("music_need_crop", 0);
                }
                setResult(RESULT_OK, data);
                finish();
                return;
            } else {
                // Stored before startCrop because onComplete reads it on success.
                pendingMusic = entity;
                startCrop(musicPath, startTime, endTime);
            }
        } else {
            // Without crop the raw preview start is returned, not the shifted startTime.
            Intent data = new Intent();
            data.putExtra("mucenter_verticalsic_path", musicPath);
            data.putExtra("music_start_time", playStartTime);
            data.putExtra("music_total_time", duration);
            if (!TextUtils.isEmpty(entity.title)) {
                data.putExtra("music_title", entity.title);
            }
            if (!TextUtils.isEmpty(entity.music_id)) {
                data.putExtra("music_select_local", 0);
                data.putExtra("music_id", entity.music_id);
                data.putExtra("music_cover_url", entity.avatarUrl);
            } else {
                data.putExtra("music_select_local", 1);
                if (UserManager.getInstance().isLoggedIn()) {
                    data.putExtra("music_cover_url",
                            GalasCache.getInstance().getUserInfo().head_img_path);
                }
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onPreviewToggled(boolean isNewStart, String musicPath) {
        // A new start always asks for position 0; otherwise the running preview is paused and can
        // be resumed.
        if (isNewStart) {
            startPlayback(musicPath, 0);
        } else {
            pausePlayer();
        }
    }

    @Override
    public void onPreviewStart(String musicPath, int startMs) {
        // When nothing is playing, a paused preview of the same track resumes through
        // startPlayback and startMs is not applied.
        if (!mediaPlayer.isPlaying()) {
            startPlayback(musicPath, startMs);
            return;
        }
        // Just ignore the same start time.
        if (playStartTime == startMs) {
            Log.d(TAG, "skip, same start time : " + playStartTime);
            return;
        }
        // Re-posting with no delay makes playRunnable seek to the new start at once and restart
        // the loop timer, e.g. dragging to 20000 loops 20000 through 20000 plus playDuration.
        handler.removeCallbacks(playRunnable);
        playStartTime = startMs;
        handler.postDelayed(playRunnable, 0);
    }

    @Override
    public void onPreviewFinished(String musicPath) {
        if (paused) {
            return;
        }
        // Clears the pending resume so startPlayback restarts the track instead of continuing a
        // paused one.
        resumeNeeded = false;
        startPlayback(musicPath, 0);
    }

    @Override
    public void onMusicPrepared(String path) {
        // Records the path without playing, so onMusicSelected has a path even if the user never
        // started a preview.
        setMusicPath(path, 0);
    }

    private int pausedPosition;

    /**
     * Returns true and changes nothing when the path equals musicPath, keeping the earlier
     * playStartTime and playDuration; only a new path takes startTime and a fresh duration.
     */
    private boolean setMusicPath(String path, int startTime) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "=== error music path is empty === ");
            return false;
        }

        boolean prepared = true;
        if (!path.equals(musicPath)) {
            musicPath = path;
            playStartTime = startTime;

            try {
                metadataRetriever.setDataSource(musicPath);
                long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // Caps the loop at the recording limit, e.g. a 200000 ms track with a 15000 limit
                // loops 15000 ms.
                if (duration < maxRecordTime) {
                    playDuration = (int) duration;
                } else {
                    playDuration = maxRecordTime;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // On any failure musicPath has already been replaced, so the new path stays
                // recorded even though false is returned.
                prepared = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                prepared = false;
            } catch (Exception e) {
                e.printStackTrace();
                prepared = false;
            }
        }
        Logger.d(TAG, "setMusicPath " + path + " " + prepared);
        return prepared;
    }

    private void releasePlayer() {
        // Removing the runnable first stops it from calling seekTo on a released player.
        handler.removeCallbacks(playRunnable);

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        musicPath = "";
    }

    private boolean resumePlayer() {
        if (resumeNeeded) {
            mediaPlayer.start();
            // Schedules the next loop for the rest of the window, e.g. playDuration 15000 paused
            // 6000 ms in gives 9000.
            handler.postDelayed(playRunnable, playDuration - pausedPosition);
            resumeNeeded = false;

            return true;
        }

        return false;
    }

    private boolean pausePlayer() {
        handler.removeCallbacks(playRunnable);
        if (mediaPlayer.isPlaying()) {
            // Measured from playStartTime so that resumePlayer can compute the time left in the
            // window.
            pausedPosition = mediaPlayer.getCurrentPosition() - playStartTime;
            mediaPlayer.pause();
            resumeNeeded = true;

            return true;
        }

        // Returns true only when it paused a playing track; otherwise any pending resume is
        // dropped.
        resumeNeeded = false;

        return false;
    }

    private void startPlayback(String path, int start) {
        try {
            handler.removeCallbacks(playRunnable);
            // A paused preview of the same track is resumed rather than restarted whenever
            // resumeNeeded is set; callers that want a fresh start clear resumeNeeded first (see
            // onPreviewFinished and switchTab).
            if (!TextUtils.equals(path, musicPath)) {
                resumeNeeded = false;
            } else if (resumePlayer()) {
                return;
            }

            // musicPath is updated inside setMusicPath, so a same-path call keeps its old
            // playStartTime and a failed prepare still leaves the new path set.
            if (!setMusicPath(path, start)) {
                return;
            }
            Logger.i(TAG, "play music " + path);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mediaPlayer.prepare();
            // Looping lets the player wrap to the track start if it reaches the end before
            // playRunnable seeks back.
            mediaPlayer.setLooping(true);
            handler.postDelayed(playRunnable, 0);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v == onlineTab) {
            // Clicking a tab that is already selected does nothing.
            if (!localTab.isSelected()) {
                return;
            }
            // Shows the spinner again only if the online request has not yet finished; hideLoading
            // on the local tab clears this flag.
            if (loadingShown) {
                showLoading();
            }
            switchTab();
            onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            localTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            onlineTab.setTextSize(18);
            localTab.setTextSize(16);
            // true selects the grid with load-more for the online list.
            refreshMusicList(onlineMusicList, -1, true);
            StatsReporter.reportEvent(100019);
        } else if (v == localTab) {
            if (localTab.isSelected()) {
                return;
            }
            hideLoading();
            switchTab();
            localTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            localTab.setTextSize(18);
            onlineTab.setTextSize(16);
            refreshMusicList(localMusicList, -1, false);
            StatsReporter.reportEvent(100018);
        }
    }

    private synchronized void showMusicList(List<MusicQuery.MediaEntity> list, int playingId, boolean isFirstInLocal) {
        // An empty or null list shows the empty view and leaves the adapter's previous data in
        // place.
        if (list == null || list.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            musicListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            musicListView.setVisibility(View.VISIBLE);
            musicAdapter.setData(list, playingId, isFirstInLocal);
        }
    }

    private synchronized void refreshMusicList(final List<MusicQuery.MediaEntity> list, final int playingId, final boolean isFirstInLocal) {
        // Data is set before the layout manager changes, so the new manager lays out the new
        // items.
        showMusicList(list, playingId, isFirstInLocal);
        updateLayoutManager(isFirstInLocal);
    }

    private void updateLayoutManager(boolean isFirstInLocal) {
        // true means a three-column grid with spacing and load-more as hasMore allows; false means
        // a plain vertical list with no spacing or load-more.
        if (isFirstInLocal) {
            StatsReporter.reportState(15);
            musicListView.setLayoutManager(gridLayoutManager);
            musicListView.addItemDecoration(itemDecoration);
            musicListView.setLoadMoreEnabled(hasMore);
        } else {
            StatsReporter.reportState(9);
            musicListView.setLayoutManager(linearLayoutManager);
            musicListView.removeItemDecoration(itemDecoration);
            musicListView.setLoadMoreEnabled(false);
        }
    }

    private void switchTab() {
        // A playing preview is stopped on tab change, and resumeNeeded is cleared so onResume does
        // not start it again.
        if (pausePlayer()) {
            resumeNeeded = false;
            musicAdapter.resetPlayingState();
        }
        // Both flags are flipped together, keeping exactly one tab selected.
        onlineTab.setSelected(!onlineTab.isSelected());
        localTab.setSelected(!localTab.isSelected());

        previousSavedPosition = savedListPosition;
        savedListPosition = musicAdapter.getPlayingPosition();
    }

    private void registerNetworkReceiver() {
        // The receiver is created once and reused; register is called on every invocation.
        if (networkReceiver == null) {
            networkReceiver = new ConnectionReceiver(this);
        }
        networkReceiver.register();
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            networkReceiver.unregister();
        }
    }

    @Override
    public void onRefresh() {
        // Restarts from page 1, re-arms hasMore and drops the previous online items before
        // loading.
        pageIndex = 1;
        hasMore = true;
        if (onlineTab.isSelected()) {
            // Load-more is enabled only on the online tab; the local list never pages.
            musicListView.setLoadMoreEnabled(true);
        }
        onlineMusicList.clear();
        loadPage(pageIndex);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Example: after a page of 7 items hasMore is false, so the next scroll shows the no-more
        // toast instead of asking for another page.
        if (hasMore) {
            pageIndex++;
            loadPage(pageIndex);
        } else {
            ToastHelper.getInstance().showToastRes(getApplicationContext(), R.string.no_more_data);
            //设置有无更多标记位无效--->不能触发recyclerView加载更多
            musicListView.setLoadMoreEnabled(hasMore);
        }
    }

    @Override
    public void onCancelComplete() {

    }

    public void startCrop(String filePath, long startTime, long endTime) {
        // Output goes to the cache directory with a timestamp in the name, so repeated crops do
        // not overwrite each other.
        cropOutputPath = FileUtils3.getCacheDirPath(MusicActivity.this) + "crop_" + System.currentTimeMillis() + ".aud";
        // Times are in ms and multiplied by 1000 for the cropper, e.g. 69500 becomes 69500000.
        int ret = cropper.startCropAudio(filePath, cropOutputPath, startTime * 1000, endTime * 1000);
        if (ret >= 0) {
            fl_cropProgressBg.setVisibility(View.VISIBLE);
        } else {
            // A negative result means the crop did not start; the overlay stays hidden and the
            // same track may be selected again.
            previousMusicPath = null;
        }
    }

    @Override
    public void onProgress(final int progress) {
        // The progress value is posted to the UI thread, since views may only be changed there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int progress2 = progress;
                cropProgressBar.setProgress(progress2);
            }
        });
    }

    @Override
    public void onComplete(long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cropProgressBar.setVisibility(View.GONE);
                fl_cropProgressBg.setVisibility(View.GONE);
                onCropReset();
                Intent data = new Intent();
                data.putExtra("mucenter_verticalsic_path", cropOutputPath); //裁剪后音乐文件的本地路径
                data.putExtra("music_start_time", 0);  //裁剪后音乐的时间起点
                data.putExtra("music_total_time", new Long(15000));  //裁剪后音乐的总时间
                if (!TextUtils.isEmpty(pendingMusic.title)) {
                    data.putExtra("music_title", pendingMusic.title);  //音乐标题
                }
                if (!TextUtils.isEmpty(pendingMusic.music_id)) {
                    data.putExtra("music_select_local", 0);  //标志是否是本地音乐
                    data.putExtra("music_id", pendingMusic.music_id);
                    data.putExtra("music_cover_url", pendingMusic.avatarUrl); //音乐封面链接
                } else {
                    data.putExtra("music_select_local", 1);
                    if (UserManager.getInstance().isLoggedIn()) {
                        data.putExtra("music_cover_url",
                                GalasCache.getInstance().getUserInfo().head_img_path);
                    }
                }
                data.putExtra("music_need_crop", 1); //标志是否需要裁剪
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onError(final int error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fl_cropProgressBg.setVisibility(View.GONE);
                // Clears the duplicate guard so the user can retry the same track; two specific
                // error codes show a toast and any other code is dropped without a message.
                previousMusicPath = null;
                switch (error) {
                    case -100003:   //如果歌曲不能使用，提醒用户
                        ToastUtil.showToast(MusicActivity.this, R.string.aliyun_not_supported_audio);
                        break;
                    case -100002: //如果歌曲不能使用，提醒用户
                        ToastUtil.showToast(MusicActivity.this, R.string.aliyun_video_crop_error);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void onCropReset() {
    }
}
