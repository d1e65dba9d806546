/*
 * Callbacks from ThumbnailProvider: a thumbnail, possibly null, at its timeline-wide frame index,
 * and completion of a segment.
 */
package app.clip;

import android.graphics.Bitmap;

public interface FrameListener {
    void onFrame(Bitmap bitmap,int globalPosition);
    void onItemDone(ClipSegment info);
}
