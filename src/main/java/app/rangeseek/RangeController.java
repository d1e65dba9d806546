/*
 * Operations a range selector offers its handles: ending a move, checking scroll direction,
 * requesting layout and adjusting start and end values.
 */
package app.rangeseek;

import android.view.View;

public interface RangeController {

    void onMoveEnd();

    boolean isScrollingLeft();

    boolean isScrollingRight();

    void requestLayout(RangeHandle handle);

    long getAdjustedStartValue(View v, long value);

    long getAdjustedEndValue(View v, long value);
}
