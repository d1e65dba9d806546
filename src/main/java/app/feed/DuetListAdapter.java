/*
 * Binds a list of duet entries into fixed-size cards laid out three across, each with a tinted
 * background, a remote picture, an optional category label and a join count. Tapping a card opens
 * the duet detail screen unless its id is empty or one of the placeholder ids "0", "1" or "2".
 * setItems swaps the list and rebinds every row, and recycled holders have their thumbnail image
 * cleared so a reused card starts blank.
 */
package app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.collect.activity.InvestDetailActivity;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.utils.CommonUtils;

import app.dialog3.RoundedOutlineProvider;

import app.util2.AndroidUtils;

import java.util.List;

public class DuetListAdapter extends RecyclerView.Adapter<DuetListAdapter.DuetViewHolder> {
    /**
     * Palette from CommonUtils, indexed by row position; may be null, in which case colorAt yields
     * 0.
     */
    private int[] colors;

    private List<AfJoinDuetInfo> items;

    public DuetListAdapter(List<AfJoinDuetInfo> items, Context context) {
        this.items = items;
        colors = CommonUtils.getDefaultColorArray(context);
    }

    /**
     * Cycles the palette by position: with 5 colors, position 7 picks colors[7 % 5] = colors[2].
     * Returns 0, the transparent color, when no palette was loaded.
     */
    private int colorAt(int i) {
        return colors != null ? colors[i % colors.length] : 0;
    }

    private void openDuetDetail(AfJoinDuetInfo joinDuetInfo, View itemView) {
        // The ids "0", "1" and "2" are the placeholders RankListAdapter creates before real duets
        // arrive, so taps on those cards do nothing.
        if (!TextUtils.isEmpty(joinDuetInfo.duet_video_id)
                && !AndroidUtils.isOneOf(joinDuetInfo.duet_video_id, "0", "1", "2")) {

            AfDuetInfo duetInfo = new AfDuetInfo();
            duetInfo.duetVideoid = joinDuetInfo.duet_video_id;
            InvestDetailActivity.openDuetDetail(itemView.getContext(), duetInfo);
        }
    }

    /**
     * Called from onViewRecycled; drops the drawable and clears any Glide load on the thumbnail so
     * a reused holder cannot show the previous entry's picture.
     */
    synchronized void releaseThumbnail(DuetViewHolder holder) {
        holder.thumbnail.setImageDrawable(null);
        GlideUtil.clear(holder.thumbnail);
    }

    @Override
    public void onBindViewHolder(DuetViewHolder holder, int position) {
        AfJoinDuetInfo joinInfo = items.get(position);
        holder.itemView.setTag(joinInfo);
        // Three cards share the screen width after 62dp of margins: on a 1080px-wide screen at
        // density 3, (1080 - 186) / 3 = 298px wide and 124dp, or 372px, tall.
        int itemWidth = (AndroidUtils.getScreenWidth(holder.itemView.getContext())
                - AndroidUtils.dpToPxInt(holder.itemView.getContext(), 62)) / 3;
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(itemWidth,
                AndroidUtils.dpToPxInt(holder.itemView.getContext(), 124));

        holder.cover.setLayoutParams(params);
        holder.cover.setBackgroundColor(colorAt(position));

        if (!TextUtils.isEmpty(joinInfo.duet_picture_url)) {
            // The picture is loaded into cover with a placeholder drawable, and thumbnail is
            // passed along as well; nothing is loaded when the URL is empty.
            GlideUtil.loadRankIcon(holder.cover, joinInfo.duet_picture_url, R.drawable.ic_duet_placeholder, true, holder.thumbnail);
        }

        if (!TextUtils.isEmpty(joinInfo.duet_video_catagory)) {
            holder.category.setText(joinInfo.duet_video_catagory);
            holder.category.setVisibility(View.VISIBLE);
        } else {
            holder.category.setVisibility(View.GONE);
        }
        // Fills the {$joincount} token of the localized template with the formatted
        // duet_video_num.
        String withJoinCount = holder.itemView.getContext().getString(R.string.with_join_count)
                .replace("{$joincount}", CommonUtils.formatCount(joinInfo.duet_video_num));

        holder.joinCount.setText(withJoinCount);
        // Set on every bind so the listener captures this position's entry, not the one a recycled
        // view showed before.
        holder.itemView.setOnClickListener(itemView -> openDuetDetail(joinInfo, itemView));
    }

    @Override
    public DuetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_duet_list_layout, parent, false);

        return new DuetViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(DuetViewHolder holder) {
        super.onViewRecycled(holder);
        releaseThumbnail(holder);
    }

    /**
     * Takes the new list by reference without copying and rebinds all rows.
     */
    public void setItems(List<AfJoinDuetInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four child views; the outline clipping set here lasts for the holder's lifetime,
     * so binds need not repeat it.
     */
    static class DuetViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private ImageView thumbnail;
        private TextView  category;
        private TextView  joinCount;

        public DuetViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.duet_image);
            thumbnail = itemView.findViewById(R.id.itemThumbImg);
            category = itemView.findViewById(R.id.text_duet_tag);
            joinCount = itemView.findViewById(R.id.text_duet_join_count);


            // Rounds the thumbnail corners at 3dp and the whole card at 5dp; setClipToOutline
            // makes drawing follow those outlines.
            int radius = AndroidUtils.dpToPxInt(itemView.getContext(),3);
            thumbnail.setOutlineProvider(new RoundedOutlineProvider(radius));
            thumbnail.setClipToOutline(true);

            itemView.setOutlineProvider(new RoundedOutlineProvider(AndroidUtils.dpToPxInt(itemView.getContext(),5)));
            itemView.setClipToOutline(true);

        }
    }
}
