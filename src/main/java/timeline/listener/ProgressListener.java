/*
 * Receives start, progress value and end notifications for an operation.
 */
package timeline.listener;

public interface ProgressListener {
    void onStart();
    void onProgress(float value);
    void onEnd();
}
