/*
 * RecyclerView adapter for a list of duets. Each row shows a cover image loaded from the item's
 * URL over a randomly picked placeholder drawable, plus a title and a video count. The placeholder
 * choice is cached per position so it stays the same on rebind. Tapping a row passes the item's
 * duet video id to the listener set through setOnDuetClickListener.
 */
package duet3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.me.common.bean.AfMeDuetInfo;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DuetAdapter extends RecyclerView.Adapter<DuetAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference; getItemCount treats null as empty.
     */
    private List<AfMeDuetInfo> duets;
    /**
     * Maps adapter position to the chosen placeholder drawable. It is keyed by position, not item,
     * and never cleared, so after list changes a position keeps its old placeholder.
     */
    private Map<Integer, Integer> coverCache;

    /**
     * Six placeholder drawables; getCoverId picks an index from 0 to 5.
     */
    private int[] coverIds = {R.drawable.icon_duet_53329127_1591939918,
    R.drawable.icon_duet_53329127_1591939930,
    R.drawable.icon_duet_53329127_1591939937,
    R.drawable.icon_duet_pure_color_head,
    R.drawable.icon_duet_pure_color_head_1,
    R.drawable.icon_duet_pure_color_head_2};

    private Context context;
    private ItemClickListener listener;


    // picks a random placeholder per position and keeps it for later binds
    private int getCoverId(int position) {
        Random r = new Random();

        // A cache hit returns the earlier choice, so scrolling back to a row shows the same
        // placeholder.
        if (coverCache.containsKey(position)) {
            return coverCache.get(position);
        }
        // For example, nextInt(6) returning 3 picks the fourth drawable and stores it for that
        // position.
        int coverId = coverIds[r.nextInt(coverIds.length)];
        coverCache.put(position, coverId);
        return coverId;
    }

    public DuetAdapter(Context context, List<AfMeDuetInfo> duets) {
        this.context = context;
        this.duets = duets;
        coverCache = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.adapter_duet_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AfMeDuetInfo duetInfo = duets.get(position);
        // The 4dp corner radius is converted to pixels; the placeholder shows until, or instead
        // of, the loaded picture.
        GlideUtil.loadRoundCornerWithCenterCrop(holder.coverImage,
                duetInfo.getDuetPictureUrl(),
                getCoverId(position),
                CommonUtils.dpToPx(context, 4.0F));
        holder.titleText.setText(duetInfo.getDuetTitle());
        holder.countText.setText(context.getString(R.string.duet_video_count_text,duetInfo.getDuetVideoNum()));

        // The listener is reattached on every bind with this position's id, so recycled rows never
        // keep an old id.
        bindClick(holder, duetInfo.getDuetVideoId());
    }

    private void bindClick(ViewHolder holder, String duetVideoId) {
        holder.root.setOnClickListener(v -> {
            onItemClick(duetVideoId, v);
        });
    }

    private void onItemClick(String duetVideoId, View v) {
        // Clicks are dropped until setOnDuetClickListener has been called.
        if (listener != null) {
            listener.onDuetClick(duetVideoId);
        }
    }

    @Override
    public int getItemCount() {
        return duets == null ? 0 : duets.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it does not follow an item if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position and every distinct position inflates its own row.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout root;
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        ImageView icon;

        ViewHolder(View v){
            super(v);
            root = v.findViewById(R.id.item_duet_root);
            coverImage = v.findViewById(R.id.duet_item_cover);
            titleText = v.findViewById(R.id.duet_item_title);
            countText = v.findViewById(R.id.duet_item_count);
            icon = v.findViewById(R.id.duet_item_icon);
        }
    }


    public interface ItemClickListener {

        void onDuetClick(String duetVideoId);
    }

    /**
     * Replaces any earlier listener; passing null turns clicks off.
     */
    public void setOnDuetClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
