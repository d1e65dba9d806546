/*
 * Converts milliseconds to timeline pixels with scale as seconds per pixel, and labels times as
 * mm:ss.
 */
package app.timeline;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MillisTimeConverter extends TimeConverter {
    private SimpleDateFormat timeFormat;
    public MillisTimeConverter(float scale) {
        super(scale);
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        // UTC keeps the local time-zone offset out of the label.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public float toPixels(long time) {
        // Example: 2500 ms at scale 0.5 gives 5 px, and toTime(5) returns 2500.
        return  time / 1000.f/scale;
    }

    @Override
    public String formatTime(long time) {
        return timeFormat.format(time);
    }

    @Override
    public long toTime(float px) {
        return Math.round(px * 1000f * scale);
    }
}
