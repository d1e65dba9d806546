/*
 * addMedia writes picked media into the slot objects of the shared list and notifies just that
 * row. onBindViewHolder draws each slot from its media file path: an empty-colour tile when there
 * is none, a Glide center-crop of the file otherwise, plus a border on the highlighted slot.
 * selectedPosition starts at 0 and moves only through setSelectedPosition; addMedia does not move
 * it. Taps go to the view model with the slot's current adapter position.
 */
package picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.io.File;
import java.util.List;

import app.viewmodel.MediaPickViewModel;

/**
 * The MV maker's strip of photo slots (MvMakeFragment): one square tile per slot, empty while the
 * slot has no media. The highlighted slot is the one the next picked media fills; tapping a slot
 * tells the view model (postImageSelect(slot, index)).
 */
public class MediaSelectAdapter extends RecyclerView.Adapter<MediaSelectAdapter.SlotHolder> {

    private static final int EMPTY_COLOR = Color.parseColor("#FF3A3A3A");
    private static final int SELECTED_BORDER_COLOR = Color.parseColor("#FFFE2C55");

    private final Context context;
    /**
     * Held by reference, so the slot objects that addMedia changes are the caller's own.
     */
    private final List<ImageSelectInfo> slots;
    private final int itemWidth;
    private MediaPickViewModel viewModel;
    private int selectedPosition;
    private ImageSelectInfo currentItem;

    public MediaSelectAdapter(Context context, List<ImageSelectInfo> slots, int itemWidth, MediaPickViewModel viewModel) {
        this.context = context;
        this.slots = slots;
        this.itemWidth = itemWidth;
        this.viewModel = viewModel;
    }

    public void setViewModel(MediaPickViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public int getItemCount() {
        return slots == null ? 0 : slots.size();
    }

    /**
     * Out-of-range positions give null instead of throwing, which addMedia relies on when
     * selectedPosition is past the end.
     */
    public ImageSelectInfo getItem(int position) {
        return position >= 0 && position < getItemCount() ? slots.get(position) : null;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Both rows are redrawn, so the old border goes away and the new one appears; if the
        // position is unchanged, the same row is simply notified twice.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /**
     * Puts the media into the highlighted slot, or into the first empty one when the highlighted
     * slot is taken; nothing changes when every slot is full.
     */
    public void addMedia(ImageSelectInfo media) {
        if (media == null) {
            return;
        }
        int target = -1;
        ImageSelectInfo selected = getItem(selectedPosition);
        if (selected != null && selected.getMediaInfo() == null) {
            target = selectedPosition;
        } else {
            for (int i = 0; i < getItemCount(); i++) {
                if (slots.get(i).getMediaInfo() == null) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            return;
        }
        ImageSelectInfo slot = slots.get(target);
        // Only the media info and the share flag are copied from the argument; the slot object
        // itself stays in the list.
        slot.setMediaInfo(media.getMediaInfo());
        slot.selected = true;
        slot.isShareImage = media.isShareImage;
        currentItem = slot;
        notifyItemChanged(target);
    }

    /** The slot that the last addMedia filled. */
    public ImageSelectInfo getCurrentItem() {
        return currentItem;
    }

    @NonNull
    @Override
    public SlotHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SlotHolder(frame, image);
    }

    @Override
    public void onBindViewHolder(@NonNull SlotHolder holder, int position) {
        ImageSelectInfo slot = slots.get(position);
        String path = slot.getMediaInfo() == null ? null : slot.getMediaInfo().filePath;
        if (TextUtils.isEmpty(path)) {
            // Clearing Glide first stops a load started for this recycled holder's earlier slot
            // from landing on the now-empty tile.
            Glide.with(context).clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.setBackgroundColor(EMPTY_COLOR);
        } else {
            holder.image.setBackground(null);
            Glide.with(context).load(new File(path)).centerCrop().into(holder.image);
        }
        if (position == selectedPosition) {
            GradientDrawable border = new GradientDrawable();
            // Border width scales with the tile: a 120 px tile gets 120 / 24 = 5 px, while a 36 px
            // tile gives 1, which is raised to the 2 px minimum.
            border.setStroke(Math.max(2, itemWidth / 24), SELECTED_BORDER_COLOR);
            holder.itemView.setForeground(border);
        } else {
            holder.itemView.setForeground(null);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not bind time, so it stays right after rows move;
            // NO_POSITION, for a holder being removed, is ignored.
            int index = holder.getAdapterPosition();
            if (viewModel != null && index != RecyclerView.NO_POSITION) {
                viewModel.postImageSelect(slots.get(index), index);
            }
        });
    }

    static class SlotHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        SlotHolder(@NonNull FrameLayout itemView, ImageView image) {
            super(itemView);
            this.image = image;
        }
    }
}
