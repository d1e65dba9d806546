/*
 * Reports drags of a RangeHandle's start or end with the current seek window, the end of a drag
 * with a position and user flag, and the selection of an EffectTimelineView.
 */
package timeline.listener;

import com.talriza.chat.camera.edit.widget.timeline.EffectTimelineView;

import app.rangeseek.RangeHandle;

public interface TimelineTimeListener {
    void onStartTimeChanging(RangeHandle what, long seekStart, long seekEnd);

    void onEndTimeChanging(RangeHandle what, long seekStart, long seekEnd);

    void onTimeSliderMoveEnd(RangeHandle what, long seekStart, long seekEnd, int position, boolean fromUser);

    void onTimeLineViewSelected(boolean touch, EffectTimelineView effectTimelineView);
}
