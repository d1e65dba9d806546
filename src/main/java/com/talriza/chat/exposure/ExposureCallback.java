/*
 * Receives exposure events, per item or as one batch whose default does nothing.
 */
package com.talriza.chat.exposure;

import android.view.View;

import java.util.List;

public interface ExposureCallback {
    void onItemExposed(int itemPosition, View itemView);

    default void onExposed(List<Integer> itemPositions, List<View> exposedView) {
    }
}
