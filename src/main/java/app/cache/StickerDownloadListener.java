/*
 * Callbacks for one sticker download: start, progress, success with the folder path, and failure.
 */
package app.cache;

public interface StickerDownloadListener {
    void onFailure();
    void onSuccess(String path);
    void onProgress(float progress);
    void onStart();

}
