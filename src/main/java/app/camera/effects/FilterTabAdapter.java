/*
 * Adapter for the filter tabs the fragment shows, one cell per item with no spacers, so an adapter
 * position equals the list index. It tracks the highlighted tab as selectedPosition and remembers
 * its ViewHolder as selectedHolder, so a tap can clear the old highlight without a rebind. A tap
 * runs through the click-animation callback into selectItem, which moves the highlight, reports
 * the position to the ItemClickListener and refreshes the old and new cells. For items with no
 * local file each cell shows a mark, plus a progress bar while that item is selected and its
 * status is at most 2.
 */
package app.camera.effects;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.talriza.chat.R;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.utils.AnimUtils;

import app.editor2.ItemClickListener;

import effect.EffectItem;

import app.util2.NetworkUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterTabAdapter extends RecyclerView.Adapter<FilterTabAdapter.TabViewHolder> implements View.OnClickListener {
    private Context context;
    private int selectedPosition = 0;// 当前被选中的position
    private final int itemWidth;
    private final int itemHeight;

    private List<EffectItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * The holder last bound or tapped as selected; its highlight is cleared directly on the next
     * tap.
     */
    private TabViewHolder selectedHolder;


    public FilterTabAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, int position) {
        EffectItem item = items.get(position);
        String tag = item.getName();
        GlideHelper.with(holder.thumbnail).load(new File(item.getIconPath())).transform(new CircleCrop()).into(holder.thumbnail);
        // Sends a stale selection back to the first tab when the list is shorter; for example,
        // selectedPosition 7 with 5 items becomes 0.
        if (selectedPosition >= items.size()) {
            selectedPosition = 0;
        }
        if (selectedPosition == position) {
            holder.container.setSelected(true);
            holder.title.setSelected(true);
            selectedHolder = holder;
        } else {
            holder.container.setSelected(false);
            holder.title.setSelected(false);

        }
        holder.title.setText(tag);
        // The unkeyed tag is the holder, which onClick reads; the keyed tag is the item id, which
        // findHolderByPosition reads.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.video_item_position, item.getId());
        bindSelection(holder, item);
    }

    // 根据位置找到某个ViewHolder
    public TabViewHolder findHolderByPosition(int pos) {
        // pos is matched against the item ids stored in visible children's tags, and refreshItem
        // passes item.getId(). Returns null for items not currently attached, or before the first
        // cell is created.
        if (items == null || recyclerView == null) {
            return null;
        }
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            Object tag = child.getTag(R.id.video_item_position);
            if (tag instanceof Integer && pos == (int) tag) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                if (vh instanceof TabViewHolder) {
                    return (TabViewHolder) vh;
                }
                return null;
            }
        }
        return null;
    }


    private RecyclerView recyclerView = null;

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (recyclerView == null)
            recyclerView = (RecyclerView) parent;
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_tab, parent, false);
        return new TabViewHolder(view, itemWidth, itemHeight);
    }

    @Override
    public void onClick(final View v) {
        if (itemClickListener != null) {
            // Taken before the animation so selectItem can refresh the tab that was selected at
            // tap time. For a holder with no position, getAdapterPosition gives -1, getItem
            // returns null and selectItem ignores it.
            final int previousPosition = selectedPosition;
            TabViewHolder holder = (TabViewHolder) v.getTag();
            final int position = holder.getAdapterPosition();
            final EffectItem item = getItem(position);
            AnimUtils.animateClick(v, (v2, animator) -> selectItem(item, holder, position, previousPosition, v2, animator));
        }
    }

    public EffectItem getItem(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < (items == null ? 0 : items.size())) {
            return items.get(adapterPosition);
        }
        return null;
    }

    private void selectItem(EffectItem item, TabViewHolder holder, int position, int previousPosition, View view, Animator animator) {
        // Nothing happens when the item is null, or when it has no local file and there is no
        // network.
        if (item == null || (!NetworkUtils2.isNetworkAvailable(context) && TextUtils.isEmpty(item.getLocalPath()))) {
            return;
        }
        // Moves both the container and title highlight, then reports the position; the listener
        // hears of the tap only when a previous holder is known.
        if (selectedHolder != null) {
            selectedHolder.container.setSelected(false);
            holder.container.setSelected(true);
            selectedHolder.title.setSelected(false);
            holder.title.setSelected(true);
            selectedPosition = position;
            selectedHolder = holder;
            itemClickListener.onItemClick(null, position);
        }
        // Both refreshes run after selectedPosition changes, because bindSelection decides the
        // progress bar by comparing the item with getItem(selectedPosition).
        EffectItem previousItem = getItem(previousPosition);
        if (previousItem != null) {
            refreshItem(previousPosition, previousItem);
        }
        refreshItem(selectedPosition, item);
    }

    public void setItems(List<EffectItem> filters) {
        // Keeps the caller's list itself, not a copy, and rebinds every cell.
        items = filters;
        notifyDataSetChanged();
    }

    public void refreshItem(int position, EffectItem item) {
        // A visible cell gets only its mark and progress bar rebound; otherwise notifyItemChanged
        // rebinds it fully when it is shown. item must not be null.
        TabViewHolder holder = findHolderByPosition(item.getId());
        if (holder != null) {
            bindSelection(holder, item);
        } else {
            notifyItemChanged(position);
        }
    }

    private void bindSelection(TabViewHolder holder, EffectItem item) {
        // An item without a local file shows the mark, and also the progress bar while it is
        // selected with status at most 2. A downloaded item hides both.
        if (TextUtils.isEmpty(item.getLocalPath())) {
            if (item == getItem(selectedPosition) && item.getStatus() <= 2) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            holder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.selectedMark.setVisibility(View.GONE);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        // Does not notify, so the change takes effect when cells are next bound; the fragment
        // therefore calls it before the first layout.
        this.selectedPosition = selectedPosition;
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        FrameLayout container;
        ProgressBar progressBar;
        View selectedMark;

        public TabViewHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            container = itemView.findViewById(R.id.container);
            selectedMark = itemView.findViewById(R.id.selected_mark);
            progressBar = itemView.findViewById(R.id.progress);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
            // With a positive width, the container becomes a square of that width and the root
            // view gets that width and itemHeight; the fragment passes -1, MATCH_PARENT, as the
            // height. A width of 0 or less keeps the layout's own sizes.
            if (itemWidth > 0) {
                ViewGroup.LayoutParams lpContainer = container.getLayoutParams();
                if (lpContainer != null) {
                    lpContainer.width = itemWidth;
                    lpContainer.height = itemWidth;
                } else {
                    lpContainer = new ViewGroup.LayoutParams(itemWidth, itemWidth);
                }
                container.setLayoutParams(lpContainer);

                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp != null) {
                    lp.width = itemWidth;
                    lp.height = itemHeight;
                } else {
                    lp = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                }
                itemView.setLayoutParams(lp);
            }
        }
    }
}
