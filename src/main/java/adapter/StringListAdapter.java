/*
 * Lists strings as selectable text rows. One chosen position is highlighted, and row clicks are
 * forwarded with their position to the item click listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;

import java.util.List;

import cn.BaseDataAdapter;

public class StringListAdapter extends BaseDataAdapter<TextHolder, List<String>, BaseDataAdapter.OnItemClickListener> {
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    private void onItemClicked(int position, View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(view, position);
        }
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        holder.titleText.setText(getData().get(position));
        // Only the row at selectedPosition is marked selected; every other row is reset, because
        // views are recycled.
        holder.titleText.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    /**
     * Rebinds all rows so the old highlight is cleared; the click listener is not called.
     */
    public void setSelected(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    /**
     * Public and separate from onCreateViewHolder, so a subclass can inflate another row layout
     * that has a view with id text.
     */
    public  View inflateItem(ViewGroup parent, int viewType){
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_string_list, parent, false);
    }
    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(inflateItem(parent, viewType));
    }
}
