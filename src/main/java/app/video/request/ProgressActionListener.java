/*
 * Adds a per-tick counter callback to ContentActionListener.
 */
package app.video.request;

public interface ProgressActionListener extends ContentActionListener {
    void onTick(int current);
}
