package com.galviza.utils;

import android.graphics.PointF;

/**
 * Where a video centre lands when the picture is turned about the canvas centre.
 */
public class RotateHelper {

    /**
     * center is a position in canvas fractions (0.5, 0.5 = the middle) on a bgWidth x bgHeight
     * canvas; the result is that point turned by rotation degrees (clockwise on screen) about the
     * canvas centre, again in fractions.
     */
    public static PointF countCenterXYAfterRotate(int bgWidth, int bgHeight, PointF center, float rotation) {
        double radians = Math.toRadians(rotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double dx = (center.x - 0.5f) * bgWidth;
        double dy = (center.y - 0.5f) * bgHeight;
        double rx = dx * cos - dy * sin;
        double ry = dx * sin + dy * cos;
        return new PointF((float) (0.5 + rx / bgWidth), (float) (0.5 + ry / bgHeight));
    }
}
