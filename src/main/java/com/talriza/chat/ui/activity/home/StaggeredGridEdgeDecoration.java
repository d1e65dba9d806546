/*
 * Sets item offsets for a two-column staggered grid with no outer margins. The first adapter item
 * and even-span items get half the spacing on the right, and odd-span items get half on the left.
 * Every item gets full spacing below.
 */
package com.talriza.chat.ui.activity.home;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class StaggeredGridEdgeDecoration extends RecyclerView.ItemDecoration {
    private int spacingDp;
    private Context context;


    public StaggeredGridEdgeDecoration(Context context, int spacingDp) {
        this.context = context;
        this.spacingDp = spacingDp;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        int spanIndex = layoutParams.getSpanIndex();
        // Converted from dp and truncated on each call: 10 dp at density 2.75 gives 27 px, and
        // halves of 13.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.spacingDp, context.getResources().getDisplayMetrics());
        int position = parent.getChildAdapterPosition(view);
        // The first item uses the left-column offsets whatever its span index.
        if (position == 0) {
            outRect.top = 0;
            outRect.bottom = spacing;
            outRect.left = 0;
            outRect.right = spacing / 2;
        } else {
            if (spanIndex % 2 == 0) {
                outRect.left = 0;
                outRect.right = spacing / 2;
            } else {
                outRect.left = spacing / 2;
                outRect.right = 0;
            }
            outRect.bottom = spacing;
            outRect.top = 0;
        }
    }

}
