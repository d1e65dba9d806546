/*
 * Adapter for a horizontal filter strip in which the data list is framed by two blank spacer
 * cells. Adapter positions are shifted by one: positions 0 and size + 1 are BlankViewHolder
 * spacers, and position p shows items[p - 1], so getItem, onClick, getItemAt and refreshItem each
 * add or subtract one. Each real cell shows the item's icon, plus a badge and a progress bar whose
 * visibility depends on whether the item has a local file and whether it is selectedItem. Taps are
 * reported to an ItemClickListener as a data index with no EffectInfo.
 */
package app.camera.effects;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.talriza.chat.R;

import app.editor2.ItemClickListener;

import effect.EffectItem;

import app.util2.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilterItemAdapter extends RecyclerView.Adapter<FilterItemAdapter.BaseViewHolder2> implements View.OnClickListener {
    private Context context;
    private List<EffectItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * Compared by reference in bindItemState; only this item can show a progress bar.
     */
    private EffectItem selectedItem;

    public FilterItemAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        // Spacer cells bind nothing and get no click listener, so taps on them are not reported.
        if (holder instanceof BlankViewHolder) {
            holder.bind(null, FilterItemAdapter.this);
        } else {
            EffectItem item = getItem(position);
            if (item != null) {
                holder.bind(item, FilterItemAdapter.this);
                // This keyed tag holds the item id, which findHolderByPosition reads. The unkeyed
                // tag is the holder itself, set in bind and read by onClick.
                holder.itemView.setTag(R.id.video_item_position, item.getId());
                bindItemState(holder, item);
            } else {
                holder.bind(null, FilterItemAdapter.this);
            }

        }
    }

    private void bindItemState(BaseViewHolder2 baseHolder, EffectItem item) {
        if (baseHolder instanceof ItemViewHolder) {
            // With no local file the badge is shown, and the progress bar too while this is
            // selectedItem with status at most 2. With a local file both are hidden.
            if (TextUtils.isEmpty(item.getLocalPath())) {
                if (item == selectedItem && item.getStatus() <= 2) {
                    ((ItemViewHolder) baseHolder).progressBar.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) baseHolder).progressBar.setVisibility(View.GONE);
                }
                ((ItemViewHolder) baseHolder).badge.setVisibility(View.VISIBLE);
            } else {
                ((ItemViewHolder) baseHolder).badge.setVisibility(View.GONE);
                ((ItemViewHolder) baseHolder).progressBar.setVisibility(View.GONE);
            }
        }
    }

    // 根据位置找到某个ViewHolder
    public ItemViewHolder findHolderByPosition(int pos) {
        // Despite the parameter name, pos is compared against the item id stored in each visible
        // child's tag, and refreshItem passes an id. Only attached children are searched, so an
        // item off screen, or any item before the first real cell is created, yields null.
        if (items == null || recyclerView == null) {
            return null;
        }
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            Object tag = child.getTag(R.id.video_item_position);
            if (tag instanceof Integer && pos == (int) tag) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                if (vh instanceof ItemViewHolder) {
                    return (ItemViewHolder) vh;
                }
                return null;
            }
        }
        return null;
    }


    public EffectItem getItem(int position) {
        // first empty view
        position--;
        if (position >= getDataSize()) {
            position = getDataSize() - 1;
        }
        if (position < 0) {
            position = 0;
        } else if (position >= getDataSize()) {
            position = getDataSize() - 1;
        }
        if (items != null && items.size() > 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Taken from the parent when the first real cell is created; used only to search visible
     * children.
     */
    private RecyclerView recyclerView = null;

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 1 marks the spacers at both ends.
        if (viewType == 1) {
            return new BlankViewHolder(new TextView(context));
        } else {
            if (recyclerView == null)
                recyclerView = (RecyclerView) parent;
            View view = LayoutInflater.from(context).inflate(R.layout.item_filter_icon, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag holds the ViewHolder set in ItemViewHolder.bind. Subtracting one turns the
            // adapter position into a data index; for example, adapter position 3 is reported as
            // index 2.
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int adapterPosition = holder.getAdapterPosition();
            getItem(adapterPosition);
            // 第一个和最后一个不算做
            itemClickListener.onItemClick(null, adapterPosition - 1);
        }
    }

    public void setItems(List<EffectItem> filters) {
        // Copies filters into an internal list, replacing the old one when it held anything, so
        // later changes to the caller's list do not reach the adapter. An empty filters list
        // leaves the adapter empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() > 0) {
            items.clear();
            items = null;
            items = new ArrayList<>();
        }
        items.addAll(filters);
    }

    public void setSelectedItem(int cursor, EffectItem item) {
        // Refreshes both the old and the new selection so the progress bar moves between them. A
        // null old item is skipped by refreshItem, and indexOf gives -1 for an item not in the
        // list.
        EffectItem oldItem = selectedItem;
        selectedItem = item;
        refreshItem(items.indexOf(oldItem), oldItem);
        refreshItem(cursor, item);
    }

    public void refreshItem(int position, EffectItem item) {
        if (item == null) {
            return;
        }
        // A visible cell is updated in place; otherwise notifyItemChanged targets position + 1,
        // the adapter position past the leading spacer.
        ItemViewHolder holder = findHolderByPosition(item.getId());
        if (holder != null) {
            bindItemState(holder, item);
        } else {
            // first empty view
            notifyItemChanged(position + 1);
        }
    }

    private int getDataSize() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        // Two more than the data: one spacer before the items and one after.
        return getDataSize() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == (getDataSize() + 1)) {
            return 1;
        }
        return 2;
    }

    public EffectItem getItemAt(int cursor) {
        // Adds one so getItem's subtraction lands on items[cursor], clamped to the ends of the
        // list.
        return getItem(cursor + 1);
    }

    public EffectItem getSelectedItem() {
        return selectedItem;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class BaseViewHolder2 extends RecyclerView.ViewHolder {

        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(EffectItem item, View.OnClickListener listener) {

        }
    }

    /**
     * A real cell. bind loads the icon from its file path with corners rounded by the dp2
     * dimension, and makes the adapter its click listener.
     */
    static class ItemViewHolder extends BaseViewHolder2 {
        ImageView thumbnail;
        ImageView badge;
        ProgressBar progressBar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            progressBar = itemView.findViewById(R.id.progress);
            badge = itemView.findViewById(R.id.effect_item_selected);
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        }

        @Override
        public void bind(EffectItem item, View.OnClickListener listener) {
            if (item != null) {
                Glide.with(thumbnail).load(new File(item.getIconPath()))
                        .transform(new RoundedCorners(thumbnail.getResources().getDimensionPixelOffset(R.dimen.dp2))).into(thumbnail);
            }
            // Stores the holder as the view's tag for onClick.
            itemView.setTag(this);
            itemView.setOnClickListener(listener);
        }
    }

    static class BlankViewHolder extends BaseViewHolder2 {
        public BlankViewHolder(@NonNull View itemView) {
            super(itemView);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Width is half of the screen width less the dp76 dimension, minus dp52. For example,
            // a 1080 px screen with those dimensions at 228 and 156 px gives (1080 - 228) / 2 -
            // 156 = 270 px. A new TextView has no layout params yet, so new RecyclerView params of
            // that width and 1 px height are made.
            int itemW = (AndroidUtils.getScreenWidth(itemView.getContext()) - itemView.getResources().getDimensionPixelOffset(R.dimen.dp76)) / 2 - itemView.getResources().getDimensionPixelOffset(R.dimen.dp52);
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(itemW, 1);
            } else {
                lp.width = itemW;
            }
            itemView.setLayoutParams(lp);
        }

        @Override
        public void bind(EffectItem item, View.OnClickListener listener) {
        }
    }
}
