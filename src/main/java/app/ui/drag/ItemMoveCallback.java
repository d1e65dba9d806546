package app.ui.drag;

/**
 * @description 拖拽事件回调通知
 */
public interface ItemMoveCallback {

    /**
     * Both are adapter positions, of the source holder and the target holder.
     */
    void onItemMoved(int positionFrom, int positionTo);

    void onDragActive(boolean active);

    void onItemSwiped(int adapterPosition);
}
