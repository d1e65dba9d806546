/*
 * onInterceptTouchEvent drops move and scroll events and ignores touches while the list is
 * dragging or settling. findTouchedChild finds the tapped row, and the row's adapter position is
 * mapped to the provider's index. Each registered child id is then tested with
 * isTouchInsideSubview. The first child that contains the touch decides the result, which is
 * whatever the click listener returns. Every other path returns false, so RecyclerView handles the
 * event normally.
 */
package app.ui.recycler;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView;

/**
 * 拦截点击子视图的触摸事件，并将其发送到 {@link OnItemChildClickListener}。
 * RecyclerView 滚动或拖动时不处理。
 * @param <ItemInfo> 描述一个 item 的模型类
 */
public class ItemClickListener<ItemInfo> extends GestureItemTouchListener {

    private final ItemProvider<ItemInfo> itemProvider;
    private final OnItemChildClickListener<ItemInfo> childClickListener;

    public ItemClickListener(Context context, ItemProvider<ItemInfo> itemProvider,
                             OnItemChildClickListener<ItemInfo> childClickListener) {
        super(context);
        this.itemProvider = itemProvider;
        this.childClickListener = childClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int action = e.getActionMasked();
        // Moves and scrolls are never intercepted, so dragging a row is not taken as a click.
        if (action == MotionEvent.ACTION_SCROLL || action == MotionEvent.ACTION_MOVE) {
            return false;
        }

        int state = rv.getScrollState();
        switch (state) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                Log.w("SimpleItemTouchListener", "RecyclerView is at scroll or dragged.");
                return false;
            default:
                break;
        }

        // Non-null only when the gesture detector reports a single tap for this event.
        View touchedItemView = findTouchedChild(rv, e);
        if (touchedItemView == null) {
            return false;
        }
        int pos = rv.getChildAdapterPosition(touchedItemView);
        // A row being removed or not yet bound has no adapter position and is ignored.
        if (pos == RecyclerView.NO_POSITION) {
            return false;
        }
        int headerOffset = 0;
        // In an AfRecyclerView, every adapter position above 0 is shifted down by one for the
        // provider, and headerOffset adds it back for the listener. For example, adapter position
        // 3 reads getItem(2) but reports 3. Position 0 stays 0 in both.
        if (rv instanceof com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView) {
            if (pos > 0) {
                headerOffset = 1;
                pos--;
            }
        }
        ItemInfo itemInfo;
        try {
            itemInfo = itemProvider.getItem(pos);
        } catch (IndexOutOfBoundsException ex) {
            Log.e("SimpleItemTouchListener", "onInterceptTouchEvent occur: " + ex.toString());
            return false;
        }
        if (itemInfo == null) {
            Log.w("SimpleItemTouchListener", "can not get item at position " + pos);
            return false;
        }
        // not register child to click
        int[] childIds = itemProvider.getChildIds(itemInfo);
        // A null array means the item registered no clickable children.
        if (childIds == null) {
            return false;
        }
        // Ids are tested in array order, so when children overlap, the earlier id wins.
        for (int id : childIds) {
            if (isTouchInsideSubview(rv, touchedItemView, id, e)) {
                return childClickListener
                        .onItemChildClick(touchedItemView, id, itemInfo, pos + headerOffset);
            }
        }
        return false;
    }

}
