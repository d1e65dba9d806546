/*
 * Binds stickers into a list where one sticker can be selected and its download progress shown.
 * Each bound row is tagged with its sticker id, and findHolder uses that tag to find the on-screen
 * row. This lets refreshSticker and setSelectedSticker update overlay, progress and badge in place
 * instead of rebinding. attachRecyclerView must run before those calls, since they read the stored
 * RecyclerView. A badge shows for stickers that have an entry in stickerInfos, unless they are
 * selected, and selecting a visible sticker removes its entry.
 */
package app.sticker5;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.BaseDataAdapter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.sticker.bean.StickerListBean;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerIconView;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerRecyclerView;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.glide.GlideHelper;

import java.util.List;

public class StickerListAdapter
        extends BaseDataAdapter<StickerListHolder, List<? extends Sticker>, BaseDataAdapter.OnItemClickListener> {

    private RecyclerView recyclerView;
    protected float iconRadius;

    private Sticker selectedSticker;
    /**
     * Keyed by sticker id. An entry marks a sticker for the badge until it is selected while on
     * screen.
     */
    private SparseArray<StickerListBean> stickerInfos;

    /**
     * The selected sticker, when its id is positive and its status is 2, hides the overlay and
     * shows the progress ring until it counts as ready. Ready means progress at least 100, the
     * MIN_VALUE id, a non-empty path or status 3. Every other sticker gets no ring, and its
     * overlay shows while it is not ready. A null holder is ignored.
     */
    private void updateHolderState(StickerListHolder holder, Sticker sticker) {
        if (holder == null) {
            return;
        }
        if (selectedSticker != null && selectedSticker.equals(sticker)
                && sticker.getId() > 0
                && sticker.getDownStatus() == 2) {
            holder.overlayView.setVisibility(View.INVISIBLE);

            holder.progressView.setVisibility(
                    sticker.getProgress() >= 100
                            || sticker.getId() == Integer.MIN_VALUE
                            || !TextUtils.isEmpty(sticker.getPath())
                            || sticker.getDownStatus() == 3
                            ? View.INVISIBLE : View.VISIBLE);
            // The progress value is skipped only for position 0 under a SmallStickerListAdapter.
            // The modulo maps 100 to 0 and leaves 45 as 45, but the ring is already hidden at 100.
            if (holder.getAdapterPosition() != 0
                    || !(recyclerView.getAdapter() instanceof SmallStickerListAdapter)) {
                holder.progressView.setProgress(sticker.getProgress() % 100);
            }
        } else {
            holder.overlayView.setVisibility(
                    sticker.getProgress() >= 100
                            || sticker.getId() == Integer.MIN_VALUE
                            || !TextUtils.isEmpty(sticker.getPath())
                            || sticker.getDownStatus() == 3
                            ? View.INVISIBLE : View.VISIBLE);
            holder.progressView.setVisibility(View.INVISIBLE);
        }
    }

    private void dispatchItemClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, position);
        }
    }

    /**
     * Updates the visible row directly. Otherwise, unless the status is 2 or there is no data, it
     * rebinds the first position whose id matches. If no id matches, nothing happens.
     */
    public void refreshSticker(Sticker sticker) {
        StickerListHolder holder = findHolder(sticker.getId());
        if (holder != null) {
            updateHolderState(holder, sticker);
        } else {
            if (sticker.getDownStatus() == 2
                    || getData() == null) {
                return;
            }

            int count = getData().size();
            for (int i = 0; i < count; i++) {
                if (getData().get(i).getId() == sticker.getId()) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public StickerListAdapter() {
        super();
        // Half of the x70 dimension. SmallStickerListAdapter overwrites it after this constructor
        // runs.
        iconRadius = VshowApplication.getInstance().getResources().getDimension(R.dimen.x70) / 2;
        // getItemId returns the position, so each id follows a slot, not a sticker.
        setHasStableIds(true);
    }

    /**
     * Must be called before findHolder, refreshSticker or setSelectedSticker, which read this
     * field. With no item animator, notifyItemChanged rebinds the row in place without a change
     * animation.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setAdapter(this);
        this.recyclerView.setItemAnimator(null);
    }

    /**
     * Uses the entry URL only when there are sub-stickers and that URL is non-empty. Otherwise it
     * falls back to the icon, and it returns null when both are empty.
     */
    protected String resolveIconUrl(Sticker sticker) {
        boolean useVideo = sticker.getSubStickerBeanList() != null
                && !sticker.getSubStickerBeanList().isEmpty();
        if (useVideo && !TextUtils.isEmpty(sticker.getChartletEntryUrl())) {
            return sticker.getChartletEntryUrl();
        } else if (!TextUtils.isEmpty(sticker.getIcon())) {
            return sticker.getIcon();
        }
        return null;
    }

    /**
     * Returns null when there is no data or the index is outside 0..size-1.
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

    /**
     * Scans only the attached child views, so an off-screen sticker yields null. If two rows carry
     * the same id, the first one found wins.
     */
    public StickerListHolder findHolder(int stickerId) {
        if (data == null) {
            return null;
        }

        for (int i = 0, size = recyclerView.getChildCount(); i < size; i++) {
            View child = recyclerView.getChildAt(i);
            Object tag = child.getTag(R.id.sticker_view);
            if (tag instanceof Integer && stickerId == (Integer) tag) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                return holder instanceof StickerListHolder
                        ? (StickerListHolder) holder : null;
            }
        }
        return null;
    }

    public void loadIcon(StickerListHolder holder, Sticker sticker) {
        String iconUrl = resolveIconUrl(sticker);
        holder.iconView.setStickerIcon(iconUrl, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource
                                                   dataSource, boolean isFirstResource) {
                // Records that the list icon loaded. Returning false lets Glide still set the
                // drawable.
                sticker.logRecordIconLoadSuccess = true;
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(StickerListHolder holder, int i) {
        Sticker sticker = this.data.get(i);
        // This tag is how findHolder maps a sticker id back to its row.
        holder.itemView.setTag(R.id.sticker_view, sticker.getId());
        // The Integer.MIN_VALUE id shows a local drawable instead of loading a URL.
        if (sticker.getId() == Integer.MIN_VALUE) {
            holder.iconView.setStickerIcon(R.drawable.ic_no_sticker_selected);
        } else {
            loadIcon(holder, sticker);
        }
        updateHolderState(holder, sticker);

        // The badge shows only when stickerInfos has an entry for this id and the sticker is not
        // the selected one.
        if (stickerInfos != null && stickerInfos.get(sticker.getId()) != null
                && !sticker.equals(selectedSticker)
        ) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // The lambda captures i at bind time, so the listener reports that position until the row
        // is bound again.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(i, v));
        if (recyclerView instanceof StickerRecyclerView) {
            ((StickerRecyclerView) recyclerView).change(i, holder.itemView);
        }
    }

    @Override
    public void onViewRecycled(StickerListHolder holder) {
        super.onViewRecycled(holder);
        // Cancels the icon's pending Glide request so the recycled row does not get a late image
        // for its previous sticker.
        try {
            StickerIconView.StrokeImageView contentView = holder.iconView.imageView;
            GlideHelper.getRequestManager(contentView).clear(contentView);
        } catch (Exception e) {
            // clearing a pending image load is best effort
        }
    }

    /**
     * selected must not be null. The old row is looked up only when the id changes, and it is
     * updated after the field is reassigned so it draws as unselected. With no prior selection or
     * the same id, holder stays null and that update returns at once. The new row is then updated
     * and, if visible, its badge is hidden and its stickerInfos entry removed.
     */
    public void setSelectedSticker(Sticker selected) {
        StickerListHolder holder = null;
        if (this.selectedSticker != null && this.selectedSticker.getId() != selected.getId()) {
            holder = findHolder(this.selectedSticker.getId());
        }
        Sticker old = this.selectedSticker;
        this.selectedSticker = selected;
        updateHolderState(holder, old);

        holder = findHolder(this.selectedSticker.getId());
        updateHolderState(holder, this.selectedSticker);
        if (holder != null) {
            if (stickerInfos != null) {
                stickerInfos.remove(this.selectedSticker.getId());
            }
            holder.badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Hook for subclasses to supply another row layout. onCreateViewHolder wraps whatever this
     * returns in a StickerListHolder.
     */
    public View createItemView(ViewGroup viewGroup, int type) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.sticker_item_new, viewGroup, false);
    }

    @Override
    public StickerListHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = createItemView(viewGroup, type);
        return new StickerListHolder(view);
    }

    public void setStickerInfos(SparseArray<StickerListBean> stickerInfos) {
        this.stickerInfos = stickerInfos;
    }
}
