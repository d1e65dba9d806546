/*
 * Holds the images picked for a feedback form in a RecyclerView, plus one placeholder item that
 * always stays last in the list. Images are inserted just before the placeholder, removed by
 * position, and their backing files can be listed or deleted. getItemCount caps the visible count
 * at maxCount, so the placeholder drops out of view once the list is full. View type 1 marks a
 * real image and 0 the placeholder: onCreateViewHolder hides the remove badge for type 0, and
 * onBindViewHolder loads a Uri only for type 1. The two methods that change the list, addImage and
 * deleteImage, are synchronized on the adapter.
 */
package app.feedback;

import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog3.RoundedOutlineProvider;
import com.talriza.chat.R;
import app.util2.AndroidUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackSnapshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ordered items with the placeholder last: inserts go at size-1, and deletes reject the last
     * index, so both keep it there.
     */
    private final List<SnapshotItem> items;

    /**
     * Number of cells shown at most, which is also the number of images the list accepts.
     */
    private final int maxCount;

    public FeedbackSnapshotAdapter(int maxCount) {
        this.items = new ArrayList<>();
        // Starting with the placeholder makes the size 1 before any image, so size-1 is always the
        // insert index.
        this.items.add(new SnapshotItem()); // 占位的
        this.maxCount = maxCount;
    }

    @Override
    public int getItemCount() {

        // With maxCount 3, the list [A, B, C, placeholder] has size 4, so 3 cells are shown and
        // the trailing placeholder is hidden.
        if (items.size() > maxCount) {
            return maxCount;
        }
        return items.size();
    }

    @Override
    public synchronized int getItemViewType(int position) {
        // An out-of-range position is logged and falls through to 0, the placeholder type.
        try {
            return items.get(position).getType();
        } catch (IndexOutOfBoundsException e) {
            Log.e("FeedbackSnapshotAdapter", "occur IndexOutOfBoundsException error " + e);
        }
        return 0;
    }

    /**
     * Returns null when the list already holds maxCount images. Otherwise it returns the
     * new item, even if the insert threw and was only logged.
     */
    public synchronized SnapshotItem addImage(File file, Uri uri) {

        // 最后一个是占位图片，超过 maxCount 后不再添加
        if (items.size() > maxCount) {
            return null;
        }
        SnapshotItem item = new SnapshotItem(uri, file);
        try {
            // Inserting at size-1 puts the image just before the placeholder: [P] becomes [A, P],
            // then [A, B, P].
            items.add(items.size() - 1, item);
            notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            Log.e("FeedbackSnapshotAdapter", "addImage error " + e);
        }
        return item;
    }

    public void deleteFiles() {

        for (SnapshotItem item : items) {
            // The placeholder has no file, so it is skipped.
            if (item.isPlaceholder()) {
                continue;
            }
            item.deleteFile();
        }
    }

    /**
     * Returns null after logging a warning when the position is out of range.
     */
    public SnapshotItem getImage(int position) {

        try {
            return items.get(position);
        } catch (IndexOutOfBoundsException e) {
            Log.w("FeedbackSnapshotAdapter", e);
        }
        return null;
    }

    public List<File> getFiles() {

        List<File> files = new ArrayList<>();
        for (SnapshotItem item : items) {
            if (item.isPlaceholder()) {
                continue;
            }
            files.add(item.getFile());
        }
        return files;
    }

    /**
     * Returns false for null or for a Uri already in the list; the placeholder holds Uri.EMPTY, so
     * that Uri also counts as present.
     */
    public boolean isNewUri(Uri uri) {

        if (uri == null) {
            return false;
        }

        for (SnapshotItem item : items) {
            if (uri.equals(item.getUri())) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean deleteImage(int position) {

        // The upper bound size-1 excludes the placeholder: with [A, B, P] only 0 and 1 pass.
        if (position < 0 || position >= items.size() - 1) {
            Log.e("FeedbackSnapshotAdapter", "deleteImage bad index " + position + " data size=" + items.size());
            return false;
        }

        try {
            // The removed image's file is deleted before the view is refreshed.
            SnapshotItem item = items.remove(position);
            if (item != null) {
                item.deleteFile();
                notifyDataSetChanged();
            }
            return true;
        } catch (IndexOutOfBoundsException e) {
            Log.e("FeedbackSnapshotAdapter", "deleteImage error " + e);
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= items.size()) {
            Log.e("FeedbackSnapshotAdapter", "position is great than data size");
            return;
        }

        // Placeholder holders are not bound and keep their inflated look.
        if (holder.getItemViewType() == 1) {
            SnapshotItem item = items.get(position);
            ((ImageViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feedback_snapshot, parent, false);

        ImageViewHolder holder = new ImageViewHolder(view);
        // Type 0 is the placeholder, which has nothing to remove; INVISIBLE keeps the badge's
        // space in the layout.
        if (viewType == 0) {
            holder.hideBadge();
        }

        return holder;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        ImageView removeBadge;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo_id);
            removeBadge = itemView.findViewById(R.id.remove_image_badge_id);

            // Rounds the photo's corners with a 2 dp radius and clips the drawing to that outline.
            photo.setOutlineProvider(new RoundedOutlineProvider(
                    AndroidUtils.dpToPxInt(itemView.getContext(), 2)));
            photo.setClipToOutline(true);
        }

        protected void hideBadge() {
            removeBadge.setVisibility(View.INVISIBLE);
        }

        public void bind(SnapshotItem item) {
            photo.setImageURI(item.getUri());
        }
    }

    /**
     * One cell's data: the image Uri, its backing file, and type 1 for an image or 0 for the
     * placeholder.
     */
    public class SnapshotItem {

        private Uri uri;

        private int type;
        private File file;

        SnapshotItem(Uri uri, File file) {
            this.uri = uri;
            this.type = 1;
            this.file = file;
        }

        /**
         * Any exception from the delete is caught and dropped, and the boolean that File.delete
         * returns is not checked.
         */
        public void deleteFile() {
            try {
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e) {
                e.toString();
            }
        }

        /**
         * Placeholder constructor: type 0, Uri.EMPTY and no file.
         */
        SnapshotItem() {
            this.uri = Uri.EMPTY;
            this.type = 0;
            this.file = null;
        }

        public File getFile() {
            return file;
        }

        Uri getUri() {
            return uri;
        }

        public int getType() {
            return type;
        }

        public boolean isPlaceholder() {
            return getType() == 0;
        }
    }
}
