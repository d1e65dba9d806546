/*
 * A FrameLayout panel that lets the user choose background music for a video being edited, trim
 * where the music starts, and set the music and original-sound volumes. Recommended and favorite
 * tracks arrive through onChanged from a MusicViewModel. Tapping a row either plays its local file
 * or starts a DownloadManager download, whose callbacks are posted back to the view. Each choice
 * goes to MusicSelectViewModel.selectMedia, which calls back into onSelectedMusicChanged. The
 * flags isBgm, isEdit and isVol pick which of three layouts is active, and applyMusicSettings
 * writes the result into a SelectMusicInfo and pushes it to the editor. setViewModel has to run
 * before the panel is used, because most handlers call editorController and viewModel without a
 * null check.
 */
package com.talriza.chat.camera.widget;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.music.MusicViewModel;

import adapter.MusicListAdapter;

import com.aliyun.quview.VideoSeekBar;
import com.tn.lib.view.LoadingAnimView;
import com.galviza.Clip;
import com.galviza.LannetroTranscoder;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.helper.ThumbLayoutManager;
import com.talriza.chat.camera.music.adapter.WaveformCache;
import com.talriza.chat.camera.music.bean.MusicDetail;
import com.talriza.chat.camera.music.bean.SelectMusicInfo;
import com.talriza.chat.camera.music.common.MusicPlay;
import com.talriza.chat.camera.music.download.DownloadListener;
import com.talriza.chat.camera.music.download.DownloadManager;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.camera.recorder.fragment.edit.AnimationEffectChooserFragment;
import com.talriza.chat.camera.recorder.widget.timeline.TimeLineView;
import com.talriza.chat.camera.recorder.widget.view.SeekBarTextView;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;

import json.JsonUtils;

import camera.edit.TextEditorController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.clip.ClipSegment;

import app.base.page.PageViewConfig;

import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import app.data.model.MusicSelection;

import app.gallery.SpacingItemDecoration;

import thumb.ThumbAdapter;

import app.dialog3.RoundedOutlineProvider;

import app.video.clip.EditorPlayerViewModel;
import app.video.clip.MusicSelectViewModel;

import app.view2.ViewSlideAnimations;

import app.camera.music.MusicPlayerListener;

import de.greenrobot.event.EventBus;

/**
 * Acts as its own LifecycleOwner so that editor LiveData observers follow attach and detach. It
 * implements Observer<MusicDetail> for list responses and DownloadListener for download callbacks.
 * Its empty onClick is attached to the click mask, so taps on the mask are consumed and do
 * nothing.
 */
public class CameraEditMusicView extends FrameLayout
        implements Observer<MusicDetail>, DownloadListener, View.OnClickListener, LifecycleOwner, MusicPlayerListener {

    /**
     * Lifecycle driven by hand: CREATED in initView, RESUMED in onAttachedToWindow and DESTROYED
     * in onDetachedFromWindow. LiveData registered with this view as owner delivers only while the
     * state is at least STARTED.
     */
    private LifecycleRegistry lifecycleRegistry;
    //音乐播放器
    private MusicPlay musicPlayer;
    //下载控制器
    private DownloadManager downloadManager;
    private Context context;
    // 保存收藏音乐的列表
    private List<MusicQuery.MediaEntity> favoriteMusic = new ArrayList<>();
    //保存推荐音乐的列表
    private List<MusicQuery.MediaEntity> recommendMusic = new ArrayList<>();
    //这是在请求收藏或推荐音乐网路异常时，填充列表上的空白条目
    private List<MusicQuery.MediaEntity> placeholderMusic = new ArrayList<>();
    private MusicListAdapter musicAdapter;
    /**
     * The list's original item animator, kept so it can be restored. onItemSelected sets the
     * animator to null while a row shows download progress, and most other list updates put this
     * one back.
     */
    private RecyclerView.ItemAnimator itemAnimator;
    private TextView favoritesTab;
    private TextView recommendTab;
    private RecyclerView musicRecycler;
    private TextView emptyStateView;
    /**
     * Message 1000 refreshes the seek bar's frame progress every 50 ms. Message 1001 repeatedly
     * flushes the editor and pauses the preview while edit mode lasts. restorePlayback switches
     * between the two, and closeAnim clears both.
     */
    private Handler handler;
    private ImageView muteToggle;
    private TextView muteToggleText;
    private TextView bgmTab;
    private TextView volumeTab;
    private List<ClipSegment> categoryItems;
    private RecyclerView categoryRecycler;
    private ThumbAdapter thumbAdapter;
    private TextView confirmButton;
    private WaveView waveView;
    private ImageView playButton;
    private ImageView editButton;
    private View bottomBar;
    private View bgmRowLayout;
    private View bgmLayout;
    private View editLayout;
    private View volumeLayout;
    private View clickMask;
    private float initialProgress = 0.0F;
    private EditorPlayerViewModel editorController;
    private TimeLineView timeLineView;
    //正在谁播放音乐
    private int playingIndex = -1;
    //是否有选中效果
    private boolean hasSelectedMusic = false;
    //原生声音滑动变量
    private SeekBarTextView originalVolumeBar;
    //背音滑动变量
    private SeekBarTextView bgmVolumeBar;
    /**
     * Created lazily in onItemSelected. onSelectedMusicChanged uses it so each music id reports
     * its click event once, and only once the list exists. clearClickList empties it.
     */
    private List<String> clickedMusicIds;//点击过的音乐列表
    private List<String> clickedEditIds;//点击并进入编辑的音乐列表
    private PageViewConfig logConfig;
    //记录类型
    public boolean isEdit;
    /**
     * One of three public mode flags together with isBgm and isEdit. The tab handlers,
     * onEditConfirmClick and showBgmLayout each leave exactly one of them true, and
     * restorePlayback and applyMusicSettings branch on them.
     */
    public boolean isVol;
    /**
     * The caller's list itself, not a copy. addMusicFormLibary moves the chosen entry to its
     * front, and onChanged places all of its entries at the head of the recommend list.
     */
    private List<MusicQuery.MediaEntity> libraryMusicList;
    /**
     * The applied selection: music, start position, background volume and original volume, with -1
     * meaning unset. It is taken from the view model's music info in onChanged, or created in
     * applyMusicSettings and published back through setMusicInfo.
     */
    private SelectMusicInfo selectedInfo;
    /**
     * Set through setTextEditorInputControl. Its selection box is hidden after a background-mode
     * apply and after closing, and both paths assume it has been set.
     */
    private TextEditorController inputControl;
    //音乐滑动条
    private VideoSeekBar seekBar;
    /**
     * Unsaved original-sound volume from the seek bar, in 0..1 (progress / 100). The value -1
     * means the bar has not been moved since the last reset in closeMusicEditView.
     */
    private float originalVolume = -1;
    /**
     * Unsaved background-music volume, kept like originalVolume. showBgmLayout and
     * applyMusicSettings copy it only when it is 0 or above.
     */
    private float bgmVolume = -1;
    //音乐文件时长
    long fileDuration;
    //播放播放文件的开始时间
    private long startPos;
    //编辑长度
    private long durationMs;
    //播放位置
    private long currentPos;
    //当前音乐实体文件
    private MusicQuery.MediaEntity currentMusic;
    /**
     * Supplies the music list responses and the two retry signals. setViewModel subscribes to it,
     * and onDetachedFromWindow unsubscribes.
     */
    private MusicViewModel sourceViewModel;
    /**
     * Shown by setViewModel while the first list is requested. It is hidden after any MusicDetail
     * response.
     */
    private LoadingAnimView loadingView;
    /**
     * Title-bar view that opens more music through onFavoritesClick. The favorites tab hides it
     * and the recommend tab shows it again.
     */
    private View backView;
    //记录播放进度
    private float currentProgress;
    /**
     * Activity-scoped selection state. It holds the selected media, the applied music info, a
     * ready flag and a signal that the music was deleted.
     */
    private MusicSelectViewModel viewModel;
    //是否背景音
    public boolean isBgm;
    /**
     * Makes the page event in onFavoritesTabClick fire once per view instance. volumeTracked does
     * the same for the volume tab.
     */
    private boolean bgmTracked;
    private boolean volumeTracked;
    /**
     * Music ids that became visible in the list, without duplicates. reportExposure sends them as
     * one event and then clears the list.
     */
    private List<CameraEffectTypeId> exposureItems;
    /**
     * Created once by initExposure and attached to the music list. checkExposure drives it by hand
     * after each list refresh.
     */
    private ExposureScrollListener exposureTracker;
    /**
     * Set when restorePlayback in edit mode cannot start the preview yet. onPlayingChanged
     * consumes it the next time the transition LiveData turns true and the current music has a
     * path.
     */
    private boolean pendingPlay;
    /**
     * Holds the isEnd value from the last wave drag that was not a seek. When it is true, applying
     * or closing in edit mode reports one music event and resets it to false.
     */
    private boolean exposureDirty;

    public CameraEditMusicView(Context context) {
        super(context);
        // The callback runs on the thread that built the view. Both message ids re-post
        // themselves, so each forms a loop until removeMessages or removeCallbacksAndMessages
        // stops it.
        handler = new Handler(msg -> {

            switch (msg.what) {
                case 1000:
                    if (musicPlayer != null) {
                        seekBar.showFrameProgress(true);
                        if (currentProgress < 1.0f) {
                            seekBar.setFrameProgress(currentProgress);
                            // Re-posts itself every 50 ms while progress is below 1.0. Once
                            // progress reaches 1.0 the loop ends on its own, and
                            // onPlayingChanged(false) or restorePlayback can end it earlier.
                            handler.sendEmptyMessageDelayed(1000, 50);
                        }
                    }
                    break;
                case 1001:
                    updatePlayer();
                    pauseMusic();
                    if (isEdit) {
                        // Re-sent with no delay as long as isEdit stays true, so the editor is
                        // flushed and the preview paused on every pass until 1001 is removed or
                        // isEdit turns false.
                        handler.sendEmptyMessage(1001);
                    }
                    break;
            }
            return false;
        });
        // Inflates and wires all child views before the download manager and the event bus are
        // touched.
        initView(context);

        if (downloadManager == null) {
            //新下载管理器
            downloadManager = DownloadManager.Companion.getInstance(); // 初始化下载
        }

        // Routes MusicSelection events to onEventMainThread so the favorites list follows favorite
        // and unfavorite actions made elsewhere. onDetachedFromWindow unregisters it.
        EventBus.getDefault().register(this);

    }

    /**
     * Inflates the layout, caches the child views and installs every listener. It leaves the panel
     * in background-music mode with the recommend tab selected and placeholder rows prepared.
     */
    private void initView(Context context) {
        lifecycleRegistry = new LifecycleRegistry(this);
        // While the state is only CREATED, observers registered with this view receive nothing.
        // Values start to flow when onAttachedToWindow moves the state to RESUMED.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        LayoutInflater.from(context).inflate(R.layout.layout_editor_music, this, true);

        bgmLayout =  findViewById(R.id.flEditMusic);
        editLayout =  findViewById(R.id.editLayout);
        volumeLayout =  findViewById(R.id.musicVolumeLayout);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
        originalVolumeBar =  findViewById(R.id.origin_volume_progress);
        originalVolumeBar.setIsShowText(true);
        originalVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(editorController.getEditor()!=null && progress >= 0) {
                    // Seek bar progress runs from 0 to 100 and is turned into a 0..1 gain; for
                    // example, 50 gives 0.5. The value is kept so applyMusicSettings can store it
                    // later.
                    originalVolume =  progress / 100f;
                    editorController.getEditor().setVolume(originalVolume);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //背景音滑动进度条
        bgmVolumeBar =  findViewById(R.id.bgm_volume_progress);
        bgmVolumeBar.setIsShowText(true);
        bgmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(editorController.getEditor()!=null) {
                    if(progress >= 0){
                        bgmVolume = progress / 100F;
                        // Creates the preview player if none exists, so the chosen gain is already
                        // on it before any track plays. The same gain also goes to the editor's
                        // background-music channel.
                        if(musicPlayer == null){
                            musicPlayer =  new MusicPlay();
                        }
                        musicPlayer.setVolume(bgmVolume);
                        editorController.getEditor().setBGMVolume(bgmVolume);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //底部区域
        bgmRowLayout =  findViewById(R.id.music_bgm_row);
        bottomBar =  findViewById(R.id.normal_bottom);
        //wave
        seekBar =  findViewById(R.id.music_seek_bar);
        seekBar.setSliceBlocked(true);
        View markLayout = findViewById(R.id.layoutMarkable);
        // The marker strip and the seek bar are both clipped to a 6 dp rounded outline.
        int radius = AndroidUtils.dpToPxInt(getContext(), 6);
        markLayout.setOutlineProvider(new RoundedOutlineProvider(radius));
        markLayout.setClipToOutline(true);
        seekBar.setOutlineProvider(new RoundedOutlineProvider(radius));
        seekBar.setClipToOutline(true);
        // 关闭
        findViewById(R.id.news_close).setOnClickListener(this::onCloseClick);
        //保存
        playButton =  findViewById(R.id.news_save);
        playButton.setOnClickListener(this::onSaveClick);
        //应用
        editButton =  findViewById(R.id.news_apply);
        editButton.setOnClickListener(this::onEditMusicClick);
        //更多音乐
        backView =  findViewById(R.id.title_back);
        // Despite the field name, this title view opens more music through onFavoritesClick.
        backView.setOnClickListener(this::onFavoritesClick);
        //收藏音乐
        favoritesTab =  findViewById(R.id.tv_music_favorites);
        favoritesTab.setOnClickListener(this::onFavoritesTabClick);
        favoritesTab.setSelected(false);
        //推荐音乐
        recommendTab =  findViewById(R.id.tv_music_recommend);
        //无网数据提示
        emptyStateView =  findViewById(R.id.no_data_view);

        // Recommend starts as the selected tab. Many methods use the selected tab to decide
        // whether playingIndex points into recommendMusic or favoriteMusic.
        recommendTab.setSelected(true);
        recommendTab.setOnClickListener(this::onRecommendTabClick);
        //确认
        confirmButton =  findViewById(R.id.music_tv_complete);
        // Disabled until onSelectedMusicChanged receives real music, and disabled again when the
        // selection is cleared.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this::onEditConfirmClick);
        //背景音
        bgmTab =  findViewById(R.id.music_bgm);
        bgmTab.setSelected(true);
        bgmTab.setOnClickListener(this::onBgmTabClick);
        //音量
        volumeTab =  findViewById(R.id.music_volume);
        volumeTab.setSelected(false);
        volumeTab.setOnClickListener(this::onVolumeTabClick);

        muteToggleText = findViewById(R.id.music_editor_show_mute);
        muteToggleText.setSelected(false);
        // The text and the image share one selected state. Both handlers flip them together, and
        // only the text handler reports a statistic.
        muteToggleText.setOnClickListener(this::onLoopToggleClick);

        muteToggle = findViewById(R.id.image_loop);
        muteToggle.setSelected(false);
        muteToggle.setOnClickListener(this::onMuteToggleClick);

        musicRecycler =  findViewById(R.id.fl_music_editor);
        itemAnimator = musicRecycler.getItemAnimator();
        musicAdapter = new MusicListAdapter(getContext());
        // The adapter passes row clicks to onItemClick on this view.
        musicAdapter.setItemClickListener(this);
        int space = AndroidUtils.dpToPxInt(getContext(), 16);
        musicRecycler.setLayoutManager(new ThumbLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        musicRecycler.addItemDecoration(new SpacingItemDecoration(0, 0, space, 0, false));
        musicRecycler.setAdapter(musicAdapter);

        categoryRecycler =  findViewById(R.id.wave_image);
        categoryRecycler.setLayoutManager(new ThumbLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
        int thumbHeight = AndroidUtils.dpToPxInt(getContext(), 24);
        // Thumbnail cells use the screen width minus 16 dp on each side, split into 9 columns. For
        // example, a 1080 px screen at density 3 gives 1080 - 48 - 48 = 984 px, so cells are 109
        // px wide and 72 px tall.
        int screenWidth = AndroidUtils.getScreenWidth(getContext())
                - AndroidUtils.dpToPxInt(getContext(), 16)
                - AndroidUtils.dpToPxInt(getContext(), 16);
        int i = 9;
        int itemWidth = screenWidth / i;
        categoryItems = new ArrayList<>();
        thumbAdapter = new ThumbAdapter(getContext(), categoryItems, i, itemWidth, thumbHeight, categoryRecycler);
        categoryRecycler.setAdapter(thumbAdapter);

        clickMask =  findViewById(R.id.click_mask);
        // onClick on this view is empty, so the mask takes taps and does nothing with them.
        clickMask.setOnClickListener(this);


        //关键帧视图
        timeLineView =  findViewById(R.id.video_timeline);
        //波浪视图
        waveView =  findViewById(R.id.frame_view);
        waveView.setBarSeekListener(
                (startTime, dur, isSeek, isEnd)->
                        onWaveSeek(startTime, dur, isSeek, isEnd));

        // Dragging the timeline posts a SeekEvent, moves the editor's time offset, and sets
        // currentPos to that offset plus startPos.
        timeLineView.setPositionChangeListener(new TimeLineView.PositionListener() {
            @Override
            public void onPositionChanged(float matrix) {
                EventBus.getDefault().post(new AnimationEffectChooserFragment.SeekEvent(matrix,
                        editorController != null ? editorController.getDuration() : 0));
                if (editorController != null) {
                    editorController.setMuteAll(false);
                    // The fraction is capped at 0.98 before it is turned into milliseconds. For a
                    // 10000 ms edit, a drag to the very end becomes 9800 ms.
                    if (matrix >= 0.98) matrix = 0.98f;
                    // Fraction to milliseconds: with a duration of 10000 and matrix 0.5, pt is
                    // 5000, and with startPos 3000 currentPos becomes 8000.
                    long pt = Float.valueOf(editorController.getDuration() * matrix).longValue();
                    editorController.trimClip(pt, 0);
                    if (pt < 0) pt = 0;
                    editorController.setTimeOffset(pt);
                    currentPos = pt + startPos;
                }
            }

            @Override
            public void onPositionReleased(float matrix) {
            }
        });
        // Placeholder rows are ready before any request, so network-failure paths can show them at
        // once.
        fillPlaceholders();
        isBgm = true;
        // The view opens in background-music mode and starts exposure tracking on the music list.
        initExposure();
    }

    /**
     * 在网络请求失败后加载空音乐单元列表以占位
     */
    private void fillPlaceholders() {
        // Clears first, so repeated calls keep exactly five blank entries with ids 0 to 4. They
        // only fill the list and carry no music id or path.
        placeholderMusic.clear();
        for (int i = 0; i < 5; i++) {
            MusicQuery.MediaEntity entity = new MusicQuery.MediaEntity();
            entity.id = i;
            placeholderMusic.add(entity);
        }
    }

    private void initExposure() {
        if (exposureTracker == null) {
            // Created only once, because the null check protects against repeat calls. The tracker
            // reports each item through onExposureItem.
            exposureTracker = new ExposureScrollListener(1.0f, this::onExposureItem);
            exposureTracker.setExposureMode(0);
        }
        musicRecycler.addOnScrollListener(exposureTracker);
    }

    /**
     * Shows the position-drag guide and returns what the guide returns, or false when the editor
     * has no guide. After that guide, the guide's callback chains showDragGuideDelayed, which
     * shows the drag guide 500 ms later.
     */
    private boolean showPositionGuide() {
        IEditorGuide editorGuide = editorController.getGuide();
        if (editorGuide == null) return false;
        return editorGuide.show(
                R.layout.guide_music_position_drag,
                IEditorGuide.GuideType.MUSIC_POSITION_DRAG, this::showDragGuideDelayed);
    }

    private void showDragGuideDelayed() {
        // A new Handler bound to the current thread's looper delays the second guide by 500 ms.
        Handler handler = new Handler();
        handler.postDelayed(this::showDragGuide, 500);
    }

    private void showDragGuide() {
        IEditorGuide editorGuide = editorController.getGuide();
        if (editorGuide == null) return;
        editorGuide.show(
                R.layout.guide_music_drag,
                IEditorGuide.GuideType.MUSIC_DRAG, null);
    }

    /**
     * Turns a fraction of the edited timeline into an offset in raw clip time. Each clip counts as
     * duration / speed of the total. Example: clips 4000 at speed 1 and 6000 at speed 2,
     * getDuration 7000, progress 0.8. The first clip reaches 0.571 and offset 4000. The second
     * would reach 1.0 > 0.8, so it is rolled back and the loop stops on it. The offset becomes
     * 4000 + 0.229 * 7000 * 2, about 7200. Returns 0 when there are no clips.
     */
    private long calcPlayTimeOffset(float progress) {
        long timeOffset = 0;
        Clip[] clips = editorController.getClips();
        if (clips == null) return 0;
        long duration = editorController.getDuration();
        float sum = 0;
        int clip = 0;
        for (; clip < clips.length; clip++) {
            sum += clips[clip].getDuration() * 1.0f / clips[clip].getPlaySpeed() / duration;
            timeOffset += clips[clip].getDuration();
            if (sum > progress) {
                sum -= clips[clip].getDuration() * 1.0f / clips[clip].getPlaySpeed() / duration;
                timeOffset -= clips[clip].getDuration();
                break;
            }
        }

        // If the loop ran past every clip (progress at or beyond the total), clip equals
        // clips.length. In that case the offset is just the sum of the raw clip durations, with no
        // partial clip added.
        if (clip != clips.length)
            timeOffset += ((progress - sum) * duration * clips[clip].getPlaySpeed());
        return timeOffset;
    }

    // 编辑
    private void onEditConfirmClick(View view) {
        // 如果正在下载，停止掉
        stopDownloadingCurrent();

        // Switches from the music list to the trim layout. The list rows and the bottom bar are
        // hidden until showBgmLayout brings them back.
        bgmLayout.setVisibility(View.GONE);
        bgmRowLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        if (thumbAdapter != null) {
            thumbAdapter.notifyDataSetChanged();
        }
        // Edit mode becomes the only active mode, which the 1001 loop and restorePlayback rely on.
        isEdit = true;
        isBgm = false;
        isVol = false;
        timeLineView.play(initialProgress);
        if (currentMusic != null) {
            // The trim start is restored from the applied selection only when it is the same music
            // and its start is positive. Otherwise trimming begins at 0.
            if (selectedInfo != null && selectedInfo.mediaEntity != null
                    && selectedInfo.mediaEntity.equals(currentMusic)
                    && selectedInfo.startPos > 0) {
                startPos = selectedInfo.startPos;
            } else {
                startPos = 0;
            }
            // The wave view's start prefers the view model's stored info for the same music, which
            // also accepts 0. It falls back to the startPos chosen just above.
            if (viewModel.getMusicInfoLive().getValue() != null
                    && viewModel.getMusicInfoLive().getValue().mediaEntity != null
                    && viewModel.getMusicInfoLive().getValue().mediaEntity.equals(currentMusic)
                    && viewModel.getMusicInfoLive().getValue().startPos >= 0) {
                waveView.setStartTime(viewModel.getMusicInfoLive().getValue().startPos);
            } else {
                waveView.setStartTime(startPos);
            }
            fileDuration = LannetroTranscoder.getInstance().getFileDuration(currentMusic.path, 1000);

            // Turns the edit length and the music file length into a waveform sampling scale (see
            // calcProgressScale) before the cached waveform is built.
            float progressScale = calcProgressScale((int) editorController.getDuration(), (int) fileDuration);
            ArrayList waveform = WaveformCache.INSTANCE.generateWaveform(currentMusic.path, progressScale);
            if (waveform != null && waveform.size() > 0) {
                // The waveform values are fed to the wave view on a separate thread.
                new Thread(() -> drawWaveform(waveform)).start();
            }
        }

        checkPositionGuide();
        // The edit-entry event is reported once per music id until clearClickList empties the
        // list.
        if (clickedEditIds == null) {
            clickedEditIds = new ArrayList<>();
        }
        if (!clickedEditIds.contains(currentMusic.music_id)) {
            clickedEditIds.add(currentMusic.music_id);
            StatisticsManager.reportMusicEvent(100240, currentMusic.music_id, currentMusic.source, String.valueOf(currentMusic.logMusicCategory),
                    getLogConfig());
        }
    }

    // 将波形数据填入波浪视图
    private void drawWaveform(ArrayList waveform) {
        // Clears the old bars, then adds each sample scaled by 100 as an int; for example, 0.42
        // becomes 42.
        waveView.clearValues();
        for (Float value : (ArrayList<Float>) waveform) {
            waveView.putValue((int) (value * 100));
        }
        // The file duration from the transcoder sets the wave length. When it is 0 or below, the
        // entity's own duration is used instead.
        if (fileDuration > 0) {
            waveView.setDuration(fileDuration);
        } else {
            waveView.setDuration(currentMusic.duration);
        }
        waveView.setHasOver(true);
    }

    private void checkPositionGuide() {
        showPositionGuide();
    }

    // 正在下载中停止
    private void stopDownloadingCurrent() {
        // 刷新UI
        if (playingIndex > -1) {
            // Acts only when the row at playingIndex in the shown tab's list is downloading. It
            // cancels that download by URL, clears the row's flags, refreshes the row and resets
            // playingIndex to -1. A row that is playing rather than downloading stays as it is.
            if (recommendTab.isSelected()) {
                if (recommendMusic.size() > playingIndex) {
                    MusicQuery.MediaEntity item = recommendMusic.get(playingIndex);
                    if (item.isDownloading) {
                        downloadManager.cancelDownload(item.musicUrl);
                        item.isDownloading = false;
                        item.is_playing = false;
                        musicAdapter.setSelectedPosition(playingIndex);
                        playingIndex = -1;
                    }
                }
            } else if (favoritesTab.isSelected()) {
                if (favoriteMusic.size() > playingIndex) {
                    MusicQuery.MediaEntity item = favoriteMusic.get(playingIndex);
                    if (item.isDownloading) {
                        downloadManager.cancelDownload(item.musicUrl);
                        item.isDownloading = false;
                        item.is_playing = false;
                        musicAdapter.setSelectedPosition(playingIndex);
                        playingIndex = -1;
                    }
                }
            }
        }
    }

    private void showLoading() {
        // The visibility checks make repeated calls do nothing, so the animation is not restarted.
        // bringToFront keeps the spinner above the other children.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            loadingView.playAnimation();
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    /**
     * 背景音
     */
    private void onBgmTabClick(View view) {
        // Only switches the tab highlight and the layouts. Playback and download state are left as
        // they are.
        isEdit = false;
        isBgm = true;
        isVol = false;
        bgmTab.setSelected(true);
        volumeTab.setSelected(false);
        volumeLayout.setVisibility(View.GONE);
        bgmLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 音量
     */
    private void onVolumeTabClick(View view) {

        isVol = true;
        isEdit = false;
        isBgm = false;

        // The page event is sent on the first visit to the volume tab only.
        if (!volumeTracked) {
            volumeTracked = true;
            StatisticsManager.reportPageEvent(100237, getLogConfig());
        }

        //先停止之前的项
        stopDownloadingCurrent();
        //更新被选中的项
        if (viewModel.getMediaEntityLive().getValue() != null) {
            // Re-highlights the selected media if it is in the recommend list. The match is by
            // music_id through indexOfMusic.
            int index = indexOfMusic(recommendMusic, viewModel.getMediaEntityLive().getValue());
            if (index >= 0) {
                playingIndex = index;
                musicRecycler.setItemAnimator(itemAnimator);
                recommendMusic.get(playingIndex).is_playing = true;
                musicAdapter.setSelectedPosition(playingIndex);
            }
        }

        bgmTab.setSelected(false);
        volumeTab.setSelected(true);
        bgmLayout.setVisibility(View.GONE);
        volumeLayout.setVisibility(View.VISIBLE);

        // Sets the starting bar positions. Stored volumes are used when they exist (as a
        // percentage, 0.3 becomes 30), and otherwise both bars go to 50. Changing a bar's progress
        // also fires its listener, which pushes the new gain to the editor and the preview.
        if (selectedInfo != null) {
            // 如果存在背景音和原音
            if (selectedInfo.mediaEntity != null
                    && selectedInfo.mediaEntity.equals(currentMusic)
                    && (selectedInfo.bgmVol >= 0 || selectedInfo.originalVol >= 0)) {
                bgmVolumeBar.setProgress((int) (selectedInfo.bgmVol * 100));
                originalVolumeBar.setProgress((int) (selectedInfo.originalVol * 100));

            } else if (selectedInfo.originalVol >= 0) {
                originalVolumeBar.setProgress((int) (selectedInfo.originalVol * 100));
                bgmVolumeBar.setProgress((int) (selectedInfo.bgmVol * 100));
            } else {
                bgmVolumeBar.setProgress(50);
                originalVolumeBar.setProgress(50);
            }

        } else {
            // With nothing applied and no music chosen, the bars show music at 0 and original
            // sound at 100.
            if (currentMusic == null) {
                bgmVolumeBar.setProgress(0);
                originalVolumeBar.setProgress(100);
            } else {
                bgmVolumeBar.setProgress(50);
                originalVolumeBar.setProgress(50);
            }
        }
    }

    private void onLoopToggleClick(View view) {
        // Reports "1" when switching off and "0" when switching on, then flips the text and the
        // image together.
        if (muteToggleText.isSelected()) {
            StatisticsManager.reportItemType(100203, "1");
            muteToggle.setSelected(false);
            muteToggleText.setSelected(false);
        } else {
            StatisticsManager.reportItemType(100203, "0");
            muteToggle.setSelected(true);
            muteToggleText.setSelected(true);
        }
    }

    /**
     * Same toggle as onLoopToggleClick, without the statistic.
     */
    private void onMuteToggleClick(View view) {
        if (muteToggle.isSelected()) {
            muteToggle.setSelected(false);
            muteToggleText.setSelected(false);
        } else {
            muteToggle.setSelected(true);
            muteToggleText.setSelected(true);
        }
    }

    /**
     * 加载更多音乐
     */
    private void onFavoritesClick(View view) {
        // Stops any preview and any download before the view model is told to load more.
        StatisticsManager.reportPageEvent(100239, getLogConfig());
        pauseMusic();
        stopDownloadingCurrent();
        viewModel.markLoaded();
    }

    /**
     * 收藏
     */
    private void onFavoritesTabClick(View view) {
        if (!bgmTracked) {
            bgmTracked = true;
            StatisticsManager.reportPageEvent(100238, getLogConfig());
        }

        // Only logged-in users can open favorites. For other users the tab stays unselected and
        // the editor guide is reset.
        if (AppPreferences.getInstance().isLoggedIn()) {
            backView.setVisibility(View.GONE);
            //暂停当前播放条目
            pauseCurrentItem();
            recommendTab.setSelected(false);
            favoritesTab.setSelected(true);
            // Cached favorites are shown at once. The row matching the selected media (by
            // music_id) is re-highlighted, and playingIndex now points into favoriteMusic.
            if (favoriteMusic.size() > 0) {
                musicAdapter.replaceAll(favoriteMusic);
                // 数据可用，显示列表，隐藏空视图
                emptyStateView.setVisibility(View.GONE);
                musicRecycler.setVisibility(View.VISIBLE);
                //同与以前播放的音乐指针
                if (viewModel.getMediaEntityLive().getValue() != null) {
                    int index = indexOfMusic(favoriteMusic, viewModel.getMediaEntityLive().getValue());
                    if (index >= 0) {
                        playingIndex = index;
                        musicRecycler.setItemAnimator(itemAnimator);
                        favoriteMusic.get(playingIndex).is_playing = true;
                        musicAdapter.setSelectedPosition(playingIndex);
                    }
                }

            } else {//缓存没有数据
                // An empty favorites list with network shows the empty-state text and a toast.
                // Without network, placeholder rows and a network toast are shown instead.
                if (NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
                    emptyStateView.setText(R.string.video_magic_favorites_empty);
                    ToastUtils2.getInstance().show(VshowApplication.getInstance(), R.string.video_magic_favorites_empty);
                    // 数据不可用，显示空视图，隐藏列表
                    emptyStateView.setVisibility(View.VISIBLE);
                    musicRecycler.setVisibility(View.GONE);
                } else {
                    musicAdapter.replaceAll(placeholderMusic);
                    ToastUtils2.getInstance().show(VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
                    emptyStateView.setVisibility(View.GONE);
                    musicRecycler.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Not logged in, so the guide is reset through the editor controller.
            editorController.resetGuide();
        }
    }

    /**
     * 推荐
     */
    private void onRecommendTabClick(View view) {
        //暂停当前播放的
        pauseCurrentItem();
        // The more-music title view returns with this tab.
        backView.setVisibility(View.VISIBLE);
        recommendTab.setSelected(true);
        favoritesTab.setSelected(false);
        // An empty recommend list always shows placeholder rows and the network toast.
        if (recommendMusic.size() > 0) {
            musicAdapter.replaceAll(recommendMusic);
            emptyStateView.setVisibility(View.GONE);
            musicRecycler.setVisibility(View.VISIBLE);
        } else {
            emptyStateView.setVisibility(View.GONE);
            ToastUtils2.getInstance().show(VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
            musicRecycler.setVisibility(View.VISIBLE);
            musicAdapter.replaceAll(placeholderMusic);
        }
        //播放之前停止
        pauseMusic();
        // Re-highlights the selected media in the recommend list after the preview has been
        // paused.
        if (viewModel.getMediaEntityLive().getValue() != null && recommendMusic.size() > 0) {
            int index = indexOfMusic(recommendMusic, viewModel.getMediaEntityLive().getValue());
            if (index >= 0) {
                //选中
                playingIndex = index;
                musicRecycler.setItemAnimator(itemAnimator);
                recommendMusic.get(playingIndex).is_playing = true;
                musicAdapter.setSelectedPosition(playingIndex);
            }
        }
    }

    /**
     * Finds the first entry with the same non-empty music_id and returns -1 when there is none.
     * Entries with an empty id never match, and library items whose id was set to "upload" all
     * match the first such entry.
     */
    private int indexOfMusic(List<MusicQuery.MediaEntity> list, MusicQuery.MediaEntity m) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            MusicQuery.MediaEntity item = list.get(i);
            if (!TextUtils.isEmpty(item.music_id)
                    && !TextUtils.isEmpty(m.music_id)
                    && item.music_id.equals(m.music_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 计算假定帧宽为4dp时，音乐每秒对应的帧数
     */
    private float calcProgressScale(int editDuration, int musicDuration) {
        // Pixels per millisecond of the edit, then the pixel width of the whole track, then the
        // number of 4 dp frames, scaled to frames per second. For example, width 1080 at density 3
        // with a 10000 ms edit gives 984 / 10000 = 0.0984 px/ms. A 30000 ms track is then 2952 px,
        // which holds 246 frames of 12 px in integer division, so the result is 246 / 30000 * 1000
        // = 8.2.
        float frameWidth = (float) (getWidth() - AndroidUtils.dpToPxInt(getContext(), 32)) / editDuration;
        float duration = musicDuration;
        return (int) (frameWidth * duration)
                / AndroidUtils.dpToPxInt(getContext(), 4)
                / duration * 1000;
    }

    private void onMusicDeleted(Boolean value) {
        // The Boolean is never read: every emission stops the preview and clears the editor's
        // background music.
        stopMusic();
        if (editorController != null && editorController.getEditor() != null) {
            editorController.getEditor().setBGMusic(null, 0, null);
        }
    }

    /**
     * Reacts to the view model's selected media. The id -99 is this class's marker for no
     * selection: deleteMusicFormLib, onItemSelected and closeMusicEditView post such an entity to
     * clear the choice.
     */
    private void onSelectedMusicChanged(MusicQuery.MediaEntity value) {
        //非删除状态下
        if (value != null && value.id != -99) {
            confirmButton.setSelected(true);
            confirmButton.setEnabled(true);
            currentMusic = value;
            // The click event is reported once per music id, and only after onItemSelected has
            // created the list.
            if (clickedMusicIds != null && !clickedMusicIds.contains(currentMusic.music_id)) {
                clickedMusicIds.add(currentMusic.music_id);
                StatisticsManager.reportMusicEvent(100246, currentMusic.music_id, currentMusic.source, String.valueOf(currentMusic.logMusicCategory),
                        getLogConfig());
            }
            // 初始化音量
            if (selectedInfo == null) {
                if (musicPlayer != null) {
                    musicPlayer.setVolume(0.5f);
                }
                if (editorController.getEditor() != null) {
                    editorController.getEditor().setVolume(0.5f);
                }
            } else {
                // When a selection was applied before, the volumes reset to 0.5 only while the
                // ready flag is true. Otherwise the stored volumes stay as they are.
                if (viewModel.getReadyLive().getValue() != null && viewModel.getReadyLive().getValue()) {
                    selectedInfo.bgmVol = 0.5f;
                    selectedInfo.originalVol = 0.5f;
                    if (musicPlayer != null) {
                        musicPlayer.setVolume(0.5f);
                    }
                    if (editorController.getEditor() != null) {
                        editorController.getEditor().setVolume(0.5f);
                    }
                }
            }
        } else {
            // The selection was cleared: the preview stops and confirm is disabled.
            currentMusic = null;
            //停止播放
            stopMusic();
            // Original sound returns to full volume only when nothing was ever applied. An applied
            // selection keeps its own volume.
            if (editorController.getEditor() != null && selectedInfo == null) {
                editorController.getEditor().setVolume(1.0f);
            }
            confirmButton.setSelected(false);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Mirrors the editor's transition state on the save/play button.
     */
    private void onPlayingChanged(Boolean value) {
        playButton.setSelected(value);

        // Stopping pauses the preview and ends the 1000 progress loop.
        if (!value) {
            pauseMusic();
            handler.removeMessages(1000);
        }

        // Starting playback performs a play that restorePlayback deferred. pendingPlay stays set
        // until the current music has a path.
        if (value) {
            if (pendingPlay) {
                if (currentMusic != null && !TextUtils.isEmpty(currentMusic.path)) {
                    playMusic(currentMusic.path, (int) startPos);
                    pendingPlay = false;
                }
            }
        }
    }

    /**
     * Track LiveData updates replace the thumbnail cells.
     */
    private void updateCategoryList(List<ClipSegment> updateList) {
        if (thumbAdapter != null) {
            thumbAdapter.setItems(updateList);
        }
    }

    /**
     * Progress is a 0..1 fraction of the edit. Updates are ignored once the hosting activity is
     * finishing, or if the context is not an Activity.
     */
    private void onPlayProgress(Float value) {
        if (getContext() instanceof Activity
                && !((Activity) getContext()).isFinishing()) {
            currentProgress = value;
            timeLineView.play(currentProgress);
            // In trim mode the seek bar follows the edit progress, and values of 1.0 or more are
            // not applied.
            if (isEdit) {
                if (musicPlayer != null && currentMusic != null) {
                    seekBar.showFrameProgress(true);
                    if (currentProgress < 1.0f) {
                        seekBar.setFrameProgress(currentProgress);
                    }
                }
            }
        }
    }

    private void onWaveSeek(long startTime, long dur, boolean isSeek, boolean isEnd) {
        // Callbacks are ignored when there is no music or the start is negative, so startPos never
        // goes below 0 here.
        if (currentMusic == null || startTime < 0) {
            return;
        }

        startPos = startTime;
        durationMs = dur;
        // While the filter LiveData is true, the play position resets to 0.
        if (editorController.getFilterLive() != null
                && editorController.getFilterLive().getValue() != null
                && editorController.getFilterLive().getValue()) {
            currentPos = 0;
        } else {
            // Otherwise the music position is the trim start plus the raw clip offset for the
            // current progress; for example, startPos 3000 with an offset of 2000 gives 5000.
            currentPos = startPos + calcPlayTimeOffset(currentProgress);
            // Only drag callbacks that are not seeks record isEnd. A seek leaves the previous
            // value in place.
            if (!isSeek) {
                exposureDirty = isEnd;
            }
        }

        String waveInfo = " waveView  CurrentPos:" + currentPos + " startPos:" + startPos;
        // Each accepted wave change flushes the editor's buffers.
        updatePlayer();
    }

    private void updatePlayer() {
        editorController.flushBuffers();
    }

    /**
     * 顶部关闭
     */
    private void onCloseClick(View view) {
        // AnimUtils plays the click animation, tied to this view's lifecycle, and calls the
        // handler when it ends. Save and apply below work the same way.
        AnimUtils.runAnimation(view, getLifecycle(), this::onCloseAnimEnd);
    }

    /**
     * 保存
     */
    private void onSaveClick(View view) {
        AnimUtils.runAnimation(view, getLifecycle(), this::onSaveAnimEnd);
    }

    /**
     * 应用
     */
    private void onEditMusicClick(View v) {
        AnimUtils.runAnimation(v, getLifecycle(), this::onApplyAnimEnd);
    }

    /**
     * 刷新曝光
     */
    private void refreshExposure() {
        // Starts up to 100 exposure checks, one every 50 ms, or about 5 s in all.
        postExposure(100);
    }

    private void postExposure(int position) {
        // The count reaching 0 ends the retries.
        if (position <= 0) {
            return;
        }
        if (musicRecycler != null && exposureTracker != null) {
            // Each check waits 50 ms so the list can lay out its new rows first.
            musicRecycler.postDelayed(()-> checkExposure(position), 50);
        }
    }

    private void checkExposure(int position) {
        if (musicRecycler == null
                || exposureTracker == null
                || musicRecycler.getVisibility() != View.VISIBLE) return;
        // The tracker inspects the visible rows and may call onExposureItem for them.
        exposureTracker.checkExposure(musicRecycler);
        // Retrying stops once any id has been recorded, the count runs out, or the list is no
        // longer visible.
        if (exposureItems != null && !exposureItems.isEmpty()) return;
        postExposure(position - 1);// 递归重试
    }

    /**
     * Records the music id of a visible row. Positions outside the adapter and ids already
     * recorded are skipped, so each id is kept once until reportExposure clears the list.
     */
    private void onExposureItem(int position, View view) {
        if (musicAdapter == null || position < 0
                || position >= musicAdapter.getItemCount()) return;
        MusicQuery.MediaEntity item = musicAdapter.getData().get(position);
        if (item == null) return;
        if (exposureItems == null) {
            exposureItems = new ArrayList<>();
        }
        CameraEffectTypeId effect = new CameraEffectTypeId();
        effect.item_id = item.music_id;
        for (CameraEffectTypeId exposureItem : exposureItems) {
            if (TextUtils.equals(exposureItem.item_id, effect.item_id)) {
                return;
            }
        }
        exposureItems.add(effect);
    }

    private void onApplyAnimEnd(View view, Animator animation) {
        applyMusicSettings();
    }

    private void onSaveAnimEnd(View view, Animator animation) {
        restorePlayback();
    }

    /**
     * Closing reverts unsaved edits and hides the text selection box. inputControl must have been
     * set.
     */
    private void onCloseAnimEnd(View view, Animator animation) {
        closeMusicEditView();
        inputControl.hideSelectionBox();
    }

    /**
     * Commits the current tab. In background mode it writes music, start and volumes to the editor
     * and publishes them. In trim or volume mode it only stores the start or the volumes, then
     * returns to the background layout without publishing.
     */
    private void applyMusicSettings() {
        if (editorController == null) {
            return;
        }

        // The applied selection is created the first time it is needed.
        if (selectedInfo == null) {
            selectedInfo = new SelectMusicInfo();
        }

        if (currentMusic != null) {
            selectedInfo.mediaEntity = currentMusic;
        } else {
            selectedInfo.mediaEntity = null;
        }

        // Background mode: the editor receives the music now.
        if (!isEdit && !isVol) {
            // 记录播放开始时间
            if (isBgm) {
                selectedInfo.startPos = startPos;
            }
            pauseMusic();

            // Volumes never set default to 0.5 before they reach the editor.
            if (selectedInfo.bgmVol < 0) {
                selectedInfo.bgmVol = 0.5f;
            }

            if (editorController.getEditor() != null) {
                editorController.getEditor().setBGMVolume(selectedInfo.bgmVol);
            }

            if (selectedInfo.originalVol < 0) {
                selectedInfo.originalVol = 0.5f;
            }

            if (editorController.getEditor() != null) {
                editorController.getEditor().setVolume(selectedInfo.originalVol);
            }
            // The preview position, which is 0 unless the preview player exists and is not paused.
            int playPos = getCurrentPlayPos();
            // The editor gets the track with the applied trim start.
            if (selectedInfo.startPos >= 0 && currentMusic != null) {
                if (editorController.getEditor() != null) {
                    editorController.getEditor().setBGMusic(currentMusic.path, selectedInfo.startPos, currentMusic.music_id);
                }
            }
            // With no music chosen, the editor's track is cleared with empty strings and both
            // players stop.
            if (currentMusic == null) {
                if (editorController.getEditor() != null) {
                    editorController.getEditor().setBGMusic("", 0, "");
                    editorController.getEditor().stopMusicPlayer();
                    stopMusic();
                }
            }
            // The editor's music player restarts at the preview position when that is positive,
            // otherwise from its default start.
            if (editorController.getEditor() != null) {
                if (playPos > 0) {
                    editorController.getEditor().startMusicPlayer(playPos);
                } else {
                    editorController.getEditor().startMusicPlayer();
                }
            }

            // Publishing the info makes it the selection that onChanged and later visits restore.
            viewModel.setMusicInfo(selectedInfo);
            inputControl.hideSelectionBox();
            return;
        }

        // Trim mode stores only the start. Volume mode stores only the volumes that were actually
        // moved (0 or above).
        if (isEdit) {
            selectedInfo.startPos = startPos;
        } else {
            if (bgmVolume >= 0) {
                selectedInfo.bgmVol = bgmVolume;
            }
            if (originalVolume >= 0) {
                selectedInfo.originalVol = originalVolume;
            }
        }

        // A finished trim drag is reported once, and the flag is reset.
        if (isEdit && exposureDirty && currentMusic != null) {
            StatisticsManager.reportMusicEvent(100241,
                    currentMusic.music_id, currentMusic.source,
                    String.valueOf(currentMusic.logMusicCategory),
                    getLogConfig());
            exposureDirty = false;
        }

        // 切回背景音编辑界面
        showBgmLayout();
    }

    /**
     * Like stopDownloadingCurrent, but for a row that is playing. It pauses the preview, clears
     * the row, refreshes it and resets playingIndex.
     */
    private void pauseCurrentItem() {
        if (playingIndex > -1) {
            if (recommendTab.isSelected()) {
                if (recommendMusic.size() > playingIndex) {
                    MusicQuery.MediaEntity model = recommendMusic.get(playingIndex);
                    if (model.is_playing) {
                        model.is_playing = false;
                        pauseMusic();
                        musicAdapter.setSelectedPosition(playingIndex);
                        playingIndex = -1;
                    }
                }

            } else if (favoritesTab.isSelected()) {
                if (favoriteMusic.size() > playingIndex) {
                    MusicQuery.MediaEntity model = favoriteMusic.get(playingIndex);
                    if (model.is_playing) {
                        pauseMusic();
                        model.is_playing = false;
                        musicAdapter.setSelectedPosition(playingIndex);
                        playingIndex = -1;
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when there is no player or the player is paused.
     */
    public int getCurrentPlayPos() {
        if (musicPlayer != null && !musicPlayer.paused) {
            return musicPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Removes a deleted track from the panel. If it is the current music, matched by music_id
     * while playing or by title when the music has no id, all playback stops and the -99 marker
     * clears the selection. In every case the editor's background music is then cleared and its
     * player stopped.
     */
    public void deleteMusicFormLib(String musicId) {
      if(currentMusic != null){
          if(!TextUtils.isEmpty(currentMusic.music_id)) {
              // Music with an id is matched only while it is playing. Music without an id is
              // matched by title at any time.
              if(!TextUtils.isEmpty(musicId)
                      && currentMusic.music_id.equals(musicId)
                      && currentMusic.is_playing) {
                  pauseMusic();
                  pauseEditorMusic();
                  pausePlayback();
                  currentMusic.is_playing = false;
                  playingIndex = -1;
                  musicAdapter.setSelectedPosition(-1);
                  MusicQuery.MediaEntity value = new MusicQuery.MediaEntity();
                  value.id = -99;
                  viewModel.selectMedia(value);
              }
          }else{
              if(!TextUtils.isEmpty(currentMusic.title)
                      && !TextUtils.isEmpty(musicId)
                      && currentMusic.title.equals(musicId)) {
                  pauseMusic();
                  pauseEditorMusic();
                  pausePlayback();
                  playingIndex = -1;
                  MusicQuery.MediaEntity value = new MusicQuery.MediaEntity();
                  value.id = -99;
                  viewModel.selectMedia(value);
              }
          }

      }
        // Runs even when nothing matched, so a delete always clears the editor's track.
        onMusicDeleted(true);
        if(editorController != null && editorController.getEditor() != null){
            editorController.getEditor().stopMusicPlayer();
        }

    }

    /**
     * Calls redo on the controller, then pauses the editor's music player when a track is chosen.
     */
    private void pauseEditorMusic() {
        editorController.redo();
        if(currentMusic != null ) {
            if (editorController.getEditor() != null) {
                editorController.getEditor().pauseMusicPlayer();
            }
        }
    }

    // 收到相册选取的音乐之后播放并高亮
    public void addMusicFormLibaryList(List<MusicQuery.MediaEntity> lists) {
        // Only stores the reference. The recommend list picks these entries up in onChanged and
        // addMusicFormLibary.
        libraryMusicList = lists;
    }

    /**
     * Makes a track picked from the library the first recommend row and plays it from the given
     * position. Any earlier playing or downloading row is cleared first. An index outside the list
     * raises IndexOutOfBoundsException, and the catch ends the method there with nothing further
     * changed.
     */
    public void addMusicFormLibary(MusicQuery.MediaEntity music, int music_seek_progress) {
        try {
            // The current row is looked up only on the recommend tab. On favorites, model stays
            // null and only the highlight and the index are reset.
            if (playingIndex >= 0) {
                MusicQuery.MediaEntity model = null;
                if (recommendTab.isSelected()) {
                    model = recommendMusic.get(playingIndex);
                }
                if (model != null && model.is_playing) { //判断是否正在播放
                    pauseMusic();
                    model.is_playing = false;
                } else if (model != null && model.isDownloading) { //判断是否正在下载
                    downloadManager.cancelDownload(model.musicUrl);
                    model.isDownloading = false;
                    model.is_playing = false;
                }
                musicAdapter.setSelectedPosition(playingIndex);
                playingIndex = -1;
            } else {
                // With no index known, every recommend row still flagged as playing is cleared.
                int recommend_index = recommendMusic.size();
                for (int i = 0; i < recommend_index; i++) {
                    MusicQuery.MediaEntity model = recommendMusic.get(i);
                    if (model.is_playing) {
                        model.is_playing = false;
                        musicAdapter.setSelectedPosition(i);
                    }
                }
            }
            // This source label makes onItemSelected keep the row's log category.
            music.source = "Select Music";
            // Entries without an id are given the id "upload" and the category -250, so
            // indexOfMusic and the statistics have a value to use.
            if (TextUtils.isEmpty(music.music_id)) {
                music.logMusicCategory = -250;
                music.music_id = "upload";
            }
            // Remove-then-insert moves an existing equal entry to the front instead of adding a
            // duplicate, in both lists.
            libraryMusicList.remove(music);
            libraryMusicList.add(0, music);
            recommendMusic.remove(music);
            recommendMusic.add(0, music);
            musicAdapter.replaceAll(recommendMusic);
            musicRecycler.setItemAnimator(itemAnimator);
            music.is_playing = true;
            // The library's seek position becomes the trim start for this track, and the row at
            // index 0 is marked playing.
            startPos = music_seek_progress;
            playMusic(music.path, music_seek_progress);
            volumeTab.setEnabled(true);
            viewModel.selectMedia(music);
            musicAdapter.setSelectedPosition(0);
            playingIndex = 0;
            refreshExposure();
        } catch (IndexOutOfBoundsException e) {
        }
    }

    // 暂停音乐
    public boolean pauseMusic() {
        // Returns whatever the player's pause returns, or false when no player exists.
        boolean record = false;
        if (musicPlayer != null) {
            record = musicPlayer.pause();
        }
        return  record;
    }

    // 继续播放音乐
    public void resumeMusic() {

        // Resumes the preview only while the editor's transition LiveData is true.
        if(musicPlayer != null && editorController != null
                && editorController.getTransitionLive() != null
                && editorController.getTransitionLive().getValue() != null
                && editorController.getTransitionLive().getValue()){
            musicPlayer.resume();
        }
    }

    // 停止播放音乐
    public void stopMusic() {
        // reset rather than release, so the same player can play again. releaseMusic is the call
        // that frees it.
        if (musicPlayer != null) {
            musicPlayer.reset();
        }
    }

    public void releaseMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    /**
     * Plays a file in the preview player from time ms. Empty paths are ignored, and the player is
     * created on first use.
     */
    private void playMusic(String path, int time) {
        if(TextUtils.isEmpty(path)) return;
        if (musicPlayer == null) musicPlayer = new MusicPlay();
        // In background mode the editor's own music is paused first. When the filter LiveData is
        // false, pauseBgmPlayer is used; otherwise pausePlayback, which pauses only if a track is
        // set.
        if (isBgm) {
            if (time >= 0) {
                if (editorController != null
                        && editorController.getFilterLive().getValue() != null
                        && !editorController.getFilterLive().getValue()) {
                    pauseBgmPlayer();
                } else {
                    pausePlayback();
                }
            } else {
                pausePlayback();
            }
        }
        musicPlayer.play(path, time, "", 0);
    }

    /**
     * Calls prepare on the controller and pauses the editor's music player when a track is chosen.
     */
    private void pausePlayback() {
        editorController.prepare();
        if(currentMusic != null) {
            if (editorController.getEditor() != null) {
                editorController.getEditor().pauseMusicPlayer();
            }
        }
    }

    /**
     * Calls clearCache on the controller and pauses the editor's music player whether or not a
     * track is chosen.
     */
    private void pauseBgmPlayer() {
        editorController.clearCache();
        if (editorController.getEditor() != null) {
            editorController.getEditor().pauseMusicPlayer();
        }
    }

    /**
     * Handler for the save/play button. It applies the stored original volume, then starts or
     * pauses the preview depending on the mode, the editor's transition and filter state, and the
     * 1000/1001 loops. Without a chosen track it only pauses the editor's music.
     */
    private void restorePlayback() {
        //应用原音量
        if (selectedInfo != null && selectedInfo.originalVol >= 0 && editorController.getEditor() != null) {
            editorController.getEditor().setVolume(selectedInfo.originalVol);
        }

        // Everything below needs a track with a file path.
        if (currentMusic != null && !TextUtils.isEmpty(currentMusic.path)) {
            // Trim mode: if the editor is playing, switch to the 1001 loop, which keeps everything
            // paused. If the 1001 loop is running, stop it and resume.
            if (isEdit) {
                if (editorController.getTransitionLive() != null
                        && editorController.getTransitionLive().getValue() != null
                        && editorController.getTransitionLive().getValue()) {
                    // The 1000 progress loop stops and the 1001 pause loop starts.
                    handler.removeMessages(1000);
                    handler.sendEmptyMessage(1001);
                } else if (handler.hasMessages(1001)) {
                    pausePlayback();
                    if (editorController.getEditor() != null) {
                        // The preview resumes only if at least 500 ms of the file remain. For
                        // example, editor time 20000 with startPos 5000 gives 25500, which is
                        // below a 26000 ms file, so it resumes.
                        if ((int) (editorController.getEditor().getCurrentPlayTime() + 500 + startPos) < fileDuration) {
                            resumeMusic();
                        }
                        handler.removeMessages(1001);
                        handler.sendEmptyMessage(1000);
                    }
                } else {
                    //初始化当前位置
                    if (currentPos < 0) {
                        currentPos = 0;
                    }
                    // Needs a trim window already reported by onWaveSeek, which is what makes
                    // durationMs positive.
                    if (startPos >= 0 && durationMs > 0) {
                        // With a position already set and the filter false, the preview restarts
                        // at editor time plus trim start; for example, 4000 + 3000 plays from
                        // 7000. currentPos is then cleared.
                        if (currentPos > 0
                                && editorController.getFilterLive() != null
                                && editorController.getFilterLive().getValue() != null
                                && !editorController.getFilterLive().getValue()
                                && editorController.getEditor() != null) {
                            long ts = editorController.getEditor().getCurrentPlayTime();
                            pausePlayback();
                            playMusic(currentMusic.path, (int) (ts + startPos));
                            currentPos = 0;
                        } else {
                            // Otherwise the play is deferred until onPlayingChanged sees the
                            // editor start.
                            pausePlayback();
                            pendingPlay = true;
                        }
                        String music_play = "editor_music_play" + "   CurrentPos:" + currentPos + " startPos:" + startPos;
                    }
                }
            } else if (isBgm) {
                // Background mode uses the same switch to the pause loop while the editor is
                // playing.
                if (editorController.getTransitionLive() != null
                        && editorController.getTransitionLive().getValue() != null
                        && editorController.getTransitionLive().getValue()) {
                    handler.removeMessages(1000);
                    handler.sendEmptyMessage(1001);
                } else if (editorController.getFilterLive().getValue() != null
                        && editorController.getFilterLive().getValue()) {
                    // While the filter is true, the preview starts at the trim start and the
                    // editor's music is paused.
                    playMusic(currentMusic.path, (int) startPos);
                    pausePlayback();
                } else if (musicPlayer == null && currentMusic != null) {
                    // When no preview player exists yet, it is started at trim start plus editor
                    // time plus 500 ms.
                    if (editorController.getEditor() != null) {
                        long ts = editorController.getEditor().getCurrentPlayTime();
                        playMusic(currentMusic.path, (int) (startPos + ts) + 500);
                    }
                } else {
                    // Otherwise the editor's music is paused and the existing preview resumes.
                    pausePlayback();
                    resumeMusic();
                }
            }

            // Checked separately from the trim and background branches. Since the flags are
            // exclusive, it only runs in volume mode.
            if (isVol) {
                if (editorController.getTransitionLive() != null
                        && editorController.getTransitionLive().getValue() != null
                        && editorController.getTransitionLive().getValue()) {
                    handler.removeMessages(1000);
                    handler.sendEmptyMessage(1001);
                } else if (editorController.getFilterLive() != null
                        && editorController.getFilterLive().getValue() != null
                        && editorController.getFilterLive().getValue()) {
                    playMusic(currentMusic.path, (int) startPos);
                    pausePlayback();
                } else if (musicPlayer == null
                        && currentMusic != null
                        && editorController.getEditor() != null) {
                    pausePlayback();
                    if (editorController.getEditor() != null) {
                        long ts = editorController.getEditor().getCurrentPlayTime();
                        playMusic(currentMusic.path, (int) (startPos + ts) + 500);
                    }
                } else {
                    pausePlayback();
                    // Restarts the preview at trim start plus the raw offset for the current
                    // progress plus 500 ms, then resumes it.
                    if (editorController.getScaleLive() != null
                            && editorController.getScaleLive().getValue() != null) {
                        float scale = editorController.getScaleLive().getValue();
                        playMusic(currentMusic.path, (int) (startPos + calcPlayTimeOffset(scale)) + 500);
                    }
                    resumeMusic();
                }
            }
            // The saved music volume is applied 100 ms later, after the play calls above.
            playButton.postDelayed(()->applyBgmVolume(), 100);
        } else {
            // No playable track: only the editor's music is paused.
            pausePlayback();
        }
    }

    /**
     * Needs a saved background volume of 0 or above and an existing preview player.
     */
    private void applyBgmVolume() {
        if (selectedInfo != null && selectedInfo.bgmVol >= 0
                && musicPlayer != null) {
            musicPlayer.setVolume(selectedInfo.bgmVol);
        }
    }

    /**
     * Returns from the trim or volume layout to the background layout and replays the preview from
     * the trim start. It does nothing when neither of those layouts is visible.
     */
    public void showBgmLayout() {
        // The visibility check makes a second call, or a call from background mode, do nothing.
        if (editLayout.getVisibility() == View.VISIBLE || volumeLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
            volumeLayout.setVisibility(View.GONE);
            isEdit = false;
            isVol = false;
            bgmLayout.setVisibility(View.VISIBLE);
            bgmRowLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            bgmTab.setSelected(true);
            volumeTab.setSelected(false);
            // Unsaved volumes are reapplied only when they were set (0 or above).
            if (editorController.getEditor() != null && originalVolume >= 0) {
                editorController.getEditor().setVolume(originalVolume);
            }
            //暂停编辑的音乐
            pauseBgmPlayer();
            // The preview player gets the unsaved music volume before the track is replayed.
            if (musicPlayer != null && bgmVolume >= 0) {
                musicPlayer.setVolume(bgmVolume);
            }
            if (currentMusic != null) {
                //播放被预裁剪的音乐
                playMusic(currentMusic.path, (int) startPos);
            }
            // Background mode resumes, and exposure is checked again for the rows shown again.
            isBgm = true;
            refreshExposure();
        }
    }

    /**
     * Detaches the download listener so late callbacks do not touch the hidden list. It slides the
     * panel out over 500 ms and removes every pending handler message, which ends both loops.
     */
    public void closeAnim() {
        if (downloadManager != null) {
            downloadManager.setListener(null);
        }
        ViewSlideAnimations.slideOutToBottom(this, 500, new DecelerateInterpolator());
        // A null token removes all callbacks and messages from this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Slides the panel in from the bottom over 500 ms.
     */
    public void openAnim() {
        ViewSlideAnimations.slideInFromBottom(this, 500, new DecelerateInterpolator());
    }

    /**
     * Throws away unsaved changes when the panel closes: trim start, volumes and current music go
     * back to the applied selection or to defaults.
     */
    public void closeMusicEditView() {
        // Reverses the muting done in setViewModel.
        if(editorController != null){
            editorController.setMuted(false);
        }
        //停止当前播放的
        stopDownloadingCurrent();
        // The trim start reverts to the applied value when it is positive, otherwise to 0.
        if (selectedInfo != null && selectedInfo.startPos > 0)
            startPos = selectedInfo.startPos;
        else { //重新定义startPos
            startPos = 0;
        }
        // Both volumes revert together, based on the saved background volume. Without one they go
        // back to -1 (unset).
        if (selectedInfo != null && selectedInfo.bgmVol >= 0) {
            bgmVolume = selectedInfo.bgmVol;
            originalVolume = selectedInfo.originalVol;
        } else {
            bgmVolume = -1;
            originalVolume = -1;
        }

        // The current music reverts to the applied track. With none applied and the editor holding
        // no track, background mode clears the selection with the -99 marker.
        if (selectedInfo != null && selectedInfo.mediaEntity != null) {
            currentMusic = selectedInfo.mediaEntity;
        }else if(editorController.getEditor() != null){

            if(TextUtils.isEmpty(editorController.getEditor().getBGMusic())){
                if(isBgm){
                    MusicQuery.MediaEntity value = new MusicQuery.MediaEntity();
                    value.id = -99;
                    viewModel.selectMedia(value);
                }
            }
        }

        // A finished trim drag is reported once on close, as in applyMusicSettings.
        if (isEdit && exposureDirty && currentMusic != null) {
            StatisticsManager.reportMusicEvent(100241,
                    currentMusic.music_id, currentMusic.source,
                    String.valueOf(currentMusic.logMusicCategory),
                    getLogConfig());
            exposureDirty = false;
        }
    }

    /**
     * Only clicks on a row's thumbnail select music. Other views in the row are ignored here.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.rl_music_thumbnail) {
            onItemSelected(position);
        }
    }

    /**
     * Handles a row tap in the shown tab's list. Tapping the active row stops it or cancels its
     * download. Tapping another row clears the old one, then plays the new one's file or starts
     * its download. An index outside the list raises IndexOutOfBoundsException, and the catch ends
     * the method with no further changes.
     */
    private void onItemSelected(int position) {
        //单条目点击
        try {
            if (clickedMusicIds == null){
                clickedMusicIds = new ArrayList<>();
            }
            MusicQuery.MediaEntity model = null;
            // Recommend rows get log category 0 and favorite rows -1, except rows that came from
            // the library.
            if (recommendTab.isSelected()) {
                model = recommendMusic.get(position);
                if (TextUtils.isEmpty(model.source) || !model.source.equals("Select Music")) {
                    model.logMusicCategory = 0;
                }
            } else {
                model = favoriteMusic.get(position);
                if (TextUtils.isEmpty(model.source) || !model.source.equals("Select Music")) {
                    model.logMusicCategory = -1;
                }
            }
            //点击的与当前播放的相同时停止播放
            if (playingIndex == position) {
                // Tapping the playing row stops preview and editor music and clears the selection
                // through the -99 marker.
                if (model.is_playing) {
                    //停止播放
                    pauseMusic();
                    pauseEditorMusic();
                    pausePlayback();
                    model.is_playing = false;
                    playingIndex = -1;
                    musicAdapter.setSelectedPosition(position);

                    // The marker entity makes onSelectedMusicChanged clear currentMusic and
                    // disable confirm.
                    MusicQuery.MediaEntity value = new MusicQuery.MediaEntity();
                    value.id = -99;
                    viewModel.selectMedia(value);

                    //正在下载中
                } else if (model.isDownloading) {
                    //停止下载
                    downloadManager.cancelDownload(model.musicUrl);
                    // Tapping the downloading row cancels the download and drops the highlight.
                    model.isDownloading = false;
                    playingIndex = -1;
                    model.is_playing = false;
                    musicAdapter.setSelectedPosition(position);
                }
                // A second tap on the same row never starts playback again.
                return;
            } else if (playingIndex > -1) {
                // Another row was active: its flags are cleared and its download cancelled. The
                // recommend branch has no size check, so a stale index lands in the catch.
                if (recommendTab.isSelected()) {
                    recommendMusic.get(playingIndex).is_playing = false;
                    recommendMusic.get(playingIndex).isDownloading = false;
                    downloadManager.cancelDownload(recommendMusic.get(playingIndex).musicUrl);
                    musicAdapter.setSelectedPosition(playingIndex);

                } else if (favoritesTab.isSelected()) {
                    if (favoriteMusic.size() > playingIndex) {
                        favoriteMusic.get(playingIndex).is_playing = false;
                        favoriteMusic.get(playingIndex).isDownloading = false;
                        downloadManager.cancelDownload(favoriteMusic.get(playingIndex).musicUrl);
                        musicAdapter.setSelectedPosition(playingIndex);

                    }
                }
                //切换时停掉已播放的音乐
                pauseMusic();
            }

            // The new row becomes active before its path is known, so download callbacks for this
            // index find it.
            playingIndex = position;
            String musicPath = "";
            // Rows without a URL play their local path. Otherwise startDownload's return value is
            // used, and a non-empty result plays at once.
            if (TextUtils.isEmpty(model.musicUrl)) {
                musicPath = model.path;
            } else {
                musicPath = downloadManager.startDownload(position, model);
            }
            if (!TextUtils.isEmpty(musicPath)) {
                //播放MP3
                if (TextUtils.isEmpty(model.source)) {
                    if (recommendTab.isSelected()) {
                        model.source = "recommend";
                    } else {
                        model.source = "Favorites";
                    }
                }
                musicRecycler.setItemAnimator(itemAnimator);
                model.path = musicPath;  //设置路径
                model.is_playing = true;
                //判断当前播放的音乐是否原来播放的音乐
                if (selectedInfo != null && selectedInfo.mediaEntity != null
                        && selectedInfo.mediaEntity.equals(model)
                        && selectedInfo.startPos > 0) {
                    // Reselecting the applied track resumes from its saved positive start.
                    // Anything else plays from 0.
                    playMusic(model.path, (int) selectedInfo.startPos);
                } else {
                    playMusic(model.path, 0);
                }
                volumeTab.setEnabled(true);
                viewModel.selectMedia(model);

            } else {
                // With no network, nothing is downloading, so playingIndex is cleared.
                if (!NetworkUtils2.isNetworkAvailable(getContext())) { //判断是否有网络
                    // The tap is dropped and a lifecycle-bound toast shown.
                    playingIndex = -1;
                    ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
                } else {//网络中
                    // 下载中，显示加载动画
                    musicRecycler.setItemAnimator(null);
                    // The row waits for the download callbacks, with the item animator removed
                    // while it shows progress.
                    model.isDownloading = true;
                    downloadManager.setListener(this);
                }
            }
            // Refreshes the tapped row in every non-return path.
            musicAdapter.setSelectedPosition(position);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RESUMED lets the LiveData observers registered with this view start to receive values.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        // Posted so the height is read on a later main-thread pass, after layout.
        post(this::updateHeight);
    }

    /**
     * Passes the panel's height to the editor controller.
     */
    private void updateHeight() {
        editorController.setCanvasType(getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // DESTROYED makes LiveData drop every observer registered with this view as owner. The
        // observers registered with observeForever or with the activity are removed by hand below.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        thumbAdapter.release();
        if (downloadManager != null) {
            downloadManager.setListener(null);
        }
        if (sourceViewModel != null) {
            if (sourceViewModel.getMusicDetail() != null) {
                // observeForever in setViewModel has no lifecycle, so this removal is the only
                // thing that detaches it.
                sourceViewModel.getMusicDetail().removeObserver(this);
            }
        }
        if (sourceViewModel != null) {
            sourceViewModel.getLoopRetryData().removeObserver(loopRetryObserver);
            sourceViewModel.getRetryData().removeObserver(loopRetryObserver);
        }
        if (thumbAdapter != null) {
            thumbAdapter.release();
        }
        // Pairs with the register call in the constructor.
        EventBus.getDefault().unregister(this);

    }

    //接受本地收藏广播
    public void onEventMainThread(MusicSelection model) {
        // position 1 adds the entity if it is absent and 2 removes it if present. Other values,
        // and entities already in the matching state, change nothing.
        if (model != null && model.getMedia() != null) {
            MusicQuery.MediaEntity entity = model.getMedia();
            if (!favoriteMusic.contains(entity)) {
                if (model.position == 1) { //收藏
                    favoriteMusic.add(entity);
                }
            } else {
                if (model.position == 2) { //取消
                    favoriteMusic.remove(entity);
                }
            }
        }
    }

    /**
     * Must be set before close or apply, which call hideSelectionBox without a null check.
     */
    public void setTextEditorInputControl(TextEditorController textEditorInputControl) {
        inputControl = textEditorInputControl;
    }

    @Override
    public void onMusicStop(int index, int progress) {
    }

    @Override
    public void onChanged(MusicDetail musicDetail) {
        // Code 0 is a successful list. Category 0 rebuilds the recommend list and -1 the
        // favorites.
        if (musicDetail != null && musicDetail.code == 0) {
            if (musicDetail.data != null
                    && musicDetail.data.music_list != null
                    && musicDetail.data.music_list.list != null) {
                //更新推荐列表和收藏列表
                if (musicDetail.data.music_category_id == 0) {//更新推荐列表
                    // Recommend is rebuilt as the library entries, with their playing flags
                    // cleared, followed by what CommonUtils.subtractList returns for the server
                    // list against those entries.
                    recommendMusic.clear();
                    if (libraryMusicList != null) {
                        Iterator<MusicQuery.MediaEntity> iterator = libraryMusicList.iterator();
                        while (iterator.hasNext()) {
                            MusicQuery.MediaEntity entity = iterator.next();
                            entity.is_playing = false;
                        }
                        recommendMusic.addAll(libraryMusicList);
                    }
                    List<MusicQuery.MediaEntity> uniqueNeeds = CommonUtils.subtractList(recommendMusic, musicDetail.data.music_list.list);
                    recommendMusic.addAll(uniqueNeeds);
                } else if (musicDetail.data.music_category_id == -1) { //更新收藏列表
                    // Favorites are cleared before the subtraction, so the comparison runs against
                    // an empty list.
                    favoriteMusic.clear();
                    List<MusicQuery.MediaEntity> difference = CommonUtils.subtractList(favoriteMusic, musicDetail.data.music_list.list);
                    favoriteMusic.addAll(difference);
                }
            }
            // The adapter is given the recommend list after every successful response, whichever
            // category arrived.
            musicAdapter.replaceAll(recommendMusic);
            //根据当前的列表视图设置音乐状态
            if (recommendMusic.size() > 0) {
                // Restores the applied selection: its row index, its trim start and the flag that
                // something is selected.
                if (viewModel.getMusicInfoLive().getValue() != null) {
                    if (viewModel.getMusicInfoLive().getValue().mediaEntity != null) {
                        int index = indexOfMusic(recommendMusic, viewModel.getMusicInfoLive().getValue().mediaEntity);
                        if (index >= 0) {
                            //选中
                            playingIndex = index;
                        }
                    }
                    // selectedInfo and startPos are replaced by the view model's value even when
                    // the track is not in the list.
                    selectedInfo = viewModel.getMusicInfoLive().getValue();
                    startPos = selectedInfo.startPos;
                    hasSelectedMusic = true;
                }
            }

            if (musicRecycler.getVisibility() != View.VISIBLE) {
                // 数据可用，显示列表，隐藏空视图
                musicRecycler.setVisibility(View.VISIBLE);
            }
            emptyStateView.setVisibility(View.GONE);
            //设置播放状态
            musicRecycler.postDelayed(this::startPlayingCurrent, 200);
            // The row restored above starts 200 ms later in startPlayingCurrent, and exposure is
            // checked again.
            refreshExposure();
        } else if (musicDetail != null && (musicDetail.code == -99)) { //网络出错
            ToastUtils2.getInstance().show(VshowApplication.getInstance(), com.talriza.chat.net.R.string.base_network_unavailable);
            if (musicRecycler.getVisibility() != View.VISIBLE) {
                musicRecycler.setVisibility(View.VISIBLE);
            }
            musicAdapter.replaceAll(placeholderMusic);

            // The stored original volume still reaches the editor when it is above 0.
            if (viewModel.getMusicInfoLive().getValue() != null) {
                selectedInfo = viewModel.getMusicInfoLive().getValue();
                if (selectedInfo.originalVol > 0 && editorController.getEditor() != null) {
                    editorController.getEditor().setVolume(selectedInfo.originalVol);
                }
            }
        }
        // The loading spinner is hidden after every response, whatever its code.
        hideLoading();
    }


    /**
     * Lets a later session report click and edit events again for the same ids.
     */
    public void clearClickList() { //视图关闭时清除点击list
        if (clickedMusicIds != null)
            clickedMusicIds.clear();
        if (clickedEditIds != null)
            clickedEditIds.clear();

    }

    @Override
    public void onDownError(int index) {
        // Each download callback is posted to the view's UI thread before any list or view is
        // touched.
        post(() -> onDownloadError(index));
    }

    @Override
    public void onProgress(int index, int progress) {
        post(() -> onDownloadProgress(index, progress));
    }

    @Override
    public void onSuccess(int index, String file) {
        post(() -> onDownloadSuccess(index, file));
    }

    // ================================= download and play =========================

    @Override
    public void onClick(View view) {

    }

    //下载错误
    private void onDownloadError(int downIndex) {
        // The index is resolved against whichever tab is selected when the callback runs.
        // Out-of-range indexes are ignored.
        if (recommendTab.isSelected()) {
            if (recommendMusic.size() > downIndex) {
                musicRecycler.setItemAnimator(itemAnimator);
                ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), VshowApplication.getInstance(), R.string.base_network_error);
                playingIndex = -1;
                recommendMusic.get(downIndex).isDownloading = false;
                recommendMusic.get(downIndex).is_playing = false;
                musicAdapter.refreshPlayingItem(downIndex);
                playingIndex = -1;
            }
        } else if (favoritesTab.isSelected()) {
            if (favoriteMusic.size() > downIndex) {
                musicRecycler.setItemAnimator(itemAnimator);
                ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), VshowApplication.getInstance(), R.string.base_network_error);
                playingIndex = -1;
                favoriteMusic.get(downIndex).isDownloading = false;
                favoriteMusic.get(downIndex).is_playing = false;
                musicAdapter.refreshPlayingItem(downIndex);
                playingIndex = -1;
            }
        }
    }

    private void onDownloadProgress(int index, int progress) {
        // Progress is stored on the row at the index in the selected tab's list and the row is
        // redrawn. Indexes outside that list are dropped.
        if (recommendTab.isSelected()) {
            if (recommendMusic.size() > index) {
                MusicQuery.MediaEntity model = recommendMusic.get(index);
                // Progress refreshes are throttled to one per 100 ms of wall time (elapsedRealtime).
                if (SystemClock.elapsedRealtime() - model.mDownloadTime > 100) {
                    model.mDownloadTime = SystemClock.elapsedRealtime();
                    recommendMusic.get(index).download_progress = progress;
                    musicAdapter.refreshPlayingItem(index);
                }
            }
        } else if (favoritesTab.isSelected()) {
            if (favoriteMusic.size() > index) {
                MusicQuery.MediaEntity model = favoriteMusic.get(index);
                if (SystemClock.elapsedRealtime() - model.mDownloadTime > 100) {
                    model.mDownloadTime = SystemClock.elapsedRealtime();
                    favoriteMusic.get(index).download_progress = progress;
                    musicAdapter.refreshPlayingItem(index);
                }
            }
        }
    }

    private void onDownloadSuccess(int downIndex, String musicPath) {
        // A finished download stores the path, plays it from 0, selects the row and enables the
        // volume tab.
        if (recommendTab.isSelected()) {
            if (recommendMusic.size() > downIndex) {
                musicRecycler.setItemAnimator(itemAnimator);
                recommendMusic.get(downIndex).path = musicPath;  //设置路径
                recommendMusic.get(downIndex).isDownloading = false;
                recommendMusic.get(downIndex).is_playing = true;
                //播放MP3

                playMusic(musicPath, 0);
                if (confirmButton != null) {
                    volumeTab.setEnabled(true);
                }

                recommendMusic.get(downIndex).source = "Recommend";
                viewModel.selectMedia(recommendMusic.get(downIndex));
                musicAdapter.refreshPlayingItem(downIndex);

                // The file is recorded in the cache table with its title and cover URL.
                CacheTableInfo model = new CacheTableInfo(recommendMusic.get(downIndex).path,
                        2,
                        System.currentTimeMillis(),
                        recommendMusic.get(downIndex).title,
                        recommendMusic.get(downIndex).avatarUrl);
                VsSpaceManager.Companion.getInstance().saveCacheInfo(model);
            }
        } else if (favoritesTab.isSelected()) {
            if (favoriteMusic.size() > downIndex) {
                musicRecycler.setItemAnimator(itemAnimator);
                favoriteMusic.get(downIndex).path = musicPath;  //设置路径
                favoriteMusic.get(downIndex).isDownloading = false;
                favoriteMusic.get(downIndex).is_playing = true;
                //播放MP3
                playMusic(musicPath, 0);
                if (confirmButton != null) {
                    volumeTab.setEnabled(true);
                }
                favoriteMusic.get(downIndex).source = "Favorites";
                viewModel.selectMedia(favoriteMusic.get(downIndex));
                musicAdapter.refreshPlayingItem(downIndex);

                CacheTableInfo model = new CacheTableInfo(favoriteMusic.get(downIndex).path,
                        2,
                        System.currentTimeMillis(),
                        favoriteMusic.get(downIndex).title,
                        favoriteMusic.get(downIndex).avatarUrl);
                VsSpaceManager.Companion.getInstance().saveCacheInfo(model);
            }
        }
    }

    /**
     * After a list arrives, re-highlights the row restored by onChanged and selects it again. If
     * the row has a URL, startDownload's result is used as its path, and the applied path wins
     * when one exists.
     */
    private void startPlayingCurrent() {
        if (playingIndex > -1 && recommendMusic.size() > 0) {
            musicRecycler.setItemAnimator(itemAnimator);
            recommendMusic.get(playingIndex).is_playing = true;
            musicAdapter.setSelectedPosition(playingIndex);
            //下载音乐并播放
            if (!TextUtils.isEmpty(recommendMusic.get(playingIndex).musicUrl)) {
                // A non-empty return value becomes the row's path.
                String path = downloadManager.startDownload(playingIndex, recommendMusic.get(playingIndex));
                if (!TextUtils.isEmpty(path)) {
                    recommendMusic.get(playingIndex).path = path;
                }
                // The path stored in the applied info overrides the downloaded one.
                if (viewModel.getMusicInfoLive().getValue() != null) {
                    if (viewModel.getMusicInfoLive().getValue().mediaEntity != null && !TextUtils.isEmpty(viewModel.getMusicInfoLive().getValue().mediaEntity.path)) {
                        recommendMusic.get(playingIndex).path = viewModel.getMusicInfoLive().getValue().mediaEntity.path;
                    }
                }
            }
            // Selecting the row runs onSelectedMusicChanged, which enables confirm.
            viewModel.selectMedia(recommendMusic.get(playingIndex));
        }

    }

    /**
     * One observer instance serves both retry LiveData, so setViewModel and onDetachedFromWindow
     * can add and remove the same reference.
     */
    private Observer<LoopRetryBean> loopRetryObserver = this::handleRetry;
    /**
     * Re-requests a page only for a retry flagged true of type 85 that carries a
     * CategoryRetryBean. The title "0" becomes 0 and any other title 1.
     */
    private void handleRetry(LoopRetryBean value) {
        if (value != null && value.getRetry()
                && value.getType() == 85
                && sourceViewModel != null) {
            Serializable any = value.getAny();
            if(any instanceof CategoryRetryBean) {
                CategoryRetryBean bean = (CategoryRetryBean) any;
                requestMusicList(bean.getPage(), bean.getId(),
                        "0".equals(bean.getTitle())
                                ? 0 : 1);
            }
        }
    }

    /**
     * Requests page 1 of category -1 (favorites) once the source view model is set.
     */
    public void loadFavoritesMusic() {
        if (sourceViewModel != null) {
            requestMusicList(1, -1, 0);
        }
    }

    /**
     * Same request as loadFavoritesMusic without the null check. setViewModel posts it after the
     * view model exists.
     */
    private void retryLoad() {
        requestMusicList(1, -1, 0);
    }

    /**
     * Responses come back through onChanged.
     */
    private void requestMusicList(int page, int id, int title) {
        sourceViewModel.loadMusicDetail(page, id, title);
    }

    /**
     * Sends the collected ids as one JSON extra on a single event, then clears them so the next
     * batch starts empty. Nothing is sent when no ids were collected.
     */
    public void reportExposure() {
        if (exposureItems != null && exposureItems.size() > 0) {
            StatisticsManager statisticsManager = StatisticsManager.getInstance();
            Event1Min event = statisticsManager.createEventWithPlayerDetail(
                    100257, getLogConfig());
            event.extra = JsonUtils.toJson(exposureItems);
            statisticsManager.sendOrQueue(event, false);
            exposureItems.clear();
        }
    }

    public void setLogConfig(PageViewConfig logConfig) {
        // A null config is ignored once one exists, so a set config cannot be cleared. Null is
        // still accepted while none is set.
        if (logConfig == null && this.logConfig != null) return;
        this.logConfig = logConfig;
    }

    /**
     * Returns the set config or, on first use, a default with a fixed class name, page id 5 and
     * page views enabled. The default is cached.
     */
    private PageViewConfig getLogConfig() {
        if (this.logConfig == null) {
            logConfig = new PageViewConfig() {
                @Override
                public String getClsName() {
                    return "EditorActivity";
                }

                @Override
                public int getPageId() {
                    return 5;
                }

                @Override
                public boolean pvEnable() {
                    return true;
                }
            };
        }
        return logConfig;
    }

    /**
     * Connects the panel to the editor and the music data, subscribes every observer and starts
     * the first list requests. The context must be a FragmentActivity, or the casts throw
     * ClassCastException.
     */
    public void setViewModel(EditorPlayerViewModel controller,
                             MusicViewModel musicViewModel) {
        editorController = controller;
        // Muted while the panel is open. closeMusicEditView unmutes.
        editorController.setMuted(true);
        // The provider is scoped to the activity, so this is the same MusicSelectViewModel
        // instance the rest of that activity uses.
        viewModel = new ViewModelProvider((FragmentActivity) getContext())
                .get(MusicSelectViewModel.class);
        sourceViewModel = musicViewModel;
        // observeForever delivers even while this view's own lifecycle is only CREATED.
        // onDetachedFromWindow removes it.
        sourceViewModel.getMusicDetail().observeForever(this);
        sourceViewModel.getLoopRetryData().observe((FragmentActivity) getContext(),
                loopRetryObserver);
        sourceViewModel.getRetryData().observe((FragmentActivity) getContext(),
                loopRetryObserver);
        // Observers owned by this view receive values only once it is attached and RESUMED.
        editorController.getTrackLive().observe(this,
                this::updateCategoryList);
        editorController.getTransitionLive().observe(this,
                this::onPlayingChanged);
        editorController.getScaleLive().observe(this,
                this::onPlayProgress);
        editorController.getFilterLive().observe(this,
                this::onRetainChanged);
        // Flushes the editor buffers once after the observers are registered.
        editorController.flushBuffers();

        // Each emission of the loading LiveData is treated as a delete signal by onMusicDeleted.
        viewModel.getLoadingLive().observe(this,
                this::onMusicDeleted);
        viewModel.getMediaEntityLive().observe(this,
                this::onSelectedMusicChanged);
        // The spinner stays visible until onChanged gets a response.
        showLoading();
        // Skips the default first recommend page when a type 85 retry is pending. In that case
        // handleRetry issues the request.
        LoopRetryBean loopRetryBean = sourceViewModel.getLoopRetryData().getValue();
        if (loopRetryBean == null || !loopRetryBean.getRetry()
                || loopRetryBean.getType() != 85) {
            requestMusicList(1, 0, 0);
        }

        // Logged-in users also load favorites 300 ms later, unless a type 85 retry is pending on
        // the retry data.
        if (AppPreferences.getInstance().isLoggedIn()) {
            LoopRetryBean retryBean = sourceViewModel.getRetryData().getValue();
            if (retryBean == null || !retryBean.getRetry()
                    || retryBean.getType() != 85) {
                if (loadingView != null) {
                    loadingView.postDelayed(this::retryLoad, 300);
                }
            }
        }
    }

    /**
     * The filter LiveData turning true resets the music play position to 0. A false value leaves
     * it as it is.
     */
    private void onRetainChanged(Boolean value) {
        if (value) {
            currentPos = 0;
        }
    }
}
