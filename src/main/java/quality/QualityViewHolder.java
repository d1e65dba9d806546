/*
 * Holds the four views of one quality row (title, subtitle, icon and selection indicator), found
 * once in the inflated layout so QualityAdapter can set them on each bind without searching again.
 */
package quality;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;

class QualityViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public View selectedIndicator;

    public QualityViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.quality_item_title);
        subtitleView = itemView.findViewById(R.id.quality_item_subtitle);
        iconView = itemView.findViewById(R.id.quality_item_icon);
        selectedIndicator = itemView.findViewById(R.id.selected_indicator);
    }
}
