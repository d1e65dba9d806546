/*
 * RecyclerView decoration that spaces only the outer edges of the list: the first item gets top
 * spacing and the last item gets bottom spacing, using the pixel value passed in.
 */
package quality;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int spacing;
    public SpaceItemDecoration(int spacing){
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
        // The base call zeroes outRect, so each side not set below has no offset.
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null) {
            int count = parent.getAdapter().getItemCount();
            // A single item gets both the top and the bottom spacing.
            if (position == 0) {
                outRect.top = spacing;
            }
            // With five items, position 0 gets top spacing, position 4 gets bottom spacing, and
            // positions 1 to 3 get none.
            if (position == count - 1) {
                outRect.bottom = spacing;
            } else if (position != 0) {
                outRect.top = 0;
                outRect.bottom = 0;
            }
        }
    }

}
