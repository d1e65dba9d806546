package com.talriza.chat.camera.recorder.common.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;

/**
 * One cell of the media grid (MediaAdapter): the media's thumbnail under the selection toggle.
 * A null item is the header cell, which shows no thumbnail and no toggle.
 */
public class MediaViewHolder extends RecyclerView.ViewHolder {
    private final ThumbnailGenerator thumbnailGenerator;
    private final ImageView thumbnail;
    private final View toggle;
    private int thumbnailKey = -1;

    public MediaViewHolder(View itemView, ThumbnailGenerator thumbnailGenerator) {
        super(itemView);
        this.thumbnailGenerator = thumbnailGenerator;
        // The adapters find the holder of a clicked item through the item view's tag.
        itemView.setTag(this);
        toggle = itemView.findViewById(R.id.toggle);
        thumbnail = new ImageView(itemView.getContext());
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) itemView).addView(thumbnail, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void bind(MediaInfo info, boolean selected) {
        itemView.setSelected(selected);
        thumbnail.setImageDrawable(null);
        if (info == null) {
            thumbnailKey = -1;
            toggle.setVisibility(View.GONE);
            return;
        }
        toggle.setVisibility(View.VISIBLE);
        toggle.setActivated(info.selected);
        thumbnailKey = ThumbnailGenerator.makeKey(info.type, info.id);
        thumbnailGenerator.loadThumbnail(info.type, info.id, info.id, (key, bitmap) -> {
            // The holder may have been bound to another item meanwhile.
            if (key == thumbnailKey) {
                thumbnail.setImageBitmap(bitmap);
            }
        });
    }
}
