/*
 * Feeds a list of ImageSelectInfo items into MediaGridHolder cells and applies swipe and move
 * callbacks to that list. The adapter keeps the list reference it is given, so swipes and moves
 * change the caller's list in place, and setItems swaps in a new one. Every bind passes the shared
 * view model and the current checkbox flag to the holder, and both setters rebind all cells.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.util.Collections;
import java.util.List;

import app.imageselect.ImageSelectViewModel;
import app.ui.drag.DragCallback;
import app.ui.drag.ItemMoveCallback;

public class MediaSelectAdapter extends RecyclerView.Adapter<MediaGridHolder> implements ItemMoveCallback {

    private Context context;

    private int itemWidth;

    private int itemHeight;

    private List<ImageSelectInfo> items;

    private boolean showCheckboxes;

    private ImageSelectViewModel selectListener;

    private final DragCallback dragCallback;

    public MediaSelectAdapter(Context context,
                              List<ImageSelectInfo> items,
                              int itemWidth, int itemHeight, ImageSelectViewModel selectListener,
                              DragCallback dragCallback) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.selectListener = selectListener;
        this.dragCallback = dragCallback;
    }

    @Override
    public void onItemSwiped(int position) {
        // The item leaves the list before the notification, so getItemCount already reflects the
        // removal when RecyclerView asks for it.
        items.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public void onDragActive(boolean isIdle) {
        if (selectListener != null) {
            // Sends 1 when idle and 0 otherwise, the same values MediaGridHolder passes for up and
            // down touches.
            selectListener.setSelectedIndex(isIdle ? 1 : 0);
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Collections.swap exchanges the two entries and throws for an index outside the list;
        // moving 2 to 3 puts the former item 3 at 2.
        notifyItemMoved(fromPosition, toPosition);
        Collections.swap(items, fromPosition, toPosition);
    }

    public void setShowCheckboxes(boolean showCheckboxes) {
        this.showCheckboxes = showCheckboxes;
        notifyDataSetChanged();
    }

    public void setItems(List<ImageSelectInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the grid shows nothing instead of failing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MediaGridHolder holder, int position) {
        holder.bind(items.get(position), selectListener, showCheckboxes);
    }

    @NonNull
    @Override
    public MediaGridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so its root has no layout params and
        // MediaGridHolder builds FrameLayout params for it.
        View itemView = View.inflate(context, R.layout.swipe_item_video_select, null);
        return new MediaGridHolder(itemView, itemWidth, itemHeight, dragCallback);
    }
}
