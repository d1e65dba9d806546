// Stand-in for the Transsion post-detail module's helper (not in the tree, not served): reports the device
// orientation in quarter turns (0 portrait, 1 landscape, 2 upside down, 3 reverse landscape) when it changes.
package com.transsion.postdetail.util;

import android.app.Activity;
import android.view.OrientationEventListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class OrientationEventHelper {
    private final OrientationEventListener listener;
    private int last = -1;

    public OrientationEventHelper(Activity activity, final Function1<? super Integer, Unit> onChanged) {
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                int quarter;
                if (degrees >= 315 || degrees < 45) {
                    quarter = 0;
                } else if (degrees < 135) {
                    quarter = 3;
                } else if (degrees < 225) {
                    quarter = 2;
                } else {
                    quarter = 1;
                }
                if (quarter != last) {
                    last = quarter;
                    onChanged.invoke(quarter);
                }
            }
        };
    }

    public void enable() {
        if (listener.canDetectOrientation()) {
            listener.enable();
        }
    }

    public void disable() {
        listener.disable();
    }
}
