/*
 * Callback that pairs the adapter's item-click listener with a per-view action that carries a data
 * object.
 */
package app.editor.callback;

import android.view.View;

import cn.BaseDataAdapter;

public interface ViewActionListener extends BaseDataAdapter.OnItemClickListener {
    public void onViewAction(View v, Object data);
}
