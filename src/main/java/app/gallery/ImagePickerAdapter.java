/*
 * Feeds a RecyclerView of image thumbnails bound through ImageViewHolder, appending blank
 * placeholder cells after the real items when the list is long and a selection exists. Adapter
 * positions below the item count map to the item list, and higher positions map into the
 * placeholder list. updatePlaceholders reports whether it already refreshed the view, so that
 * addItems refreshes only once. updateItem copies selection state from an incoming info onto the
 * stored item at that info's position.
 */
package app.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.util.ArrayList;
import java.util.List;

import app.imageselect.ImageSelectViewModel;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImageViewHolder> {

    private List<ImageSelectInfo> items;
    /**
     * Extra blank cells shown after the real items, or null when none are shown.
     */
    private List<ImageSelectInfo> placeholderItems;
    /**
     * Compared with maxCount to tell each holder whether the selection limit is reached, and must
     * be positive for placeholders to appear.
     */
    private int selectedCount;

    private Context context;
    private int maxCount;

    private ImageSelectViewModel clickListener;

    public ImagePickerAdapter(List<ImageSelectInfo> list, Context context, ImageSelectViewModel listener, int maxCount) {
        items = list;
        this.context = context;
        this.maxCount = maxCount;
        clickListener = listener;
        updatePlaceholders();
    }

    /**
     * Returns true only when it has already called notifyDataSetChanged, which lets callers skip a
     * second full refresh.
     */
    private boolean updatePlaceholders() {
        if (items == null) {
            return false;
        }
        // Placeholders exist only with more than 9 items and at least one selection, and are
        // dropped otherwise.
        if (items.size() <= 9 || selectedCount <= 0) {
            if (placeholderItems != null) {
                placeholderItems = null;
                notifyDataSetChanged();
                return true;
            }
            return false;
        }
        if (placeholderItems == null) {
            placeholderItems = new ArrayList<>();
        }
        // Pads the list to 7 entries: starting from an empty list the loop adds 7, and with 7
        // already present it adds none.
        while (placeholderItems.size() <= 6) {
            placeholderItems.add(new ImageSelectInfo(null));
        }
        notifyDataSetChanged();
        return true;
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

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (position >= 0 && position < items.size()) {
            holder.bind(context, items.get(position), clickListener, selectedCount >= maxCount);
        } else {
            // Positions past the real items index into the placeholders: with 12 items, position
            // 13 binds placeholder 1.
            holder.bind(context, placeholderItems.get(position - items.size()), clickListener, selectedCount >= maxCount);
        }
    }

    /**
     * Update item
     *
     * @return changed item if actually changed
     */
    public ImageSelectInfo updateItem(ImageSelectInfo info) {
        List<ImageSelectInfo> list = getItems();
        int size = list == null ? 0 : list.size();

        // Out of range positions, including every position when the list is null, yield null
        // without changing anything.
        if (info.itemPosition < 0 || info.itemPosition >= size) return null;

        final ImageSelectInfo item = list.get(info.itemPosition);
        // Null is also returned when the stored item holds different media, or when its selection
        // state already matches, so callers refresh only on a real change.
        if (!info.getMediaInfo().equals(item.getMediaInfo()) || item.selected == info.selected)
            return null;

        //select or unSelect item
        item.selected = info.selected;
        item.orderPosition = info.orderPosition;

        if (item.selected) {
            item.selectedTime = info.selectedTime;
        } else {
            // Unselecting clears the selection time to 0, while selecting copies it from the
            // incoming info.
            item.selectedTime = 0;
        }

        return item;
    }


    @Override
    public int getItemCount() {
        // Placeholders are counted only when the real item list is non-null.
        return items == null ? 0 : items.size() + (placeholderItems == null ? 0 : placeholderItems.size());
    }

    public List<ImageSelectInfo> getItems() {
        return items;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ImageViewHolder(View.inflate(context, R.layout.layout_picker_image_item, null));
    }
}
