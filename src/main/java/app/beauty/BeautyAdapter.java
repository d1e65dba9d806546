/*
 * Shows beauty items as icon-and-name cells in a RecyclerView and turns taps into selection
 * changes plus a callback. The adapter holds the caller's list by reference, so flag changes made
 * here are visible to whoever owns that list, and setItems only swaps that reference before a full
 * rebind. onBindViewHolder derives each cell's look from the item's enabled, checked and selected
 * flags and from selectedPosition. onItemClicked rewrites those flags across the whole list,
 * reports the tapped item through an EffectInfo and rebinds every row.
 */
package app.beauty;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor2.EffectInfo;
import app.editor2.ItemClickListener;
import app.item.BeautyItem;

import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;

import app.util2.AndroidUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class BeautyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<BeautyItem> items;
    /**
     * Held weakly so the adapter does not keep the context alive; whatever get() returns, possibly
     * null, is passed to AndroidUtils.getAppContext.
     */
    private WeakReference<Context> contextRef;
    private ItemClickListener listener;
    /**
     * Stays -1 until the first click, and while it is -1 no row shows the indicator because no
     * position equals it.
     */
    private int selectedPosition = -1;

    public BeautyAdapter(Context context, List<BeautyItem> items) {
        contextRef = new WeakReference<Context>(context);
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater
                .from(AndroidUtils.getAppContext(contextRef != null ? contextRef.get() : null))
                .inflate(R.layout.effect_beauty_item, parent, false);
        return new BeautyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BeautyViewHolder beautyHolder = (BeautyViewHolder) holder;
        BeautyItem entity = items.get(position);
        String desc = 
            AndroidUtils.getAppContext(contextRef != null ? contextRef.get() : null)
            .getString(entity.getNameRes());
        if (beautyHolder != null) 
            beautyHolder.iconView.setImageResource(entity.getIconRes());
        beautyHolder.nameView.setText(desc);
        holder.itemView.setTag(holder);
        // The click lambda captures the bound position; every click ends with
        // notifyDataSetChanged, so rows are rebound and their captured positions refreshed.
        holder.itemView.setOnClickListener(view -> {
            onItemClicked(position, view);
        });
        // Pulls a stale selection back after setItems shrinks the list, e.g. size 2 with
        // selectedPosition 8 becomes 0.
        if (selectedPosition > items.size()) {
            selectedPosition = 0;
        }
        // Only the last tapped row shows the indicator, and only while its item is enabled and
        // checked, so a second tap on the same row hides it again.
        beautyHolder.indicatorView
                .setVisibility(
                        selectedPosition == position && entity.enabled && entity.checked ? View.VISIBLE : View.INVISIBLE);

        // The icon follows selected, meaning the effect is on; the name follows checked, meaning
        // the item is the current focus.
        beautyHolder.iconView.setSelected(entity.selected && entity.enabled);
        beautyHolder.nameView.setSelected(entity.checked && entity.enabled);
        beautyHolder.nameView.setEnabled(entity.enabled);
        beautyHolder.iconView.setEnabled(entity.enabled);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Without a listener the tap changes nothing, not even selectedPosition. Trace for the tapped
     * item: checked false and selected false becomes checked true and selected true; tapping again
     * gives checked false and selected = false || !true = false, so the effect turns off. Every
     * other item loses checked but keeps its selected flag.
     */
    private void onItemClicked(int position, View view) {
        if (listener != null) {

            selectedPosition = position;
            EffectInfo info = new EffectInfo();
            for (int i = 0; i < items.size(); i++) {
                BeautyItem mv = items.get(i);
                if (selectedPosition == i) {
                    mv.checked = !mv.checked;
                    mv.selected = mv.checked || !mv.selected;
                    info.filterParams = items.get(i);
                    // types 7 and 8 are plain switches without a level
                    if (!mv.selected && (mv.getType() == 7 || mv.getType() == 8)) {
                        mv.checked = false;
                    }
                } else {
                    mv.checked = false;
                }
            }

            // The receiver identifies the item by page and id; filterParams is the live item
            // object from the list, not a copy.
            info.page = UIEditorPage.Beauty;
            info.id = position;
            listener.onItemClick(info, position);
            // A click changes flags on several items at once, so every row is rebound.
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BeautyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up the three views once per holder so binding does not search the layout again.
     */
    private static class BeautyViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        View indicatorView;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            indicatorView = itemView.findViewById(R.id.indicator);
        }
    }
}
