package com.talriza.chat.camera.recorder.common.media;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talriza.chat.camera.recorder.media.MediaDir;

/**
 * One row of the folder list (MediaDirAdapter): the folder's first media as cover, its name and
 * the number of files.
 */
public class MediaDirViewHolder extends RecyclerView.ViewHolder {
    private final ThumbnailGenerator thumbnailGenerator;
    private final ImageView cover;
    private final TextView name;

    public MediaDirViewHolder(View itemView, ThumbnailGenerator thumbnailGenerator) {
        super(itemView);
        this.thumbnailGenerator = thumbnailGenerator;
        // The adapter finds the holder of a clicked row through the item view's tag.
        itemView.setTag(this);
        int size = (int) (64 * itemView.getResources().getDisplayMetrics().density);
        ViewGroup row = (ViewGroup) itemView;
        cover = new ImageView(itemView.getContext());
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, new FrameLayout.LayoutParams(size, size));
        name = new TextView(itemView.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, size, Gravity.CENTER_VERTICAL);
        params.leftMargin = size + size / 4;
        name.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(name, params);
    }

    public void bind(MediaDir dir) {
        name.setText(dir.dirName + " (" + dir.fileCount + ")");
        Glide.with(cover).load(dir.thumbnailUrl).centerCrop().into(cover);
    }

    /** The folder list's first row ("all media") is marked while it is the chosen folder. */
    public void setSelectedPosition(int selectedPosition) {
        itemView.setActivated(selectedPosition == getAdapterPosition());
    }
}
