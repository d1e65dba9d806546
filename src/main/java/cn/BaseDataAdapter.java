/*
 * Keeps a RecyclerView adapter's data and routes row clicks. bindItemClick stores the row position
 * under TAG_KEY and attaches one shared listener. On a click, that listener reads the position
 * back, calls the optional external listener, then the onItemClicked hook.
 */
package cn;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.BaseResIds;

public abstract class BaseDataAdapter<V extends RecyclerView.ViewHolder, D, T extends BaseDataAdapter.OnItemClickListener> extends RecyclerView.Adapter<V> {

    public final static int TAG_KEY = BaseResIds.base_item;
    protected static String tagPrefix;

    protected D data;
    protected T itemClickListener;

    /**
     * Swaps in the whole data object and triggers a full rebind, with no per-item change notices.
     */
    public void setData(D d) {
        this.data = d;
        notifyDataSetChanged();
    }

    protected void bindItemClick(View itemView, int pos) {
        itemView.setTag(TAG_KEY, pos);
        itemView.setOnClickListener(this.clickListener);
    }

    public D getData() {
        return this.data;
    }

    /**
     * Shared by every bound row; a row only gets it through bindItemClick, which always sets the
     * position tag first.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag(TAG_KEY);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, pos);
            }
            onItemClicked(v, pos);
        }
    };

    protected void onItemClicked(View v, int pos) {

    }

    public void setItemClickListener(T listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

}
