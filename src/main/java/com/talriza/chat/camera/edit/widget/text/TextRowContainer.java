/*
 * Lays out one horizontal row of TextItemView items inside a parent that stacks such rows, and
 * keeps items in a row from overlapping. Overlap is judged on each item's inner span, its width
 * minus one arrow width on each side, by judgeCanAdd, canPlaceRect and canPlaceItem. A row's index
 * is counted from the bottom of the parent (childCount - index - 1) and written into each item's
 * TextEditorBean. During a drag, adjustTextItemLayout shows the item over a nearby row and scrolls
 * toward it, and moveTextToOtherRow moves it there on a posted runnable, after which
 * refreshEditorLayout walks up to the enclosing TextEditorView to drop empty rows and reposition.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talriza.chat.camera.edit.bean.TextEditorBean;
import com.talriza.chat.camera.edit.menu.TextEditorView;
import app.util2.AndroidUtils;
import edit.text.TextEditorFacade;

/**
 * 文字编辑行容器
 * 单行文字编辑的容器, 保证添加的文字不与已添加的文字重叠
 */
public class TextRowContainer extends RelativeLayout {

    /**
     * Default item width in dp, used for new items without a saved edit width and by judgeCanAdd.
     */
    public static final int DEFAULT_TEXT_ITEM_WIDTH_DP = 114;
    private int textItemWidthDp = DEFAULT_TEXT_ITEM_WIDTH_DP;
    /**
     * Item height in dp; sets each item's height and the vertical extent of the rect tested in
     * addTextItem.
     */
    private int textItemHeightDp = 26;
    private int statusBarHeight;

    public TextRowContainer(Context context) {
        super(context);
        initView(context);
    }

    public TextRowContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Children are not clipped to the row, so an item laid out beyond the row's bounds, as
        // adjustItemLayoutToRow does, can still be drawn.
        setClipChildren(false);
        initClickListener();
        // The context is cast to Activity, so the row must be created with an Activity context or
        // this throws ClassCastException.
        statusBarHeight =  AndroidUtils.getRealScreenWidth((Activity) context);
    }

    private void initClickListener() {
        setOnClickListener(v -> onContainerClick(v));
    }

    /**
     * 添加文字编辑View
     * 当前文字View要添加到本容器，要求保证不与已添加的文字重叠
     */
    public TextItemView addTextItem(TextEditorBean textEditorBean) {
        TextItemView textItemView = new TextItemView(getContext());
        if (textEditorBean.isSticker()) {
            textItemView.setImageUrl(textEditorBean.getStickerCoverUrl());
        } else {
            textItemView.setText(textEditorBean.getText());
        }
        textItemView.setTextEditorBean(textEditorBean);
        LayoutParams layoutParams = new LayoutParams(AndroidUtils.dpToPxInt(getContext(), textItemWidthDp), AndroidUtils.dpToPxInt(getContext(), textItemHeightDp));
        layoutParams.setMarginStart(textEditorBean.getEditLeft());
        // A non-zero saved edit width, in pixels, replaces the default dp width; the margin start
        // is likewise taken as pixels.
        if (textEditorBean.getEditWidth() != 0) {
            layoutParams.width = textEditorBean.getEditWidth();
        }
        // 设置元素所在的行号
        textEditorBean.setEditPosition(getPositionInParent());
        // Only the inner span is tested, one arrow width in from each side, so arrow handles of
        // neighbouring items may overlap. The right edge uses the item's width, the saved edit
        // width when one is set. For example, editLeft 100, 228 px wide and arrow 10 give 110..318.
        Rect targetRect = new Rect(textEditorBean.getEditLeft() + TextItemView.getArrowWidth(), 0 , textEditorBean.getEditLeft() + layoutParams.width - TextItemView.getArrowWidth(), AndroidUtils.dpToPxInt(getContext(), textItemHeightDp));
        // Only items already in this row are checked. On overlap the view is not added and null is
        // returned, but the bean's edit position has already been set to this row.
        if (canPlaceRect(this, targetRect)) {
            addView(textItemView, layoutParams);
            return textItemView;
        }
        return null;
    }


    /**
     * 调整容器的宽度
     */
    public void adjustWidth(int width) {
        // Needs existing layout params, so call it only after the row has been added to a parent.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        requestLayout();
    }

    /**
     * 更新所有文字编辑item所在的行号
     */
    public void iteratorForChildPosition() {
        if (getParent() == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof TextItemView) {
                TextItemView adjustView = (TextItemView) view;
                // Every item gets the row's bottom-based index: with 4 rows and this at index 1,
                // each bean gets 4 - 1 - 1 = 2. A detached row returns before this.
                int position = ((ViewGroup)getParent()).getChildCount() - ((ViewGroup)getParent()).indexOfChild(this) - 1;
                adjustView.getTextEditorBean().setEditPosition(position);
            }
        }
    }


    /**
     * Tests a candidate at marginStart with the current default width against each child's inner
     * span. It fails when the candidate crosses either inner edge of a child, lies strictly inside
     * it, encloses it or equals it; spans that only touch pass. E.g. arrow 10, width 228, child
     * span 110..318: marginStart 300 gives 310..518 and fails, 308 gives 318..526 and passes.
     */
    public boolean judgeCanAdd(int marginStart) {
        int itemWidth = AndroidUtils.dpToPxInt(getContext(), textItemWidthDp);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int viewInnerLeft = marginStart + TextItemView.getArrowWidth();
            int viewInnerRight = marginStart + itemWidth - TextItemView.getArrowWidth();
            int childInnerLeft = view.getLeft() + TextItemView.getArrowWidth();
            int childInnerRight = view.getRight() - TextItemView.getArrowWidth();
            if (viewInnerLeft < childInnerLeft && viewInnerRight > childInnerLeft
                || viewInnerLeft > childInnerLeft && viewInnerRight < childInnerRight
                || viewInnerLeft < childInnerRight && viewInnerRight > childInnerRight
                || viewInnerLeft < childInnerLeft && viewInnerRight > childInnerRight
                    || (viewInnerLeft == childInnerLeft && viewInnerRight == childInnerRight)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 接受手指移动信号, 判断是否要移动到其他行
     * @return true表示需要移动 （移动了的话，当前行就没有这个textItemView了，需要返回一个确定的值，然后停止处理后面的逻辑）
     */
    public boolean moveTextToOtherRow(TextItemView textItemView) {
        // Item centre in the parent's coordinates: the row's top plus the item's midpoint within
        // the row. A true result only means a move was posted; the item stays in this row until
        // the runnable runs.
        int textItemCenterYInParent = getTop() + (textItemView.getTop() + textItemView.getBottom()) / 2;
        return moveTextToRowNearY(textItemView, textItemCenterYInParent);
    }

    /**
     * 接受用户选中编辑行的信号，选择编辑的是哪一行
     */
    public void moveTextToOtherRow(TextItemView textEditorBean, int pos) {
        // pos is a bottom-based row index as from getPositionInParent; nothing happens when it
        // names this row, matches no row, or the item would overlap there.
        moveTextToRowByIndex(textEditorBean, pos, false);
    }

    /**
     * 手指移动过程中，根据所在的位置调整文字的布局
     */
    public void adjustTextItemLayout(TextItemView textItemView) {
        int textItemCenterYInParent = getTop() + (textItemView.getTop() + textItemView.getBottom())/ 2;
        adjustItemLayoutToRow(textItemView, textItemCenterYInParent);
    }

    private int getPositionInParent() {
        // Returns -1 when detached or the parent is not a ViewGroup; otherwise the bottom row is
        // 0, e.g. 3 rows with this at index 0 gives 2.
        if (getParent() == null) return -1;
        if (getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            int index = viewGroup.indexOfChild(this);
            return viewGroup.getChildCount() - index - 1;
        }
        return -1;
    }

    private static void onContainerClick(View v) {
        TextEditorFacade.getInstance().select(null);
    }

    /**
     * 找到中心接近posY且可以放置的行, 移动过去
     */
    private boolean moveTextToRowNearY(TextItemView textItemView, int posY) {
        ViewGroup parent = (ViewGroup) getParent();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            // Skips this row and any sibling that is not a row, and acts only while the item is
            // still a child of this row.
            if (childAt != this && indexOfChild(textItemView) != -1 && childAt instanceof TextRowContainer) {
                TextRowContainer textRowContainer = (TextRowContainer) childAt;
                // A row qualifies when its centre is less than a third of the item's height from
                // posY (a 78 px item allows under 26 px) and the item fits; the first such row in
                // parent order wins, and the move is posted to run after the current call.
                if ((Math.abs(posY - (childAt.getTop() + childAt.getBottom()) / 2)) < textItemView.getHeight() * 1.0f / 3 &&
                        canPlaceItem(textRowContainer, textItemView)) {
                    // 在高度范围浮动 且可以放置
                    post(() -> moveItemToRowWithCommand(textItemView, textRowContainer));
                    return true;
                }
            }
        }
        return false;
    }

    private void moveItemToRowWithCommand(TextItemView textItemView, TextRowContainer textRowContainer) {
        // Removed first because a view can have only one parent and addView throws otherwise. The
        // bean's row is then updated, the move recorded through addMoveCommand, and the layout
        // refreshed starting from the old row.
        removeView(textItemView);
        textRowContainer.addView(textItemView);
        textItemView.getTextEditorBean().setEditPosition(textRowContainer.getPositionInParent());
        textItemView.addMoveCommand();
        refreshEditorLayout(this);
    }


    private void moveTextToRowByIndex(TextItemView textItemView, int pos, boolean onlyMove) {
        ViewGroup parent = (ViewGroup) this.getParent();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = parent.getChildAt(i);
            if (childAt != this && indexOfChild(textItemView) != -1 && childAt instanceof TextRowContainer) {
                TextRowContainer textRowContainer = (TextRowContainer) childAt;
                // Compares pos with the sibling's bottom-based index, the same count
                // getPositionInParent uses.
                if (pos == parent.getChildCount() - i -1 && canPlaceItem(textRowContainer, textItemView)) {
                    // 对应的行数且可以放置
                    post(() -> moveItemToRow(textItemView, textRowContainer));
                    return;
                }
            }
        }
    }

    /**
     * Climbs the parent chain until a TextEditorView is reached; if none is found, nothing is
     * refreshed.
     */
    private void refreshEditorLayout(View view) {
        if (view != null) {
            if (view instanceof TextEditorView) {
                TextEditorView parent = (TextEditorView) view;
                parent.removeEmptyRow();
                parent.adjustPosition();
            } else {
                if (view.getParent() != null && view.getParent() instanceof View) {
                    refreshEditorLayout((View) view.getParent());
                }
            }
        }
    }

    /**
     * Same steps as moveItemToRowWithCommand but records no move command.
     */
    private void moveItemToRow(TextItemView textItemView, TextRowContainer textRowContainer) {
        removeView(textItemView);
        textRowContainer.addView(textItemView);
        textItemView.getTextEditorBean().setEditPosition(textRowContainer.getPositionInParent());
        refreshEditorLayout(this);
    }

    private void adjustItemLayoutToRow(TextItemView itemView, int posY) {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childAt = parent.getChildAt(i);
            if (childAt != this && indexOfChild(itemView) != -1 && childAt instanceof TextRowContainer) {
                int centerY = (childAt.getTop() + childAt.getBottom()) / 2;
                TextRowContainer textRowContainer = (TextRowContainer) childAt;
                // Only lays the item out over the target row, keeping its parent and layout
                // params: the top is the target row's top minus this row's top, e.g. 200 and 300
                // give -100, and the height is this row's height.
                if ((Math.abs(posY - centerY)) < itemView.getHeight() * 1.0f / 3) {
                    // 在高度范围浮动
                    itemView.layout(itemView.getLeft(), textRowContainer.getTop() - getTop(), itemView.getRight(), textRowContainer.getTop() - getTop() + getHeight());
                }
                // 发现可以越过的范围之内了
                if ((Math.abs(posY - centerY)) < itemView.getHeight()) {
                    // 根据所在的位置， 滚动使该行可见
                    scrollRowIntoView(textRowContainer, itemView);
                }
            }
        }
    }

    private void scrollRowIntoView(TextRowContainer textRowContainer, TextItemView itemView) {
        ScrollView scrollView = findScrollView(this);
        if (scrollView == null) {
            return;
        }
        if (getParent() == null) return;
        // offsetY is the row's top relative to the visible top of the scroll view: negative
        // scrolls up one item height, beyond the viewport height scrolls down one item height plus
        // 8 dp, otherwise no scroll.
        int offsetY = textRowContainer.getTop() - scrollView.getScrollY();
        if (offsetY < 0) {
            scrollView.smoothScrollBy(0, -itemView.getHeight());
        } else {
            if (textRowContainer.getTop() - scrollView.getScrollY() > scrollView.getHeight()) {
                // 滑出可视屏幕之外
                scrollView.smoothScrollBy(0,itemView.getHeight() + AndroidUtils.dpToPxInt(getContext(), 8));
            }
        }
    }

    /**
     * Returns the nearest ScrollView among the view and its ancestors, or null when there is none.
     */
    private ScrollView findScrollView(View view) {
        if (view != null) {
            if (view instanceof ScrollView) {
                return (ScrollView) view;
            }
            if (view.getParent() != null && view.getParent() instanceof View) {
                return findScrollView((View) view.getParent());
            }
        }
        return null;
    }

    /**
     * 判断矩形区域是否可以放入容器, 即不与已有的元素重叠
     */
    private boolean canPlaceRect(TextRowContainer textRowContainer, Rect targetRect) {
        // Same edge tests as judgeCanAdd, applied to a ready-made rect.
        for (int i = 0; i < textRowContainer.getChildCount(); i++) {
            View view = textRowContainer.getChildAt(i);
            int rectL = targetRect.left;
            int rectR = targetRect.right;
            int vL = view.getLeft() + TextItemView.getArrowWidth() ;
            int vR = view.getRight() - TextItemView.getArrowWidth() ;
            if (rectL < vL && rectR > vL || rectL > vL && rectR < vR
                    || rectL < vR && rectR > vR || rectL < vL && rectR > vR
                    || (rectL == vL && rectR == vR)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like judgeCanAdd but uses the dragged item's current left and right, and the first test also
     * fails on a shared left inner edge.
     */
    private boolean canPlaceItem(TextRowContainer textRowContainer, TextItemView textItemView) {
        for (int i = 0; i < textRowContainer.getChildCount(); i++) {
            View view = textRowContainer.getChildAt(i);
            int viewInnerLeft = textItemView.getLeft() + TextItemView.getArrowWidth();
            int viewInnerRight = textItemView.getRight() - TextItemView.getArrowWidth();
            int childInnerLeft = view.getLeft() + TextItemView.getArrowWidth();
            int childInnerRight = view.getRight()- TextItemView.getArrowWidth();
            if (viewInnerLeft <= childInnerLeft && viewInnerRight > childInnerLeft
                    || viewInnerLeft > childInnerLeft && viewInnerRight < childInnerRight
                    || viewInnerLeft < childInnerRight && viewInnerRight > childInnerRight
                    || viewInnerLeft < childInnerLeft && viewInnerRight > childInnerRight
                    || (viewInnerLeft == childInnerLeft && viewInnerRight == childInnerRight)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Affects only items added and checks made afterwards; existing items keep their width.
     */
    public void setTextItemWidth(int textItemWidthDp) {
        this.textItemWidthDp = textItemWidthDp;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
