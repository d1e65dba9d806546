/*
 * Receives slider press, move and move-end events; the move and move-end events say whether the
 * user caused them.
 */
package timeline.listener;

public interface SliderListener {
    void onSliderDown();

    void onSliderMoveEnd(boolean fromUser);

    void onSliderMoving(float progress, boolean fromUser);

}
