/*
 * Looks up the widgets of a list row once, when the holder is created, so the adapters in this
 * package can set the title, view count, cover and icons on each bind without searching the view
 * tree again.
 */
package app.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView coverImage;
    ImageView playIcon;
    View badge;
    TextView titleText;
    TextView viewsText;
    ImageView musicIcon;

    public ItemViewHolder(View itemView) {
        super(itemView);
        badge = itemView.findViewById(2131362922);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
        viewsText = (TextView) itemView.findViewById(R.id.tv_views);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
        coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
        musicIcon = (ImageView) itemView.findViewById(R.id.iv_type);
    }
}
