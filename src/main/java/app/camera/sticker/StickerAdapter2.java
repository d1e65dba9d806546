/*
 * Shows stickers as square tiles, four across the screen width, with an optional leading "more"
 * tile, and handles choosing one. A tap moves the border to the tapped tile. If the sticker is
 * cached, its directory goes to both select listeners at once. Otherwise a download starts, and
 * its result goes to the listeners only if that sticker is still the selection when it finishes.
 * The selection is held by chartlet id, so it survives list replacement and view recycling.
 * selectedPosition only tracks which visible tile to unborder on the next tap. Each tap is also
 * reported as a statistics event.
 */
package app.camera.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.R;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.camera.widget.GradientBorder;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.glide.GlideUtil;

import app.cache.StickerDownloadListener;
import app.cache.StickerCache;

import app.util2.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;

public class StickerAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Tile side minus 12dp; the border view is sized to this.
     */
    private final int contentWidth;
    /**
     * contentWidth minus another 8dp; the cover is sized to this, so it sits inset inside the
     * border.
     */
    private final int imageWidth;
    private final int itemSize;
    private final RecyclerView recyclerView;

    private StickerAdapter2.OnStickerSelectListener listener;
    private StickerAdapter2.OnStickerSelectListener extraSelectListener;

    private List<RearSticker> stickers;
    private OnShowAllListener showAllListener;
    private boolean usePlaceholder;

    /**
     * Adapter position of the bordered tile, or -1; used only to hide the old border on the next
     * tap.
     */
    private int selectedPosition = -1;
    /**
     * Chartlet id of the chosen sticker, or -1 for none; binding and download completion both
     * compare against it.
     */
    private int selectionChartletId = -1;

    public interface OnStickerSelectListener {
        void onStickerSelect(RearSticker sticker, String file);
    }

    public StickerAdapter2(Context context, RecyclerView recyclerView) {
        this.stickers = new ArrayList<>();
        this.context = context;
        usePlaceholder = false;
        itemSize = computeItemSize(context);
        contentWidth = itemSize - AndroidUtils.dpToPxInt(context, 12);
        imageWidth = contentWidth - AndroidUtils.dpToPxInt(context, 8);
        //selectionChartletId is same regardless of the usePlaceholder
        this.recyclerView = recyclerView;

        // With stable ids on, getItemId returns the position itself.
        setHasStableIds(true);
    }

    /**
     * Changes the border only on a tile that is currently laid out. An off-screen position is
     * skipped; it gets its border from selectionChartletId when it is bound.
     */
    private void setItemSelected(int position, boolean selected) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager == null) {
            return;
        }

        View item = layoutManager.findViewByPosition(position);
        if (item == null) {
            return;
        }

        View border = item.findViewById(R.id.sticker_border);
        if (border != null) {
            border.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    private int getStickerCount() {
        return stickers == null ? 0 : stickers.size();
    }

    /**
     * The context must be an Activity for the cast. Example: if the real screen width is 1080px
     * and 20dp converts to 60px, each tile is (1080-60)/4 = 255px.
     */
    private int computeItemSize(Context context) {
        int screenWidth = AndroidUtils.getRealScreenWidth((Activity) context);
        int spacing = AndroidUtils.dpToPxInt(context, 20);
        return (screenWidth - spacing) / 4;
    }

    private void onMoreClick(View v) {
        if (showAllListener != null) {
            // Passes the full current sticker list to the show-all listener.
            showAllListener.onShowAll(stickers);
        }
    }

    private void onStickerClick(int position, RearSticker sticker, StickerViewHolder  holder, View v) {
        //1: update selected position
        if (selectedPosition >= 0) {
            // The previous tile's border is hidden before the new position is stored; otherwise
            // both tiles would keep a border.
            setItemSelected(selectedPosition, false);
        }
        selectedPosition = position;
        selectionChartletId = sticker.getChartletId();

        //2: update UI
        setItemSelected(selectedPosition, true);

        //3: update selected sticker
        RearSticker element = getSticker(position);
        if (element != null) {
            // The cache state decides between applying the sticker now and downloading it, and the
            // same flag goes into the report.
            boolean status = StickerCache.getInstance().isStickerDownloaded(element);
            selectSticker(holder, element, status);

            //4: report
            reportSticker(element, status);
        }
    }

    /**
     * WebP covers go through a request with WebpDrawableTransformation, so animated WebP frames
     * are center-cropped too; other URLs use GlideUtil. Both listeners return false, so Glide
     * still sets the image or placeholder itself. A successful load marks the sticker, which
     * reportSticker later reads.
     */
    private void loadCover(ImageView coverView, RearSticker sticker){
        if(sticker == null){
            return;
        }
        String coverUrl = sticker.getCoverUrl();
        if (coverUrl != null && coverUrl.endsWith(".webp")) {
                com.talriza.chat.glide.GlideHelper
                    .getRequestManager(coverView)
                    .load(coverUrl)
                    .placeholder(R.drawable.image_placeholder)
                    .optionalTransform(
                        WebpDrawable.class, new WebpDrawableTransformation(new CenterCrop())
                    ).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                sticker.setLogIconLoadSuccess(true);
                                return false;
                            }
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                    }).into(coverView);


        } else {
            GlideUtil.load(coverView, coverUrl, R.drawable.image_placeholder, false, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    sticker.setLogIconLoadSuccess(true);
                    return false;
                }
            });
        }
    }

    // whether selected or not, cached or not
    private void selectSticker(StickerViewHolder holder, RearSticker sticker, boolean status) {
        if (status) {
            if (listener != null) {
                // A cached sticker is delivered as the directory derived from its resource MD5
                // rather than a download result.
                listener.onStickerSelect(sticker, StickerCache.getStickerDir(sticker.getResourceMd5()));
            }
            if (extraSelectListener != null) {
                extraSelectListener.onStickerSelect(sticker, StickerCache.getStickerDir(sticker.getResourceMd5()));
            }
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Start and progress callbacks both just show the spinner; success and failure both
            // hide it.
            StickerCache.getInstance().downloadSticker(sticker, new StickerDownloadListener() {
                @Override
                public void onStart() {
                    postProgressVisibility(holder, sticker, View.VISIBLE);
                }

                @Override
                public void onProgress(float progress) {
                    postProgressVisibility(holder, sticker, View.VISIBLE);
                }

                @Override
                public void onSuccess(String result) {
                    // Listeners are called directly on the thread that delivers onSuccess; they
                    // are not posted. A sticker that is no longer the selection is not applied.
                    if (selectionChartletId == sticker.getChartletId()) {
                        if (listener != null) {
                            listener.onStickerSelect(sticker, result);
                        }
                        if (extraSelectListener != null) {
                            extraSelectListener.onStickerSelect(sticker, result);
                        }
                    }
                    postProgressVisibility(holder, sticker, View.GONE);
                }

                @Override
                public void onFailure() {
                    postProgressVisibility(holder, sticker, View.GONE);
                }
            });

        }
    }

    /**
     * Posts to the progress bar's UI thread, so download callbacks from any thread may call it.
     * Holders are recycled while a download runs, so the change is applied only if the holder's
     * current position still maps to a sticker with the same chartlet id.
     */
    private void postProgressVisibility(StickerViewHolder holder, RearSticker sticker, int visibility) {
        holder.progressBar.post(() -> {
            RearSticker bound = getSticker(holder.getAdapterPosition());
            if (bound != null && bound.getChartletId() == sticker.getChartletId()) {
                holder.progressBar.setVisibility(visibility);
            }
        });
    }

    /**
     * item_type is "1" when the sticker was already cached and "0" when a download was started.
     * extra_2 is "4" if its cover loaded and "5" otherwise.
     */
    private void reportSticker(RearSticker sticker, boolean status) {
        if (sticker == null) {
            return;
        }
        Event1Min event1Min = StatisticsManager.getInstance().createEvent1Min(100166);
        event1Min.item_id = sticker.getChartletId() + "";
        event1Min.item_type = status ? "1" : "0";
        event1Min.extra_1 = "0";
        event1Min.extra_2 = sticker.getLogIconLoadSuccess() ? "4" : "5";
        StatisticsManager.getInstance().reportEvent(event1Min, false);
    }

    @Override
    public int getItemCount() {
        // The placeholder adds one tile ahead of the stickers.
        return usePlaceholder ? getStickerCount() + 1 : getStickerCount();
    }

    public void clearSelectionIn(List<RearSticker> list) {
        // A selection id of zero or less is treated as no selection.
        if (selectionChartletId <= 0 || list == null || list.isEmpty()) {
            return;
        }

        for (RearSticker element : list) {
            if (selectionChartletId == element.getChartletId()){
                //clear the selection
                selectionChartletId = -1;
                // A full rebind is used because the tile to unborder is found through the id, not
                // through selectedPosition.
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder instanceof PlaceholderViewHolder) {
            holder.itemView.setOnClickListener(this::onMoreClick);
            return;
        }
        if (!(holder instanceof StickerViewHolder)) {
            return;
        }
        StickerViewHolder viewHolder = (StickerViewHolder)holder;
        RearSticker sticker = getSticker(position);
        //load cover
        loadCover(viewHolder.cover, sticker);

        // The border follows the chartlet id, not the position, so a recycled holder shows it only
        // for the selected sticker. The spinner is reset in case the holder showed one for an
        // earlier sticker.
        boolean selected = selectionChartletId == sticker.getChartletId();
        viewHolder.border.setVisibility(selected ? View.VISIBLE : View.GONE);
        viewHolder.progressBar.setVisibility(View.GONE);

        viewHolder.container.setOnClickListener(v -> onStickerClick(position, sticker, viewHolder, v));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 is the leading placeholder, as getItemViewType returns it. Both types are
        // forced to square tiles of itemSize.
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_select_more, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = layoutParams.width;
            return new PlaceholderViewHolder(view);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.item_chartlet, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = layoutParams.width;
        return new StickerViewHolder(view);
    }

    /**
     * Maps an adapter position to a list index; with the placeholder on, position 3 becomes index
     * 2. Position 0 is not shifted, and binding returns before using it for the placeholder. An
     * out-of-range index gives null.
     */
    public RearSticker getSticker(int index) {
        if (usePlaceholder && index > 0 && getStickerCount() > 0) { //precedent: positive real count
            index -= 1;
        }

        int size = stickers == null ? 0 : stickers.size();
        if (index < 0 || index >= size) {
            return null;
        }
        return stickers.get(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setStickersWithHeader(List<RearSticker> stickers, boolean addPlaceHolder) {
        // The position-based selection is recomputed from the new list. selectionChartletId is
        // kept, so the chosen sticker stays bordered in the new list.
        this.selectedPosition = -1;
        this.stickers = stickers;
        // The placeholder is shown only for a non-empty list, so an empty list gets no "more"
        // tile.
        usePlaceholder = addPlaceHolder && stickers != null && !stickers.isEmpty();
        // Finds the adapter position of the still-selected chartlet id, skipping the placeholder,
        // so the next tap can unborder it. It stays -1 if that sticker is not in the new list.
        for (int i = 0; i < getItemCount(); i++) {
            RearSticker element = getSticker(i);
            if (getItemViewType(i) == 1 && element != null && element.getChartletId() == selectionChartletId) {
                this.selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setStickerSelectListener(OnStickerSelectListener listener) {
        this.listener = listener;
    }
    public void setExtraSelectListener(OnStickerSelectListener listener) {
        this.extraSelectListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a sticker tile. Type 2, the placeholder, exists only at position 0, when the
        // flag is on and stickers are present.
        if (!usePlaceholder || getStickerCount() <= 0) {
            return 1;
        }

        return position == 0 ? 2 : 1;
    }


    /**
     * Inner rather than static, so it can read contentWidth and imageWidth to size the border and
     * the cover.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView cover;
        GradientBorder border;
        ProgressBar progressBar;
        StickerViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.sticker_container);
            cover = itemView.findViewById(R.id.sticker_cover);
            border = itemView.findViewById(R.id.sticker_border);
            progressBar = itemView.findViewById(R.id.sticker_progress);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
            ViewGroup.LayoutParams borderParams = border.getLayoutParams();
            borderParams.width = contentWidth;
            borderParams.height = contentWidth;
            ViewGroup.LayoutParams coverParams = cover.getLayoutParams();
            coverParams.width = imageWidth;
            coverParams.height = imageWidth;
        }
    }

    static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface OnShowAllListener {
        void onShowAll(List<RearSticker> stickers);
    }

    /**
     * Replaces the list without the placeholder tile; the selection id is kept.
     */
    public void setStickers(List<RearSticker> stickers) {
        setStickersWithHeader(stickers, false);
    }

    public void setShowAllListener(OnShowAllListener listener) {
        this.showAllListener = listener;
    }
}
