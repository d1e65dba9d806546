/*
 * Lays out the edit's clips as child views of a horizontal row inside a custom scroll view, with a
 * separate layer of transition markers drawn over the same padded area. A clip's pixel width comes
 * from its display duration, through the scale adapter when one is set, or else at bitmapWidth
 * pixels per 1000 time units. selectedIndex is the single selection state: each change goes
 * through refreshPieceView, which redraws every clip and rebuilds the markers. User scrolls, clip
 * taps and long presses, and released trim handles are passed out through the listeners; scrolls
 * made in code are held back.
 */
package com.talriza.chat.camera.edit.widget.videotrack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.edit.bean.VideoTransitionModel;
import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.edit.widget.timebar.ScaleTimeBar;
import com.talriza.chat.camera.widget.ThumbnailListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.rangeseek.RangeHandle;
import app.rangeseek.ScrollListener;
import app.scale.ScaleAdapter;
import app.video.clip.EditorPlayerViewModel;

/**
 * The video track of the edit dock (VideoEditDockFragment): the clips of the edit laid side by side on a horizontal
 * timeline, each as wide as its display duration on the shared {@link ScaleAdapter} and filled with frames from
 * {@link VideoThumbProviderManager}. The scroll offset is the time under the playhead (the content is padded by half
 * the view's width on both sides), so scrollX 0 is time 0. Clips can be selected (tap, or by time / uuid from the
 * dock), long-pressed (reorder), and trimmed with the slider handles of the selected clip; transition markers sit
 * between neighbouring clips.
 */
public class VideoTrackContainerView extends FrameLayout {

    /** Told when a slider handle of the selected clip is released, with the time at the handle. */
    public interface StartTimeChangedListener {
        void onMoveToEnd(long curTime);

        void onMoveToStart(long curTime);
    }

    /** Told when the selected clip changes (selectIndex -1: none). */
    public interface SelectedStateListener {
        void onSelectedState(RangeHandle rangeHandle, boolean fromUser, int selectIndex);
    }

    /** Told when the transition marker after clip index is tapped; true when handled. */
    public interface OnTransitionListener {
        boolean onTransitionClick(int index);
    }

    public interface ClipItemLongClickListener {
        void onClipLongClick(ClipEditInfo clipInfo);
    }

    public interface VideoClipClickListener {
        void onClipClick(int selectIndex);
    }

    /**
     * Scrolls timelineLayer; it also decides whether a scroll is reported to scrollListener, based
     * on scrollByPassive.
     */
    private final TrackScrollView scrollView;
    /**
     * Holds contentView and transitionLayer at the same origin, so marker offsets measured along
     * the clip row line up with the clips.
     */
    private final FrameLayout timelineLayer;
    private final LinearLayout contentView;
    private final FrameLayout transitionLayer;

    private final List<ClipEditInfo> clips = new ArrayList<>();
    private final List<VideoTransitionModel> transitions = new ArrayList<>();
    /**
     * Index of the transition marker drawn highlighted; -1 highlights none.
     */
    private int currentTransition = -1;
    /**
     * Index into clips and into contentView's children, which match one to one; -1 means no
     * selection.
     */
    private int selectedIndex = -1;

    private ScaleAdapter scaleAdapter;
    /**
     * Width in pixels of one thumbnail frame, and the fallback scale when no ScaleAdapter is set:
     * bitmapWidth pixels stand for 1000 time units.
     */
    private int bitmapWidth;
    private long maxDurationLimit;
    private long minDurationLimit;
    private EditorPlayerViewModel editViewModel;
    private ScaleTimeBar timeBar;

    private boolean showSliders = true;
    private boolean showPieces = true;
    private int selectedStyle = 0;
    private boolean transitionsVisible = true;
    private boolean showVideoDetail = false;
    /**
     * True while the scroll position was last set by scrollTimelineView; a touch down on the track
     * clears it.
     */
    private boolean scrollByPassive = false;
    private int padLeft, padTop, padRight, padBottom;

    private ScrollListener scrollListener;
    private StartTimeChangedListener startTimeChangedListener;
    private SelectedStateListener selectedStateListener;
    private OnTransitionListener transitionListener;
    private ClipItemLongClickListener clipItemLongClickListener;
    private VideoClipClickListener videoClipClickListener;
    private OnClickListener rootClickListener;

    public VideoTrackContainerView(Context context) {
        this(context, null);
    }

    public VideoTrackContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrackContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmapWidth = dp(40);
        scrollView = new TrackScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        timelineLayer = new FrameLayout(context);
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        transitionLayer = new FrameLayout(context);
        timelineLayer.addView(contentView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Added after contentView so the markers draw above the clips.
        timelineLayer.addView(transitionLayer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(timelineLayer, new HorizontalScrollView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Taps on the padding or empty parts of the timeline reach the root click listener, not a
        // clip.
        timelineLayer.setOnClickListener(this::onRootClick);
        setOnClickListener(this::onRootClick);
    }

    private void onRootClick(View v) {
        if (rootClickListener != null) {
            rootClickListener.onClick(v);
        }
    }

    /**
     * Converts dp to pixels, dropping any fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    // region setup

    public void setBitmapWidth(int bitmapWidth) {
        // Non-positive widths are ignored, because bitmapWidth is a divisor in bindFrames and in
        // the handle time fallback.
        if (bitmapWidth > 0) {
            this.bitmapWidth = bitmapWidth;
        }
    }

    public void setScaleAdapter(ScaleAdapter scaleAdapter) {
        this.scaleAdapter = scaleAdapter;
        // Widths depend on the scale, so every clip is measured again and its frames are rebuilt.
        refreshVideoClip();
    }

    public void setMaxDurationLimit(long maxDurationLimit) {
        this.maxDurationLimit = maxDurationLimit;
    }

    public void setMinDurationLimit(long minDurationLimit) {
        this.minDurationLimit = minDurationLimit;
    }

    public void setEditViewModel(EditorPlayerViewModel editViewModel) {
        this.editViewModel = editViewModel;
    }

    public void setTimeBar(ScaleTimeBar timeBar) {
        this.timeBar = timeBar;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnStartTimeChangedListener(StartTimeChangedListener listener) {
        this.startTimeChangedListener = listener;
    }

    public void setSelectedStateListener(SelectedStateListener listener) {
        this.selectedStateListener = listener;
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.transitionListener = listener;
    }

    public void setClipItemLongClickListener(ClipItemLongClickListener listener) {
        this.clipItemLongClickListener = listener;
    }

    public void setVideoClipClickListener(VideoClipClickListener listener) {
        this.videoClipClickListener = listener;
    }

    public void setOnClickRootViewListener(OnClickListener listener) {
        this.rootClickListener = listener;
    }

    /** Padding around the clips; the half-width side space that centres time 0 under the playhead comes on top. */
    public void setContentPadding(int left, int top, int right, int bottom) {
        padLeft = left;
        padTop = top;
        padRight = right;
        padBottom = bottom;
        applyContentPadding();
    }

    private void applyContentPadding() {
        // Before the first layout getWidth() is 0, so no side space is added until onSizeChanged
        // applies the padding again.
        int half = getWidth() / 2;
        timelineLayer.setPadding(half + padLeft, padTop, half + padRight, padBottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the padding and marker layout run after the current size pass, with the new
        // width already in place.
        post(() -> {
            applyContentPadding();
            layoutTransitions();
        });
    }

    // endregion

    // region display modes

    public void setShowLeftAndRightSliderView(boolean show) {
        showSliders = show;
        refreshPieceView();
    }

    public void setShowPieces(boolean show) {
        showPieces = show;
        refreshPieceView();
    }

    /** 0: the selected clip gets a frame with trim handles; 1: it is only highlighted. */
    public void setVideoTrackSelectedStyle(int style) {
        selectedStyle = style;
        refreshPieceView();
    }

    public void setTransitionsVisibility(boolean visible) {
        transitionsVisible = visible;
        transitionLayer.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows each clip's duration and speed on it. */
    public void setShowVideoDetail(boolean show) {
        showVideoDetail = show;
        refreshPieceView();
    }

    /** Re-applies the selection frame, handles, gaps between clips and detail labels. */
    public void refreshPieceView() {
        // The gap goes only between clips: the last clip gets no right margin, so the row does not
        // end with a stray gap.
        int gap = showPieces ? dp(2) : 0;
        for (int i = 0; i < contentView.getChildCount(); i++) {
            ClipView view = (ClipView) contentView.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.rightMargin = i < contentView.getChildCount() - 1 ? gap : 0;
            view.setLayoutParams(lp);
            view.applyState(i == selectedIndex);
        }
        // Marker positions come from the clip widths and margins just set, so the markers are
        // rebuilt after every refresh.
        layoutTransitions();
    }

    // endregion

    // region clips

    public ViewGroup getContentView() {
        return contentView;
    }

    public void setupVideoTracks(List<ClipEditInfo> clipList) {
        // The selected clip's uuid is read before the list is replaced, so the selection follows
        // that clip to its new index; if it is gone, nothing is selected. The listener is not told
        // either way.
        String selectedUuid = getSelectedVideoClip() == null ? null : getSelectedVideoClip().getUuid();
        clips.clear();
        if (clipList != null) {
            clips.addAll(clipList);
        }
        contentView.removeAllViews();
        selectedIndex = -1;
        for (int i = 0; i < clips.size(); i++) {
            ClipView view = new ClipView(getContext(), clips.get(i));
            // Width comes from the layout params, so the markers can be placed before any measure
            // pass.
            contentView.addView(view, new LinearLayout.LayoutParams(clipWidth(clips.get(i)), LayoutParams.MATCH_PARENT));
            if (selectedUuid != null && selectedUuid.equals(clips.get(i).getUuid())) {
                selectedIndex = i;
            }
        }
        refreshPieceView();
    }

    /** Re-measures every clip from its duration on the current scale and asks for its frames again. */
    public void refreshVideoClip() {
        // Bounded by both counts, in case the child views and the clips list differ in length.
        for (int i = 0; i < contentView.getChildCount() && i < clips.size(); i++) {
            ClipView view = (ClipView) contentView.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.width = clipWidth(clips.get(i));
            view.setLayoutParams(lp);
            view.bindFrames(lp.width);
        }
        refreshPieceView();
    }

    private long clipDuration(ClipEditInfo clip) {
        return Math.max(0L, clip.getDisplayDurationValue());
    }

    private int clipWidth(ClipEditInfo clip) {
        long duration = clipDuration(clip);
        if (scaleAdapter != null) {
            // Never narrower than 1 pixel, so a clip with zero duration still has a view.
            return Math.max(1, scaleAdapter.toPixels(duration));
        }
        // Fallback scale, for example a duration of 2500 with bitmapWidth 40 gives 2500 * 40 /
        // 1000 = 100 pixels.
        return Math.max(1, (int) (duration * bitmapWidth / 1000L));
    }

    /** Start time of clip index on the timeline (sum of the display durations before it). */
    private long clipStart(int index) {
        long start = 0;
        // An index of 0, a negative index or one past the end gives 0 or the total of all clips,
        // without going out of range.
        for (int i = 0; i < index && i < clips.size(); i++) {
            start += clipDuration(clips.get(i));
        }
        return start;
    }

    /** Index of the clip that holds time; a time at or past the end gives the last clip, -1 without clips. */
    public int getIndexOfTimelineAt(long time) {
        if (clips.isEmpty()) {
            return -1;
        }
        long start = 0;
        // Durations of 1000 and 2000 cover the ranges [0,1000) and [1000,3000): time 1500 returns
        // 1. A clip with zero duration never matches, because its start equals its end.
        for (int i = 0; i < clips.size(); i++) {
            long end = start + clipDuration(clips.get(i));
            if (time >= start && time < end) {
                return i;
            }
            start = end;
        }
        // Time 3000 in that example, or any later time, gives the last clip, and a negative time
        // gives the first.
        return time < 0 ? 0 : clips.size() - 1;
    }

    // endregion

    // region selection

    public ClipEditInfo getSelectedVideoClip() {
        return selectedIndex >= 0 && selectedIndex < clips.size() ? clips.get(selectedIndex) : null;
    }

    public int getSelectVideoIndex() {
        return selectedIndex;
    }

    /** Selects the clip at time position; true when that changed the selection. */
    public boolean selectVideoClip(long position) {
        int index = getIndexOfTimelineAt(position);
        // Returns false both when there are no clips and when the clip is already selected, so the
        // listener is not told in either case.
        if (index < 0 || index == selectedIndex) {
            return false;
        }
        setSelectedIndex(index, false);
        return true;
    }

    /** Selects the clip with this uuid (no change when none has it). */
    public void selectVideoClip(String uuid, boolean fromUser) {
        for (int i = 0; i < clips.size(); i++) {
            if (Objects.equals(clips.get(i).getUuid(), uuid)) {
                if (i != selectedIndex) {
                    setSelectedIndex(i, fromUser);
                }
                return;
            }
        }
    }

    public void unselectedAllTimeline() {
        if (selectedIndex != -1) {
            setSelectedIndex(-1, false);
        }
    }

    /** Clears a selection; true when there was one. */
    public boolean deselectVisibleTimeline() {
        if (selectedIndex == -1) {
            return false;
        }
        setSelectedIndex(-1, false);
        return true;
    }

    /**
     * Always redraws and notifies; the callers above check for an actual change first, so
     * listeners only hear of real changes.
     */
    private void setSelectedIndex(int index, boolean fromUser) {
        selectedIndex = index;
        refreshPieceView();
        if (selectedStateListener != null) {
            // The RangeHandle passed on is the clip's own view; it is null when the selection is
            // cleared (index -1).
            View view = index >= 0 && index < contentView.getChildCount() ? contentView.getChildAt(index) : null;
            selectedStateListener.onSelectedState(view instanceof RangeHandle ? (RangeHandle) view : null, fromUser, index);
        }
    }

    // endregion

    // region transitions

    /** Markers between neighbouring clips; one whose transition (model index) is set shows filled, currentPosition highlighted. */
    public void setTransitionsView(List<VideoTransitionModel> effects, int currentPosition) {
        transitions.clear();
        if (effects != null) {
            transitions.addAll(effects);
        }
        currentTransition = currentPosition;
        layoutTransitions();
    }

    /**
     * A marker counts as set when an enabled model in the transitions list has this index, or else
     * when the clip itself carries a transition.
     */
    private boolean hasTransition(int index) {
        for (VideoTransitionModel model : transitions) {
            if (model != null && model.getIndex() == index && model.isEnabled()) {
                return true;
            }
        }
        return index < clips.size() && clips.get(index).getTransition() != null;
    }

    private void layoutTransitions() {
        // Rebuilt from scratch each time. With fewer than two clips there is no boundary, so no
        // markers are drawn.
        transitionLayer.removeAllViews();
        if (clips.size() < 2) {
            return;
        }
        int size = dp(18);
        int x = 0;
        for (int i = 0; i < clips.size() - 1 && i < contentView.getChildCount(); i++) {
            View clipView = contentView.getChildAt(i);
            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) clipView.getLayoutParams();
            // x is the running right edge of clip i plus its gap. For widths 100 and 80 with a
            // 2-pixel gap, the markers sit at 102 and 184.
            x += clp.width + clp.rightMargin;
            ImageView marker = new ImageView(getContext());
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(3));
            // A highlighted marker wins over a set one, and a set marker is white; the rest are
            // dark.
            bg.setColor(i == currentTransition ? Color.parseColor("#FFFE2C55")
                    : hasTransition(i) ? Color.WHITE : Color.parseColor("#99000000"));
            bg.setStroke(dp(1), Color.WHITE);
            marker.setBackground(bg);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER_VERTICAL);
            // Moves the marker left by half its size so it is centred on the boundary between the
            // two clips.
            lp.leftMargin = x - size / 2;
            final int index = i;
            marker.setOnClickListener(v -> {
                if (transitionListener != null) {
                    transitionListener.onTransitionClick(index);
                }
            });
            transitionLayer.addView(marker, lp);
        }
    }

    // endregion

    // region scrolling

    /** Scrolls the timeline by code (the time bar moved): the scroll is then not the user's. */
    public void scrollTimelineView(int x, int y) {
        // Marks the scroll as passive before moving, so the scroll callback it triggers is not
        // passed to scrollListener.
        scrollByPassive = true;
        scrollView.scrollTo(x, y);
    }

    public void setScrollByPassive(boolean scrollByPassive) {
        this.scrollByPassive = scrollByPassive;
    }

    private final class TrackScrollView extends HorizontalScrollView {
        TrackScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A new finger on the track means the scrolls that follow are the user's, so they
                // are reported again.
                scrollByPassive = false;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // Scrolls that the time bar caused are not echoed back to it.
            if (!scrollByPassive && scrollListener != null) {
                scrollListener.onScrollChanged(this, l, t, oldl, oldt);
            }
        }
    }

    // endregion

    /**
     * One clip on the track: a strip of frames, the selection frame with its two trim handles, and the detail label.
     * As a RangeHandle it spans the clip's time on the timeline.
     */
    private final class ClipView extends FrameLayout implements RangeHandle, ThumbnailListener {
        private final ClipEditInfo clip;
        private final LinearLayout frames;
        private final View frame;
        private final View leftHandle;
        private final View rightHandle;
        private final TextView detail;
        private long minDuration;
        private float downRawX;
        /**
         * Offset in pixels the dragged handle has moved from where the touch went down, after
         * clamping; its sign depends on which handle it is.
         */
        private float handleShift;

        ClipView(Context context, ClipEditInfo clip) {
            super(context);
            this.clip = clip;
            frames = new LinearLayout(context);
            frames.setOrientation(LinearLayout.HORIZONTAL);
            addView(frames, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            frame = new View(context);
            addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            leftHandle = newHandle(context, Gravity.START);
            rightHandle = newHandle(context, Gravity.END);
            detail = new TextView(context);
            detail.setTextColor(Color.WHITE);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            detail.setBackgroundColor(Color.parseColor("#66000000"));
            addView(detail, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
            // Long press hands over the clip only when a listener is set; otherwise returning
            // false leaves the press unconsumed.
            setOnClickListener(v -> onClipClick());
            setOnLongClickListener(v -> {
                if (clipItemLongClickListener != null) {
                    clipItemLongClickListener.onClipLongClick(this.clip);
                    return true;
                }
                return false;
            });
            bindFrames(clipWidth(clip));
        }

        private View newHandle(Context context, int gravity) {
            View handle = new View(context);
            handle.setBackgroundColor(Color.WHITE);
            addView(handle, new LayoutParams(dp(12), LayoutParams.MATCH_PARENT, gravity));
            handle.setOnTouchListener(this::onHandleTouch);
            return handle;
        }

        private void onClipClick() {
            // Looked up at tap time, because the index depends on the view's current position in
            // the row.
            int index = contentView.indexOfChild(this);
            if (index != selectedIndex) {
                setSelectedIndex(index, true);
            }
            // Called on every tap, including taps on the clip that is already selected.
            if (videoClipClickListener != null) {
                videoClipClickListener.onClipClick(index);
            }
        }

        /** Dragging a handle moves it along the clip; on release the time at the handle is reported. */
        private boolean onHandleTouch(View handle, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    handleShift = 0;
                    // Keeps the scroll view from taking over the gesture, so dragging a handle
                    // does not scroll the timeline.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    handleShift = event.getRawX() - downRawX;
                    // Limit on how far a handle may move: the clip's width minus both handles,
                    // reduced further so at least the minimum duration stays wide. For width 200,
                    // handles 24 and minWidth 60, the limit is min(152, 140) = 140.
                    float max = Math.max(0, getWidth() - 2 * handle.getWidth());
                    int minWidth = scaleAdapter != null ? scaleAdapter.toPixels(minDuration) : (int) (minDuration * bitmapWidth / 1000L);
                    max = Math.max(0, Math.min(max, getWidth() - minWidth));
                    // The left handle may move right within [0, max]; the right handle may move
                    // left within [-max, 0].
                    handleShift = handle == leftHandle ? Math.max(0, Math.min(max, handleShift))
                            : Math.min(0, Math.max(-max, handleShift));
                    handle.setTranslationX(handleShift);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The handle snaps back; the clip view does not change here, and only the time
                    // is reported.
                    handle.setTranslationX(0);
                    int index = contentView.indexOfChild(this);
                    long start = clipStart(index);
                    // The distance dragged is turned into time. Without an adapter, 40 pixels at
                    // bitmapWidth 40 equals 1000.
                    long shiftTime = scaleAdapter != null ? scaleAdapter.pixelsToValue(Math.abs(handleShift)) - scaleAdapter.getStartValue()
                            : (long) (Math.abs(handleShift) * 1000 / bitmapWidth);
                    if (startTimeChangedListener != null) {
                        if (handle == leftHandle) {
                            // Left handle: time at the clip's start plus the dragged time. Right
                            // handle: time at the clip's end minus it.
                            startTimeChangedListener.onMoveToStart(start + shiftTime);
                        } else {
                            startTimeChangedListener.onMoveToEnd(start + clipDuration(clip) - shiftTime);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }

        void applyState(boolean selected) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(4));
            bg.setColor(Color.TRANSPARENT);
            if (selected) {
                bg.setStroke(dp(2), selectedStyle == 0 ? Color.WHITE : Color.parseColor("#FFFE2C55"));
            }
            frame.setBackground(bg);
            // Trim handles show only on the selected clip, only with sliders on and only in style
            // 0.
            int handles = selected && showSliders && selectedStyle == 0 ? VISIBLE : GONE;
            leftHandle.setVisibility(handles);
            rightHandle.setVisibility(handles);
            detail.setVisibility(showVideoDetail ? VISIBLE : GONE);
            // A duration of 2500 at speed 1 is shown as "2.5s  1.0x".
            detail.setText(String.format(Locale.US, "%.1fs  %.1fx", clipDuration(clip) / 1000f, clip.getPlaySpeedOrOne()));
        }

        /** One frame per bitmapWidth pixels, taken from the clip's trimmed source. */
        void bindFrames(int width) {
            frames.removeAllViews();
            // One frame per started bitmapWidth of width: width 100 with bitmapWidth 40 gives
            // ceil(2.5) = 3 frames, taken at trimIn plus 0, 1/3 and 2/3 of the duration.
            int count = Math.max(1, (int) Math.ceil(width / (double) bitmapWidth));
            long duration = clipDuration(clip);
            for (int i = 0; i < count; i++) {
                long time = clip.getTrimIn() + duration * i / count;
                String key = VideoThumbProviderManager.getTimeText(time, clip);
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The key is kept as the tag so a thumbnail that arrives later can find its
                // ImageView in onThumbGenerated.
                image.setTag(key);
                image.setImageBitmap(VideoThumbProviderManager.getInstance().generateThumbnail(time, key, clip.getUuid(), clip));
                frames.addView(image, new LinearLayout.LayoutParams(bitmapWidth, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onThumbGenerated(String key, String name, Bitmap thumb) {
            if (thumb == null || thumb.isRecycled()) {
                return;
            }
            // post runs the update on the view's UI thread. Only frames whose tag equals the key
            // are updated; null or recycled bitmaps are skipped.
            post(() -> {
                for (int i = 0; i < frames.getChildCount(); i++) {
                    View child = frames.getChildAt(i);
                    if (child instanceof ImageView && Objects.equals(key, child.getTag())) {
                        ((ImageView) child).setImageBitmap(thumb);
                    }
                }
            });
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Registers only while attached; views dropped by removeAllViews get detached and
            // unregister themselves.
            VideoThumbProviderManager.getInstance().addListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            VideoThumbProviderManager.getInstance().removeListener(this);
        }

        @Override
        public int getLeftSpace() {
            // Edges in contentView coordinates, so they already include the widths and gaps of
            // earlier clips.
            return getLeft();
        }

        @Override
        public int getRightSpace() {
            return getRight();
        }

        @Override
        public void setMinDuration(long minDuration) {
            this.minDuration = minDuration;
        }

        @Override
        public long getStartValue() {
            // Worked out from the clip's current index on each call, so it follows reordering.
            return clipStart(contentView.indexOfChild(this));
        }

        @Override
        public long getEndValue() {
            return getStartValue() + clipDuration(clip);
        }

        @Override
        public void onScrollStopped() {
        }
    }
}
