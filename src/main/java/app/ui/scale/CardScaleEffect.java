/*
 * Scales the cards around a pager position according to how far the scroll has moved toward the
 * next page. transform picks a direction from mode and sets scaleX and scaleY on up to four
 * neighbouring views. One card moves toward full size while the adjacent ones move toward the
 * shrunk size, so the scales cross over as the offset goes from 0 to 1. shrinkX and shrinkY set
 * how far a card shrinks on each axis, and the setters can change them between calls.
 */
package app.ui.scale;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CardScaleEffect {
    /**
     * 1 selects scaleBackward; 0 and any other value select scaleForward.
     */
    private int mode = 0;
    private float shrinkX = 0;
    private float shrinkY = 0.2f;//默认横向不缩小，纵向线性缩小0.2

    /**
     * 正向，中间卡片缩小调用
     */
    private void scaleForward(RecyclerView recyclerView, int position, float q) {
        // findViewByPosition gives null for positions that are not laid out, such as -1 or
        // positions past the end, so each view is checked before it is scaled.
        View viewCurrent = recyclerView.getLayoutManager().findViewByPosition(position);
        View viewNext = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        View viewPre = recyclerView.getLayoutManager().findViewByPosition(position - 1);
        View view3Next = recyclerView.getLayoutManager().findViewByPosition(position + 2);
        if (viewPre != null) {
            // Neighbours grow from (1 - shrink) to 1 while the centre card shrinks. With shrinkY
            // 0.2 and q 0.5, both neighbours and the current card end up at scaleY 0.9. At q 0 the
            // current card is 1 and the neighbours 0.8; at q 1 this is reversed.
            viewPre.setScaleX((1 - shrinkX) + shrinkX * q);
            viewPre.setScaleY((1 - shrinkY) + shrinkY * q);
        }
        if (viewCurrent != null) {
            viewCurrent.setScaleX(1 - shrinkX * q);
            viewCurrent.setScaleY(1 - shrinkY * q);
        }
        if (viewNext != null) {
            viewNext.setScaleX((1 - shrinkX) + shrinkX * q);
            viewNext.setScaleY((1 - shrinkY) + shrinkY * q);
        }
        if (view3Next != null) {
            // position + 2 follows the same curve as the current card, so it starts shrinking
            // toward the next page's spacing.
            view3Next.setScaleX(1 - shrinkX * q);
            view3Next.setScaleY(1 - shrinkY * q);
        }
    }

    /**
     * 逆向，中间卡片放大调用
     */
    private void scaleBackward(RecyclerView recyclerView, int position, float q) {
        View viewCurrent = recyclerView.getLayoutManager().findViewByPosition(position);
        View viewNext = recyclerView.getLayoutManager().findViewByPosition(position + 1);
        View viewPre = recyclerView.getLayoutManager().findViewByPosition(position - 1);
        View view3Pre = recyclerView.getLayoutManager().findViewByPosition(position - 2);
        if (viewPre != null) {
            // Backward mirrors the forward pattern: the current card grows back to 1, its
            // immediate neighbours shrink, and position - 2 grows like the current card.
            viewPre.setScaleX(1 - shrinkX * q);
            viewPre.setScaleY(1 - shrinkY * q);
        }
        if (viewCurrent != null) {
            viewCurrent.setScaleX((1 - shrinkX) + shrinkX * q);
            viewCurrent.setScaleY((1 - shrinkY) + shrinkY * q);
        }
        if (viewNext != null) {
            viewNext.setScaleX(1 - shrinkX * q);
            viewNext.setScaleY(1 - shrinkY * q);
        }
        if (view3Pre != null) {
            view3Pre.setScaleX((1 - shrinkX) + shrinkX * q);
            view3Pre.setScaleY((1 - shrinkY) + shrinkY * q);
        }
    }


    /**
     * 根据 position 与 positionOffset 给相应的View施加动画
     */
    public void transform(RecyclerView recyclerView, int position, float positionOffset) {
        switch (mode) {
            case 0:
                scaleForward(recyclerView, position, positionOffset);
                break;
            case 1:
                scaleBackward(recyclerView, position, positionOffset);
                break;
            default:
                scaleForward(recyclerView, position, positionOffset);
                break;
        }
    }

    // 以下三个函数分别设置三个值，可以按需进行调用
    public void setShrinkX(float shrinkX) {
        // Fraction of full size removed at q = 1. For example, 0.2 leaves 80 percent. Changes take
        // effect on the next transform call.
        this.shrinkX = shrinkX;
    }

    public void setShrinkY(float shrinkY) {
        this.shrinkY = shrinkY;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
