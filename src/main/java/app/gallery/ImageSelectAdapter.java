/*
 * Feeds a RecyclerView of selectable media cells bound through MediaSelectHolder, appending blank
 * placeholder cells when the list is long and a selection exists. Selection changes arrive as
 * ImageSelectInfo objects; syncSelection copies their flags onto the stored item with the same
 * media id. The view is then refreshed either for that one row or in full. The selected count
 * passed in by callers decides both whether placeholders appear and whether each holder is told
 * the maximum is reached.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.util.ArrayList;
import java.util.List;

import app.imageselect.ImageSelectViewModel;

public class ImageSelectAdapter extends RecyclerView.Adapter<MediaSelectHolder> {

    private List<ImageSelectInfo> items, placeholderItems;
    private Context context;
    private ImageSelectViewModel clickListener;
    private int maxCount;
    private int selectedCount;
    private boolean pendingChange = false;

    public ImageSelectAdapter(List<ImageSelectInfo> list,
                              Context context, ImageSelectViewModel listener, int maxCount) {
        items = list;
        this.context = context;
        this.maxCount = maxCount;
        clickListener = listener;
        updatePlaceholders();
    }

    /**
     * Returns true only when it already called notifyDataSetChanged, which lets addItems avoid
     * refreshing twice.
     */
    private boolean updatePlaceholders() {
        if (items == null) {
            return false;
        }
        // Placeholders appear only with more than 9 items and at least one selection.
        if (items.size() > 9 && selectedCount > 0) {
            if (placeholderItems == null) {
                placeholderItems = new ArrayList<>();
            }
            // Pads the placeholder list to 7 entries: 0 grows to 7, and 7 stays 7.
            while (placeholderItems.size() <= 6) {
                placeholderItems.add(new ImageSelectInfo(null));
            }
            notifyDataSetChanged();
            return true;
        }
        if (placeholderItems != null) {
            placeholderItems = null;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public void addItems(List<ImageSelectInfo> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(list);
        if (!updatePlaceholders()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan by media id that returns the first match, or -1 when no item has that id.
     */
    public int indexOfMedia(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(MediaSelectHolder holder, int position) {
        if (position >= 0 && position < items.size()) {
            holder.bind(context, items.get(position), clickListener, selectedCount >= maxCount);
        } else {
            // Positions past the real items index into the placeholders: with 10 items, position
            // 12 binds placeholder 2.
            holder.bind(context, placeholderItems.get(position - items.size()), clickListener, selectedCount >= maxCount);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size() + (placeholderItems == null ? 0 : placeholderItems.size());
    }

    @NonNull
    @Override
    public MediaSelectHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Each cell is inflated from a layout given by numeric resource id, with no parent
        // attached.
        return new MediaSelectHolder(View.inflate(context, 2131558820, null));
    }

    /**
     * Stores the new selected count before syncing, so rebinding sees the current limit state.
     * With notifySingle only the matching row is refreshed, and nothing is refreshed if that media
     * is not in the list.
     */
    public void updateItemAt(int count, ImageSelectInfo info, boolean notifySingle) {
        selectedCount = count;
        syncSelection(info);
        if (notifySingle) {
            int index = indexOfMedia(info.getMediaInfo().id);
            if (index > -1) {
                notifyItemChanged(index);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike updateItemAt, leaves selectedCount unchanged and always refreshes every row.
     */
    public void updateInfo(ImageSelectInfo info) {
        syncSelection(info);
        notifyDataSetChanged();
    }

    /**
     * Copies the selected and haveselected flags onto the first item whose media id matches. Later
     * duplicates are left untouched.
     */
    public void syncSelection(ImageSelectInfo selectInfo) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                ImageSelectInfo info = items.get(i);
                if (info.getMediaInfo().id == selectInfo.getMediaInfo().id) {
                    info.selected = selectInfo.selected;
                    info.haveselected = selectInfo.haveselected;
                    break;
                }
            }
        }
    }


    /**
     * A full refresh is needed because every bound cell receives the selectedCount >= maxCount
     * flag.
     */
    public void setSelectedCount(int info) {
        selectedCount = info;
        notifyDataSetChanged();
    }
}
