/*
 * Callbacks from ThumbnailManager for one segment: progress by local frame position, and the end
 * of a successful extraction run.
 */
package app.clip;

public interface ThumbnailListener {
    void onProgress(ClipSegment info, int position);
    void onItemDone(ClipSegment info);
}
