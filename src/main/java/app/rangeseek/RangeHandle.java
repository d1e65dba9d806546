/*
 * A draggable range handle that exposes its spacing, start and end values, and minimum duration.
 */
package app.rangeseek;

public interface RangeHandle {

    int getLeftSpace();

    int getRightSpace();

    void setMinDuration(long minDuration);

    long getStartValue();

    long getEndValue();

    void onScrollStopped();

}
