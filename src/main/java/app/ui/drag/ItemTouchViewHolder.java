/*
 * Lets a view holder react when it is picked up and released.
 */
package app.ui.drag;

public interface ItemTouchViewHolder {
    /**
     * ItemView被选中
     */
    void onItemSelected();

    /**
     * 清除ItemView
     */
    void onItemClear();
}
