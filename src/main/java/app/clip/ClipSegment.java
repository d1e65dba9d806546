/*
 * Turns a Clip into a mutable playback segment whose start and length are divided by the clip's
 * play speed and trimmed by half the transition at each end that has one. Index and order are set
 * only through setters. Equality and hashCode cover path, index, timing, layer and order; equality
 * also compares speed; neither looks at enabled.
 */
package app.clip;

import android.text.TextUtils;

import com.galviza.Clip;

public class ClipSegment {

    private int index;
    private long startTime;
    private long duration;
    private String path;
    /**
     * Stays 1.0 unless create or setSpeed overwrites it.
     */
    private float speed = 1.0f;
    private int layer;
    private int order;
    /**
     * Left out of equals and hashCode, so toggling it does not change a segment's identity in sets
     * or maps.
     */
    private boolean enabled = false;

    /**
     * Path, timing and speed come from the clip and layer from the caller; index and order stay 0
     * until their setters are called.
     */
    public static ClipSegment create(Clip clip, int layer) {
        ClipSegment segment = new ClipSegment();
        segment.setPath(clip.getSource());

        applyTransitions(segment, clip);

        segment.setSpeed(clip.getPlaySpeed());
        segment.setLayer(layer);

        return segment;
    }

    private static void applyTransitions(ClipSegment segment, Clip clip) {
        // The shift by one halves the transition and drops any odd unit, e.g. 1001 gives 500.
        long halfTransition = clip.getTransitionDuration() >> 1;
        if (clip.isHeadHasTransition() && clip.isTailHasTransition()) {
            // With both transitions, the start moves forward by half and the full transition is
            // cut from the length. Example: start 2000, duration 10000, transition 1000, speed 2
            // gives start 1000 + 250 = 1250 and duration 9000 / 2 = 4500.
            segment.setStartTime((long) (clip.getStartTime() * 1.0f / clip.getPlaySpeed()) + (long) (halfTransition * 1.0f / clip.getPlaySpeed()));
            segment.setDuration((long) ((clip.getDuration() - clip.getTransitionDuration()) / clip.getPlaySpeed()));
        } else if (clip.isHeadHasTransition()) {
            segment.setStartTime((long) (clip.getStartTime() * 1.0f / clip.getPlaySpeed()) + (long) (halfTransition * 1.0f / clip.getPlaySpeed()));
            segment.setDuration((long) ((clip.getDuration() - halfTransition) / clip.getPlaySpeed()));
        } else if (clip.isTailHasTransition()) {
            // A tail-only transition leaves the start where it is and only shortens the end by
            // half.
            segment.setStartTime((long) (clip.getStartTime() * 1.0f / clip.getPlaySpeed()));
            segment.setDuration((long) ((clip.getDuration() - halfTransition) / clip.getPlaySpeed()));
        } else {
            segment.setStartTime((long) (clip.getStartTime() * 1.0f / clip.getPlaySpeed()));
            segment.setDuration((long) (clip.getDuration() / clip.getPlaySpeed()));
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Each compared field must match exactly; path goes through TextUtils.equals, so two null
        // paths count as equal.
        if (obj == null) {
            return false;
        }
        ClipSegment other = (ClipSegment) obj;

        return TextUtils.equals(path, other.path)
                && index == other.index
                && duration == other.duration
                && startTime == other.startTime
                && layer == other.layer
                && order == other.order
                && speed == other.speed;
    }

    @Override
    public int hashCode() {
        if (path == null) {
            // The hash uses a subset of the fields equals compares, so equal segments hash alike.
            // Example: null path, index 1, start 1500, duration 2600, layer 2, order 3 gives 2 + 4
            // * 3 + 8 + 15 = 37.
            return index * 2 + (int) ((startTime + duration) / 1000) * 3 + layer * 4 + order * 5;
        } else {
            return path.hashCode() + index * 2 + (int) ((startTime + duration) / 1000) * 3 + layer * 4 + order * 5;
        }
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "mPath:" + path
                + " mStartTime:" + startTime
                + " mDuration:" + duration
                + " mPlaySpeed:" + speed;
    }
}
