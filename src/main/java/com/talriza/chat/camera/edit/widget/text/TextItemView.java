/*
 * A timeline clip for one text or sticker item inside a row: a content frame holding a label and
 * an optional icon, with a border and two arrow handles, each arrowWidth wide. Dragging a handle
 * resizes the clip horizontally, limited by the parent width, a minimum width and the neighbouring
 * siblings. A long press arms dragging of the whole clip; on release the clip moves to another row
 * through TextRowContainer, returns to its saved bounds when it overlaps a sibling, or snaps back
 * to its row top. Each finished resize or move goes to TextEditorView as an undoable action, and
 * each layout change is copied into the bean's left and width.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.helper.EditorStateHolder;
import com.talriza.chat.camera.edit.menu.TextEditorView;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.MyImageView;

import app.util2.AndroidUtils;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

import app.text.history.EditAction;
import app.text.history.RectLayoutAction;
import app.text.history.RowMoveAction;

import edit.text.TextEditorFacade;

public class TextItemView extends FrameLayout {

    private FrameLayout contentView;
    private TextView textView;
    private ImageView iconView;

    private TextEditorBean editorBean;


    private ImageView leftHandle;
    private ImageView rightHandle;

    private ImageView borderView;

    /**
     * Static, so all instances share it; every init recomputes it as 12 dp in pixels.
     */
    private static int arrowWidth;

    private float leftDownX;
    private float rightDownX;
    private float downX;
    private float downY;
    private boolean dragging = false;
    private int rowIndex = -1;
    private boolean canEdit = false;
    /**
     * Stays -1 until the first touch down saves the bounds that are restored when a drop overlaps
     * a sibling.
     */
    private int savedLeft = -1;
    private int savedTop = -1;
    private int savedRight = -1;
    private int savedBottom = -1;

    /**
     * Smallest width of the span between the handles, 20 dp in pixels; a resize never makes the
     * whole view narrower than twice arrowWidth plus this.
     */
    private int minWidth;
    /*
     * rect when mouse down
     */
    private Rect startRect;
    /*
     * position when mouse down
     */
    private int startPosition;


    /**
     * Top read after the view is attached; snapToTop returns a dragged clip to it.
     */
    private int initialTop;


    public TextItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Seeks the timeline back to the position that beginEdit saved and resumes the editor state
     * that beginEdit suspended, so the two calls must bracket a handle gesture.
     */
    private void syncEditorPosition() {
        TextEditorView panel = getTextEditorView();
        if (panel != null) {
            panel.seekToPosition(EditorStateHolder.getInstance().getMode());
        }
        EditorStateHolder.getInstance().resume();
    }

    private void init(Context context) {
        arrowWidth = AndroidUtils.dpToPxInt(context, 12);
        initViews();
        setupListeners();
    }

    /**
     * The border starts invisible; partsVisibility shows it together with the handles while the
     * clip is being edited.
     */
    private void initBorderView() {
        borderView = new MyImageView(getContext());
        borderView.setBackgroundResource(R.drawable.bg_text_editor_border);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMarginStart(arrowWidth);
        params.setMarginEnd(arrowWidth);
        borderView.setVisibility(INVISIBLE);
        addView(borderView, params);
    }

    private void initContentView() {
        contentView = new FrameLayout(getContext());
        contentView.setBackgroundResource(R.drawable.bg_effect_click_text);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMarginStart(arrowWidth);
        params.setMarginEnd(arrowWidth);
        addView(contentView, params);
    }

    private void initLeftHandle() {
        leftHandle = new MyImageView(getContext());
        leftHandle.setBackgroundResource(R.drawable.ic_text_lead_arrow_left);
        LayoutParams params = new LayoutParams(arrowWidth, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        leftHandle.setVisibility(INVISIBLE);
        addView(leftHandle, params);
    }

    private void initRightHandle() {
        rightHandle = new MyImageView(getContext());
        rightHandle.setBackgroundResource(R.drawable.ic_text_lead_arrow_right);
        LayoutParams params = new LayoutParams(arrowWidth, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        rightHandle.setVisibility(INVISIBLE);
        addView(rightHandle, params);
    }

    /**
     * Children are added in this order, so the handles draw above the border and the border draws
     * above the content.
     */
    private void initViews() {
        this.initContentView();
        this.initBorderView();
        this.initLeftHandle();
        this.initRightHandle();
        // Hides the border and handles through a posted update, since canEdit starts false.
        setCanEdit(canEdit);
        minWidth = AndroidUtils.dpToPxInt(getContext(), 20);
    }

    /**
     * Compares the current bounds with those captured at the last touch down, so gestures that
     * change nothing add no undo action.
     */
    private boolean isRectUnchanged() {
        if (startRect.left == this.getLeft()
                && startRect.top == this.getTop()
                && startRect.right == this.getRight()
                && startRect.bottom == this.getBottom()) {
            return true;
        }
        return false;
    }

    /**
     * Checks the inner span of this clip, without its arrow margins, against the inner span of
     * every other child of the parent; the three tests reject a span that covers a sibling's
     * start, lies strictly inside a sibling, or crosses a sibling's end.
     */
    private boolean canPlaceHere() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view == this) {
                continue;
            }
            int left = this.getLeft() + TextItemView.getArrowWidth();
            int right = this.getRight() - TextItemView.getArrowWidth();

            int brotherLeft = view.getLeft() + TextItemView.getArrowWidth();
            int brotherRight = view.getRight() - TextItemView.getArrowWidth();
            // Example with arrowWidth 36: this clip at 64..236 has inner span 100..200, and a
            // sibling at 114..336 has 150..300; since 100 <= 150 and 200 > 150, the drop is
            // refused.
            if (left <= brotherLeft && right > brotherLeft) {
                return false;
            }
            if (left > brotherLeft && right < brotherRight) {
                return false;
            }
            if (left < brotherRight && right > brotherRight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returning true consumes the long press so no click follows it; dragging stays armed until
     * the next up or cancel.
     */
    private boolean onLongClick(View view) {
        dragging = true;
        this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, 2);
        // Hides this clip's handles and clears the facade selection while it is dragged.
        setCanEdit(false);
        TextEditorFacade.getInstance().select(null);
        return true;
    }

    /**
     * A tap shows the handles and makes this clip's bean the selection.
     */
    private void onItemClick(View v) {
        setCanEdit(true);
        TextEditorFacade.getInstance().select(this.editorBean);
    }

    private void updateHandlesVisibility(boolean canEdit) {
        partsVisibility(canEdit);
        if (canEdit) {
            // Turns editing off for the clips in every row under the grandparent, so the other
            // clips hide their handles.
            this.traversalParentForEdit();
        }
    }

    private void partsVisibility(boolean canEdit) {
        borderView.setVisibility(canEdit ? VISIBLE : INVISIBLE);
        leftHandle.setVisibility(canEdit ? VISIBLE : INVISIBLE);
        rightHandle.setVisibility(canEdit ? VISIBLE : INVISIBLE);
    }

    private void loadIcon(String url) {
        if (iconView == null) {
            iconView = new MyImageView(getContext());
            LayoutParams params = new LayoutParams(AndroidUtils.dpToPxInt(getContext(), 18), AndroidUtils.dpToPxInt(getContext(), 18));
            params.setMarginStart(AndroidUtils.dpToPxInt(getContext(), 8));
            params.gravity = Gravity.CENTER_VERTICAL;
            contentView.addView(iconView, params);
        }
        loadImage(iconView, url);
    }


    /**
     * A null url leaves the current image as it is. WebP urls go through Glide with a WebP-aware
     * center crop so animated frames are cropped too; other urls go through GlideUtil.
     */
    private void loadImage(ImageView imageView, String url) {
        if (url == null) {
            return;
        }
        if (url.endsWith(".webp")) {
            GlideHelper.getRequestManager(imageView).load(url).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop())).into(imageView);
        } else {
            GlideUtil.load(imageView, url, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the bean's left and width in step with every layout pass, not only with manual
        // resizes.
        syncBean();
    }


    /**
     * Leaves the decision to the row container; any other parent gives false, so the drop is then
     * checked within this row.
     */
    private boolean moveToOtherRow() {
        if (this.getParent() instanceof com.talriza.chat.camera.edit.widget.text.TextRowContainer) {
            return ((com.talriza.chat.camera.edit.widget.text.TextRowContainer) this.getParent()).moveTextToOtherRow(this);
        }
        return false;
    }

    /**
     * Shifts the bounds by a step of x and y pixels, then lets the row container adjust the
     * result.
     */
    private void moveBy(int x, int y) {
        layoutRect(getLeft() + x, getTop() + y, getRight() + x, getBottom() + y);
        layoutChildren();
        if (getParent() instanceof com.talriza.chat.camera.edit.widget.text.TextRowContainer) {
            ((com.talriza.chat.camera.edit.widget.text.TextRowContainer) getParent()).adjustTextItemLayout(this);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    OnTouchListener leftTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The handle moves with the left edge it drags, so each later x relative to
                    // the handle gives the step since the previous event, not the total.
                    leftDownX = event.getX();
                    startRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                    // Captures the starting bounds for the undo action and saves the timeline
                    // position before the resize begins.
                    beginEdit();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Keeps scrolling parents from taking over the gesture while the edge is
                    // dragged.
                    requestDisallowIntercept(true);
                    float x = event.getX() - leftDownX;
                    resizeLeft((int) x);
                    seekEditorToEdge(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    requestDisallowIntercept(false);
                    // Order matters: requestLayout commits the margins and width that layoutRect
                    // set, the undo action compares against startRect from the down event, and
                    // syncEditorPosition reverses the seeking done during the moves.
                    requestLayout();
                    addResizeCommand();
                    updateTrackView();
                    adjustScroll(TextItemView.this);
                    syncEditorPosition();
                    break;
            }
            return true;
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    OnTouchListener rightTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Same flow as the left handle, applied to the right edge.
                    rightDownX = event.getX();
                    startRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                    beginEdit();
                    break;
                case MotionEvent.ACTION_MOVE:
                    requestDisallowIntercept(true);
                    float x = event.getX() - rightDownX;
                    resizeRight((int) x);
                    seekEditorToEdge(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    requestDisallowIntercept(false);
                    requestLayout();
                    addResizeCommand();
                    updateTrackView();
                    adjustScroll(TextItemView.this);
                    syncEditorPosition();
                    break;
            }
            return true;
        }
    };

    /**
     * Moves the left edge by deltaX, where a negative value grows the clip leftward, while keeping
     * the minimum width and not passing the nearest sibling on the left.
     */
    private void resizeLeft(int deltaX) {
        int leftValidX = getBrotherRight();
        if (leftValidX != 0) {
            //分界处留出挤压空间
            leftValidX -= (arrowWidth * 2);
        }
        // Example with arrowWidth 36 and minWidth 60: a 200-wide clip dragged by +100 would be 100
        // wide, below 132, so deltaX becomes 68 and the width ends at 132.
        if (getRight() - getLeft() - deltaX < arrowWidth * 2 + minWidth) {
            deltaX = getRight() - getLeft() - arrowWidth * 2 - minWidth;
        }
        //判断是否移动到了属于本轨道内元素横轴的末端，如果是必须限制左侧横向移动距离
        if (leftValidX >= getLeft() + deltaX) {
            // Clamps the new left to leftValidX; with no sibling on the left, leftValidX is 0 and
            // layoutRect keeps the edge at 0.
            layoutRect(leftValidX, getTop(), getRight(), getBottom());
        } else {
            layoutRect(getLeft() + deltaX, getTop(), getRight(), getBottom());
        }
        layoutChildren();
    }

    /**
     * Moves the right edge by deltaX, keeping the minimum width and stopping at the nearest
     * sibling on the right, or at the parent width when there is none.
     */
    private void resizeRight(int deltaX) {
        int rightValidX = getBrotherLeft();
        if (rightValidX < ((View) getParent()).getWidth()) {
            //分界处留出挤压空间
            rightValidX += (arrowWidth * 2);
        }
        //可以滑动，但是注意不能小于最短控件长度
        if ((getRight() - getLeft() + deltaX) < arrowWidth * 2 + minWidth) {
            // Sets deltaX so the width ends at exactly twice arrowWidth plus minWidth.
            deltaX = getLeft() + arrowWidth * 2 + minWidth - getRight();
        }
        if (rightValidX <= getRight() + deltaX) {
            layoutRect(getLeft(), getTop(), rightValidX, getBottom());
        } else {
            layoutRect(getLeft(), getTop(), getRight() + deltaX, getBottom());
        }
        layoutChildren();
    }

    /**
     * Keeps the horizontal position and height from the drag but returns the clip to the row's
     * recorded top.
     */
    private void snapToTop() {
        layoutRect(getLeft(), initialTop, getRight(), initialTop + getHeight());
        layoutChildren();
    }

    private void syncBean() {
        if (editorBean != null) {
            editorBean.setEditWidth(getWidth());
            editorBean.setEditLeft(getLeft());
        }
    }

    private void saveRect() {
        savedLeft = getLeft();
        savedTop = getTop();
        savedRight = getRight();
        savedBottom = getBottom();
    }

    private void recordTop() {
        initialTop = getTop();
    }

    private void restoreRect() {
        layoutRect(savedLeft, savedTop, savedRight, savedBottom);
    }

    /**
     * Seeks the timeline to the edge being dragged, so the editor's position follows that edge.
     */
    private void seekEditorToEdge(boolean isLeft) {
        TextEditorView textEditorView = getTextEditorView();
        if (textEditorView != null) {
            textEditorView.seekToLeft(isLeft ? getLeft() : getRight());
        }
    }

    private void updateTrackView() {
        TextEditorView textEditorView = getTextEditorView();
        if (textEditorView != null) {
            textEditorView.updateTrackView();
        }
    }

    public static int getArrowWidth() {
        return arrowWidth;
    }

    /**
     * Returns the smallest left edge among siblings that start at or right of this clip's left, or
     * the parent width when there are none.
     */
    private int getBrotherLeft() {
        int brotherLeft = ((ViewGroup) getParent()).getWidth();
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view == this) {
                continue;
            }
            if (view.getLeft() >= getLeft()) {
                brotherLeft = Math.min(brotherLeft, view.getLeft());
            }
        }
        return brotherLeft;
    }

    /**
     * Returns the largest right edge among siblings that start at or left of this clip's left, or
     * 0 when there are none.
     */
    private int getBrotherRight() {
        int brotherRight = 0;
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view == this) {
                continue;
            }
            if (view.getLeft() <= getLeft()) {
                brotherRight = Math.max(brotherRight, view.getRight());
            }
        }
        return brotherRight;
    }

    private void setupListeners() {
        leftHandle.setOnTouchListener(leftTouchListener);
        rightHandle.setOnTouchListener(rightTouchListener);
        this.setOnLongClickListener(this::onLongClick);
        this.setOnClickListener(this::onItemClick);
        // Posted so the top is read once the view is attached, not at construction.
        post(this::recordTop);
    }

    /**
     * Stretches the border and content between the handles' inner edges, keeping their vertical
     * bounds, so they follow a resize done through layout() without a new measure pass.
     */
    private void layoutChildren() {
        borderView.layout(leftHandle.getRight(), borderView.getTop(), rightHandle.getLeft(), borderView.getBottom());
        contentView.layout(leftHandle.getRight(), contentView.getTop(), rightHandle.getLeft(), contentView.getBottom());
    }

    /**
     * Does nothing when detached. Otherwise shifts the rectangle back inside 0 and the parent
     * width, keeping its width: l -10, r 90 becomes 0..100, and in a 300-wide parent 250..320
     * becomes 230..300.
     */
    private void layoutRect(int l, int t, int r, int b) {
        if (getParent() == null) {
            return;
        }
        //保证父空间不会超出长度
        int parentWidth = ((View) getParent()).getWidth();
        if (l < 0) {
            r -= l;
            l = 0;
        } else if (r > parentWidth) {
            l -= ((r - parentWidth));
            r = parentWidth;
        }

        // Places the view at once and writes the same left and width into its RelativeLayout
        // params so the next layout pass keeps them; the cast requires those params type.
        this.layout(l, t, r, b);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.setMarginStart(l);
        if (AndroidUtils.isRtlLayout()) {
            params.rightMargin = l;
        } else {
            params.leftMargin = l;
        }
        params.width = r - l;
        syncBean();
    }

    /**
     * Walks up the parents until it finds the TextEditorView and asks it to adjust scrolling for
     * this clip; it stops with no effect at the root.
     */
    private void adjustScroll(View target) {
        if (target != null) {
            if (target instanceof TextEditorView) {
                TextEditorView textEditorView = (TextEditorView) target;
                textEditorView.adjustScrollLocation(this);
            } else if (target.getParent() != null && target.getParent() instanceof View) {
                this.adjustScroll((View) target.getParent());
            }
        }
    }

    /**
     * Pauses the editor state and stores the timeline's current position as its mode, which
     * syncEditorPosition later seeks back to.
     */
    private void beginEdit() {
        EditorStateHolder.getInstance().suspend();
        TextEditorView textEditorView = getTextEditorView();
        if (textEditorView != null) {
            EditorStateHolder.getInstance().setMode(textEditorView.getCurrentPosition());
        }
    }

    /**
     * Returns null outside EditorActivity, and every editor call here is then skipped.
     */
    private TextEditorView getTextEditorView() {
        if (this.getContext() instanceof EditorActivity) {
            return ((EditorActivity) this.getContext()).getPanelController().getEditorView();
        }
        return null;
    }

    /**
     * Records an undo action holding the bounds from the down event and the current bounds;
     * nothing is recorded when startRect is unset or the bounds did not change.
     */
    private void addResizeCommand() {
        if (startRect != null) {
            if (isRectUnchanged()) {
                return;
            }
            TextEditorView seekBarLayout = getTextEditorView();
            if (seekBarLayout != null) {
                EditAction command = new RectLayoutAction(startRect, new Rect(getLeft(), getTop(), getRight(), getBottom()));
                command.setEditorBean(this.editorBean);
                seekBarLayout.addCommand(command);
            }
        }
    }

    /**
     * Works like addResizeCommand but also stores the row position at the down event and the
     * bean's current row, and refreshes the track view after a real move.
     */
    public void addMoveCommand() {
        if (startRect != null) {
            if (isRectUnchanged()) {
                return;
            }
            TextEditorView textEditorView = getTextEditorView();
            if (textEditorView != null) {
                EditAction command = new RowMoveAction(startRect, startPosition, new Rect(getLeft(), getTop(), getRight(), getBottom()), editorBean.getEditPosition());
                command.setEditorBean(this.editorBean);
                textEditorView.addCommand(command);
            }
            updateTrackView();
        }
    }

    public void adjustLayout(Rect adjustRect) {
        layoutRect(adjustRect.left, adjustRect.top, adjustRect.right, adjustRect.bottom);
        layoutChildren();
        requestLayout();
        adjustScroll(TextItemView.this);
    }

    public String getText() {
        if (textView != null) {
            return textView.getText().toString();
        }
        return null;
    }

    /**
     * Applies the bounds first, then asks the row container to move the clip when the bean's row
     * differs from newPosition.
     */
    public void moveToOtherRowIfNeed(Rect rect, int newPosition) {
        adjustLayout(rect);
        if (newPosition != editorBean.getEditPosition()) {
            if (getParent() instanceof TextRowContainer) {
                ((TextRowContainer) getParent()).moveTextToOtherRow(this, newPosition);
            }
        }
        adjustScroll(TextItemView.this);
    }

    @SuppressLint("ClickableViewAccessibility")

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down case reads editorBean, so setTextEditorBean must be called before the first
        // touch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                saveRect();
                startPosition = editorBean.getEditPosition();
                startRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    requestDisallowIntercept(true);
                    // Event x and y are relative to this view, which moveBy shifts with the
                    // finger, so the difference from the down point is the step since the previous
                    // event.
                    int x = (int) (ev.getX() - downX);
                    int y = (int) (ev.getY() - downY);
                    moveBy(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the row container gets the first chance; otherwise an overlapping
                // drop is undone and a valid one snaps to the row top, with an undo action only
                // for a real drag. This also runs for a plain tap.
                if (!moveToOtherRow()) {
                    if (!canPlaceHere()) {
                        restoreRect();
                    } else {
                        snapToTop();
                        if (dragging) {
                            addMoveCommand();
                        }
                    }
                }
                adjustScroll(TextItemView.this);
                requestDisallowIntercept(false);
                dragging = false;
                break;
        }
        // Passing the event on keeps the base click and long-press detection working.
        return super.onTouchEvent(ev);
    }


    private void requestDisallowIntercept(boolean disallow) {
        getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    public void setCanEdit(final boolean canEdit) {
        this.canEdit = canEdit;
        // Stores the flag now but posts the visibility change, so it runs after the current work
        // on the UI thread.
        post(() -> updateHandlesVisibility(canEdit));
    }

    public TextItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public TextEditorBean getTextEditorBean() {
        return this.editorBean;
    }

    /**
     * Posted, so the icon is created and loaded later on the UI thread.
     */
    public void setImageUrl(final String url) {
        post(() -> loadIcon(url));
    }

    public void setImage(int localRes) {
        if (iconView == null) {
            iconView = new MyImageView(this.getContext());
            LayoutParams params = new LayoutParams(AndroidUtils.dpToPxInt(this.getContext(), 18), AndroidUtils.dpToPxInt(this.getContext(), 18));
            params.setMarginStart(AndroidUtils.dpToPxInt(this.getContext(), 8));
            params.gravity = Gravity.CENTER_VERTICAL;
            contentView.addView(iconView, params);
        }
        iconView.setImageResource(localRes);

    }

    public void setText(String content) {
        if (textView == null) {
            this.textView = new TextView(this.getContext());
            textView.setTextSize(12);
            textView.setTextColor(0xffffffff);
            textView.setText(content);
            textView.setSingleLine();
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMarginStart(AndroidUtils.dpToPxInt(this.getContext(), 8));
            params.gravity = Gravity.CENTER_VERTICAL;
            contentView.addView(textView, params);
        }
        textView.setText(content);
    }

    public void setTextEditorBean(TextEditorBean editorBean) {
        this.editorBean = editorBean;
        contentView.setBackgroundResource(editorBean.isSticker() ? R.drawable.bg_effect_emoji : R.drawable.bg_effect_click_text);
    }

    /**
     * Expects two levels of parents, the row container and a view holding the rows; children that
     * are not TextItemView are skipped.
     */
    public void traversalParentForEdit() {
        if (this.getParent() != null && this.getParent().getParent() != null) {
            ViewGroup rows = (ViewGroup) this.getParent().getParent();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row instanceof ViewGroup) {
                    ViewGroup rv = (ViewGroup) row;
                    for (int j = 0; j < rv.getChildCount(); j++) {
                        View tv = rv.getChildAt(j);
                        if (tv != this && tv instanceof TextItemView) {
                            ((TextItemView) tv).setCanEdit(false);
                        }
                    }
                }
            }
        }
    }
}
