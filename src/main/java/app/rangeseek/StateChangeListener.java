/*
 * Reports which handle changed and whether it was the start value.
 */
package app.rangeseek;

public interface StateChangeListener {

    void onStateChangeListener(RangeHandle handle, boolean isStartChanged);

}
