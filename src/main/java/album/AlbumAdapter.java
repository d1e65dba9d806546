/*
 * Binds a list of MediaInfo entries into grid cells that show a thumbnail and a duration label. If
 * an item has a thumbnail file on disk, it is loaded through GlideUtil. Otherwise the cell gets a
 * placeholder colour, and the ThumbnailGenerator is asked for a bitmap. That bitmap arrives
 * through a callback and is checked against the holder's current item before it is shown. The item
 * list is shared by reference: appendItems and replaceItems change it and notify the RecyclerView,
 * and getItems hands the same list back. Clicks go out as a position to one CountCallback.
 */
package album;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.ThumbnailGenerator;
import com.talriza.chat.net.R;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.customview.MyImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.callback4.CountCallback;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    private Context context;
    /**
     * May be null: getItemCount then reports zero, and appendItems creates a new list before
     * adding.
     */
    private List<MediaInfo> items;
    private CountCallback itemClickListener;
    private ThumbnailGenerator thumbnailGenerator;

    static class ViewHolder extends RecyclerView.ViewHolder {
        View container;
        MyImageView thumbnail;
        TextView duration;

        public ViewHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.container);
            this.thumbnail = itemView.findViewById(R.id.thumbnail);
            this.duration = itemView.findViewById(R.id.duration);
        }
    }

    public AlbumAdapter(Context context, List<MediaInfo> items, ThumbnailGenerator thumbnailGenerator) {
        this.context = context;
        this.items = items;
        this.thumbnailGenerator = thumbnailGenerator;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Each cell is a third of the screen width wide and four thirds of that tall. On a
        // 1080-pixel-wide screen, wid is 360 and the height is 360*4/3 = 480.
        final int wid = AndroidUtils.getScreenWidth(context) / 3;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(wid, wid*4/3);
        holder.container.setLayoutParams(lp);
        // The lambda captures the position from this bind, so a click reports the position the
        // holder was last bound with.
        holder.container.setOnClickListener(v -> onItemClick(position, v));
        if (position >=0 && position < getItemCount()) {
            final MediaInfo mi = items.get(position);
            // The label is reset before the new duration is written, so a recycled holder starts
            // from an empty label.
            holder.duration.setText("");
            AndroidUtils.setDurationText(holder.duration, mi.duration);
            // An empty path and a path whose file is gone are handled alike. The cell keeps the
            // placeholder colour until a generated bitmap is applied.
            if (TextUtils.isEmpty(mi.thumbnailPath) || !FileUtils2.fileExists(mi.thumbnailPath)) {
                holder.thumbnail.setBackgroundColor(context.getResources().getColor(R.color.color_2e324b));
                if (thumbnailGenerator != null) {
                    // The callback can arrive after the holder has been rebound to another item,
                    // which is why applyThumbnail checks the key before using the bitmap.
                    thumbnailGenerator.loadThumbnail(mi.type, mi.id, 0, (key, bp) -> applyThumbnail(holder, key, bp));
                }
            } else {
                GlideUtil.loadQuick(holder.thumbnail, mi.thumbnailPath, R.color.color_2e324b);
            }
        }
    }

    private void applyThumbnail(ViewHolder holder, int key, Bitmap bp) {
        // The bitmap is applied only when its key matches the type and id of the item the holder
        // shows now: a holder recycled meanwhile shows another item, one in the pool shows none.
        int position = holder.getAdapterPosition();
        if (position >= 0 && position < getItemCount()
                && key == ThumbnailGenerator.makeKey(items.get(position).type, items.get(position).id)) {
            holder.thumbnail.setImageBitmap(bp);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_album_grid, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Only the inserted range is announced. start is read before addAll, so with 6 items and 3 new
     * ones the range is positions 6 to 8. A null lmi adds nothing.
     */
    public void appendItems(List<MediaInfo> lmi) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (lmi != null) {
            int start = items.size();
            items.addAll(lmi);
            notifyItemRangeInserted(start, lmi.size());
        }
    }

    /**
     * The new list replaces the reference outright and may be null. Every cell is redrawn, since
     * no range is known.
     */
    public void replaceItems(List<MediaInfo> lmi) {
        items = lmi;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Nothing is sent when no listener is set. pos is the position captured at bind time.
     */
    private void onItemClick(int pos, View v) {
        if (itemClickListener != null) {
            itemClickListener.onCount(pos);
        }
    }

    public List<MediaInfo> getItems() {
        return items;
    }

    public void setItemClickListener(CountCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
