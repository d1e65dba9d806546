/*
 * Fixes BaseDataAdapter's listener type to its OnItemClickListener and adds nothing else.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import cn.BaseDataAdapter;

public abstract class BaseListAdapter<V extends RecyclerView.ViewHolder, D> extends BaseDataAdapter<V, D, BaseDataAdapter.OnItemClickListener> {


}
