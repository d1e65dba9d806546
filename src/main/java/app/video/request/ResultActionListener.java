/*
 * Adds a single integer-code change callback to ContentActionListener.
 */
package app.video.request;

public interface ResultActionListener extends ContentActionListener {
    void onValueChanged(int code);
}
