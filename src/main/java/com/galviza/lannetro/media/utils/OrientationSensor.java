/*
 * Tracks device orientation through one static OrientationEventListener and exposes the last angle
 * it sensed. start creates and enables the listener only if none exists. The listener's callback
 * snaps raw degrees to 0, 90, 180 or 270 and stores the result in shared static state.
 * getOrientation maps that angle to an effects SDK rotation, while getSensorOrientation returns it
 * as a plain int. stop disables and drops the listener so a later start can build a new one.
 */
package com.galviza.lannetro.media.utils;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

public class OrientationSensor {
    /**
     * Non-null only while a listener is enabled; start checks it so a second call does not
     * register another listener.
     */
    private static OrientationEventListener mOrientationListener;
    /**
     * Last snapped angle, 0 until the first known reading arrives; written only by the listener
     * callback.
     */
    private static int mOrientation;

    /**
     * obtain the rotation of the device like [0, 90, 180, 270].
     *
     * @return the rotation matching the last sensed orientation, CLOCKWISE_ROTATE_0 otherwise.
     */
    public static BytedEffectConstants.Rotation getOrientation() {
        BytedEffectConstants.Rotation result;
        // Any value outside the four cases falls through to a 0 rotation, though the callback only
        // ever stores these four.
        switch (mOrientation) {
            case 270:
                result = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
                break;
            case 180:
                result = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
                break;
            case 90:
                result = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 0:
            default:
                result = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
                break;
        }
        return result;
    }

    public static void start(Context context) {
        if (mOrientationListener != null) {
            return;
        }

        mOrientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown readings are skipped so the last angle is kept. Integer division then
                // rounds to the nearest quarter turn: a raw 314 gives 359 / 90 = 3, which is 270,
                // while a raw 350 gives 395 / 90 = 4, which is 360 and wraps to 0.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                // snap to the nearest multiple of 90 degrees
                orientation = (orientation + 45) / 90 * 90 % 360;
                if (orientation != OrientationSensor.mOrientation) {
                    OrientationSensor.mOrientation = orientation;
                }
            }
        };
        // Without a usable sensor the field is reset to null, so start can be tried again and stop
        // has nothing to disable; the stored angle keeps its last value.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener = null;
        }
    }

    public static void stop() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = null;
    }

    public static int getSensorOrientation() {
        return mOrientation;
    }
}
