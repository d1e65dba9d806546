/*
 * A bottom panel for the video editor that lays text or sticker items on stacked timeline rows and
 * keeps the rows, a thumbnail strip, a horizontal scroller and the player at one shared scroll
 * offset. A scroll on either the thumbnail strip or the horizontal scroller is copied to the other
 * views, the input controller and the player, and the player's progress scrolls them back through
 * scrollToProgress. New items are placed at the cursor in the lowest row with room, each bound to
 * a sticker view through the shared TextEditorFacade and recorded in an undo/redo history.
 * setEditorViewModel and setTextEditorInputControl must be called before scrolling or editing,
 * since most paths use both without null checks. The view is its own LifecycleOwner, so the view
 * model's LiveData observers run only while it is attached.
 */
package com.talriza.chat.camera.edit.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Log;
import com.galviza.Clip;
import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.guide.IEditorGuide;
import com.talriza.chat.camera.edit.helper.VideoProgressManager;
import com.talriza.chat.camera.edit.widget.ThumbRecyclerView;
import com.talriza.chat.camera.edit.widget.text.TextEditorButton;
import com.talriza.chat.camera.edit.widget.text.TextEditorHorizontalScrollView;
import com.talriza.chat.camera.edit.widget.text.TextItemView;
import com.talriza.chat.camera.edit.widget.text.TextRowContainer;
import com.talriza.chat.camera.edit.widget.text.TextStickerView;
import com.talriza.chat.camera.edit.widget.text.TextTrackView;

import camera.edit.TextEditorController;
import camera.edit.TextStickerListener;
import camera.edit.ItemClickListener;

import edit.text.TextEditorFacade;

import thumb.ThumbAdapter;
import app.clip.ClipSegment;
import app.view2.ItemSpacingDecoration;
import app.view2.ViewSlideAnimations;
import app.video.clip.EditorPlayerViewModel;
import app.base.page.PageViewConfig;
import app.dialog3.RoundedOutlineProvider;
import app.text.history.EditHistory;
import app.text.history.EditAction;
import app.text.history.TextItemAction;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class TextEditorView extends RelativeLayout implements ItemClickListener, View.OnClickListener,
        LifecycleOwner {
    /**
     * Supplies the thumbnails whose count and last-item ratio define the scrollable timeline width
     * used by every offset-to-progress conversion.
     */
    private ThumbAdapter thumbAdapter;
    /**
     * Undo/redo stack behind the previous and next buttons; pending entries are recorded by
     * addTempCommand and settled by performTempCommand.
     */
    private EditHistory commandHistory;
    private TextTrackView trackView;
    /**
     * Vertical stack of TextRowContainer rows; child index 0 is the top row, while row numbers
     * used elsewhere count up from the bottom child.
     */
    private LinearLayout rowContainer;
    private ImageView playButton;
    private TextEditorController textInputControl;
    private TextEditorButton addButton, editButton, deleteButton;
    private ThumbRecyclerView thumbRecycler;
    private ImageView closeButton;
    /**
     * 当前文字的位置
     */
    private int currentRowIndex = 0;
    /**
     * 当前文字item
     */
    private TextItemView currentTextItem;
    private ImageView previousButton, nextButton;
    /**
     * 是否是贴纸
     */
    private boolean isSticker = false;
    /**
     * Placeholder width, replaced in addInitialRows by the timeline width plus both side paddings.
     */
    private int rowWidth = 1000;
    /**
     * 行列表
     */
    private List<TextRowContainer> rows;
    private List<ClipSegment> videoList;
    private EditorPlayerViewModel editorViewModel;
    /**
     * Player position as a fraction of the timeline, used for the first text placement before the
     * scroller has moved.
     */
    private float progressFraction;
    private TextEditorHorizontalScrollView horizontalScroll;
    private ScrollView rowScrollView;
    private int screenWidth;
    private LifecycleRegistry lifecycleRegistry;
    private int horizontalPadding;
    /**
     * Set once the first item has been placed, so later placements read the scroller's actual
     * offset instead of progressFraction.
     */
    private volatile boolean scrollInitialized = false;
    private TextStickerListener stickerManager;

    /**
     * Pads each side by half the screen minus 12dp so that a scroll offset of 0 puts the start of
     * the rows at the screen's centre line; for a 1080px screen with 36px of 12dp, each side gets
     * 504px.
     */
    private void updatePadding() {
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        screenWidth = AndroidUtils.getRealScreenWidth(activity);
        horizontalPadding = AndroidUtils.dpToPxInt(getContext(), 12);
        rowContainer.setPadding(
                screenWidth / 2 - horizontalPadding,
                0,
                screenWidth / 2 - horizontalPadding,
                0);
    }

    /**
     * Builds a bean at row 0 and offset 0 with the given width; createTextAtCursor overwrites the
     * left offset afterwards.
     */
    private TextEditorBean createTextBean(int right) {
        TextEditorBean textBean = new TextEditorBean();
        textBean.setEditLeft(0);
        textBean.setEditPosition(0);
        textBean.setEditWidth(right);
        textBean.setSticker(isSticker);
        return textBean;
    }

    /**
     * Driven by the view model's transition LiveData: switches the play icon and resumes or pauses
     * the shared progress manager to match.
     */
    private void setPlaying(boolean isPlaying) {
        setPlayImageStatus(isPlaying);
        if (isPlaying) {
            VideoProgressManager.getInstance().resumeProgress();
        } else {
            VideoProgressManager.getInstance().pauseProgress();
        }
    }

    /**
     * Does nothing when the filter flag has no value; when it is true the timeline is refreshed
     * and, after the pending layout pass, the view jumps near the end.
     */
    private void pausePlayback() {
        Boolean isFiltering = editorViewModel.getFilterLive().getValue();
        if (isFiltering == null) {
            return;
        }
        if (isFiltering) {
            editorViewModel.refreshTimeline();
            post(this::scrollNearEnd);
        }
    }

    private void addInitialRows() {
        // Each row spans the timeline plus both side paddings so items can sit anywhere under the
        // centre line.
        rowWidth = getRecyclerViewWidth() + horizontalPadding * 2;
        for (int index = 0; index < 3; index++) {
            TextRowContainer textRowView = new TextRowContainer(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    rowWidth,
                    AndroidUtils.dpToPxInt(getContext(), 26));
            // Only rows after the first get the 8dp top gap, so the three starting rows are 26dp
            // tall with gaps between them.
            if (rowContainer.getChildCount() != 0) {
                layoutParams.topMargin = AndroidUtils.dpToPxInt(getContext(), 8);
            }
            textRowView.setLayoutParams(layoutParams);
            rows.add(textRowView);
            rowContainer.addView(textRowView);
        }
        RelativeLayout.LayoutParams rowLayoutParams = (LayoutParams) trackView.getLayoutParams();
        // The track view is wider than the timeline by a full screen, matching the half-screen
        // padding on each side of the rows.
        rowLayoutParams.width = getRecyclerViewWidth() + screenWidth;
        rowLayoutParams.height = (int) getResources().getDimension(2131165983);
        // Posted so the scroll view has measured its child before scrolling to the bottom, where
        // row 0 sits.
        rowScrollView.post(this::scrollRowsToBottom);
    }

    /**
     * Inserts each new row at child index 0, so the bottom rows keep their row numbers; the 8dp
     * gap goes below each new row.
     */
    private void addRowsAtTop(int rowsCount) {
        for (int index = 0; index < rowsCount; index++) {
            TextRowContainer textRowView = new TextRowContainer(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    rowWidth,
                    AndroidUtils.dpToPxInt(getContext(), 26));
            layoutParams.bottomMargin = AndroidUtils.dpToPxInt(getContext(), 8);
            textRowView.setLayoutParams(layoutParams);
            rows.add(textRowView);
            rowContainer.addView(textRowView, 0);
        }
    }

    /**
     * Always reports the touch as handled, so touches on the panel's background do not reach views
     * beneath it.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private void init(Context context) {
        // Starts in CREATED so LiveData observers added before attachment stay inactive until
        // onAttachedToWindow moves the state to RESUMED.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        LayoutInflater.from(context).inflate(R.layout.layout_text_seek_bar1, this, true);
        setBackgroundResource(R.drawable.seekbar_bk1);
        bindViews();
        initAdapters();
        setListeners();
        // Rounds the panel's corners with an 8dp radius; setClipToOutline clips the children to
        // that shape.
        setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(getContext(), 8), 3));
        setClipToOutline(true);
    }

    private void initAdapters() {
        rows = new ArrayList<>();
        videoList = new ArrayList<>();
        thumbAdapter = new ThumbAdapter(getContext(), videoList, thumbRecycler);
        thumbRecycler.setAdapter(thumbAdapter);
        commandHistory = new EditHistory();
    }

    /**
     * 将第 itemIndex 段视频内的播放位置换算为整体进度
     */
    private float computeProgress(long duration, int itemIndex) {
        if (editorViewModel.getEditor() == null) {
            return 0.0f;
        }

        Clip[] clips = editorViewModel.getClips();
        // An index past the clip array yields 0 instead of reading out of range.
        if (clips.length <= itemIndex) {
            return 0.0f;
        }
        long progressWidth = 0L;
        for (int j = 0; j < itemIndex; j++) {
            progressWidth = (long) (progressWidth + clips[j].getDuration() / clips[j].getPlaySpeed());
        }
        return (progressWidth + (long) (duration / clips[itemIndex].getPlaySpeed())) * 1.0f
                / editorViewModel.getDuration();
    }

    /**
     * Reads the player's current clip and position, stores the fraction for later placements, and
     * scrolls all views to it.
     */
    private void syncScrollToPlayer() {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        Clip[] clips = editorViewModel.getClips();
        int windowIndex = editorViewModel.getEditor().getCurrentWindowIndex();
        if (clips == null || windowIndex < 0 || windowIndex > clips.length) {
            return;
        }
        long clipPosition = editorViewModel.getEditor().getCurrentPlayPosition();
        progressFraction = computeProgress(clipPosition, windowIndex);
        // The strip's own scrolling is turned off around the programmatic jump and turned back on
        // afterwards.
        thumbRecycler.setCanScroll(false);
        scrollToProgress(computeProgress(clipPosition, windowIndex), true);
        thumbRecycler.setCanScroll(true);
    }

    private void bindViews() {
        closeButton = findViewById(R.id.back_btn);
        playButton = findViewById(R.id.seekbar_play_btn);
        addButton = findViewById(R.id.seekbar_add_btn);
        editButton = findViewById(R.id.seekbar_edit_btn);
        deleteButton = findViewById(R.id.seekbar_delete_btn);
        rowContainer = findViewById(R.id.seekbar_row_container);
        closeButton = findViewById(R.id.back_btn);
        rowScrollView = findViewById(R.id.seekbar_row_scrollview);
        horizontalScroll = findViewById(R.id.seekbar_scrollview);
        previousButton = findViewById(R.id.pre_btn);
        nextButton = findViewById(R.id.next_btn);
        // Undo and redo start disabled because the history is empty.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        thumbRecycler = findViewById(R.id.seekbar_recyclerview);
        thumbRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        thumbRecycler.addItemDecoration(new ItemSpacingDecoration(AndroidUtils.getRealScreenWidth((Activity) getContext())));
        trackView = findViewById(R.id.seekbar_text_rv);
        // Reads isSticker, so the sticker constructor must set the flag before init runs.
        trackView.setIsSticker(isSticker);
        updatePadding();
        addButton.setEnable(true);
        editButton.setEnable(false);
        deleteButton.setEnable(false);
        // Sticker items have no text to edit, so the edit button is hidden in sticker mode.
        if (isSticker) {
            editButton.setVisibility(GONE);
        }
        setClickable(true);
    }

    private void scrollRowsToBottom() {
        // Scrolling by the full child height lands at the bottom, where row 0 and the first rows
        // to be filled sit.
        rowScrollView.scrollTo(0, rowScrollView.getChildAt(0).getHeight());
    }

    /**
     * Converts a pixel scroll offset into a 0..1 fraction of the timeline width.
     */
    private float positionToProgress(int position) {
        return 1.0f * position / getRecyclerViewWidth();
    }

    private void scrollToProgress(float progress, boolean isUpdatePlayer) {
        // Values above 1 are clamped to the end; values below 0 are passed through unchanged.
        if (progress <= 1) {

        } else {
            progress = 1;
        }
        int recyclerWidth = getRecyclerViewWidth();
        int scrollEndX;
        // Rounds up when syncing to the player and truncates for playback updates; with width 1000
        // and progress 0.4567, ceil gives 457 and truncation gives 456.
        if (isUpdatePlayer) {
            scrollEndX = (int) Math.ceil(recyclerWidth * progress);
        } else {
            scrollEndX = (int) (recyclerWidth * progress);
        }
        // The thumbnails, the scroller and the track view are all moved to the same x so that they
        // line up.
        thumbRecycler.scrollTo(scrollEndX, 0, false);
        horizontalScroll.scrollTo(scrollEndX, 0, false);
        trackView.scrollTo(scrollEndX, 0);

        textInputControl.setProgress(scrollEndX);
    }

    // 滑动事件
    private void onHorizontalScrollChanged(int l, int t, int oldl, int oldt) {
        textInputControl.setProgress(l);
        thumbRecycler.scrollTo(l, 0, false);

        // 更新播放器
        seekPlayerTo(l);
        trackView.scrollTo(l, 0);
    }

    private void showEditor(PageViewConfig push) {
        // Picks the target row before createTextAtCursor reads currentRowIndex.
        adjustPosition();
        // Horizontal scrolling stays locked until the posted scrollToBean turns it back on after
        // placement.
        horizontalScroll.setCanScroll(false);

        TextEditorBean textBean = createTextAtCursor();
        addTempCommandFor(textBean);
        if (currentTextItem == null) {
            Log.e("TextEditorView", "setCurrentTextItem error!!");
            return;
        }

        // In sticker mode the controller adds a new sticker with the page config; in text mode it
        // opens text editing on the bean.
        if (textInputControl != null) {
            if (isSticker) {
                textInputControl.addText(currentTextItem.getTextEditorBean(), push);
            } else {
                textInputControl.updateText(true, currentTextItem.getTextEditorBean());
            }
        }
    }

    /**
     * Clears the player buffers, then seeks with mode 1 to the offset's fraction of the timeline
     * and sets a time offset from the offset's share of the scroller content width minus one
     * screen.
     */
    private void seekPlayerTo(int scroll) {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        editorViewModel.flushBuffers();
        float offsetProgress = (float) scroll * 1.0f / (horizontalScroll.getChildAt(0).getWidth() - screenWidth);
        editorViewModel.setSpeedValue(positionToProgress(scroll), 1);
        editorViewModel.setTimeOffset((int) (offsetProgress * editorViewModel.getTotalTime()));
    }

    /**
     * The usable width is the row width without the side paddings that were added to it in
     * addInitialRows.
     */
    private void updateBeanWidth(TextEditorBean textData, TextRowContainer rowView) {
        textData.setEditParentWidth(rowView.getWidth() - horizontalPadding * 2);
    }

    /**
     * 刷新整体进度
     */
    private void refreshRows() {
        // Rows are rebuilt from the stored beans first, then the scroll is moved to match the
        // player.
        buildAllRows();
        syncScrollToPlayer();
    }

    /**
     * Skips null beans, beans with row -1, and beans of the other kind (text versus sticker), then
     * places each remaining bean in its row.
     */
    private void buildAllRows() {
        List<TextEditorBean> sources = TextEditorFacade.getInstance().getAllBeans();
        for (TextEditorBean src : sources) {
            if (null == src || -1 == src.getEditPosition() || src.isSticker() != isSticker) {
                continue;
            }
            buildRow(src);
        }
        updateAddButtonState();
        trackView.postInvalidate();
    }

    /**
     * Seeks with mode 0 and without clearing buffers; used once a scroll has come to rest.
     */
    private void seekPlayerSilently(int scroll) {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        editorViewModel.setSpeedValue(positionToProgress(scroll), 0);
    }

    /**
     * Every thumbnail but the last counts at full size and the last at its ratio; 5 items of 60px
     * with ratio 0.5 give 4 × 60 + 30 = 270px.
     */
    private int getRecyclerViewWidth() {
        int itemCount = thumbAdapter.getItemCount();
        int itemSize = getResources().getDimensionPixelSize(2131165337);
        return (itemCount - 1) * itemSize + (int) (thumbAdapter.getLastItemRatio() * itemSize);
    }

    /**
     * Called from the edit button; passes false to the controller to end editing of the current
     * item.
     */
    private void notifyEditFinished() {
        if (textInputControl != null) {
            textInputControl.updateText(false, currentTextItem.getTextEditorBean());
        }
    }

    private void addTempCommandFor(TextEditorBean textEditorBean) {
        // The true flag marks an insertion, as opposed to the false flag used for deletions in
        // removeCurrentView.
        EditAction command = new TextItemAction(true, textEditorBean);
        command.setView(this);
        addTempCommand(command);
    }

    private void setActiveSticker(TextStickerView textStickerView) {
        if (stickerManager != null) {
            stickerManager.onStickerChanged(textStickerView);
        }
    }

    /**
     * Creates a 114dp-wide item at the cursor in the row chosen by adjustPosition, binds its
     * sticker view, selects it in the facade and scrolls to it.
     */
    private TextEditorBean createTextAtCursor() {
        int recyclerWidth = getRecyclerViewWidth();
        int scrollOffset;
        // On the very first placement the scroller may not have moved yet, so the offset comes
        // from the player's stored progress fraction instead.
        if (horizontalScroll.getScrollX() == 0 && !scrollInitialized) {
            scrollOffset = (int) (recyclerWidth * progressFraction);
            scrollInitialized = true;
        } else {
            scrollOffset = horizontalScroll.getScrollX();
        }

        if (!scrollInitialized) {
            scrollInitialized = true;
        }
        TextEditorBean textBean = createTextBean(
                AndroidUtils.dpToPxInt(getContext(),
                        114));
        textBean.setEditLeft(scrollOffset);

        // 第一行查找可以放置
        if (currentRowIndex < rowContainer.getChildCount()) {
            // Row numbers count from the bottom, so row 0 is the last child.
            TextRowContainer rowView = (TextRowContainer) rowContainer.getChildAt(rowContainer.getChildCount() - currentRowIndex - 1);
            setCurrentTextItemView(rowView.addTextItem(textBean));
            bindSticker(currentTextItem, textBean, true);
            rowView.iteratorForChildPosition();
            textBean.setEditParentWidth(rowView.getWidth() - horizontalPadding * 2);
        } else {
            //创建新的行的时候，宽度需要覆盖增加的padding
            TextRowContainer rowView = new TextRowContainer(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    rowWidth,
                    AndroidUtils.dpToPxInt(getContext(), 26));
            layoutParams.bottomMargin = AndroidUtils.dpToPxInt(getContext(), 8);

            setCurrentTextItemView(rowView.addTextItem(textBean));
            bindSticker(currentTextItem, textBean, true);
            rowView.setLayoutParams(layoutParams);
            rows.add(0, rowView);
            rowContainer.addView(rowView, 0);
            rowView.iteratorForChildPosition();
            // A new row has no width until it is laid out, so the bean's parent width is set in a
            // posted call.
            rowView.post(() -> updateBeanWidth(textBean, rowView));
        }
        // Posted so the scroll happens after the new item and row have been laid out.
        post(() -> scrollToBean(textBean));
        TextEditorFacade.getInstance().select(textBean);
        updateAddButtonState();
        return textBean;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListeners() {
        addButton.setOnItemClickListener(this);
        deleteButton.setOnItemClickListener(this);
        editButton.setOnItemClickListener(this);
        closeButton.setOnClickListener(this);
        thumbRecycler.setNestedScrollingEnabled(false);
        playButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        horizontalScroll.setOnScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) ->
                onHorizontalScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY));

        // Scrolling the thumbnail strip drives the controller, the scroller, the track view and
        // the player, mirroring onHorizontalScrollChanged.
        thumbRecycler.setOnScrollChangeListener(new ThumbRecyclerView.OnScrollChangeListener() {
            @Override
            public void onScrollPositionChanged(RecyclerView recyclerView, int y) {
                int offset = thumbRecycler.getScroll();
                textInputControl.setProgress(offset);
                horizontalScroll.scrollTo(offset, 0, false);
                trackView.scrollTo(offset, 0);
                seekPlayerTo(offset);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // When the strip comes to rest the player gets a final mode-0 seek at the resting
                // offset.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    seekPlayerSilently(thumbRecycler.getScroll());
                }
            }
        });
        horizontalScroll.setOnScrollStatusChangeListener(new TextEditorHorizontalScrollView.ScrollStatusListener() {
            @Override
            public void onScrollStart() {

            }

            @Override
            public void onScrollStop() {
                seekPlayerSilently(horizontalScroll.getScrollX());
            }
        });

        // 底部整体拦截安全事件
        setOnTouchListener((v, e) -> consumeTouch(v, e));
    }

    /**
     * 更新现在显示内容的状态
     */
    private void bindSticker(TextItemView rowView, TextEditorBean textBean, boolean isNewRow) {
        if (TextEditorFacade.getInstance().getStickerViewOf(rowView) == null) {
            // 创建新的贴纸
            TextStickerView sticker = new TextStickerView(getContext());
            sticker.setTextEditorBean(textBean);
            TextEditorFacade.getInstance().register(rowView, sticker);
            setActiveSticker(sticker);
            // In sticker mode the new sticker view starts invisible.
            if (textBean.isSticker()) {
                sticker.setVisibility(INVISIBLE);
            }
        } else {
            TextStickerView rawSticker = TextEditorFacade.getInstance().getStickerViewOf(rowView);
            setActiveSticker(rawSticker);
            TextEditorFacade.getInstance().register(rowView, rawSticker);
        }
    }

    /**
     * 跟新现实内容操作
     */
    public void updateTrackView() {
        trackView.postInvalidate();
    }

    /**
     * Only sticker mode has a limit: the add button stays enabled while fewer than 10 sticker
     * beans exist across all beans.
     */
    private void updateAddButtonState() {
        if (!isSticker) {
            return;
        }
        int stickerCount = 0;
        List<TextEditorBean> sources = TextEditorFacade.getInstance().getAllBeans();
        for (TextEditorBean src : sources) {
            if (src.isSticker()) {
                stickerCount++;
            }
        }
        addButton.setEnable(stickerCount < 10, false);
    }

    public TextEditorView(Context context) {
        super(context);
        init(context);
    }

    public TextEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * isSticker is set before init because bindViews and the track view read it.
     */
    public TextEditorView(Context context, boolean isSticker) {
        super(context);
        this.isSticker = isSticker;
        init(context);
    }

    /**
     * A command pushed to the undo stack always makes undo available.
     */
    public void addCommand(EditAction command) {
        commandHistory.pushUndo(command);
        setPreviousEnable(true);
    }

    /**
     * Scans rows from the bottom child upward for the first one that is empty or accepts an item
     * at the strip's current offset, and stores its row number counted from the bottom. The scan
     * starts one index past the last child, where getChildAt returns null and the instanceof check
     * skips it.
     */
    public void adjustPosition() {
        trackView.postInvalidate();
        int offset = thumbRecycler.getScroll();
        for (int rowIndex = rowContainer.getChildCount(); rowIndex >= 0; rowIndex--) {
            View view = rowContainer.getChildAt(rowIndex);
            if (view instanceof TextRowContainer) {
                TextRowContainer row = (TextRowContainer) view;
                if (row.getChildCount() == 0 || row.judgeCanAdd(offset)) {
                    // Converts a child index into a bottom-based row number; with 5 rows, child 4
                    // is row 0 and child 0 is row 4.
                    currentRowIndex = rowContainer.getChildCount() - rowIndex - 1;
                    return;
                }
            }
        }
        // No row has room, so the row number points one past the top and a new row is created
        // there.
        currentRowIndex = rowContainer.getChildCount();
    }

    /**
     * Pushes the scroller's current offset to the controller.
     */
    public void addRemoveRevealView() {
        textInputControl.setProgress(horizontalScroll.getScrollX());
    }

    public void checkGuide() {
        IEditorGuide helper = editorViewModel.getGuide();
        if (helper == null) {
            return;
        }
        // Read before any guide is shown, so the drag guide's callback decides from the state at
        // call time.
        boolean isLongPress = helper.wasShown(IEditorGuide.GuideType.LONG_PRESS);
        // The drag guide goes first and chains to the long-press guide when it closes; if the drag
        // guide was already shown, the long-press guide is shown directly when it is still unseen.
        if (!helper.wasShown(IEditorGuide.GuideType.HAND_DRAG) && getVisibility() == View.VISIBLE) {
            helper.show(
                    R.layout.layout_guide_text_drag,
                    IEditorGuide.GuideType.HAND_DRAG,
                    () -> showLongPressGuide(isLongPress, helper));
        } else if (!isLongPress && getVisibility() == View.VISIBLE) {
            helper.show(R.layout.layout_guide_text_long_press, IEditorGuide.GuideType.LONG_PRESS, null);
        }
    }

    private void showLongPressGuide(boolean cltOrNxt, IEditorGuide helper) {
        if (!cltOrNxt && getVisibility() == View.VISIBLE) {
            // Clears the facade's selection before the long-press guide is shown.
            TextEditorFacade.getInstance().select(null);
            helper.show(R.layout.layout_guide_text_long_press,
                    IEditorGuide.GuideType.LONG_PRESS, null);
        }
    }

    public void closeAnim() {
        ViewSlideAnimations.slideOutToBottom(this, 500, new DecelerateInterpolator());
    }

    public void addTempCommand(EditAction command) {
        commandHistory.record(command);
    }

    public void adjustScrollLocation(TextItemView view) {
        // Computes the item's on-screen start and end x from the centre-line padding and the
        // scroll offset, then reports it as the current sticker if it spans the centre line, or as
        // merely selected otherwise.
        int itemLeft = view.getLeft() + horizontalPadding;
        int itemWidth = view.getWidth();
        int startX = (screenWidth / 2 - horizontalPadding) - horizontalScroll.getScrollX() + itemLeft;
        int endX = startX + (itemWidth - horizontalPadding * 2);
        if (startX <= screenWidth / 2 && endX >= screenWidth / 2) {
            if (stickerManager != null) {
                stickerManager.onStickerChanged(TextEditorFacade.getInstance().getStickerViewOf(view));
            }
        } else {
            if (stickerManager != null) {
                stickerManager.onStickerSelected(TextEditorFacade.getInstance().getStickerViewOf(view));
            }
        }
    }

    public void buildRow(TextEditorBean textBean) {
        // The bean's row is counted from the bottom; missing rows are added at the top so that
        // child count − 1 − row is a valid index, e.g. row 4 with 3 rows adds 2.
        int row = textBean.getEditPosition();
        if (row > rowContainer.getChildCount() - 1) {
            int rowCountToAdd = row - rowContainer.getChildCount() + 1;
            addRowsAtTop(rowCountToAdd);
        }
        TextRowContainer rowView = (TextRowContainer) rowContainer.getChildAt(rowContainer.getChildCount() - 1 - row);
        TextItemView view = rowView.addTextItem(textBean);
        // addTextItem can return null, in which case the bean is not bound and the current item
        // stays as it was.
        if (view != null) {
            setCurrentTextItemView(view);
            bindSticker(currentTextItem, textBean, false);
        }
        updateAddButtonState();
    }

    public int getCurrentPosition() {
        if (editorViewModel.getEditor() == null) {
            return 0;
        }
        return (int) editorViewModel.getEditor().getCurrentPlayTime();
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public String getCurrentText() {
        return currentTextItem != null ? currentTextItem.getText() : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // RESUMED activates the LiveData observers registered in setEditorViewModel.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);

        // Posted so the height passed to the view model is measured.
        post(this::updateViewHeight);
    }

    private void updateViewHeight() {
        editorViewModel.setCanvasType(getHeight());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_btn) {
            textInputControl.saveText();
        } else if (view.getId() == R.id.seekbar_play_btn) {
            editorViewModel.prepare();
        } else if (view.getId() == R.id.pre_btn) {
            // Each button is enabled from the result of its own step, and the opposite button from
            // the history's remaining state.
            setPreviousEnable(commandHistory.undo());
            setNextEnable(commandHistory.canRedo());
        } else if (view.getId() == R.id.next_btn) {
            setNextEnable(commandHistory.redo());
            setPreviousEnable(commandHistory.canUndo());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Moving to DESTROYED removes the LiveData observers bound to this owner before the
        // adapter and history are cleared.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        thumbAdapter.release();
        commandHistory.clear();
    }

    @Override
    public void onItemClick(View view) {
        int id = view.getId();
        if (id == R.id.seekbar_add_btn) {
            // A disabled add button still gets clicks and explains the limit with a toast instead
            // of adding.
            if (!addButton.isEnable()) {
                ToastUtils2.getInstance().showToast(getLifecycle(), getContext(), R.string.text_edit_add_tip);
                return;
            }
            pausePlayback();
            openEdit(null);
        } else if (id == R.id.seekbar_edit_btn) {
            notifyEditFinished();
        } else if (id == R.id.seekbar_delete_btn) {
            removeCurrentView(true);
        }
    }

    public void onVideoProgressUpdate(float progress) {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        // Scrolls to the player's progress only while the transition flag, the same flag that
        // drives the play icon, is true.
        if (editorViewModel.getTransitionLive().getValue() != null && editorViewModel.getTransitionLive().getValue()) {
            scrollToProgress(progress, false);
        }
    }

    public void openAnim() {
        ViewSlideAnimations.slideInFromBottom(this, 500, new DecelerateInterpolator());
    }

    public void openEdit(PageViewConfig push) {
        editorViewModel.flushBuffers();
        // Buffers are flushed now; the editor opens after the pending layout pass.
        post(() -> showEditor(push));
    }

    public void performTempCommand(boolean removeCurrent) {
        // Settles the pending command, then sets the undo button from what the history can still
        // undo.
        commandHistory.discardPending(removeCurrent);
        setPreviousEnable(commandHistory.canUndo());
    }

    /**
     * Detaches the current item from its row, then prunes empty top rows, picks a new target row
     * and refreshes the sticker limit again after 50ms; the removed item is returned whether or
     * not it had a row.
     */
    public TextItemView removeCurrentText() {
        if (currentTextItem != null) {
            if (currentTextItem.getParent() instanceof TextRowContainer) {
                ((TextRowContainer) currentTextItem.getParent()).removeView(currentTextItem);
                rows.remove((TextRowContainer) currentTextItem.getParent());
                if (stickerManager != null) {
                    stickerManager.onStickerSelected(TextEditorFacade.getInstance().getStickerViewOf(currentTextItem));
                }
            }
            removeEmptyRow();
            adjustPosition();
            updateAddButtonState();
            postDelayed(this::updateAddButtonState, 50);
        }
        return currentTextItem;
    }

    public void removeCurrentView(boolean needNotifyInsert) {
        // Records a deletion in the history only when asked to, so the deletion can be undone.
        if (currentTextItem != null && needNotifyInsert) {
            EditAction command = new TextItemAction(false, currentTextItem.getTextEditorBean());
            command.setView(this);
            addCommand(command);
        }
        if (textInputControl != null) {
            textInputControl.undo();
        }
        if (currentTextItem != null) {
            updateAddButtonState();
        }
        // With the current item removed, the edit and delete buttons are disabled until another
        // item is chosen.
        setEditable(false);
        adjustPosition();
    }

    /**
     * 移除空行
     */
    public void removeEmptyRow() {
        for (int index = 0; index < rowContainer.getChildCount(); index++) {
            if (rowContainer.getChildCount() == 3) {
                break;
            }
            View childView = rowContainer.getChildAt(index);
            if (childView instanceof ViewGroup) {
                if (((ViewGroup) childView).getChildCount() == 0) {
                    rowContainer.removeView(childView);
                    // 移除后下一行移到当前下标
                    index--;
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Moves all three views to the bean's offset and turns scrolling back on after the lock set in
     * showEditor.
     */
    private void scrollToBean(TextEditorBean textEditorBean) {
        horizontalScroll.scrollTo(textEditorBean.getEditLeft(), 0);
        thumbRecycler.scrollTo(textEditorBean.getEditLeft(), 0, false);
        horizontalScroll.setCanScroll(true);
        thumbRecycler.setCanScroll(true);
        trackView.scrollTo(textEditorBean.getEditLeft(), 0);
    }

    /**
     * If the current item lies wholly to one side of the centre line, scrolls by the distance from
     * its nearest edge to the line; with the centre at 540 and the item's end at 400, the scroll
     * moves by −140.
     */
    public void scrollToCurrentView() {
        int startX = (screenWidth / 2 - horizontalPadding) - horizontalScroll.getScrollX()
                + (currentTextItem.getLeft() + horizontalPadding);
        int endX = startX + (currentTextItem.getWidth() - horizontalPadding * 2);
        if (endX < screenWidth / 2) {
            horizontalScroll.scrollBy(endX - screenWidth / 2, 0);
        } else if (startX > screenWidth / 2) {
            horizontalScroll.scrollBy(startX - screenWidth / 2, 0);
        }
    }

    private void scrollNearEnd() {
        long clipDuration = editorViewModel.getDuration();
        // Places the cursor 3000 duration units before the end; with a duration of 10000 that is
        // progress 0.7.
        scrollToProgress((clipDuration - 3000) * 1.0f / editorViewModel.getDuration(), false);
    }

    /**
     * Like seekPlayerTo but without setting a time offset.
     */
    public void seekToLeft(int scroll) {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        editorViewModel.flushBuffers();
        editorViewModel.setSpeedValue(positionToProgress(scroll), 1);
    }

    public void seekToPosition(int position) {
        if (editorViewModel.getEditor() == null) {
            return;
        }
        editorViewModel.trimClip(position, 0);
    }

    public void setCurrentTextItemView(TextItemView currentTextItemView) {
        this.currentTextItem = currentTextItemView;
    }

    /**
     * The item view, its bean and its sticker view all get the same text so they stay in step.
     */
    public void setEditChangeText(String editText) {
        if (currentTextItem == null) {
            return;
        }
        currentTextItem.setText(editText);
        currentTextItem.getTextEditorBean().setText(editText);

        TextStickerView sticker = TextEditorFacade.getInstance().getStickerViewOf(currentTextItem);
        if (sticker != null) {
            sticker.setText(editText);
        }
    }

    public void setEditable(boolean isEditable) {
        editButton.setEnable(isEditable);
        deleteButton.setEnable(isEditable);
    }

    public void setEditorViewModel(EditorPlayerViewModel viewModel) {
        editorViewModel = viewModel;
        // Observers are bound to this view's lifecycle, so they fire only while it is attached.
        editorViewModel.getTrackLive().observe(this, this::setVideoList);
        editorViewModel.getTransitionLive().observe(this, transition -> setPlaying(transition));
        editorViewModel.getScaleLive().observe(this, this::onVideoProgressUpdate);
        editorViewModel.flushBuffers();
    }

    public void setItemImage(RearSticker sticker, String path) {
        if (currentTextItem == null) {
            return;
        }
        // The item view shows the cover URL while the bean keeps the local path, cover and id; the
        // sticker view plays the local path.
        currentTextItem.setImageUrl(sticker.getCoverUrl());
        currentTextItem.getTextEditorBean().setStickerPath(path);
        currentTextItem.getTextEditorBean().setStickerCoverUrl(sticker.getCoverUrl());
        currentTextItem.getTextEditorBean().setStickerId(sticker.getChartletId());
        TextStickerView stickerView = TextEditorFacade.getInstance().getStickerViewOf(currentTextItem);
        if (stickerView != null) {
            stickerView.setDynamicImage(path);
        }
    }

    public void setNextEnable(boolean isEnable) {
        nextButton.setEnabled(isEnable);
    }

    public void setPlayImageStatus(boolean isToStart) {
        if (isToStart) {
            playButton.setImageResource(2131231223);
        } else {
            playButton.setImageResource(2131231222);
        }
    }

    public void setPreviousEnable(boolean isEnable) {
        previousButton.setEnabled(isEnable);
    }

    public void setTextEditorInputControl(TextEditorController textInput) {
        this.textInputControl = textInput;
    }

    public void setTextStickerManager(TextStickerListener playerController) {
        this.stickerManager = playerController;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Replaces the clip list and resets the rows to the three starting ones, then rebuilds the
     * items and scroll after layout, once the new thumbnail count defines the timeline width.
     */
    public void setVideoList(List<ClipSegment> list) {
        videoList.clear();
        videoList.addAll(list);
        thumbAdapter.refreshItems();
        rows.clear();
        rowContainer.removeAllViews();
        addInitialRows();
        post(this::refreshRows);
    }
}
