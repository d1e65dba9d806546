/*
 * Binds stickers into grid cells that each show a name, a small icon and a larger cover image
 * loaded through Glide. onBindViewHolder gives each cover a random placeholder color. It skips all
 * loading for a sticker whose id is 0, and otherwise starts the icon load through loadSmallIcon
 * and the cover load. Each successful load sets a log flag on its sticker. A click on a bound cell
 * goes through dispatchItemClick to the base adapter's listener, along with the position captured
 * at bind time.
 */
package app.sticker5;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.BaseDataAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerIconView;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.glide.GlideHelper;

import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.dialog3.RoundedOutlineProvider;

public class StickerGridAdapter
        extends BaseDataAdapter<StickerGridAdapter.ThumbnailHolder, List<? extends Sticker>, BaseDataAdapter.OnItemClickListener> {

    private boolean multiSelect = false;
    /**
     * Holds color resource ids, not color values. onBindViewHolder picks one of the six at random
     * on every bind.
     */
    private List<Integer> stickerColors = new ArrayList<>();

    private Random random;

    public StickerGridAdapter() {
        super();
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color1);
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color2);
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color3);
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color4);
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color5);
        stickerColors.add(com.talriza.chat.net.R.color.bg_list_default_color6);
        random = new Random();
    }


    /**
     * A sticker with a non-empty sub-sticker list shows its entry URL, otherwise its icon. Unlike
     * StickerListAdapter, this does not fall back to the icon when the entry URL is empty.
     */
    private String resolveIconUrl(Sticker sticker) {
        List<Sticker> subStickerList = sticker.getSubStickerBeanList();
        if (subStickerList != null && !subStickerList.isEmpty()) {
            return sticker.getChartletEntryUrl();
        }
        return sticker.getIcon();
    }

    private void dispatchItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
        }
    }

    @Override
    public int getItemCount() {
        // Null data counts as an empty grid.
        return data == null ? 0 : data.size();
    }

    /**
     * Returns null when there is no data or the index is outside 0..size-1, instead of throwing.
     */
    public Sticker getStickerAt(int index) {
        if (data == null) {
            return null;
        }
        if (index >= 0 && index < data.size()) {
            return data.get(index);
        }
        return null;
    }

    public void loadSmallIcon(ThumbnailHolder holder, Sticker sticker) {
        // Shows the icon again, because a reused holder may last have been bound to an id-0
        // sticker, which hides it.
        holder.iconView.setVisibility(View.VISIBLE);
        String iconUrl = resolveIconUrl(sticker);
        holder.iconView.setStickerIcon(iconUrl, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource,
                                           boolean isFirstResource) {
                // Records that the small icon loaded. Returning false lets Glide still set the
                // drawable on the target.
                sticker.logSmallIconLoadSuccess = true;
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int i) {
        Sticker sticker = this.data.get(i);
        if (TextUtils.isEmpty(sticker.getName())) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(sticker.getName());
        }
        int size = stickerColors.size();
        // The color is picked again on every bind, so a cell's placeholder can change color when
        // it scrolls back into view. It is removed once the cover image arrives.
        holder.coverImage.setBackgroundResource(stickerColors.get(random.nextInt(size)));
        // An id of 0 gets no images and no click. The pending cover request is cleared and the
        // drawable dropped so a reused holder does not keep showing the previous sticker's cover.
        if (sticker.getId() == 0) {
            holder.iconView.setVisibility(View.GONE);
            GlideHelper.getRequestManager(holder.coverImage).clear(holder.coverImage);
            holder.coverImage.setImageDrawable(null);
            holder.itemView.setOnClickListener(null);
            return;
        }

        // Negative ids are flagged as loaded before any request is made.
        if (sticker.getId() < 0) {
            sticker.logBigIconLoadSuccess = true;
            sticker.logSmallIconLoadSuccess = true;
        }

        loadSmallIcon(holder, sticker);
        holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GlideHelper.getRequestManager(holder.coverImage).load(sticker.getChartletRecUrl()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource
                                                   dataSource, boolean isFirstResource) {
                sticker.logBigIconLoadSuccess = true;
                // Drops the random placeholder color once the cover is in place.
                holder.coverImage.setBackground(null);

                return false;
            }
        }).into(holder.coverImage);

        // The lambda captures i at bind time, so the listener reports that position until the cell
        // is bound again.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(i, v));
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.sticker_grid_item, viewGroup, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }


    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public StickerIconView iconView;
        public ImageView coverImage;
        public TextView nameText;
        /**
         * Corner radius of the cover's rounded outline, read from the x5 dimension for each
         * holder.
         */
        private float cornerRadius = VshowApplication.getInstance().getResources().getDimension(R.dimen.x5);

        public ThumbnailHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.sticker_icon_view);
            coverImage = itemView.findViewById(R.id.sticker_cover);
            nameText = itemView.findViewById(R.id.sticker_name);
            iconView.setElevation(AndroidUtils.dpToPxInt(itemView.getContext(), 1));
            // The cover is clipped to this rounded outline, so both the image and the placeholder
            // color get rounded corners.
            coverImage.setOutlineProvider(new RoundedOutlineProvider(cornerRadius, 3));
            coverImage.setClipToOutline(true);
        }
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

}
