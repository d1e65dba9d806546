/*
 * Lets the user pick background music from a paged online list or a list of tracks found on the
 * device, previews the picked track as a repeating clip, and returns the chosen file and its
 * timing to the caller through the activity result. onCreate builds the views, requests online
 * page 1 and starts MusicQuery, whose progress callbacks fill the local list. The two tabs swap
 * the adapter between the accumulated online entities and the local results. The adapter's
 * callbacks drive one shared MediaPlayer through playMusic, pausePlayback and resumePlayback.
 * onItemClick uses the path the adapter reported earlier and may crop the audio with Transcoder
 * before returning.
 */
package com.talriza.chat.camera.recorder.activity.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import androidx.annotation.Keep;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.quview.FanProgressBar;
import com.galviza.mobileffmpeg.Statistics;
import com.galviza.mobileffmpeg.Transcoder;
import com.talriza.chat.R;
import com.talriza.chat.base.h.MediaHelper;
import com.talriza.chat.base.j.BaseActivity;
import com.talriza.chat.base.k.ClickUtils;
import com.talriza.chat.base.log.AppLogger;
import com.talriza.chat.base.net.LoginNotifier;
import com.talriza.chat.camera.recorder.a.MusicAdapter;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.customview.afrecyclerview.LoadRecyclerView;
import com.talriza.chat.ui.network.NetworkConnectionErrorView;
import com.talriza.chat.utils.FileUtils;
import com.talriza.chat.utils.NetworkUtils;
import com.talriza.chat.utils.UserHelper;
import com.talriza.chat.widget.SpaceItemDecoration;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One screen object listens for its own buttons, the adapter's selection and playback events, and
 * the list's refresh and load-more events, so all of them update the same player and list state.
 */
public class MusicActivity extends BaseActivity implements View.OnClickListener, MusicAdapter.OnItemClickListener,
        MusicAdapter.OnPlayStateListener, MusicAdapter.OnMusicActionListener, LoadRecyclerView.OnLoadingListener {
    private static final String TAG = "MusicActivity";

    private ImageView backButton;
    private ImageView loadingView;
    private View emptyView;
    private TextView onlineTab;
    private TextView localTab;
    private LoadRecyclerView recyclerView;
    private MusicQuery musicQuery;
    private MediaHelper mediaHelper;

    private SpaceItemDecoration spaceDecoration;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Shared by onItemClick and setMusicPath to read track durations; released in onDestroy.
     */
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * The only player for previews; each track switch reuses it through reset rather than creating
     * a new one.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Posts loopPlayRunnable on the main thread; every reschedule removes pending posts first so
     * only one loop runs.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set only when pausePlayback actually paused a playing track; resumePlayback consumes it, and
     * playMusic clears it when the path changes.
     */
    private volatile boolean wasPaused = false;
    /**
     * Mirrors onPause/onResume so that a track finishing preparation while the screen is hidden
     * does not start playing.
     */
    private boolean paused = false;
    private volatile boolean loadingShown = false;
    /**
     * Milliseconds already heard inside the current clip at pause time: with startTime 20000 and a
     * pause at 26000 it is 6000, and with clipDuration 15000 resume schedules the next loop 9000
     * ms later.
     */
    private int pausedOffset;

    /**
     * Path last accepted by setMusicPath; onItemClick returns this path, not one taken from the
     * clicked entity.
     */
    private String musicPath;
    /**
     * Offset in milliseconds where each preview loop begins.
     */
    private int startTime;
    /**
     * Loop length in milliseconds, the smaller of the track duration and maxRecordTime, recomputed
     * by setMusicPath.
     */
    private int clipDuration = 15000;
    private int maxRecordTime;
    /**
     * Read from the launching intent; only the value 1 turns on the 15000 ms crop path in
     * onItemClick.
     */
    private int needCrop = 0;

    /**
     * Both indexes record the adapter selection at each tab switch.
     */
    private int selectedIndex = -1;
    private int previousIndex = -1;

    private MusicAdapter musicAdapter;

    /**
     * Local results; replaced as a whole on each MusicQuery progress callback.
     */
    private List<MusicQuery.MediaEntity> queryResults = new ArrayList<>();
    /**
     * Online entities from all pages loaded since the last refresh; onRefresh clears it.
     */
    private List<MusicQuery.MediaEntity> loadedEntities = new ArrayList<>();

    /**
     * 1-based page of the last online request; decremented on error so the next load-more asks for
     * the same page again.
     */
    private int pageNumber;
    private UseOkHttp httpClient;

    private String cropOutputPath;
    /**
     * Path already returned or being cropped; a second click with the same path is ignored until a
     * crop failure clears it.
     */
    private String preparedMusicPath;
    /**
     * Entity whose title, id and cover go into the result once the crop finishes.
     */
    private MusicQuery.MediaEntity pendingEntity;
    /**
     * Becomes false once a page holds fewer than 10 entries; onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    private View musicListTitle;
    private FrameLayout cropProgressBg;
    private FanProgressBar cropProgressBar;
    /**
     * Set when a request fails with -99 and cleared by onRefresh; it decides whether an empty
     * online list shows the error view or the empty view.
     */
    private boolean networkError = false;

    /**
     * Held in a field so that onDestroy removes the same observer instance it added.
     */
    private final Observer<Boolean> loginObserver = loggedIn -> MusicActivity.this.onLoginStateChanged(loggedIn);

    /**
     * Retries only when the user is now logged in, the last request failed with a network error
     * and no online entities are loaded.
     */
    private void onLoginStateChanged(Boolean loggedIn) {
        if (loggedIn && networkError && isMusicListEmpty()) {
            runOnUiThread(this::reloadData);
        }
    }

    private boolean isLocalTabSelected() {
        return localTab != null && localTab.isSelected();
    }

    /**
     * Looks only at the online list; the local results never count here.
     */
    private boolean isMusicListEmpty() {
        return loadedEntities != null && loadedEntities.isEmpty();
    }

    private void reloadData() {
        hideNetworkError();
        showLoading();
        onRefresh();
    }

    /**
     * From Lollipop on, content is laid out under a transparent status bar; on KitKat the
     * translucent status flag is used instead; older versions are left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setStatusBarTransparent(boolean transparent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while previews play.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatusBarTransparent(true);
        setContentView(R.layout.camera_activity_music);
        httpClient = new UseOkHttp();
        // Must run before onRefresh and the MusicQuery calls below, because it creates musicQuery,
        // the adapter and the list those steps use.
        initViews();
        showLoading();
        onRefresh();
        // The listener is set before the query is started, so no progress batch is missed.
        musicQuery.setOnResProgressListener(new MusicQuery.OnResProgressListener() {
            @Override
            public void onResProgress(ArrayList<MusicQuery.MediaEntity> entities) {
                queryResults.clear();
                queryResults.addAll(entities);

                if (isLocalTabSelected()) {
                    loadMusicList(entities, false);
                }
            }
        });
        // Runs on the shared thread pool so that the device scan does not block the online request
        // or the UI.
        musicQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initMediaHelper();

        // When the caller asks for local music, the local tab opens right away. queryResults may
        // still be empty then; later progress batches fill the list because the local tab stays
        // selected.
        int selectLocalMusic = getIntent().getIntExtra("music_select_local", 0);
        if (selectLocalMusic == 1) {
            hideLoading();
            switchTab();
            loadMusicList(queryResults, false);
        }

        musicListTitle = findViewById(R.id.music_list_title);

        // After the first layout, the title is pushed down by the status bar height, because the
        // content is drawn under the transparent bar. The listener removes itself so this margin
        // is added only once.
        musicListTitle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                musicListTitle.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusBarHeight = ClickUtils.getStatusBarHeight(MusicActivity.this.getApplicationContext());
                LinearLayout.LayoutParams musicListTitleParams = (LinearLayout.LayoutParams) musicListTitle.getLayoutParams();
                musicListTitleParams.setMargins(0, statusBarHeight, 0, 0);
                musicListTitle.setLayoutParams(musicListTitleParams);
            }
        });

        LoginNotifier.Holder.getInstance().addObserver(this, loginObserver);
    }

    private void initViews() {
        // Defaults to 15000 ms when the caller passes no limit.
        maxRecordTime = getIntent().getIntExtra("music_max_record_time", 15000);
        needCrop = getIntent().getIntExtra("music_need_crop", 0);
        loadingView = findViewById(R.id.music_list_loading);
        emptyView = findViewById(R.id.music_empty_view);
        recyclerView = findViewById(R.id.aliyun_music_list);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setLoadingListener(this);
        gridLayoutManager = new GridLayoutManager(this, 3);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // Positions that ClickUtils reports as header or footer take one of the three spans; every
        // other position spans all three.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (ClickUtils.isViewType(position, MusicAdapter.VIEW_TYPE_HEADER) ||
                        ClickUtils.isViewType(position, MusicAdapter.VIEW_TYPE_FOOTER)) {
                    return 1;
                }
                return 3;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        // A 2 dp gap between the three grid columns; it is removed again for the linear local
        // list.
        int spaceDp = ClickUtils.dpToPx(getApplicationContext(), 2);
        spaceDecoration = new SpaceItemDecoration(spaceDp, 3);
        recyclerView.addItemDecoration(spaceDecoration);
        backButton = findViewById(R.id.aliyun_back_btn);
        backButton.setOnClickListener(this);
        onlineTab = findViewById(R.id.aliyun_online_music);
        onlineTab.setOnClickListener(this);
        localTab = findViewById(R.id.aliyun_local_music);
        localTab.setOnClickListener(this);

        // Initial state shows the online tab selected in bold at 18, with local at 16.
        onlineTab.setSelected(true);
        onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        localTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        onlineTab.setTextSize(18);
        localTab.setTextSize(16);
        localTab.setSelected(false);

        musicQuery = new MusicQuery(this);
        musicAdapter = new MusicAdapter(getLifecycle());
        musicAdapter.setContext(this);
        musicAdapter.setMaxRecordTime(maxRecordTime);
        musicAdapter.setOnItemClickListener(this);
        musicAdapter.setOnPlayStateListener(this);
        musicAdapter.setOnMusicActionListener(this);
        recyclerView.setAdapter(musicAdapter);
        // Cache size 0 makes every row rebind when it scrolls back into view.
        recyclerView.setItemViewCacheSize(0);

        // The online tab is already selected and the local tab is not, so onClick returns at its
        // first check and nothing switches.
        onlineTab.performClick();

        cropProgressBg = findViewById(R.id.music_crop_progress_bg);
        cropProgressBg.setVisibility(View.GONE);
        // The ring stroke is 5 dp. The radius is half of 40 dp minus half the stroke, so the
        // stroke stays inside a 40 dp box: if 1 dp were 2 px, width would be 10, the radius 35 and
        // the offset 5.
        int width = DensityUtil.dip2px(this, 5);

        cropProgressBar = findViewById(R.id.music_crop_progress);
        cropProgressBar.setOutRadius(DensityUtil.dip2px(this, 40) / 2 - width / 2);
        cropProgressBar.setOffset(width / 2, width / 2);
        cropProgressBar.setOutStrokeWidth(width);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before pausing so that a track finishing preparation meanwhile does not start
        // playback.
        paused = true;
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        resumePlayback();
    }

    @Override
    public int getPageId() {
        // Matches the page ids set in updateListLayout: 9 for the local list and 15 for the online
        // list.
        return isLocalTabSelected() ? 9 : 15;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicQuery != null) {
            // Cancelling lets a scan still in progress stop once the screen is gone.
            musicQuery.cancel(true);
        }

        metadataRetriever.release();
        if (musicAdapter != null) {
            musicAdapter.release();
        }
        releasePlayer();
        releaseMediaHelper();
        paused = true;
        // Cleared so that nothing later matches a path from this screen.
        preparedMusicPath = null;
        LoginNotifier.Holder.getInstance().removeObserver(loginObserver);
    }

    /**
     * Shows the error view only when no online entities are loaded. It returns true in that case,
     * and onRequestError then skips its toast.
     */
    private boolean showNetworkErrorIfEmpty() {
        if (!isMusicListEmpty()) {
            return false;
        }

        NetworkConnectionErrorView errorView = findViewById(R.id.activity_music_network_error);
        errorView.setVisibility(View.VISIBLE);
        // The retry button reloads from page 1, not from the failed page.
        errorView.setLoadingListener(this::retryLoad);
        return true;
    }

    private void retryLoad() {
        hideNetworkError();
        showLoading();
        onRefresh();
    }

    private void hideNetworkError() {
        findViewById(R.id.activity_music_network_error).setVisibility(View.GONE);
    }

    /**
     * Works on musicPath, which the adapter must have reported through onMusicPath beforehand; the
     * clicked entity only supplies the title, id and cover.
     */
    @Override
    public void onItemClick(MusicQuery.MediaEntity entity) {

        if (TextUtils.isEmpty(musicPath)) {
            AppLogger.debug(TAG, "mMusicPath is empty");
            return;
        }

        if (preparedMusicPath != null && preparedMusicPath.equals(musicPath)) {
            AppLogger.debug(TAG, "mMusicPath is same:" + musicPath);
            return;
        }

        // Recorded before the work starts, so a repeat click during a crop is ignored.
        preparedMusicPath = musicPath;

        // Stays 0 when the duration can't be read, which makes a short-track return more likely
        // below.
        long total_time = 0;
        try {
            // From Android Q on, the path is opened as a Uri through this context; before that, as
            // a raw file path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                metadataRetriever.setDataSource(musicPath);
            } else {
                metadataRetriever.setDataSource(this, Uri.parse(musicPath));
            }
            total_time = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            AppLogger.warn(TAG, "occur error " + e);
        }

        if (needCrop == 1) {
            int start_time = startTime;
            // The crop window is always 15000 ms long.
            long end_time = start_time + 15000;

            if (total_time > 15000 && start_time > 0) {
                // A late window that runs past half a second before the end is moved back 500 ms.
                // For example, start 60000 with total 74000 gives end 75000, which is greater than
                // 73500, so the window becomes 59500 to 74500.
                if (start_time >= 60000 && end_time > (total_time - 500)) {
                    end_time = start_time + 14500;
                    start_time = start_time - 500;
                }
                AppLogger.warn(TAG, ("start_tiem: " + start_time + "end_time: ")
                        + end_time + ("during: ") + total_time);
            }
            // Returns the file uncropped when the whole track is at most 15000 ms and the clip
            // starts at 0, or when the entity has a music_id. Every other case goes to startCrop,
            // and the result is sent only after the crop succeeds.
            if ((total_time <= 15000 && startTime == 0) || !TextUtils.isEmpty(entity.music_id)) {
                Intent intent = new Intent();
                intent.putExtra("mucenter_verticalsic_path", musicPath);
                intent.putExtra("music_start_time", start_time);
                intent.putExtra("music_total_time", (int) total_time);
                if (!TextUtils.isEmpty(entity.title)) {
                    intent.putExtra("music_title", entity.title);
                }
                if (!TextUtils.isEmpty(entity.music_id)) {
                    intent.putExtra("music_select_local", 0);
                    intent.putExtra("music_id", entity.music_id);
                    intent.putExtra("music_cover_url", entity.avatarUrl);
                } else {
                    intent.putExtra("music_select_local", 1);
                    // Local picks use the logged-in user's small avatar as the cover; when nobody
                    // is logged in, the cover extra is left out.
                    if (UserHelper.getInstance().isLogin()) {
                        intent.putExtra("music_cover_url", UserManager.getInstance().getUserInfo().getSmallAvatarUrl());
                    }
                }
                // Tells the caller that the returned file is longer than 15000 ms, even though it
                // was not cut here.
                if (total_time > 15000) {
                    intent.putExtra("music_need_crop", 1);
                } else {
                    intent.putExtra("music_need_crop", 0);
                }
                setResult(RESULT_OK, intent);
                finish();
            } else {
                pendingEntity = entity;
                startCrop(musicPath, start_time, end_time);
            }
        } else {
            // Without crop mode, the full file and the current startTime are returned as they are.
            Intent intent = new Intent();
            intent.putExtra("mucenter_verticalsic_path", musicPath);
            intent.putExtra("music_start_time", startTime);
            intent.putExtra("music_total_time", (int) total_time);
            if (!TextUtils.isEmpty(entity.title)) {
                intent.putExtra("music_title", entity.title);
            }
            if (!TextUtils.isEmpty(entity.music_id)) {
                intent.putExtra("music_select_local", 0);
                intent.putExtra("music_id", entity.music_id);
                intent.putExtra("music_cover_url", entity.avatarUrl);
            } else {
                intent.putExtra("music_select_local", 1);
                if (UserHelper.getInstance().isLogin()) {
                    intent.putExtra("music_cover_url", UserManager.getInstance().getUserInfo().getSmallAvatarUrl());
                }
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onPlayResult(boolean isPlay, String path) {
        if (isPlay) {
            playMusic(path, 0);
        } else {
            pausePlayback();
        }
    }

    /**
     * When nothing is playing this may resume a paused clip of the same track, and in that case
     * start is ignored. While playing, a new start re-seeks at once without reloading the track;
     * the same start is ignored.
     */
    @Override
    public void onMusicPlay(String path, int start) {
        if (!player.isPlaying()) {
            playMusic(path, start);
        } else {
            if (this.startTime == start) {
                Log.d("MusicActivity", "skip, same start time : " + this.startTime);
                return;
            }
            handler.removeCallbacks(loopPlayRunnable);
            this.startTime = start;
            handler.postDelayed(loopPlayRunnable, 0);
        }
    }

    @Override
    public void onMusicPrepared(String path) {
        if (paused) {
            return;
        }
        // Clearing wasPaused makes playMusic reload the prepared track from the start instead of
        // resuming an old pause.
        wasPaused = false;
        playMusic(path, 0);
    }

    @Override
    public void onMusicPath(String path) {
        // When the path is already the current one, startTime and clipDuration keep their values.
        setMusicPath(path, 0);
    }

    /**
     * Only a new path changes state. Duration 9000 with maxRecordTime 15000 gives clipDuration
     * 9000, and duration 60000 gives 15000. If reading the duration fails, it returns false with
     * musicPath and startTime already updated and clipDuration unchanged.
     */
    private boolean setMusicPath(String path, int start) {
        if (TextUtils.isEmpty(path)) {
            Log.e(TAG, "=== error music path is empty === ");
            return false;
        }
        boolean result = true;
        if (!path.equals(musicPath)) {
            musicPath = path;
            startTime = start;
            try {
                metadataRetriever.setDataSource(path);
                long duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if (duration < maxRecordTime) {
                    clipDuration = (int) duration;
                } else {
                    clipDuration = maxRecordTime;
                }
            } catch (IllegalArgumentException e) {
                result = false;
                e.printStackTrace();
            } catch (IllegalStateException e) {
                result = false;
                e.printStackTrace();
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
        }
        AppLogger.info(TAG, "setMusicPath " + path + " " + result);
        return result;
    }

    /**
     * Each run seeks to startTime and plays, then reposts itself after clipDuration, so only that
     * window is heard again and again; setLooping covers reaching the end of the file before the
     * next run.
     */
    private Runnable loopPlayRunnable = new Runnable() {
        @Override
        public void run() {
            player.seekTo(startTime);
            player.start();
            handler.postDelayed(this, clipDuration);
        }
    };

    /**
     * After release the player can't be used again, and musicPath is blanked.
     */
    private void releasePlayer() {
        handler.removeCallbacks(loopPlayRunnable);
        if (player.isPlaying()) {
            player.stop();
        }

        player.release();
        musicPath = "";
    }

    /**
     * Schedules only the rest of the interrupted clip. From then on, the runnable restores
     * full-length loops.
     */
    private boolean resumePlayback() {
        if (wasPaused) {
            player.start();
            handler.postDelayed(loopPlayRunnable, clipDuration - pausedOffset);
            wasPaused = false;
            return true;
        }
        return false;
    }

    /**
     * Returns true only if something was playing. Otherwise wasPaused is cleared, so a later play
     * loads the track afresh.
     */
    private boolean pausePlayback() {
        handler.removeCallbacks(loopPlayRunnable);
        if (player.isPlaying()) {
            pausedOffset = player.getCurrentPosition() - startTime;
            player.pause();
            wasPaused = true;
            return true;
        }
        wasPaused = false;
        return false;
    }

    /**
     * Preparation is synchronous, so the file is opened and prepared on the calling thread before
     * the first loop is posted.
     */
    private void playMusic(String path, int start) {
        try {
            handler.removeCallbacks(loopPlayRunnable);
            // A paused clip of the same track is resumed as is and start is ignored; another
            // track is loaded afresh.
            if (!TextUtils.equals(path, musicPath)) {
                wasPaused = false;
            } else if (resumePlayback()) {
                return;
            }
            // A failed duration read stops playback of this path here.
            if (!setMusicPath(path, start)) {
                return;
            }
            AppLogger.verbose(TAG, "play music " + path);
            // reset returns the player to the idle state, which setDataSource requires, whatever
            // state it was left in.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.setLooping(true);
            // Delay 0 starts the first loop, and with it the seek to startTime, right away.
            handler.postDelayed(loopPlayRunnable, 0);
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
    public void onClick(View view) {
        // The back button finishes with RESULT_CANCELED and no intent data.
        if (view == backButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (view == onlineTab) {
            // A click on the tab already shown does nothing.
            if (!isLocalTabSelected()) {
                return;
            }
            // The spinner comes back only if it is still flagged as shown, as it is when a reload
            // was started from the local tab.
            if (loadingShown) {
                showLoading();
            }

            switchTab();
            onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            localTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            onlineTab.setTextSize(18);
            localTab.setTextSize(16);
            // Shows the accumulated online entities in the grid.
            loadMusicList(loadedEntities, true);
            StatsReporter.reportEvent(100019);
        } else if (view == localTab) {
            if (isLocalTabSelected()) {
                return;
            }
            // A pending online request must not cover the local list, so its spinner is hidden.
            hideLoading();

            switchTab();
            localTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            onlineTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            localTab.setTextSize(18);
            onlineTab.setTextSize(16);
            loadMusicList(queryResults, false);
            StatsReporter.reportEvent(100018);
        }
    }

    /**
     * With no data and a network error on the online list, the empty view stays hidden so that
     * only the error view shows. The list is hidden in every empty case.
     */
    private synchronized void showMusicList(List<MusicQuery.MediaEntity> data, int index, boolean isOnlineList) {
        if (data == null || data.isEmpty()) {
            if (!networkError || !isOnlineList) {
                emptyView.setVisibility(View.VISIBLE);
            }
            recyclerView.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            musicAdapter.setData(data, index, isOnlineList);
        }
    }

    /**
     * After a network error, the online list shows the error view when it is empty, and the local
     * list always hides it.
     */
    private synchronized void loadMusicList(List<MusicQuery.MediaEntity> list, boolean isOnlineList) {
        showMusicList(list, -1, isOnlineList);
        updateListLayout(isOnlineList);
        if (networkError) {
            if (isOnlineList) {
                showNetworkErrorIfEmpty();
            } else {
                hideNetworkError();
            }
        }
    }

    /**
     * Online mode uses the spaced 3-column grid and allows load-more while more pages remain.
     * Local mode uses a plain vertical list with no decoration and no paging.
     */
    private void updateListLayout(boolean isOnlineList) {
        if (isOnlineList) {
            StatsReporter.setPageId(15);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(spaceDecoration);
            recyclerView.setLoadMoreEnabled(hasMore);
        } else {
            StatsReporter.setPageId(9);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.removeItemDecoration(spaceDecoration);
            recyclerView.setLoadMoreEnabled(false);
        }
    }

    private void switchTab() {
        // A track that was playing is stopped for good: wasPaused is cleared so that it is not
        // resumed, and the adapter drops its playing state.
        if (pausePlayback()) {
            wasPaused = false;
            musicAdapter.stopPlaying();
        }

        // Flips both tabs. This is only right while exactly one of them is selected, which the
        // callers keep.
        onlineTab.setSelected(!onlineTab.isSelected());
        localTab.setSelected(!localTab.isSelected());
        previousIndex = selectedIndex;
        selectedIndex = musicAdapter.getSelectedIndex();
    }

    private void initMediaHelper() {
        if (mediaHelper == null) {
            mediaHelper = new MediaHelper(this);
        }
        mediaHelper.init();
    }

    private void releaseMediaHelper() {
        if (mediaHelper != null) {
            mediaHelper.release();
        }
    }

    /**
     * Rolls back the page counter first, so that the next load-more asks for the failed page
     * again.
     */
    private void onRequestError(int msg_code, String msg) {
        if (pageNumber > 0) {
            pageNumber--;
        }

        // -99 marks a failed or unreadable network response
        if (msg_code == -99) {
            networkError = true;

            // On the online tab with an empty list, the error view replaces the toast.
            if (!isLocalTabSelected() && showNetworkErrorIfEmpty()) {
                return;
            }
        }

        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    private synchronized void showLoading() {
        if (loadingView == null) {
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        loadingShown = true;
        // The loading view's drawable must be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();
    }

    private synchronized void hideLoading() {
        if (loadingView == null) {
            return;
        }

        loadingShown = false;
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.stop();
        loadingView.setVisibility(View.GONE);
    }

    private void loadMusicPage(int pageNumber) {
        requestMusicList(pageNumber, true);
    }

    /**
     * Appends the given entities, then fills local file paths for every loaded entity, not only
     * the new ones, from the adapter's cache keyed by remote music or avatar URL. Empty or missing
     * cache entries leave an entity as it was.
     */
    private void addMusicEntities(List<MusicQuery.MediaEntity> entities) {
        if (entities == null || entities.size() <= 0) {
            return;
        }

        loadedEntities.addAll(entities);

        Map<String, Object> cachePaths = musicAdapter.getCachedPaths();
        for (MusicQuery.MediaEntity item : loadedEntities) {
            if (item.musicUrl != null && !item.musicUrl.isEmpty()) {
                Object path = cachePaths.get(item.musicUrl);
                if (path != null && !((String) path).isEmpty()) {
                    String url = path.toString();
                    item.path = url;
                }
            }

            if (item.avatarUrl != null && !item.avatarUrl.isEmpty()) {
                Object path = cachePaths.get(item.avatarUrl);
                if (path != null && !((String) path).isEmpty()) {
                    String url = path.toString();
                    item.avatarPath = url;
                }
            }

        }

        // New pages are drawn only while the online tab is shown; otherwise they wait for the next
        // switch to that tab.
        if (onlineTab.isSelected()) {
            showMusicList(loadedEntities, musicAdapter == null ? -1 : musicAdapter.getSelectedIndex(), true);
        }

    }

    @Keep
    public class ResultMusic {
        int code;
        List<MusicQuery.MediaEntity> data;
        String msg;
        long ts;

        @Override
        public String toString() {
            return com.androidnetworking.f.f.a(this);
        }
    }

    /**
     * Every reply first stops the load-more footer and the spinner. Entities are added only when
     * both the transport code and result.code are 0 and data is present. A page with fewer than 10
     * entries ends paging, and only page 1 gets its hot entries moved first. A parse failure is
     * reported as a -99 network error.
     */
    public void requestMusicList(int pageNumber, boolean isShowProgress) {
        httpClient.getMusicList(pageNumber, new com.androidnetworking.f.a_2() {
            @Override
            public void AfOnResult(int code, int msg_code, String msg, Object data, Object extra) {

                recyclerView.finishLoadMore();
                hideLoading();

                if (msg_code == 0) {
                    try {
                        ResultMusic result = (ResultMusic) com.androidnetworking.f.f.a((String) data, (Type) ResultMusic.class);
                        if (result != null) {
                            if (result.code == 0) {
                                if (result.data != null) {
                                    if (result.data.size() < 10) {
                                        hasMore = false;
                                    }

                                    List<MusicQuery.MediaEntity> onlineEntities = pageNumber == 1 ? moveHotMusicFirst(result.data) : result.data;
                                    List<MusicQuery.MediaEntity> list = NetworkUtils.mergeUnique(loadedEntities, onlineEntities);
                                    addMusicEntities(list);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onRequestError(-99, getString(R.string.base_network_unavailable));
                    }
                } else {
                    onRequestError(msg_code, msg);
                }
            }
        }, isShowProgress);
    }

    /**
     * Hot entries move to the front in their original order, and the rest follow in theirs: A,
     * B(hot), C, D(hot) becomes B, D, A, C.
     */
    private List<MusicQuery.MediaEntity> moveHotMusicFirst(List<MusicQuery.MediaEntity> entities) {

        List<MusicQuery.MediaEntity> musicEntities = new ArrayList<>();
        int position = 0;
        for (MusicQuery.MediaEntity entity : entities) {
            if (entity.hot == 1) {
                musicEntities.add(position++, entity);
            } else {
                musicEntities.add(entity);
            }
        }
        return musicEntities;
    }

    @Override
    public void onRefresh() {
        // Starts over from page 1 and clears the error flag, the last-page flag and the loaded
        // list before the request.
        pageNumber = 1;
        networkError = false;
        hasMore = true;
        // Load-more is enabled again only when the online list is shown; the local list never
        // pages.
        if (!isLocalTabSelected()) {
            recyclerView.setLoadMoreEnabled(true);
        }
        loadedEntities.clear();
        loadMusicPage(pageNumber);
    }

    @Override
    public void onLoadMore() {
        if (hasMore) {
            pageNumber++;
            loadMusicPage(pageNumber);
        } else {
            showToast(R.string.no_more_data);
            recyclerView.setLoadMoreEnabled(hasMore);
        }
    }

    /**
     * The output name carries the current time in milliseconds, so each crop writes a new file in
     * the audio cache directory. Both bounds are multiplied by 1000 before they go to splitAudio.
     */
    public void startCrop(String src, long start, long end) {
        cropOutputPath = FileUtils.getAudioCacheDir(this) + "crop_" + System.currentTimeMillis() + ".mp3";
        int duration = (int) (end - start);
        AppLogger.warn(TAG, "crop audio start from " + start + " to " + end);
        cropProgressBg.setVisibility(View.VISIBLE);
        Transcoder.splitAudio(src, (int) start * 1000, (int) end * 1000, cropOutputPath, statistics -> onCropProgress(start, duration, statistics), MusicActivity.this::onCropResult);
    }

    /**
     * Turns the reported time into a percentage of the window. With start 30000 and duration
     * 15000, a time that becomes 37500 after the multiply gives 50. It runs on the transcoder's
     * callback thread, so the bar is updated on the UI thread.
     */
    private void onCropProgress(long start, int duration, Statistics statistics) {
        float progress = (float) ((statistics.getTime() * 1000 - start) * 100L) / duration;
        Log.i(TAG, "time" + statistics.getTime() + ", progress: " + progress);
        runOnUiThread(() -> setCropProgress(progress));
    }

    private void setCropProgress(float progress) {
        cropProgressBar.setProgress(progress);
    }

    private void onCropResult(int result, String error) {
        // A result of 0 means the crop succeeded; any other value is treated as an unsupported
        // audio file.
        if (result == 0) {
            runOnUiThread(MusicActivity.this::onCropSuccess);
        } else {
            runOnUiThread(MusicActivity.this::onCropNotSupported);
        }
    }

    private void onCropNotSupported() {
        cropProgressBg.setVisibility(View.GONE);
        // Clearing the guard lets the user select the same track again after the failure.
        preparedMusicPath = null;
        showToast(R.string.aliyun_not_supported_audio);
    }

    /**
     * The returned file is the cropped clip itself, so it starts at 0, lasts 15000 ms and carries
     * music_need_crop 1; the other extras are taken from pendingEntity as in onItemClick.
     */
    private void onCropSuccess() {
        cropProgressBar.setVisibility(View.GONE);
        cropProgressBg.setVisibility(View.GONE);
        clearCropState();
        Intent intent = new Intent();
        intent.putExtra("mucenter_verticalsic_path", cropOutputPath);
        intent.putExtra("music_start_time", 0);
        int duration = 15000;
        intent.putExtra("music_total_time", duration);
        if (!TextUtils.isEmpty(pendingEntity.title)) {
            intent.putExtra("music_title", pendingEntity.title);
        }
        if (!TextUtils.isEmpty(pendingEntity.music_id)) {
            intent.putExtra("music_select_local", 0);
            intent.putExtra("music_id", pendingEntity.music_id);
            intent.putExtra("music_cover_url", pendingEntity.avatarUrl);
        } else {
            intent.putExtra("music_select_local", 1);
            if (UserHelper.getInstance().isLogin()) {
                intent.putExtra("music_cover_url", UserManager.getInstance().getUserInfo().getSmallAvatarUrl());
            }
        }

        intent.putExtra("music_need_crop", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearCropState() {

    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
