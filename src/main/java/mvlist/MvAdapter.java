/*
 * Shows MV templates as fixed-size cards built in code: a cover image, a one-line title along the
 * bottom and a centred download percentage over the card. The adapter keeps its own list; setData
 * replaces that list and addData appends to it. selectedPosition marks the framed card. A tap
 * sends the tapped template and its current position to the view model, which is expected to call
 * setSelectedPosition back.
 */
package mvlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talriza.chat.data.bean.MvDetailInfo;

import java.util.ArrayList;
import java.util.List;

import app.viewmodel.MvListViewModel;

/**
 * The horizontal list of MV templates (MvPreviewFragment): cover and title per template, the
 * selected one framed, its download progress shown while it downloads. Tapping a template tells
 * the view model (postSelect(info, position)).
 */
public class MvAdapter extends RecyclerView.Adapter<MvAdapter.MvHolder> {

    /**
     * Background drawn under the cover, so it shows while the image loads and when a template has
     * no image.
     */
    private static final int COVER_COLOR = Color.parseColor("#FF3A3A3A");
    private static final int SELECTED_BORDER_COLOR = Color.parseColor("#FFFE2C55");

    /**
     * The adapter's own copy of the templates. Changing the caller's list later does not change
     * what the adapter shows until setData or addData is called.
     */
    private final List<MvDetailInfo> items = new ArrayList<>();
    private final Context context;
    private final int itemWidth;
    private final int itemHeight;
    private MvListViewModel viewModel;
    /**
     * Starts at 0, so the first card is framed before anything has been tapped.
     */
    private int selectedPosition;

    public MvAdapter(List<MvDetailInfo> list, Context context, int itemWidth, int itemHeight) {
        if (list != null) {
            items.addAll(list);
        }
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setViewModel(MvListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void setData(List<MvDetailInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Only the added range is announced. For example, with 5 items, adding 3 calls
     * notifyItemRangeInserted(5, 3). A null or empty list changes nothing.
     */
    public void addData(List<MvDetailInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Returns null when the position is outside the list, for example before any data has arrived.
     */
    public MvDetailInfo getSelectedItem() {
        return selectedPosition >= 0 && selectedPosition < items.size() ? items.get(selectedPosition) : null;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Redraws the old card and the new card so the frame moves from one to the other. Passing the
     * position that is already selected redraws that card twice.
     */
    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MvHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(context);
        // Every card gets the width and height given to the constructor, whatever the parent's
        // size.
        frame.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        frame.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        TextView progress = new TextView(context);
        progress.setTextColor(Color.WHITE);
        progress.setGravity(Gravity.CENTER);
        // The progress text fills the card and is centred on it, so it appears over the cover.
        frame.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new MvHolder(frame, cover, title, progress);
    }

    @Override
    public void onBindViewHolder(@NonNull MvHolder holder, int position) {
        MvDetailInfo info = items.get(position);
        // Uses the Android-specific image when there is one, otherwise the general picture URL.
        String url = !TextUtils.isEmpty(info.android_image_url) ? info.android_image_url : info.getPicture_url();
        holder.cover.setBackgroundColor(COVER_COLOR);
        // Clears any earlier load on a recycled card. Without this, a card with no URL could still
        // show another template's cover.
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(holder.cover);
            holder.cover.setImageDrawable(null);
        } else {
            Glide.with(context).load(url).centerCrop().into(holder.cover);
        }
        holder.title.setText(info.getTitle());
        // Shows a percentage only for values strictly between 0 and 100. For example, 37 shows
        // "37%", while 0 and 100 show nothing.
        boolean downloading = info.downProgress > 0 && info.downProgress < 100;
        holder.progress.setText(downloading ? info.downProgress + "%" : "");
        if (position == selectedPosition) {
            GradientDrawable border = new GradientDrawable();
            // The frame is one 24th of the card width, with a minimum of 2 px. For example, a
            // width of 240 gives 10 px and a width of 30 gives 2 px.
            border.setStroke(Math.max(2, itemWidth / 24), SELECTED_BORDER_COLOR);
            holder.itemView.setForeground(border);
        } else {
            holder.itemView.setForeground(null);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the card is tapped, not when it was bound. Inserts after
            // binding therefore still send the right template, and a card that is being removed
            // sends nothing.
            int index = holder.getAdapterPosition();
            if (viewModel != null && index != RecyclerView.NO_POSITION) {
                viewModel.postSelect(items.get(index), index);
            }
        });
    }

    static class MvHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView progress;

        MvHolder(@NonNull FrameLayout itemView, ImageView cover, TextView title, TextView progress) {
            super(itemView);
            this.cover = cover;
            this.title = title;
            this.progress = progress;
        }
    }
}
