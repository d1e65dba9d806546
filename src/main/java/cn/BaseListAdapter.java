/*
 * Specialises the adapter for List data, starting with an empty ArrayList so there is a list
 * before any setData call. Item count and emptiness both treat a null list as empty.
 */
package cn;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<V extends RecyclerView.ViewHolder, D extends List, T extends BaseDataAdapter.OnItemClickListener> extends BaseDataAdapter<V, D, T> {

    public BaseListAdapter() {
        this.data = (D) new ArrayList();
    }


    public void clear2() {
        if (isEmpty2()) {
            return;
        }
        data.clear();
        notifyDataSetChanged();
    }

    public void replaceAll(D d) {
        // Copies first because d may be the current list itself, which clear2 would otherwise
        // empty.
        List copy = new ArrayList(d);
        clear2();
        this.data.addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.data == null ? 0 : this.data.size();
    }

    public boolean isEmpty2() {
        return this.data == null || this.data.isEmpty();
    }

}
