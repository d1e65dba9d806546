package app.ui.drag;

/**
 * @description 拖拽事件回调通知
 */
public interface ItemMoveCallback {

    /**
     * Both are adapter positions, of the source holder and the target holder.
     */
    void onItemMoved(int positionFrom, int positionTo);

    /**
     * idle is false when a drag starts and true once it has ended.
     */
    void onDragActive(boolean idle);

    void onItemSwiped(int adapterPosition);
}
