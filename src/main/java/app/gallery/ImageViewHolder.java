/*
 * Binds one thumbnail cell: it loads the media file into the image view through Glide and wires
 * taps to the view model's preview. Cells whose info or media info is null are hidden entirely,
 * and a cell with an empty path is cleared and left without a click handler.
 */
package app.gallery;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.R;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import java.io.File;

import app.imageselect.ImageSelectViewModel;
import app.util2.AndroidUtils;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public ImageViewHolder(View view) {
        super(view);
        imageView = view.findViewById(R.id.image);
    }

    private static void onThumbnailClick(ImageSelectViewModel listener, ImageSelectInfo info, View view) {
        // Taps repeated on the same view within 1500 ms are dropped, so the preview opens only
        // once.
        if (AndroidUtils.isRepeatedClick(view, 1500L)) {
            return;
        }

        if (listener != null) {
            listener.showPreview((ImageView) view, info);
        }
    }

    public void bind(Context context, ImageSelectInfo selectInfo, ImageSelectViewModel listener, boolean reachedMax) {
        // Placeholder and missing entries collapse the whole cell as well as the image.
        if (selectInfo == null || selectInfo.getMediaInfo() == null) {
            imageView.setVisibility(View.GONE);
            itemView.setVisibility(View.GONE);
            return;
        }
        itemView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        // Holders are recycled, so the previous listener is removed and a new one is set only when
        // a path exists.
        imageView.setOnClickListener(null);
        MediaInfo info = selectInfo.getMediaInfo();
        String path = info == null ? "" : info.filePath;

        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);

            GlideHelper.getRequestManager(imageView)
                    .load(Uri.fromFile(file))
                    .placeholder(0)
                    .into(imageView);
            imageView.setOnClickListener(v -> onThumbnailClick(listener, selectInfo, v));
        } else {
            // Cancels any pending load and clears image and background, so a recycled cell shows
            // nothing stale.
            GlideHelper.getRequestManager(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            imageView.setBackground(null);
        }
    }
}
