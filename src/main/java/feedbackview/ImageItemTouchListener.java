/*
 * Connects a snapshot adapter to the shared item-tap listener. The provider turns a tapped
 * position into the adapter's item and names the one child view of that cell that reacts. The
 * handler then acts on the item according to its kind.
 */
package feedbackview;

import android.content.Context;
import android.view.View;

import com.talriza.chat.R;

import app.feedback.FeedbackSnapshotAdapter;
import app.ui.recycler.GestureItemTouchListener;
import app.ui.recycler.ItemClickListener;

/**
 * Taps on the snapshot grid of the feedback and report pages: the placeholder cell opens the image picker, the
 * remove badge of an image cell deletes that image.
 */
public class ImageItemTouchListener extends ItemClickListener<FeedbackSnapshotAdapter.SnapshotItem> {

    public interface Callback {
        void openImagePicker();
    }

    public ImageItemTouchListener(Context context, FeedbackSnapshotAdapter adapter, Callback callback) {
        super(context, new GestureItemTouchListener.ItemProvider<FeedbackSnapshotAdapter.SnapshotItem>() {
            @Override
            public FeedbackSnapshotAdapter.SnapshotItem getItem(int pos) {
                return adapter.getImage(pos);
            }

            @Override
            public int[] getChildIds(FeedbackSnapshotAdapter.SnapshotItem item) {
                // A placeholder cell reacts on its photo view and an image cell only on its remove
                // badge, so each kind of cell offers exactly one child id.
                return item.isPlaceholder() ? new int[]{R.id.photo_id} : new int[]{R.id.remove_image_badge_id};
            }
        }, (View itemView, int childId, FeedbackSnapshotAdapter.SnapshotItem item, int pos) -> {
            if (item.isPlaceholder()) {
                // Without a callback, a tap on the placeholder is dropped.
                if (callback != null) {
                    callback.openImagePicker();
                }
            } else {
                // Deletes by the tapped adapter position, not by matching the item.
                adapter.deleteImage(pos);
            }
            return true;
        });
    }
}
