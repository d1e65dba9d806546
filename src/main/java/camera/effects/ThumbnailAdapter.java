/*
 * Shows a strip of ten video frames taken at evenly spaced times, with each item a tenth of the
 * given width. A FrameExtractor opened on the file in the constructor serves the frame requests
 * made in bind. Each holder also acts as the frame callback and keeps the returned bitmap and its
 * load task, so recycling can cancel the task and release the frame. cancelLoading releases the
 * extractor itself.
 */
package camera.effects;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.common.ref.AbstractAtomicRefCounted;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.media.FrameExtractor;
import com.talriza.chat.camera.recorder.common.media.RecyclableBitmap;
import com.talriza.chat.net.R;

import java.util.concurrent.TimeUnit;

/**
 * adapter for editor thumbnail preview
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

    private final int THUMBNAIL_COUNT = 10;

    private FrameExtractor loader;
    private int itemWidth;
    private int itemHeight;
    private int totalWidth;
    private long durationMs;

    public ThumbnailAdapter(int width, int height, String filePath, long duration) {
        this.totalWidth = width;
        this.itemHeight = height;
        // Uses integer division, so a width of 1080 gives 108 px per item and any remainder is
        // dropped.
        this.itemWidth = width / getItemCount();

        loader = new FrameExtractor();
        loader.setDataSource(filePath, duration);
        durationMs = duration;
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        // Times step by a tenth of the duration: 15000 ms gives 1500 ms, so position 3 asks for
        // 4500 ms, passed as nanoseconds. A zero duration is only logged, and every item then asks
        // for time 0.
        long delta = durationMs / THUMBNAIL_COUNT;
        if (durationMs == 0) {
            LogUtils.errorWithTag("ThumbnailAdapter", "Video duration is 0");
        }
        holder.loadTask = loader.extractFrame(holder, TimeUnit.MILLISECONDS.toNanos(position * delta));
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(2131558834, parent, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        return new ThumbnailHolder(view);
    }

    @Override
    public void onViewRecycled(ThumbnailHolder holder) {
        if (holder.imageView != null) {
            holder.imageView.setImageBitmap(null);
        }
        // cancel(false) marks the task cancelled without interrupting it if it is already running.
        if (holder.loadTask != null) {
            holder.loadTask.cancel(false);
            holder.imageView.setImageBitmap(null);
        }
        // The held frame is reference counted; releasing it and clearing the field returns it
        // before the holder is reused.
        AbstractAtomicRefCounted frame = holder.frame;
        if (frame != null) {
            frame.release();
            holder.frame = null;
        }
        super.onViewRecycled(holder);
    }

    public void cancelLoading() {
        if (loader != null) {
            loader.release();
        }
    }

    @Override
    public int getItemCount() {
        return THUMBNAIL_COUNT;
    }

    static class ThumbnailHolder extends RecyclerView.ViewHolder implements FrameExtractor.FrameCallback2 {
        public RecyclableBitmap frame;
        public AsyncTask<?, ?, ?> loadTask;

        ImageView imageView;

        ThumbnailHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }

        @Override
        public void onFrameReady(RecyclableBitmap bitmap, long timeNs) {
            if (bitmap != null) {
                frame = bitmap;
                imageView.setImageBitmap(bitmap.getBitmap());
            }
        }
    }
}
