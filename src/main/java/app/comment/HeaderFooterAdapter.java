/*
 * Wraps another RecyclerView adapter and adds static views after its items; footers are added with
 * addFooter. Each static view is stored in a sparse array under a key that also serves as its view
 * type. onCreateViewHolder recognizes those keys and wraps the stored View in a StaticViewHolder.
 * All other positions and view types are shifted past the header count and delegated to the inner
 * adapter.
 */
package app.comment;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    class StaticViewHolder extends RecyclerView.ViewHolder {
        public StaticViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // For a header, the view type is the key stored at that index.
            return headerViews.keyAt(position);
        }
        if (isFooter(position)) {
            // Footer index is position minus headers and inner items. For example, with 0 headers
            // and 10 inner items, position 10 maps to index 0, key 200000.
            return footerViews.keyAt(position - getHeaderCount() - getInnerCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are static, so there is nothing to bind.
        if (isHeader(position)) {
            return;
        }
        if (isFooter(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type matches a static view only by key; the inner adapter's view types must not
        // equal any key in use.
        if (headerViews.get(viewType) != null) {
            return new StaticViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new StaticViewHolder(footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    private int getHeaderCount() {
        return headerViews.size();
    }

    private int getInnerCount() {
        return innerAdapter.getItemCount();
    }

    private boolean isFooter(int position) {
        return position >= getHeaderCount() + getInnerCount();
    }

    private boolean isHeader(int position) {
        return (position < getHeaderCount()) && (position > -1);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerCount();
    }

    public void addFooter(View view) {
        // Keys start at 200000 and increase by one per footer, so the first footer is 200000 and
        // the second 200001.
        footerViews.put(footerViews.size() + 200000, view);
    }

    public int getFooterCount() {
        return footerViews.size();
    }
}
