/*
 * Finds which RecyclerView items show at least a given fraction on screen and reports them. A
 * check runs when scrolling settles to idle and once on the second onScrolled call. checkExposure
 * takes the visible position range from the layout manager, looks up each item's view and measures
 * its clipped on-screen size. It then notifies the callback per item or, in batch mode, once with
 * matching lists. Positions come out one lower inside an AfRecyclerView, and exposureMode picks
 * which axes the test uses.
 */
package com.talriza.chat.exposure;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.talriza.chat.camera.recorder.activity.record.sticker.adapter.GalleryLayoutManager;
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExposureScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Fraction of a view's width and/or height that must be on screen, e.g. 0.5 for half.
     */
    private float visibleRatio;
    private ExposureCallback callback;
    /**
     * Counts onScrolled calls and is never reset, so only the second call in the listener's life
     * triggers a check.
     */
    private int scrollCount = 0;
    /**
     * 1 tests width only, 2 tests height only, and any other value tests both.
     */
    private int exposureMode = 0;
    private final boolean batchMode;

    public ExposureScrollListener(float visibleRatio, ExposureCallback callback) {
        this(visibleRatio, callback, false);
    }

    public ExposureScrollListener(float visibleRatio, ExposureCallback callback, boolean batchMode) {
        this.visibleRatio = visibleRatio;
        this.callback = callback;
        this.batchMode = batchMode;
    }

    private boolean isItemExposed(int position, View view) {
        return isViewExposed(view);
    }

    /**
     * getGlobalVisibleRect fills the rect with the part of the view clipped to the screen and
     * returns false when none of it shows. Example: a 200 px tall view with 120 px visible gives
     * 0.6, which passes a 0.5 ratio in mode 2.
     */
    private boolean isViewExposed(View view) {
        if (view == null) {
            return false;
        }
        int vWidth = view.getWidth();
        int vHeight = view.getHeight();
        Rect testViewBounds = new Rect();
        if (view.getGlobalVisibleRect(testViewBounds)) {
            int visibleWidth = testViewBounds.width();
            int visibleHeight = testViewBounds.height();
            switch (exposureMode) {
                case 1:
                    // Multiplying by 1.0 makes the division floating point; integer division would
                    // give 0 for any partly visible view.
                    return ((visibleWidth * 1.0 / vWidth) >= visibleRatio);
                case 2:
                    return (visibleHeight * 1.0 / vHeight) >= visibleRatio;
                default:
                    return (visibleWidth * 1.0 / vWidth) >= visibleRatio &&
                            (visibleHeight * 1.0 / vHeight) >= visibleRatio;
            }
        } else {
            return false;
        }
    }

    private int[] getGalleryVisibleRange(GalleryLayoutManager layoutManager) {
        return new int[]{layoutManager.getFirstVisiblePosition(), layoutManager.getLastVisiblePosition()};
    }

    /**
     * Each span reports its own first and last visible item, so the range runs from the smallest
     * valid first to the largest last. Example: firsts [4, 3] and lasts [9, 10] give 3..10.
     * NO_POSITION is -1, so Math.max drops it unless every span is empty.
     */
    private int[] getStaggeredVisibleRange(StaggeredGridLayoutManager layoutManager) {
        int[] visibleRangeBegin = layoutManager.findFirstVisibleItemPositions(null);
        int[] visibleRangeEnd = layoutManager.findLastVisibleItemPositions(null);
        int first = RecyclerView.NO_POSITION;
        int last = RecyclerView.NO_POSITION;
        for (int position : visibleRangeBegin) {
            if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                first = position;
            }
        }
        for (int position : visibleRangeEnd) {
            last = Math.max(last, position);
        }
        return new int[]{first, last};
    }

    private int[] getLinearVisibleRange(LinearLayoutManager layoutManager) {
        return new int[]{layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition()};
    }

    private void notifyItemExposed(int itemPosition, View itemView) {
        if (isViewExposed(itemView)) {
            if (callback != null) {
                callback.onItemExposed(itemPosition, itemView);
            }
        }
    }

    @Override
    public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollCount++;
        if (scrollCount == 2) {
            checkExposure(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
        // Idle means the scroll has stopped, so every drag or fling ends with a check.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkExposure(recyclerView);
        }
    }

    public void checkExposure(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        final int[] visibleRange;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Subclasses of LinearLayoutManager, GridLayoutManager among them, take this branch.
        if (layoutManager instanceof LinearLayoutManager) {
            visibleRange = getLinearVisibleRange((LinearLayoutManager) recyclerView.getLayoutManager());
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            visibleRange = getStaggeredVisibleRange((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
        } else if (layoutManager instanceof GalleryLayoutManager){
            visibleRange = getGalleryVisibleRange((GalleryLayoutManager) recyclerView.getLayoutManager());
        } else {
            visibleRange = null;
        }

        // Any other layout manager gets no exposure reporting.
        if(visibleRange == null || visibleRange.length < 2) {
            return;
        }
        // In an AfRecyclerView, adapter position i is reported as i - 1, so 1 becomes 0.
        final boolean isAfRecyclerView = recyclerView instanceof AfRecyclerView;
        if (!batchMode) {
            // Positions without a laid-out view give null, which isViewExposed treats as not
            // exposed.
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                View itemView = recyclerView.getLayoutManager().findViewByPosition(i);
                notifyItemExposed(isAfRecyclerView ? i - 1 : i, itemView);
            }
        } else {
            List<Integer> itemPositions = new ArrayList<>();
            List<View> itemViews = new ArrayList<>();
            for (int i = visibleRange[0]; i <= visibleRange[1]; i++) {
                View itemView = recyclerView.getLayoutManager().findViewByPosition(i);
                int itemPosition = isAfRecyclerView ? i - 1 : i;
                if (isItemExposed(itemPosition, itemView)) {
                    itemPositions.add(itemPosition);
                    itemViews.add(itemView);
                }
            }
            if(callback != null) {
                // The batch callback runs even when no item passed and both lists are empty.
                callback.onExposed(itemPositions, itemViews);
            }
        }
    }

    /**
     * Takes effect from the next check and does not start one by itself.
     */
    public void setExposureMode(int mode) {
        this.exposureMode = mode;
    }
}
