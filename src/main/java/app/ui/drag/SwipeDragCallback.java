package app.ui.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.VshowApplication;

import app.util2.AndroidUtils;

/**
 * Every ViewHolder this callback touches must implement ItemTouchViewHolder, because clearView
 * and onSelectedChanged cast without checking.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveCallback listener;

    public SwipeDragCallback(ItemMoveCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = 12;
        final int swipeFlags = 48;
        // Holders of every view type get the same drag and swipe flags. onMove then limits moves to
        // matching types.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A move across view types is refused, so the listener only hears of moves within one
        // type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        final int from = source.getAdapterPosition();
        final int to = target.getAdapterPosition();
        listener.onItemMoved(from, to);
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //播放震动效果
        AndroidUtils.vibrate(VshowApplication.getInstance().getApplicationContext(), 500);
        // onDragActive(false) is reported here, and true only after clearView has cleared the holder.
        listener.onDragActive(false);
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        final ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
        itemViewHolder.onItemClear();
        listener.onDragActive(true);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            final ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
