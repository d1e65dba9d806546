package reorder;

import android.graphics.Point;

/**
 * The clip reorder gesture of the editor's timeline: entered on a long press of a clip (with the touch point) and left
 * when the clip is dropped at its target index.
 */
public interface ReorderListener {
    void onEnterReorder(String clipUuid, Point touchPoint);

    void onExitReorder(String clipUuid, int targetIndex);
}
