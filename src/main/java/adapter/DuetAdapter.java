/*
 * Binds a list of DuetInfo items into recycler rows. onCreateViewHolder inflates the item layout
 * into a DuetViewHolder. onBindViewHolder routes clicks from four child views through
 * bindItemClick, then hands the item to the holder's bind together with the showCategory flag.
 * getItem and getItemCount both read the inherited data list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.net.R;
import com.talriza.chat.camera.recorder.bean.DuetInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.recycler.BaseListAdapter;

public class DuetAdapter extends BaseListAdapter<DuetViewHolder, List<DuetInfo>> {

    private Set<Integer> selectedIds = new HashSet<>();
    private final Context context;
    private Map<String, DuetInfo> infoMap;
    /**
     * Passed unchanged to every DuetViewHolder.bind call, where it decides whether the category
     * text may be shown at all.
     */
    private boolean showCategory;

    public DuetAdapter(Context context, boolean showDuetCategory) {
        this.context = context;
        this.showCategory = showDuetCategory;
        infoMap = new HashMap<>();
    }

    /**
     * Returns null rather than throwing when data is unset or the position is outside 0..size-1.
     */
    public DuetInfo getItem(int position) {
        if (null == data || position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public void onBindViewHolder(DuetViewHolder holder, int position) {
        // The same position is bound to the container, thumbnail, count and title, so a click on
        // any of them reports the same row.
        bindItemClick(holder.container, position);
        bindItemClick(holder.thumbnail, position);
        bindItemClick(holder.count, position);
        bindItemClick(holder.title, position);

        // The item is dereferenced right after lookup, so the position must be within data; the
        // duet's id is kept as the row view's tag.
        DuetInfo info = getItem(position);
        holder.bind(info, position, showCategory);
        holder.itemView.setTag(info.duet_video_id);
    }

    @Override
    public DuetViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(
                R.layout.item_duets_layout, group, false);
        return new DuetViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Reads data directly, unlike getItem, so data must be set before the list asks for its
        // size.
        return data.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void onViewDetachedFromWindow(DuetViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
