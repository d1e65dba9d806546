/*
 * Receives a view's new and previous scroll offsets.
 */
package app.rangeseek;

import android.view.View;

public interface ScrollListener {


    void onScrollChanged(View v, int l, int t, int oldl, int oldt);

}
