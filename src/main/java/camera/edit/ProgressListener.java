/*
 * Callback that reports progress as a current value and a long total.
 */
package camera.edit;

public interface ProgressListener {

    void onProgressUpdate(int progress, long total);

}
