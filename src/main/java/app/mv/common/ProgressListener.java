/*
 * Single-method callback that receives a progress value as a long.
 */
package app.mv.common;

public interface ProgressListener {

    void onProgress(long progress);

}
