/*
 * Event listener whose state-change callback does nothing unless overridden.
 */
package mv.creation;

import app.mv.common.MvEventListener;

public interface ProgressListener extends MvEventListener {

    @Override
    default void onStateChange(int state) {
    }
}
