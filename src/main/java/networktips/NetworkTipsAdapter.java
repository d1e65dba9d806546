/*
 * Fills an endless horizontal strip with rounded square cards that cycle through three colours of
 * the chosen group. The cards are plain views with only a background, and the strip reports
 * Integer.MAX_VALUE items so it can keep scrolling.
 */
package networktips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One of the three endlessly scrolling strips of the explore page's no-network view (group 1, 2 or 3): square cards
 * in the group's colours, repeating, so the strip can scroll for as long as the view shows (the view scrolls it
 * toward Integer.MAX_VALUE / 2).
 */
public class NetworkTipsAdapter extends RecyclerView.Adapter<NetworkTipsAdapter.TipHolder> {

    /**
     * One row per group and three colours per row, which each strip cycles through in order.
     */
    private static final int[][] GROUP_COLORS = {
            {0xFFFFD6DE, 0xFFFFB3C1, 0xFFFF8FA3},
            {0xFFD6E4FF, 0xFFB3CCFF, 0xFF8FB3FF},
            {0xFFDFF5E1, 0xFFBFEBC4, 0xFF9FE0A7},
    };

    private final Context context;
    private final int[] colors;

    public NetworkTipsAdapter(Context context, int group) {
        this.context = context;
        // Clamps the group to a valid row. For example, 1 gives row 0, 0 or a negative number
        // gives row 0, and 5 gives row 2.
        this.colors = GROUP_COLORS[Math.max(0, Math.min(GROUP_COLORS.length - 1, group - 1))];
    }

    @NonNull
    @Override
    public TipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View card = new View(context);
        // Cards are square at the parent's width. Before the parent has been laid out its width is
        // 0, so MATCH_PARENT is used instead.
        int size = parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        params.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(params);
        return new TipHolder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull TipHolder holder, int position) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        // Cycles the colours by position. For example, position 4 takes the colour at index 4 % 3
        // = 1.
        shape.setColor(colors[position % colors.length]);
        holder.itemView.setBackground(shape);
    }

    @Override
    public int getItemCount() {
        return Integer.MAX_VALUE;
    }

    static class TipHolder extends RecyclerView.ViewHolder {
        TipHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
