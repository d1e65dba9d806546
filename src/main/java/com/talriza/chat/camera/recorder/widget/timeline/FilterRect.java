/*
 * Mutable record of one filter span: color is a color resource id, start and end are fractions of
 * the timeline width, and rectF holds pixel bounds; a start of -1 means rectF is set directly in
 * pixels.
 */
package com.talriza.chat.camera.recorder.widget.timeline;

import android.graphics.RectF;

import com.talriza.chat.net.R;

public class FilterRect {
    public int color = R.color.transparent;
    public RectF rectF;
    public float start = -1F;
    public float end;

    @Override
    public String toString() {
        return "FilterRect{" +
                "color=" + color +
                ", rectF=" + rectF +
                ", s=" + start +
                ", e=" + end +
                '}';
    }
}
