/*
 * Sets item offsets for a two-column staggered grid. Outer edges get full spacing and each inner
 * side gets half, so the edge gaps and the middle gap come out equal.
 */
package com.talriza.chat.ui.activity.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredGridItemDecoration extends RecyclerView.ItemDecoration {
    private int spacingDp;
    private Context context;

    public StaggeredGridItemDecoration(Context context, int spacingDp) {
        this.context = context;
        this.spacingDp = spacingDp;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        // Truncated to whole pixels: 5 dp at density 3 gives 15 px, so the inner sides get 7 each.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.spacingDp, context.getResources().getDisplayMetrics());
        if (spanIndex % 2 == 0) {
            outRect.left = spacing;
            outRect.right = spacing / 2;
        } else {
            outRect.left = spacing / 2;
            outRect.right = spacing;
        }
        int position = parent.getChildAdapterPosition(view);
        // The first item's top and bottom keep the zero values RecyclerView passes in, so it gets
        // no gap below.
        if (position != 0) {
            outRect.bottom = spacing;
            outRect.top = 0;
        }
    }
}
