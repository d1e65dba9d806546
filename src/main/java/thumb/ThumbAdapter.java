/*
 * Clips are flattened into two parallel lists, cells holding the source time of each frame and
 * cellPaths its file, rebuilt by buildCells whenever setItems or refresh runs. The adapter
 * registers itself with the thumbnail provider on construction and only release() unregisters it,
 * so the owner must call release when the strip goes away. Binding shows whatever frame the
 * provider has now, and each generated thumbnail then triggers a full rebind.
 */
package thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.camera.edit.widget.playtrack.provider.VideoThumbProviderManager;
import com.talriza.chat.camera.widget.ThumbnailListener;

import java.util.ArrayList;
import java.util.List;

import app.clip.ClipSegment;

/**
 * The editors' video thumbnail strip: one cell per frame of each clip. With the (Context, List, RecyclerView) form a
 * cell stands for one second of a clip and the last cell of the strip may be partial (getLastItemRatio); with a cell
 * count the whole duration is spread over that many cells of the given size. Frames come from
 * VideoThumbProviderManager; a cell is redrawn when its frame arrives.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> implements ThumbnailListener {

    private static final long CELL_MS = 1000L;

    private final Context context;
    private final RecyclerView recyclerView;
    private final List<ClipSegment> items = new ArrayList<>();
    /**
     * Index i of cells and cellPaths describes the same cell; both are cleared and filled together
     * so positions stay aligned.
     */
    private final List<long[]> cells = new ArrayList<>();
    private final List<String> cellPaths = new ArrayList<>();
    /**
     * A positive cell count selects the spread layout; the three-argument constructor passes 0 and
     * gets one cell per second.
     */
    private final int fixedCount;
    private final int itemWidth;
    private final int itemHeight;
    private float lastItemRatio;
    private View.OnClickListener itemClickListener;

    public ThumbAdapter(Context context, List<ClipSegment> items, RecyclerView recyclerView) {
        this(context, items, 0, 0, 0, recyclerView);
    }

    public ThumbAdapter(Context context, List<ClipSegment> items, int cellCount, int itemWidth, int itemHeight,
                        RecyclerView recyclerView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.fixedCount = cellCount;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        if (itemWidth > 0 && itemHeight > 0) {
            VideoThumbProviderManager.getInstance().setThumbSize(itemWidth, itemHeight);
        }
        VideoThumbProviderManager.getInstance().addListener(this);
        setItems(items);
    }

    public void setItems(List<ClipSegment> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        buildCells();
        notifyDataSetChanged();
    }

    public void setData(List<ClipSegment> list) {
        setItems(list);
    }

    public void refresh() {
        buildCells();
        notifyDataSetChanged();
    }

    /**
     * Unlike refresh, keeps the current cells and only rebinds them, re-reading each frame.
     */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    /** The width share (0..1) of the last, partial cell; 0 when the last cell is whole. */
    public float getLastItemRatio() {
        return lastItemRatio;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    public void release() {
        VideoThumbProviderManager.getInstance().removeListener(this);
    }

    private void buildCells() {
        cells.clear();
        cellPaths.clear();
        // Reset first so the spread layout always reports 0.
        lastItemRatio = 0f;
        if (fixedCount > 0) {
            long total = 0;
            for (ClipSegment segment : items) {
                total += Math.max(0, segment.getDuration());
            }
            if (total <= 0) {
                return;
            }
            for (int i = 0; i < fixedCount; i++) {
                // Evenly spaced positions on the joined timeline: total 10000 ms over 4 cells
                // gives 0, 2500, 5000 and 7500; with clips of 6000 and 4000 ms, 7500 skips the
                // first clip and becomes 1500 ms into the second.
                long at = total * i / fixedCount;
                for (ClipSegment segment : items) {
                    long duration = Math.max(0, segment.getDuration());
                    // Negative durations count as 0, so an empty clip never takes a cell.
                    if (at < duration) {
                        cells.add(new long[]{segment.getStartTime() + at});
                        cellPaths.add(segment.getPath());
                        break;
                    }
                    at -= duration;
                }
            }
            return;
        }
        long rest = 0;
        for (ClipSegment segment : items) {
            long duration = Math.max(0, segment.getDuration());
            for (long at = 0; at < duration; at += CELL_MS) {
                cells.add(new long[]{segment.getStartTime() + at});
                cellPaths.add(segment.getPath());
            }
            // Overwritten per clip, so only the last clip's remainder counts: a 2500 ms last clip
            // gives cells at 0, 1000 and 2000 and rest 500, a ratio of 0.5.
            rest = duration % CELL_MS;
        }
        lastItemRatio = cells.isEmpty() ? 0f : rest / (float) CELL_MS;
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int width = itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Without given sizes the cell wraps its image's width and fills the strip's height.
        int height = itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        image.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new ThumbHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        String path = cellPaths.get(position);
        long time = cells.get(position)[0];
        Bitmap frame = VideoThumbProviderManager.getInstance().getThumbnailAt(time, path, path);
        holder.image.setImageBitmap(frame);
        // Every cell gets the same listener; it receives the ImageView, not the position.
        holder.image.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    @Override
    public void onThumbGenerated(String videoPath, String cacheKey, Bitmap thumb) {
        if (recyclerView != null) {
            // Any generated frame, whatever its path, rebinds the whole strip; posting runs it on
            // the view's UI thread, and without a RecyclerView nothing is redrawn.
            recyclerView.post(this::notifyDataSetChanged);
        }
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
