/*
 * A RecyclerView view holder that wraps one item view and carries an int-keyed SparseArray of
 * views.
 */
package app.ui.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewCacheHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<View>();

    public ViewCacheHolder(View itemView) {
        super(itemView);
    }
}
