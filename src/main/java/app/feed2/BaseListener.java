/*
 * An error listener that is also told when work completes.
 */
package app.feed2;

import app.video.request.ErrorListener;

public interface BaseListener extends ErrorListener {
    void onComplete();
}
