/*
 * Hosts the bottom editing dock of the video editor: a time ruler and a video track that scroll
 * together, plus tool buttons for splitting, speed, transitions, adding media and long-press clip
 * reordering. Every edit goes through the activity-scoped EditorPlayerViewModel, whose LiveData
 * streams move the playhead, set the mode flags and trigger redraws, while RatioCanvasViewModel
 * receives the canvas revert flag. The editMode field switches the dock between browse,
 * speed-edit, playing and render states and decides what scrolls, taps and clip selections do. One
 * ScaleAdapter is shared by the time bar and the track container so their time-to-pixel
 * conversions agree. onCreate must run before onCreateView because the view setup reads editModel,
 * and the speed seek bar is only looked up in initSpeedControl, so speed animation needs that call
 * first.
 */
package com.talriza.chat.camera.recorder.fragment.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import reorder.ReorderAnimators;
import reorder.ReorderListener;

import com.galviza.Clip;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;
import com.talriza.chat.camera.edit.cut.reorder.ReorderContainerView;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.widget.SpeedSeekBar;
import com.talriza.chat.camera.edit.widget.operate.EditOperationView;
import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.edit.widget.timebar.ScaleTimeBar;
import com.talriza.chat.camera.edit.widget.timeline.ScaleScrollLayout;
import com.talriza.chat.camera.edit.widget.videotrack.VideoTrackContainerView;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.data.StatisticsManager;

import de.greenrobot.event.EventBus;

import events.Lifecycle2;

import app.base.page.BaseFragmentWithActivity;
import app.base.page.PageViewConfig;

import app.rangeseek.RangeHandle;

import app.scale.ScaleAdapter;
import app.scale.ScaleModel;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.util2.ToastUtils2;

import app.video.clip.EditorPlayerViewModel;
import app.video.clip.RatioCanvasViewModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * Dock fragment that hosts the timeline editing UI on top of the player held by
 * {@link EditorPlayerViewModel}.
 */
public class VideoEditDockFragment extends BaseFragmentWithActivity implements View.OnClickListener {
    private static final String TAG = "VideoEditDockFragment";
    /**
     * Values for editMode. BROWSE_MODE is the idle state most handlers fall back to, EDIT_MODE is
     * entered only through the speed button via setEditMode, and PLAYING and RENDER are set only
     * by the playing-flag and ready LiveData observers.
     */
    private static final int PLAYING = 2;
    private static final int EDIT_MODE = 1;
    private static final int BROWSE_MODE = 0;
    private static final int RENDER = 3;

    private RatioCanvasViewModel playerModel;
    /**
     * Single reusable animator for the speed seek bar knob; animateSpeedTo retargets it and
     * cancelSpeedAnimation discards it, after which the next call builds a new one.
     */
    private ValueAnimator mProgressAnimator;
    private Handler mainHandler;
    private EditorPlayerViewModel editModel;
    /**
     * One guard shared by onClick and the three operation-view buttons, so all of them go through
     * the same isRapidClick check.
     */
    private ClickGuard clickDebouncer = new ClickGuard(getLifecycle(), 500);

    private View optionsRow;
    private View speedPanel;
    private TextView speedText;
    private SpeedSeekBar speedSeekBar;

    private View splitButton;
    private View doneButton;
    private EditOperationView operationView;
    private View speedButton;
    private View reverseButton;
    private View audioButton;
    private View transitionButton;
    private ReorderContainerView reorderContainer;
    private ScaleTimeBar timeBar;
    /**
     * Shared scale between time values and pixels; initTrackViews and refreshScaleAdapter hand
     * this same instance to the time bar and the track container, and getCurrentTime reads the
     * cursor time from it.
     */
    public ScaleAdapter scaleAdapter = new ScaleAdapter();
    private PageViewConfig pageInfo;

    private ScaleScrollLayout scrollLayout;
    private View addMediaButton;
    private VideoTrackContainerView trackContainer;

    /**
     * Current dock state, one of the four mode constants. It starts in browse mode and is written
     * by setEditMode, exitEditMode and the playing and ready observers; scrolling, clip taps,
     * clearSelection and updateToolbar all branch on it.
     */
    private int editMode = BROWSE_MODE;
    /**
     * While true, updatePlayPosition ignores player progress. onClipSelected sets it before
     * seeking and posts clearSeekFlag to the time bar, so progress updates arriving during that
     * seek do not move the time bar.
     */
    private boolean progressHooked;
    private boolean resumePending = false;

    /**
     * Kept as a field so onDestroyView can remove this exact observer from the getBgmLive
     * LiveData.
     */
    private Observer<? super Boolean> finishObserver = this::onFinishSignal;

    /**
     * Drives the long-press reorder flow: onClipLongPressed calls onEnterReorder with the pressed
     * clip, and onExitReorder receives the drop index and applies the swap.
     */
    private ReorderListener reorderListener = new ReorderListener() {

        // Index the drag started from, kept between enter and exit so onExitReorder can swap it
        // with the drop index; -1 means no clip was found.
        private int dragIndex = -1;

        @Override
        public void onEnterReorder(String uuid, final Point targetPosition) {
            // Local value starts at -1, so a missing reorder container leaves the field at -1 and
            // skips the animation.
            int dragIndex = -1;
            if (reorderContainer != null) {
                dragIndex = reorderContainer.scrollToTarget(uuid, targetPosition);
            }
            Log.e(TAG,"onEnterReorder dragIndex: "+dragIndex);
            this.dragIndex = dragIndex;
            setSpeedPanelVisible(false);
            // Only a found clip is animated; with -1 the add-media button stays hidden and no drag
            // starts.
            if (dragIndex != -1) {
                // The track content slides so the dragged item lines up with the touch x minus the
                // track gap; e.g. a touch at x 300 with a 12 px gap targets 288.
                final int targetIndex = dragIndex;
                // 触发动画
                Animator reorderAnimation = ReorderAnimators.createReorderAnimation(
                        trackContainer.getContentView(),
                        targetIndex,
                        targetPosition.x - getResources().getDimensionPixelSize(R.dimen.track_gab),
                        getResources().getDimensionPixelSize(R.dimen.track_item_bg_height));
                reorderAnimation.setDuration(200);

                // Stops the timeline scroll before the slide starts, so the content does not keep
                // moving under the animation.
                scrollLayout.setScrollStop();

                reorderAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The drag starts only if the scroll layout has not ended its scroll by
                        // the time the 200 ms slide finishes; otherwise the reorder view stays
                        // hidden.
                        if (!scrollLayout.isEndScroll()){
                            setTimelineVisible(true);
                            reorderContainer.startDrag(targetIndex);
                        }
                    }
                });
                reorderAnimation.start();
            }
        }

        @Override
        public void onExitReorder(String uuid, int targetIndex) {
            // Restores the ruler and track, hides the reorder container and shows the add-media
            // button again.
            setTimelineVisible(false);
            setSpeedPanelVisible(true);
            Log.e(TAG,"onExitReorder targetIndex: "+targetIndex);
            // Swaps the start index recorded in onEnterReorder with the drop index, then moves the
            // playhead to the time getPositionAt returns for the drop index.
            editModel.swap(dragIndex, targetIndex);
            scrollTimeTo(editModel.getPositionAt(targetIndex));
        }
    };

    /**
     * Reacts to the user dragging or scaling the time ruler by moving the track content to the
     * matching pixel offset from the shared scale adapter.
     */
    private ScaleTimeBar.OnBarMoveListener scaleTimeBarListener = new ScaleTimeBar.OnBarMoveListener() {
        @Override
        public void onScrollStop(long time, String from) {
            new StringBuilder().append("onEndScrollTimeBar ").append(from).append(" ")
                    .append(scaleAdapter.toPixels(time)).append(" time ").append(time);
            if (time == 0L) {
                new StringBuilder().append("mScaleAdapter startValue ").append(scaleAdapter.getStartValue())
                        .append(" current ").append(scaleAdapter.getCurrentValue());
            }
            // Scrolls the track to the ruler's final time and then clears the container's
            // passive-scroll flag; onMove below scrolls without touching that flag.
            trackContainer.scrollTimelineView(scaleAdapter.toPixels(time), 0);
            trackContainer.setScrollByPassive(false);
        }

        @Override
        public void onMove(long time) {
            new StringBuilder().append("onScrollTimeBar ").append(scaleAdapter.toPixels(time));
            trackContainer.scrollTimelineView(scaleAdapter.toPixels(time), 0);
        }

        @Override
        public void onScaleChanged() {
            // A scale change alters how many pixels a unit of time takes, so the clip views are
            // rebuilt at the new scale.
            trackContainer.refreshVideoClip();
        }
    };

    /**
     * Handles the three buttons of the operation view; each first passes the shared click guard.
     */
    private EditOperationView.OperationListener operationListener = new EditOperationView.OperationListener() {
        @Override
        public void onLeftButtonClick() {
            if (clickDebouncer.isRapidClick()) {
                Log.e(TAG, "onClickLeft debounce");
                return;
            }
            // The left button asks handleNavigate for EDIT_MODE, which may end in
            // exitEditMode(false) or only pass the mode to setRatioMode.
            handleNavigate(EDIT_MODE);
        }

        @Override
        public void onRightButtonClick() {
            if (clickDebouncer.isRapidClick()) {
                Log.e(TAG, "onClickRight debounce");
                return;
            }
            // The right button ends editing with forceTransition true, which skips the seek back
            // to the cursor and passes true as the revert flag to applyPlayState.
            exitEditMode(true);
        }

        @Override
        public void onMiddleButtonClick() {
            if (clickDebouncer.isRapidClick()) {
                Log.e(TAG, "onClickMiddle debounce");
                return;
            }
            // Selects the transition at the cursor time, turns off blur, and then drops every
            // pending handler message, including the delayed init message if it has not run yet.
            editModel.selectTransitionAt(getCurrentTime(), true);
            cancelPendingMessages();
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // Both view models are scoped to the activity, so this fragment shares player and canvas
        // state with the rest of the editor screen.
        editModel = new ViewModelProvider(requireActivity()).get(EditorPlayerViewModel.class);
        playerModel = new ViewModelProvider(requireActivity()).get(RatioCanvasViewModel.class);
        // Handler bound to the main looper, so its messages run on the UI thread. onDestroy clears and
        // nulls it, and every later use checks for null.
        mainHandler = new MessageHandler(Looper.getMainLooper());
        // Cleared here and set by exitEditMode in browse mode. onDestroy reads it to decide whether to
        // apply the play state once more.
        resumePending = false;
        // Paired with setAutoPlay(false) in onDestroy.
        editModel.setAutoPlay(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup view, Bundle bundle) {
        View rootView = inflate.inflate(R.layout.fragment_editor_dock, view, false);
        reorderContainer = rootView.findViewById(R.id.reorder_timeline_container);
        reorderContainer.initView();
        reorderContainer.setReorderListener(reorderListener);

        optionsRow = rootView.findViewById(R.id.editor_options_row);
        speedPanel = rootView.findViewById(R.id.editor_speed_panel);

        splitButton = rootView.findViewById(R.id.editor_action_split);
        doneButton = rootView.findViewById(R.id.editor_action_done);
        speedButton = rootView.findViewById(R.id.editor_tool_speed);
        reverseButton = rootView.findViewById(R.id.editor_tool_reverse);
        audioButton = rootView.findViewById(R.id.editor_tool_audio);
        transitionButton = rootView.findViewById(R.id.editor_tool_transition);
        splitButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        transitionButton.setOnClickListener(this);

        operationView = rootView.findViewById(R.id.operation_view);
        operationView.setOnOperationListener(operationListener);

        timeBar = rootView.findViewById(R.id.time_bar);
        timeBar.setOnBarMoveListener(scaleTimeBarListener);
        // The ruler here and the track container in initTrackViews get the same maximum duration
        // from the model.
        timeBar.setMaxDurationLimit(editModel.getMaxDuration());

        scrollLayout = rootView.findViewById(R.id.scale_scroll_layout);
        addMediaButton = rootView.findViewById(R.id.add_media);
        addMediaButton.setOnClickListener(this);
        trackContainer = rootView.findViewById(R.id.video_track_root_view);
        // The bar pixel width is used as the scale's maximum space, the track bitmap width and the
        // thumbnail width, so these three stay the same size.
        int barPixelWidth = getResources().getDimensionPixelSize(R.dimen.bar_pixel_width);
        int minSpace = getResources().getDimensionPixelSize(R.dimen.track_small_item_len);
        // Must run after the time bar, track container and editModel are set, since it wires all
        // three together.
        initTrackViews(barPixelWidth, minSpace);
        rootView.setOnClickListener(this::onRootClick);

        scrollLayout.setOnClickListener(this::onScrollLayoutClick);
        // Sets the thumbnail size on the shared provider manager to the bar width by the track
        // height.
        VideoThumbProviderManager.getInstance().setThumbSize(barPixelWidth,
                getResources().getDimensionPixelSize(R.dimen.track_height));

        // Observers are tied to the view lifecycle, so they stop with the view and are added again
        // on the next onCreateView. The filter value resets the middle icon, the transition value
        // sets it, the volume value moves the playhead and the loading value can end editing.
        editModel.getFilterLive().observe(getViewLifecycleOwner(), this::onResetMiddleIcon);
        editModel.getTransitionLive().observe(getViewLifecycleOwner(), this::setMiddleButtonIcon);
        editModel.getVolumeLive().observe(getViewLifecycleOwner(), this::onPlayProgress);
        editModel.getLoadingLive().observe(getViewLifecycleOwner(), this::onPlayTrigger);
        // Captured once per view; onPositionUpdate ends editing only for time values greater than
        // this elapsedRealtime reading, so smaller values already held by the LiveData are
        // ignored.
        long startAt = SystemClock.elapsedRealtime();
        editModel.getTimeLive().observe(getViewLifecycleOwner(), time -> onPositionUpdate(startAt, time));
        // The playing LiveData triggers a transitions redraw through onTransitionsUpdated, while
        // the playing-flag and ready LiveData below set editMode.
        editModel.getPlayingLive().observe(getViewLifecycleOwner(), this::onTransitionsUpdated);
        editModel.getBgmLive().observe(getViewLifecycleOwner(), finishObserver);
        // Runs once after the first layout: the listener removes itself, then posts so the root
        // height is read after layout completes and passed to setCanvasType.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rootView.post(() -> updateHeight(rootView));
            }

            private void updateHeight(View view) {
                editModel.setCanvasType(view.getHeight());
            }
        });
        editModel.getPlayingFlagLive().observe(getViewLifecycleOwner(), this::onPlayingChanged);
        editModel.getReadyLive().observe(getViewLifecycleOwner(), this::onPreviewReadyChanged);
        if (mainHandler != null) {
            // Message 11 runs the deferred init 100 ms after view creation: it refreshes the
            // scale, updates the toolbar, shows a guide and only then starts observing timeline
            // selection changes.
            mainHandler.sendEmptyMessageDelayed(11, 100);
        }
        // Posted so the playhead reset runs after the view hierarchy is attached and the time bar
        // exists.
        rootView.post(this::initPlayhead);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for MediaInfo events on onEventMainThread. onDestroyView unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this mainHandler is null, so seekOnScroll, pausePreview and the other handler uses
        // skip their handler work.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        // resumePending is true only after exitEditMode ran in browse mode, which already applied
        // the play state; otherwise the state is applied here with ready true and revert false.
        if (!resumePending) {
            applyPlayState(true, false);
        }
        editModel.setAutoPlay(false);
        LogUtils.errorWithTag(TAG, "onDestroy ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (editModel != null) {
            // Removes all observers this fragment added to the music LiveData and resets its value
            // to null; onFinishSignal treats null as no signal, so a stale true is not delivered
            // to a later observer.
            if (editModel.getBgmLive() != null) {
                editModel.getBgmLive().removeObservers(this);
                editModel.getBgmLive().removeObserver(finishObserver);
                editModel.getBgmLive().setValue(null);
            }
            // Locks the model when the view goes away, as exitEditMode does when it leaves a
            // non-browse mode.
            editModel.setLocked(Boolean.TRUE);
        }

        // Stops the preview, removing pending messages 12 and 14, before the EventBus registration
        // made in onViewCreated is dropped.
        pausePreview();
        EventBus.getDefault().unregister(this);
        cancelSpeedAnimation();
        pageInfo = null;
        LogUtils.errorWithTag(TAG, "onDestroyView ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses the preview with the same steps as onDestroyView.
        pausePreview();
        LogUtils.errorWithTag(TAG, "onPause ");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.errorWithTag(TAG, "onResume ");
    }

    @Override
    public void onClick(View view) {
        Log.e(TAG, "click view " + view);
        // The done button bypasses the guard; every other view returns early on a rapid click.
        if (clickDebouncer.isRapidClick() && doneButton != view) {
            Log.e(TAG, "double click debounce");
            return;
        }

        // Opens the gallery; a chosen item comes back as a MediaInfo event to onEventMainThread,
        // which inserts it after the current clip.
        if (addMediaButton == view) {
            editModel.flushBuffers();
            StatisticsManager.reportPageEvent(100250, getPageInfo());
            VideoPhotoActivity.startForGallery(getActivity());
        } else if (splitButton == view) {
            StatisticsManager.reportEvent(100205);
            splitSelectedClip();
        } else if (doneButton == view) {
        } else if (speedButton == view) {
            // Speed button: enters EDIT_MODE, hides the options row and add-media button, shows
            // the speed panel, and switches the track container to a detail style without sliders,
            // pieces or transitions; exitEditMode undoes each of these settings.
            setEditMode(EDIT_MODE);
            setOptionsVisible(false);
            setSpeedPanelVisible(false);
            initSpeedControl();
            trackContainer.setShowLeftAndRightSliderView(false);
            trackContainer.setShowPieces(false);
            trackContainer.setVideoTrackSelectedStyle(1);
            trackContainer.setTransitionsVisibility(false);
            trackContainer.setShowVideoDetail(true);
            refreshEditor();
            // Makes sure a clip is selected and the player sits at it before the knob is moved to
            // that clip's speed.
            refreshClipSelection(true);
            editModel.flushBuffers();
            final ClipEditInfo currentClip = editModel.getCurrentClip();
            if (currentClip != null) {
                float speed = getClipSpeedValue(currentClip);
                animateSpeedTo(speed);
            }
        } else if (reverseButton == view) {
            StatisticsManager.reportEvent(100206);
            editModel.finishEdit();
        } else if (audioButton == view) {
            StatisticsManager.reportEvent(100196);
            editModel.setEnableAudio(Boolean.TRUE);
            editModel.flushBuffers();
        } else if (transitionButton == view) {
            StatisticsManager.reportEvent(100207);
            // The transition target is the selected clip, or the clip under the cursor when
            // nothing is selected; no clip at all stops here.
            int selectIndex;
            ClipEditInfo selectClip = trackContainer.getSelectedVideoClip();
            if (selectClip != null) {
                selectIndex = trackContainer.getSelectVideoIndex();
            }
            else {
                selectIndex = getCurrentClipIndex();
                selectClip = editModel.getClipInfo(selectIndex);
            }
            if (selectClip == null) {
                Log.e(TAG, "selectedVideoClip is null");
                return;
            }
            final long duration = editModel.getDuration();
            final long displayDuration = selectClip.getDisplayDurationValue();
            // The project without this clip must last at least 3000 ms; e.g. a 5000 ms project
            // with a 3000 ms clip leaves 2000 ms and shows the three-second error.
            if (duration - displayDuration < 3000) {
                ToastUtils2.getInstance().showText(VshowApplication.getInstance(), getString(R.string.err_small_than_three_sec));
                return;
            }
            // Records the clip as the track index, seeks through seekToClipIndex with 0 as the
            // getTimeAt argument and resets the middle icon to the unselected drawable.
            editModel.setTrackIndex(selectIndex);
            seekToClipIndex(selectIndex, 0);
            setMiddleButtonIcon(false);
        }
    }

    /**
     * Runs on the main looper and dispatches by message code: 11 is the deferred init sent from
     * onCreateView, 13 seeks to the scroll view passed in msg.obj, 12 and 14 flush buffers, and 14
     * also enables blur and commits.
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 12) {//停止播放
                editModel.flushBuffers();
            } else if (what == 13) {//seek
                seekPlayerToCursor((View) msg.obj);
            } else if (what == 14) {
                editModel.flushBuffers();
                editModel.setBlurEnabled(true);
                editModel.commit();
            } else if (what == 11) {
                // 初始化
                editModel.flushBuffers();
                // Init order: buffers flushed, scale re-applied and redrawn, toolbar state set,
                // guide shown, then selection changes observed, so onTimelineChanged starts only
                // after the first refresh.
                refreshScaleBar();
                updateToolbar();
                showEditorGuide();
                observeTimelineChanges();
            }
        }
    }

    /**
     * Track scroll callback: keeps the ruler at the same scrollX as the track, updates selection
     * according to editMode and seeks the player to the new cursor.
     */
    private void onTrackScroll(View scrollView, int scrollX, int scrollY, int oldX, int oldY) {
        //ScrollView和TimeBar同步滚动
        timeBar.setScrollX(scrollView.getScrollX());
        timeBar.postInvalidate();
        editModel.flushBuffers();
        // In browse mode a scroll drops any visible selection and clears crop mode; in EDIT_MODE
        // it reselects only when no clip is selected, so a clip stays selected while editing
        // speed.
        if (editMode == BROWSE_MODE) {
            if (trackContainer.deselectVisibleTimeline()) {
                editModel.setCropMode(-1);
            }
        } else if (editMode == EDIT_MODE) {
            refreshClipSelection(false);
        }
        // The seek is skipped once onDestroy has nulled the handler.
        seekOnScroll(scrollView);
    }

    private void onClipLongPressed(ClipEditInfo clipInfo) {
        // The reorder needs the last touch point; a null scroll layout or no recorded down event
        // means no reorder.
        final Point targetPosition = scrollLayout!=null?scrollLayout.getLastDownMotionEvent():null;
        // Reorder also needs editModel.getCurrentIndex() above 1, the same check updateToolbar
        // uses to enable transitions.
        if (targetPosition!=null && clipInfo!=null && editModel.getCurrentIndex() > 1) {
            editModel.flushBuffers();
            reorderContainer.setupVideoTracks(editModel.getClipList());
            reorderListener.onEnterReorder(clipInfo.getUuid(), targetPosition);
        }
    }

    private void onTimelineChanged(boolean changed) {
        refreshEditor();
        updateToolbar();
    }

    private void onPlayingChanged(Boolean active) {
        // Null counts as false, so the mode falls back to BROWSE_MODE.
        editMode = (active != null && active)? PLAYING:BROWSE_MODE;
    }

    private void onPreviewReadyChanged(Boolean ready) {
        // Same pattern as onPlayingChanged with RENDER for a true value; whichever of the two
        // LiveData delivers last decides editMode.
        editMode = (ready != null && ready)? RENDER:BROWSE_MODE;
    }

    private void initTrackViews(int barPixelWidth, int minSpace) {
        // The bar pixel width is the widest spacing the scale allows and minSpace the narrowest;
        // the same adapter then goes to both the ruler and the track.
        scaleAdapter.setMaxSpace(barPixelWidth);
        scaleAdapter.setMinSpace(minSpace);
        timeBar.setScaleAdapter(scaleAdapter);
        trackContainer.setBitmapWidth(barPixelWidth);
        trackContainer.setScaleAdapter(scaleAdapter);
        trackContainer.setMaxDurationLimit(editModel.getMaxDuration());
        trackContainer.setMinDurationLimit(editModel.getMinDuration());
        trackContainer.setEditViewModel(editModel);
        trackContainer.setTimeBar(timeBar);
        //设置ScrollView的滚动监听，实现刻度尺的同步滚动
        trackContainer.setScrollListener(this::onTrackScroll);
        // Trimming a clip edge ends with one of these callbacks; both run the same post-trim step
        // and differ only in the fromStart flag.
        trackContainer.setOnStartTimeChangedListener(new VideoTrackContainerView.StartTimeChangedListener() {
            @Override
            public void onMoveToEnd(long curTime) {
                new StringBuilder().append("updateTimeBarCurrentTime onMoveToEnd>> curTime:").append(curTime);
                seekPlayerToCursorTime(curTime, false);
            }

            @Override
            public void onMoveToStart(long curTime) {
                new StringBuilder().append("updateTimeBarCurrentTime onMoveToStart>> curTime:").append(curTime);
                seekPlayerToCursorTime(curTime, true);
            }
        });
        // Top and bottom padding both use the bottom padding dimension.
        trackContainer.setContentPadding(0,
                (int) getResources().getDimension(R.dimen.dp_track_padding_bottom),
                0,
                (int) getResources().getDimension(R.dimen.dp_track_padding_bottom));
        // Selection changes, transition taps, long presses, clip taps and empty-area taps are all
        // routed to handlers in this class.
        trackContainer.setSelectedStateListener(this::onClipSelectionState);
        trackContainer.setOnTransitionListener(this::onTransitionSelected);
        trackContainer.setClipItemLongClickListener(this::onClipLongPressed);
        trackContainer.setVideoClipClickListener(this::onClipSelected);
        trackContainer.setOnClickRootViewListener(this::onRootViewClick);
    }

    /**
     * 重置视频轨道起始点位
     */
    private void initPlayhead() {
        // Clamps the starting trim and seek to the first 60000 ms of the range; e.g. a range
        // ending at 45000 uses 45000, one ending at 90000 uses 60000.
        final long duration = editModel.getRangeEnd();
        final long selectTime = Math.min(60 * 1000L, duration);
        editModel.trimClip(selectTime, 0);
        editModel.seek(selectTime);
        timeBar.scrollHorizontal(selectTime);
    }

    /**
     * Shows the hand-drag guide first; the long-press guide follows right away if that one is not
     * shown, or later when it completes through onHandDragDone.
     */
    private void showEditorGuide() {
        // 初始化手长按手势新手指引
        if (!showHandDragGuide()) {
            showLongPressGuide();
        }
    }

    private void observeTimelineChanges() {
        // Registered from the init message rather than onCreateView, so selection changes are
        // handled only after the first scale and toolbar refresh.
        editModel.getSelectedLive().observe(getViewLifecycleOwner(), this::onTimelineChanged);
    }

    /**
     * The activated state of the six tool buttons follows the reorder view through
     * setTimelineVisible: true while reordering, false otherwise.
     */
    private void setButtonsActivated(boolean activated) {
        splitButton.setActivated(activated);
        doneButton.setActivated(activated);
        speedButton.setActivated(activated);
        reverseButton.setActivated(activated);
        audioButton.setActivated(activated);
        transitionButton.setActivated(activated);
    }

    private void setOptionsVisible(boolean visible) {
        optionsRow.setVisibility(visible? View.VISIBLE:View.GONE);
    }

    /**
     * Shows or hides only the add-media button; the speed panel itself is handled in
     * initSpeedControl and exitEditMode.
     */
    private void setSpeedPanelVisible(boolean visible) {
        addMediaButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Re-binds the shared adapter to the ruler before redrawing from the model.
     */
    private void refreshScaleBar() {
        timeBar.setScaleAdapter(scaleAdapter);
        refreshEditor();
    }

    private void updateToolbar() {
        int currentIndex = editModel.getCurrentIndex();
        // Transitions are enabled only when getCurrentIndex() is above 1, a clip is selected and
        // the project is longer than 3000 ms; e.g. exactly 3000 keeps the button disabled.
        boolean hasManyClips = currentIndex > 1;
        boolean selected = trackContainer.getSelectedVideoClip() != null;
        boolean longEnough = editModel.getDuration() > 3000;
        transitionButton.setEnabled(hasManyClips && selected && longEnough);
        doneButton.setSelected(false);
        // Outside EDIT_MODE the add-media button shows while getCurrentIndex() is below 20; in
        // EDIT_MODE it stays hidden as the speed button left it.
        if (editMode != EDIT_MODE) {
            setSpeedPanelVisible(currentIndex < 20);
        }
    }

    /**
     * Moves the ruler to a player position and, in EDIT_MODE, selects the clip at that position
     * and moves the speed knob to its speed. Ignored for null and while progressHooked is set.
     */
    public void updatePlayPosition(Long position) {
        if (position == null) {
            Log.e(TAG, "updatePlayPosition: playedDuration is null");
            return;
        }
        if (progressHooked) {
            new StringBuilder().append("updatePlayPosition: hookUpdateProgress, playedDuration = ").append(position);
            return;
        }
        if (timeBar != null) {
            timeBar.scrollHorizontal(position);
        }
        // Crop mode and the knob change only when selectVideoClip(position) returns true.
        if (trackContainer != null && editMode == EDIT_MODE && trackContainer.selectVideoClip(position.longValue())) {
            int selectedIndex = trackContainer.getSelectVideoIndex();
            editModel.setCropMode(selectedIndex);
            ClipEditInfo clip = editModel.getCurrentClip();
            if (clip != null) {
                float speed = getClipSpeedValue(clip);
                animateSpeedTo(speed);
            }
        }
    }

    /**
     * With no selection it selects the clip at the cursor and seeks there; with a selection it
     * seeks only when sync is true. Both paths use 50 as the getTimeAt argument.
     */
    private void refreshClipSelection(boolean sync) {
        if (trackContainer.getSelectedVideoClip() == null) {
            selectClipAndSeek(getCurrentTime(), 50);
        } else if (sync) {
            getCurrentClipIndex();
            seekToClipTime(trackContainer.getSelectVideoIndex(), 50);
        }
    }

    /**
     * Speed for the knob: from the model when it exists, otherwise the clip's raw speed, with 1.0
     * for a null clip or a raw speed of zero or less.
     */
    private float getClipSpeedValue(ClipEditInfo clipInfo) {
        final float clipSpeed;
        if (editModel == null) {
            if (clipInfo==null) {
                clipSpeed = 1.0f;
            }else {
                clipSpeed = clipInfo.getRawPlaySpeed();
                if (clipSpeed <= 0) {
                    return 1.0f;
                }
            }
            return clipSpeed;
        }
        return editModel.getClipSpeed(clipInfo);
    }

    /**
     * Animates the knob from its current progress to the progress for speed; e.g. 2.5x maps to 75.
     * Requires speedSeekBar, which only initSpeedControl assigns.
     */
    private void animateSpeedTo(float speed) {
        int progress = progressFromSpeed(speed);
        int old = speedSeekBar.getProgress();
        // An existing animator is cancelled and retargeted from the knob's present position, so a
        // new request during an animation starts where the knob is.
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator.setIntValues(old, progress);
        } else {
            // Built once with a 100 ms decelerating run; the update listener stays attached until
            // cancelSpeedAnimation removes it.
            mProgressAnimator = ValueAnimator.ofInt(old, progress).setDuration(100);
            mProgressAnimator.addUpdateListener(this::onAnimatorUpdate);
            mProgressAnimator.setInterpolator(new DecelerateInterpolator());
        }
        mProgressAnimator.start();
    }

    private void onAnimatorUpdate(ValueAnimator animator) {
        // Updates are dropped whenever isResumed() is false.
        if (!isResumed()) {
            return;
        }
        // Setting progress on the seek bar also fires onProgressChanged, which updates the label
        // and the bar's speed.
        int value = (Integer) animator.getAnimatedValue();
        speedSeekBar.setProgress(value, true);
    }

    /**
     * With ready set it applies the model flags, warns when the project exceeds 60000 ms and
     * forwards revert to the canvas; the mirror flag on the model is set from revert in every
     * case.
     */
    private void applyPlayState(boolean ready, boolean revert) {
        if (editModel == null) return;
        editModel.applyFlags(ready, revert);
        if (ready) {
            if (editModel.getDuration() > 60 * 1000) {
                ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), getContext(), R.string.video_process_less_than_one_minute);
            }
        }
        editModel.setMirror(revert);
        if (ready) {
            playerModel.revertCanvas(revert);
        }
    }

    /**
     * Removes message 12 and, through cancelPendingMessages, message 14 and blur, flushing buffers
     * in between; other pending messages stay queued.
     */
    private void pausePreview() {
        if (mainHandler != null) {
            mainHandler.removeMessages(12);
        }
        LogUtils.errorWithTag(TAG, "transition stop preview, pause player");
        editModel.flushBuffers();
        cancelPendingMessages();
    }

    /**
     * Selects the clip at position, makes its index the crop target and seeks to it through
     * seekToClipTime.
     */
    private void selectClipAndSeek(long position, long tolerance) {
        trackContainer.selectVideoClip(position);
        int selectedIndex = trackContainer.getSelectVideoIndex();
        editModel.setCropMode(selectedIndex);
        seekToClipTime(selectedIndex, tolerance);
    }

    /**
     * Two positions are set: the time offset and ruler go to getTimeAt(index, tolerance), and the
     * current time goes to the clip end for that offset. The clip end is returned; the callers
     * here ignore it.
     */
    private long seekToClipTime(int index, long tolerance) {
        long offset = editModel.getTimeAt(index, tolerance);
        long endPosition = editModel.getClipEndAt(offset);
        editModel.setCurrentTime(endPosition);
        editModel.setTimeOffset(offset);
        timeBar.scrollHorizontal(offset);
        return endPosition;
    }

    /**
     * Shows the speed panel on each call, but looks up the label and seek bar and installs their
     * listeners only on the first call; a missing view leaves them unset.
     */
    private void initSpeedControl() {
        speedPanel.setVisibility(View.VISIBLE);
        if (speedSeekBar != null) return;
        View panel = getView();
        if (panel == null) return;
        speedText = panel.findViewById(R.id.speed_indicator);
        speedSeekBar = panel.findViewById(R.id.speed_progress);
        speedSeekBar.setOnDragSpeedListener(this::positionSpeedLabel);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Label and bar speed are rounded to one decimal half-up; e.g. progress 33 gives
                // 0.83 and shows 0.8x, progress 75 gives 2.5x.
                final float progressSpeed = speedFromProgress(progress);
                BigDecimal decimal = BigDecimal.valueOf(progressSpeed).setScale(1, BigDecimal.ROUND_HALF_UP);
                final float value = decimal.floatValue();
                speedText.setText(value + "x");
                speedSeekBar.setSpeed(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                editModel.flushBuffers();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the drag speed is checked before it is applied; a null model, editor
                // or current clip cancels the change.
                if (editModel == null ) {
                    return;
                }
                if (editModel.getEditor() ==null) {
                    return;
                }
                float speed = speedSeekBar.getSpeed();
                final long playDuration = editModel.getDuration();
                final ClipEditInfo currentClip = editModel.getCurrentClip();
                final int trackIndex = editModel.getCurrentMode();
                if (currentClip == null) {
                    return;
                }
                // Projected project length with this clip at the new speed: total minus the clip's
                // present play duration plus the getFrameAt value for speed; e.g. 8000 - 4000 +
                // 1000 = 5000.
                final long projectedDuration = playDuration - editModel.getEditor().getClipPlayDuration(trackIndex) +
                        editModel.getFrameAt(trackIndex, speed);
                // Below 3000 ms the speed is replaced by getScaleAt(trackIndex, 3000) when that is
                // non-zero, the knob is moved and an error is shown, and the change is still
                // applied below.
                if (projectedDuration < 3000) {
                    final float duration = editModel.getScaleAt(trackIndex, 3000);
                    if (duration != 0) {
                        speed = duration;
                    }
                    animateSpeedTo(speed);
                    ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), getContext(), R.string.err_small_than_three_sec);
                }else {
                    // Otherwise the clip's new length is its play duration times its current speed
                    // divided by the new speed; e.g. 4000 ms at 1.0x set to 4.0x gives 1000 ms.
                    final Clip clip = currentClip.getClip();
                    final boolean transition = clip.isHeadHasTransition() || clip.isTailHasTransition();
                    final long clipDuration = editModel.getEditor().getClipPlayDuration(trackIndex);
                    int leastDur = 2000;
                    final float clipSpeed = editModel.getEditor().getClipSpeed(trackIndex);
                    final long newDuration = (long) (clipDuration * clipSpeed / speed);
                    // A clip with a transition at either end only gets a warning under 2000 ms;
                    // the change still goes ahead.
                    if(transition && newDuration < leastDur){
                        ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), getContext(), R.string.err_transition_speed_validating);
                    }
                    // Under 100 ms the change is refused: the knob returns to the clip's current
                    // speed and nothing is applied; e.g. 300 ms at 1.0x set to 4.0x gives 75.
                    if (newDuration < 100) {
                        ToastUtils2.getInstance().show(getContext(), R.string.err_small_than_limit);
                        animateSpeedTo(clipSpeed);
                        return;
                    }
                }
                // Reached for accepted speeds and for the speed replaced in the short-project
                // case.
                applySpeedChange(trackIndex, speed);
            }
        });
    }

    /**
     * Places the speed label from the value the seek bar reports: margin = value + bar x - half
     * the label width + bar start padding, e.g. 200 + 16 - 20 + 8 = 204. RTL layouts set the right
     * margin instead of the left.
     */
    private void positionSpeedLabel(int width, int progress) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) speedText.getLayoutParams();
        // Bias 0 pins the label to its start constraint so only the margin sets its place.
        params.horizontalBias = 0;
        if (AndroidUtils.isRtlLayout()) {
            final float x = speedSeekBar.getX();
            final int value = (int) (width + x - speedText.getWidth()/2+ speedSeekBar.getPaddingStart());
            params.rightMargin = value;
        }else {
            final float x = speedSeekBar.getX();
            final int value = (int) (width + x - speedText.getWidth()/2 + speedSeekBar.getPaddingStart());
            params.leftMargin = value;
        }
        speedText.setLayoutParams(params);
    }

    /**
     * Updates the background text, then applies the speed; only a successful apply restarts the
     * preview, redraws the tracks and seeks to the clip with 10 as the getTimeAt argument.
     */
    private void applySpeedChange(int index, float speed) {
        setSpeedValue(speed);
        boolean applyResult = editModel.applySpeedAt(index, speed);
        LogUtils.errorWithTag(TAG, "move result " + applyResult);
        if (applyResult) {
            editModel.startPreview();
            refreshEditor();
            seekToClipIndex(index, 10);
        }
    }

    /**
     * Passes a label such as 1.5X to applyBackground.
     */
    private void setSpeedValue(float speed) {
        if (editModel != null) {
            String text = speed + "X";
            editModel.applyBackground(text);
        }
    }

    /**
     * Splits the selected clip, or the clip under the cursor, at the cursor time converted to a
     * position inside that clip.
     */
    private void splitSelectedClip() {
        ClipEditInfo current = trackContainer.getSelectedVideoClip();
        long duration = getCurrentTime();
        List<ClipEditInfo> clipList = editModel.getClipList();
        if (current == null) {
            current = findClipAtTime(duration, clipList, editModel.getEffectList());
        }
        if (current == null) {
            ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), getContext(), R.string.error_cannot_split_clip);
            return;
        }
        // Sums display durations of the clips before the target, matched by reference or uuid;
        // e.g. clips 5000 and 4000 with the cursor at 6500 give offset 5000 and a split 1500 into
        // the second clip.
        long offset = 0;
        for (int i = 0; i < clipList.size(); i++) {
            ClipEditInfo item = clipList.get(i);
            if (item == current || item.getUuid().equals(current.getUuid())) {
                break;
            }
            offset += item.getDisplayDuration();
        }
        duration -= offset;
        // Each side of the split must be at least 100 ms; e.g. a 4000 ms clip accepts positions
        // 100 to 3900.
        if (duration < 100 || duration > current.getDisplayDurationValue() - 100) {
            ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), getContext(), R.string.error_cannot_split_clip);
            return;
        }
        new StringBuilder().append("split at position ").append(duration);
        editModel.move(current, duration);
        // Selection is cleared only outside EDIT_MODE, as clearSelection checks.
        clearSelection();
    }

    /**
     * Outside EDIT_MODE drops every track selection, clears crop mode and disables transitions; in
     * EDIT_MODE the selection is kept so the speed panel keeps its target.
     */
    private void clearSelection() {
        if (editMode!= EDIT_MODE) {
            trackContainer.unselectedAllTimeline();
            editModel.setCropMode(-1);
            transitionButton.setEnabled(false);
        }
    }

    /**
     * true shows the reorder container, hides the ruler and track, sets the reorder container as
     * the scroll layout's handle view and activates the tool buttons; false reverses each of
     * these.
     */
    private void setTimelineVisible(boolean hidden) {
        if (reorderContainer != null) {
            reorderContainer.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
        }
        if (timeBar != null) {
            timeBar.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (trackContainer != null) {
            trackContainer.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (scrollLayout != null) {
            scrollLayout.setHandleView(hidden ? reorderContainer : null);
        }
        setButtonsActivated(hidden);
    }

    /**
     * Compares a LiveData time value with the view creation time from elapsedRealtime; only larger
     * values end editing, and with forceTransition false.
     */
    private void onPositionUpdate(long startAt, Long time) {
        if (time != null && time > startAt) {
            exitEditMode(false);
        }
    }

    /**
     * Only a true loading value outside browse mode ends editing.
     */
    private void onPlayTrigger(Boolean ready) {
        if (ready && editMode != BROWSE_MODE) {
            exitEditMode(false);
        }
    }

    /**
     * Leaves the current mode. In browse mode it applies the play state with ready true, sets
     * resumePending so onDestroy skips it, and marks the model dirty. In other modes it applies it
     * with ready false, restores the options row and add button, undoes the speed-mode track style
     * when in EDIT_MODE, then returns to browse mode and locks the model.
     */
    private void exitEditMode(boolean forceTransition) {
        applyPlayState(editMode == BROWSE_MODE, forceTransition);
        if (editMode == BROWSE_MODE) {
            resumePending = true;
            editModel.setDirty(true);
        } else {
            setOptionsVisible(true);
            setSpeedPanelVisible(true);
            if (editMode == EDIT_MODE) {
                // forceTransition skips moving the player back to the cursor before leaving speed
                // mode.
                if (!forceTransition) {
                    seekToCurrentTime();
                }
                editModel.flushBuffers();
                speedPanel.setVisibility(View.GONE);
                cancelSpeedAnimation();
                trackContainer.setShowLeftAndRightSliderView(true);
                trackContainer.setShowPieces(true);
                trackContainer.setVideoTrackSelectedStyle(0);
                trackContainer.setTransitionsVisibility(true);
                trackContainer.setShowVideoDetail(false);
                trackContainer.unselectedAllTimeline();
                editModel.setCropMode(-1);
                refreshEditor();
            }
            editMode = BROWSE_MODE;
            editModel.setLocked(Boolean.TRUE);
        }
    }

    /**
     * Cancels and drops the animator and its listener so no knob update runs after the view is
     * gone; animateSpeedTo builds a new one next time.
     */
    private void cancelSpeedAnimation() {
        if (mProgressAnimator != null) {
            mProgressAnimator.cancel();
            mProgressAnimator.removeAllUpdateListeners();
            mProgressAnimator = null;
        }
    }

    /**
     * Returns the first clip whose cumulative end is past time, the last clip when time is beyond
     * the total, and null for a null or empty list. E.g. clips 2000 and 3000: time 1999 gives the
     * first, 2000 and 9000 give the second.
     */
    public static ClipEditInfo findClipAtTime(
            long time,
            List<ClipEditInfo> clips,
            List<VideoTransitionModel> transitions) {
        if (clips != null && clips.size() > 0) {
            long start = 0;
            for (ClipEditInfo clip : clips) {
                final long clipDuration = clip.getDisplayDuration();
                if (clipDuration + start > time) {
                    return clip;
                }
                start += clipDuration;
            }
            return clips.get(clips.size() - 1);
        }
        return null;
    }

    /**
     * Rebuilds the dock from the model: scale end set to the project length, tracks and
     * transitions redrawn, the current clip reselected, and the scale model pushed back through
     * refreshScaleAdapter so the ruler and track pick up the new end.
     */
    private void refreshEditor() {
        scaleAdapter.setEndValue(editModel.getDuration());
        trackContainer.setupVideoTracks(editModel.getClipList());
        trackContainer.setTransitionsView(editModel.getEffectList(), editModel.getCurrentPosition());
        if (editModel.getCurrentClip() != null) {
            trackContainer.selectVideoClip(editModel.getCurrentClip().getUuid(), false);
        }
        refreshScaleAdapter(scaleAdapter.toModel());
    }

    /**
     * Applies the model to the shared adapter and hands the adapter again to the ruler and track
     * so both redraw with it.
     */
    public void refreshScaleAdapter(ScaleModel model) {
        scaleAdapter.applyModel(model);
        timeBar.setupScaleTimeBar(scaleAdapter);
        trackContainer.setScaleAdapter(scaleAdapter);
    }

    private void seekToCurrentTime() {
        scrollTimeTo(getCurrentTime());
    }

    /**
     * Cursor time comes from the scale adapter, not from the player.
     */
    private long getCurrentTime() {
        return scaleAdapter.getCurrentValue();
    }

    /**
     * Moves to the time getTimeAt returns for index; tolerance is passed through unchanged.
     */
    private void seekToClipIndex(int index, long tolerance) {
        long seekPosition = editModel.getTimeAt(index, tolerance);
        scrollTimeTo(seekPosition);
    }

    /**
     * Times past the project end are pulled to 90 before the end, e.g. 12000 in a 10000 project
     * becomes 9910. The clip end for that time becomes the trim target, and player and ruler move
     * to the time.
     */
    private void scrollTimeTo(long targetTime) {
        if (targetTime > editModel.getDuration()) {
            targetTime = editModel.getDuration() - 15 * 6;
        }
        long end = editModel.getClipEndAt(targetTime);
        editModel.trimClip(end, 0);
        editModel.seek(targetTime);
        timeBar.scrollHorizontal(targetTime);
    }

    /**
     * Returns whether the hand-drag guide was shown; false when the model has no guide.
     */
    private boolean showHandDragGuide() {
        IEditorGuide guide = editModel.getGuide();
        if (guide ==null) {
            return false;
        }
        return guide.show(R.layout.guide_long_press,
                IEditorGuide.GuideType.HAND_DRAG, this::onHandDragDone);
    }

    private void onHandDragDone() {
        showLongPressGuide();
    }

    /**
     * The long-press guide needs a guide and getCurrentIndex() of at least 3. Completing it
     * restores the normal timeline; resetting it shows the reorder view aligned to the first clip.
     */
    private boolean showLongPressGuide() {
        IEditorGuide guide = editModel.getGuide();
        if (guide ==null) {
            return false;
        }
        if (editModel.getCurrentIndex() < 3) {
            return false;
        }
        return guide.show(R.layout.guide_clip_reorder,
                IEditorGuide.GuideType.LONG_PRESS, new Lifecycle2() {

                    @Override
                    public void onComplete() {
                        setTimelineVisible(false);
                    }

                    @Override
                    public void onReset() {
                        // 片段浮动框定位到第一个片段的位置
                        ClipEditInfo targetClip = editModel.getClipInfo(0);
                        if (targetClip != null) {
                            Point position = new Point(0,0);
                            reorderContainer.scrollToTarget(targetClip.getUuid(), position);
                        }
                        // Reorder tracks are rebuilt from the current clip list before the reorder
                        // view is shown.
                        reorderContainer.setupVideoTracks(editModel.getClipList());
                        setTimelineVisible(true);
                    }
                });

    }

    /**
     * Seeks from a scroll position: pixels become a clamped time, then a trim target from
     * getClipEndAt. Within 50 of the project end the target snaps to the end, e.g. 9960 in 10000
     * becomes 10000, and 0 becomes 1. Exceptions are logged and the seek is dropped.
     */
    private void seekPlayerToCursor(View mScaleScrollLayout) {
        if (mScaleScrollLayout == null) {
            return;
        }
        long currentValue = scaleAdapter.pixelsToValueClamped(mScaleScrollLayout.getScrollX());
        long target = editModel.getClipEndAt(currentValue);
        long duration = editModel.getDuration();
        //刚好到最后一个片段时，直接切换最后的片段
        if (duration - target <= 50) {
            target = duration;
        }
        try {
            if (target == 0L) {
                target = 1L;
            }
            editModel.trimClip(target, 0);
            editModel.setTimeOffset(currentValue);
        } catch (Exception e) {
            LogUtils.errorWithTag(TAG, "seekPlayerToCursor error " + e);
        }
    }

    /**
     * Runs after a trim handle is released: it may warn about transitions, then finishes the trim,
     * redraws clips, clears crop mode, re-applies the scale and warns when the project is 3000 ms
     * or shorter.
     */
    private void seekPlayerToCursorTime(long curTime, boolean fromStart) {
        ClipEditInfo selectedClip = trackContainer.getSelectedVideoClip();
        // Only a selected clip trimmed below the transition length (isShortHead) is checked. The
        // warning appears when it or the previous clip has a transition, and the trim is applied
        // either way.
        if (selectedClip != null && selectedClip.isShortHead()) {
            int selectIndex = trackContainer.getSelectVideoIndex();
            ClipEditInfo previousClip = editModel.getClipInfo(selectIndex - 1);
            if (selectedClip.getTransition() != null || previousClip != null && previousClip.getTransition() != null) {
                ToastUtils2.getInstance().showInFragment(this, R.string.err_transition_speed_validating);
            }
        }
        editModel.finishTrim();
        trackContainer.refreshVideoClip();
        editModel.setCropMode(-1);
        if (scaleAdapter != null) {
            refreshScaleAdapter(scaleAdapter.toModel());
        }
        if (editModel.getDuration() <= 3000) {
            ToastUtils2.getInstance().showInFragment(this, R.string.err_small_than_three_sec);
        }
    }

    /**
     * true shows the selected transition drawable, false the normal one.
     */
    private void setMiddleButtonIcon(boolean hasTransition) {
        operationView.setMiddleItemDrawable(hasTransition ? R.drawable.avc_icon_top_transition_selected : R.drawable.avc_icon_top_transition);
    }

    /**
     * In browse mode each selection change redraws the piece view.
     */
    private void onClipSelectionState(RangeHandle rangeHandle, boolean fromUser, int selectIndex) {
        new StringBuilder().append("SelectedStateListener selectIndex ").append(selectIndex);
        if (editMode == BROWSE_MODE) {
            trackContainer.refreshPieceView();
        }
    }

    private boolean onTransitionSelected(int index) {
        // A tap on the mark after clip index opens the transition panel on that clip.
        editModel.setRotation(index);
        editModel.setShowGuide(true);
        return true;
    }

    /**
     * Handles a tap on a clip. A new index becomes the crop target and the player seeks into it;
     * the same index in browse mode clears the selection instead.
     */
    private void onClipSelected(int selectIndex) {
        if (editModel == null || editModel.getEditor() == null) {
            return;
        }
        editModel.flushBuffers();
        if (selectIndex != editModel.getCurrentMode()) {
            editModel.setCropMode(selectIndex);
            int oldIndex = editModel.getEditor().getCurrentWindowIndex();
            progressHooked = true;
            // Moving to an earlier clip passes its play duration minus 10 to getTimeAt, moving to
            // a later one passes 10, and the same window index performs no seek.
            if (oldIndex > selectIndex) {
                seekToClipTime(selectIndex, editModel.getEditor().getClipPlayDuration(selectIndex) - 10);
            } else if (oldIndex < selectIndex) {
                seekToClipTime(selectIndex, 10);
            }
            if (timeBar != null) {
                // The flag is cleared on the time bar's next message pass, after the seek calls
                // above.
                timeBar.post(this::clearSeekFlag);
            }
            if (editMode == EDIT_MODE) {
                // In EDIT_MODE an index of -1 disables the speed bar and stops here; otherwise the
                // current clip is reselected on the track and the knob moves to its speed.
                if (!updateSpeedEnabled(selectIndex)) {
                    Log.e(TAG, "invalid index " + selectIndex);
                    return;
                }
                ClipEditInfo clipInfo = editModel.getCurrentClip();
                if (clipInfo != null) {
                    trackContainer.selectVideoClip(clipInfo.getUuid(), false);
                    float speed = getClipSpeedValue(clipInfo);
                    animateSpeedTo(speed);
                }
            } else if (editMode == BROWSE_MODE){
                updateToolbar();
            }
        }else if (editMode == BROWSE_MODE) {
            clearSelection();
        }
    }

    /**
     * Maps 0.5x to 4x onto 0 to 100 with 1x at 50, linear on each side; e.g. 0.75 gives 25 and 2.5
     * gives 75. The int cast truncates.
     */
    public static int progressFromSpeed(float speed) {
        if (speed > 1) {
            return (int) ((speed - 1) / 3f *50 + 50);
        }else if (speed < 1){
            return (int) ((speed-0.5f)/0.5f * 50);
        }
        return 50;
    }

    /**
     * Inverse of progressFromSpeed: 0 gives 0.5x, 25 gives 0.75x, 50 gives 1x, 100 gives 4x.
     */
    private float speedFromProgress(int position) {
        float speed = position<=50? (0.5f + position/50f * 0.5f):
                (1 + ((position/50f)-1) * 3f);
        return speed;
    }

    /**
     * Disables blur and removes only message 14.
     */
    private void cancelPendingMessages() {
        editModel.setBlurEnabled(false);
        if (mainHandler != null) {
            mainHandler.removeMessages(14);
        }
    }

    /**
     * -1 disables clicks, focus and selection on the speed bar; any other index enables them.
     * Returns the same validity.
     */
    private boolean updateSpeedEnabled(int trackIndex) {
        boolean valid = trackIndex !=-1;
        speedSeekBar.setClickable(valid);
        speedSeekBar.setEnabled(valid);
        speedSeekBar.setSelected(valid);
        speedSeekBar.setFocusable(valid);
        return valid;
    }

    private void seekOnScroll(View scrollView) {
        if (mainHandler != null) {
            seekPlayerToCursor(scrollView);
        }
    }

    /**
     * Only a true value navigates; null and false are ignored, which is why onDestroyView can
     * reset the value to null.
     */
    private void onFinishSignal(Boolean finish) {
        if (finish != null && finish) {
            handleNavigate(BROWSE_MODE);
        }
    }

    private void clearSeekFlag() {
        progressHooked = false;
    }

    /**
     * Order matters: a locked clip blocks navigation in browse mode, then a changed canvas outside
     * EDIT_MODE only passes the mode to setRatioMode. Only after both checks does EDIT_MODE end
     * editing or BROWSE_MODE mark the model dirty.
     */
    private void handleNavigate(int mode) {
        if (editMode == BROWSE_MODE && editModel != null && editModel.isClipLocked(mode)) {
            return;
        }
        if (editMode != EDIT_MODE && playerModel != null && playerModel.hasCanvasChanged()) {
            editModel.setRatioMode(mode);
            return;
        }
        if (mode == EDIT_MODE) {
            exitEditMode(false);
        } else if (mode == BROWSE_MODE) {
            if (editModel != null)
                editModel.setDirty(true);
        }
    }

    private void onScrollLayoutClick(View v) {
        clearSelection();
    }

    private void onRootClick(View v) {
        clearSelection();
    }

    private void onRootViewClick(View v) {
        clearSelection();
    }

    /**
     * The LiveData value is posted to the main thread before it moves the playhead.
     */
    private void onPlayProgress(Float mProgress) {
        runOnMainThread(() -> onSpeedProgress(mProgress));
    }

    private void onSpeedProgress(Float progress) {
        // progress is a fraction of the whole project; e.g. 0.25 of 8000 gives 2000.
        long position = (long) (editModel.getDuration() * progress);
        updatePlayPosition(position);
    }

    private PageViewConfig getPageInfo() {
        // Built on first use and cleared by onDestroyView.
        if (pageInfo == null) {
            pageInfo = new PageViewConfig() {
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
        return pageInfo;
    }

    @Override
    public String getClsName() {
        return TAG;
    }

    /**
     * Page views are not tracked for this fragment; the add-media report passes its own page info
     * from getPageInfo.
     */
    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Keep
    public void onEventMainThread(MediaInfo info) {
        Clip clip = new Clip.Builder()
                .setSource(info.filePath)
                .setDuration(info.duration)
                .setStartTime(info.selectedTime)
                .setMimeType(info.mimeType)
                .setVideoSource(1)
                .build();
        // The new clip goes right after the clip under the cursor; it is inserted only if the
        // model accepts it at that index, then the player moves to it with 1 as the getTimeAt
        // argument.
        int newIndex = getCurrentClipIndex() + 1;
        LogUtils.errorWithTag(TAG,
                "add new Media " + info.filePath + " into index " + newIndex);
        editModel.flushBuffers();
        if (editModel.isClipValid(clip, newIndex)) {
            editModel.updateClip(clip, newIndex);
            seekToClipIndex(newIndex, 1);
        }
        updateToolbar();
    }

    /**
     * Reports a statistic when entering EDIT_MODE and unlocks the model; exitEditMode locks it
     * again.
     */
    private void setEditMode(int mode) {
        if (EDIT_MODE == mode) {
            reportEditStat();
        }
        editModel.setLocked(Boolean.FALSE);
        editMode = mode;
    }

    private void reportEditStat() {
        StatisticsManager.reportEvent(100193);
    }

    /**
     * Only a true value resets the middle icon.
     */
    private void onResetMiddleIcon(Boolean value) {
        if (value) {
            setMiddleButtonIcon(false);
        }
    }

    /**
     * Draws transitions with -1 as the position, then refreshEditor draws them again with the
     * model's current position.
     */
    private void onTransitionsUpdated(Boolean value) {
        if (trackContainer!=null) {
            trackContainer.setTransitionsView(editModel.getEffectList(), -1);
            refreshEditor();
        }
    }

    /**
     * Cursor time is raised to at least 1 before the lookup, so time 0 is looked up as 1.
     */
    private int getCurrentClipIndex() {
        long currentTime = getCurrentTime();
        currentTime = Math.max(1L, currentTime);
        return trackContainer.getIndexOfTimelineAt(currentTime);
    }
}
