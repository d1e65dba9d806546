/*
 * Lists media directories in a RecyclerView and reports row clicks to one DirSelectListener with
 * the adapter position. A selected position is stored but is handed only to the first row's view
 * holder, and setSelectedPosition redraws only that row.
 */
package com.talriza.chat.camera.recorder.common.media;

import com.talriza.chat.camera.recorder.media.MediaDir;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;

import java.util.List;

public class MediaDirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<MediaDir> dirs;
    private int selectedPosition;
    private DirSelectListener listener;
    private ThumbnailGenerator thumbnailGenerator;

    public MediaDirAdapter(ThumbnailGenerator thumbnailGenerator) {
        this.thumbnailGenerator = thumbnailGenerator;
    }

    public interface DirSelectListener {
        public boolean onDirSelected(MediaDirAdapter adapter, int position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(0);
    }

    /**
     * getItemCount reads dirs without a null check, so this must be called before layout.
     */
    public void setDirs(List<MediaDir> dirs) {
        this.dirs = dirs;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaDirViewHolder h = (MediaDirViewHolder) holder;
        h.bind(getDir(position));
        // Only row 0 receives the selection value.
        if (position == 0) {
            h.setSelectedPosition(this.selectedPosition);
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on the item view's tag holding its view holder.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        if (listener != null) {
            listener.onDirSelected(this, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout parameters from the item layout's root are not
        // applied.
        MediaDirViewHolder h = new MediaDirViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.image_fold_item, null, false),
                thumbnailGenerator
        );
        h.itemView.setOnClickListener(this);
        return h;
    }

    @Override
    public int getItemCount() {
        return dirs.size();
    }

    public MediaDir getDir(int position) {
        return dirs.get(position);
    }

    public void setOnDirSelectListener(DirSelectListener listener) {
        this.listener = listener;
    }
}
