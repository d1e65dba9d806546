/*
 * Converts between milliseconds and timeline pixels counted in 30 fps frames, with scale as frames
 * per pixel, and labels times as mm:ss or as a frame count.
 */
package app.timeline;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FrameTimeConverter extends TimeConverter {
    private SimpleDateFormat timeFormat;
    private int fps = 30;
    public FrameTimeConverter(float scale) {
        super(scale);
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public float toPixels(long time) {
        long secs = time / 1000;
        float perFrameMs = 1000f/fps;
        long usTime = time - secs * 1000;
        // Example at scale 1: 1500 ms gives 1 s × 30 = 30 frames, plus 500 / 33.3 = 15 frames, so
        // 45 px.
        float px = (secs * fps) / scale + usTime/(perFrameMs)/scale;
        return px;
    }

    @Override
    public String formatTime(long time) {
        //格式化为s+帧
        int frame = Math.round((time % 1000) / (1000f/fps));
        // A remainder that rounds to 0 or 30 frames shows mm:ss, while 1500 ms gives "15f".
        if(frame == fps || frame == 0) {
            return timeFormat.format(time);
        }
        return frame + "f";
    }

    @Override
    public long toTime(float px) {
        return Math.round(px * scale * 1000f/fps);

    }

}
