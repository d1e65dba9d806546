/*
 * Holds the editable timing state of one clip in a video edit: trim points, timeline and display
 * durations, rotation, playback speed, and an optional transition read from the attached Clip.
 * Instances start from the constructor's numbers, and setClip later attaches a Clip and derives
 * the transition from its filters. changeSpeed rescales the durations and trim-out against the
 * current speed, then pushes the new speed to the Clip and transition, so the stored playSpeed has
 * to stay the speed the current durations were measured at.
 */
package com.talriza.chat.camera.edit.bean;

import com.galviza.Clip;
import com.galviza.filter.VideoFilter;
import com.galviza.utils.SerializationUtils;

import java.util.List;
import java.util.UUID;

public final class ClipEditInfo {
    private final String id;
    private final long sourceDuration;
    private long trimIn;
    private long trimOut;
    private long timelineDuration;
    private float rotation;
    private long displayDuration;
    private float playSpeed = 1f;
    private VideoTransitionModel transition;
    private Clip clip;
    /**
     * Random for each instance, so two infos built from the same clipId still get distinct keys;
     * ThumbClipView hands it to the thumbnail provider.
     */
    private String uuid;

    public ClipEditInfo(String clipId, long sourceDuration, long trimIn, long trimOut, long timelineDuration, float speed, float rotation) {
        this.uuid = UUID.randomUUID().toString();
        this.id = clipId;
        this.sourceDuration = sourceDuration;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
        this.timelineDuration = timelineDuration;
        this.playSpeed = speed;
        this.rotation = rotation;
        // Display duration starts equal to the timeline duration until a speed change or a setter
        // moves it.
        this.displayDuration = timelineDuration;

        if (getClip() != null) {
            getClip().setPlaySpeed(speed);
        }
        if (transition != null) {
            transition.setSpeed(speed);
        }
    }

    /**
     * Only the first filter of type 5 is used; if the clip has none, any transition set earlier
     * stays in place.
     */
    private void initTransition(Clip clip) {
        if (clip == null) {
            return;
        }

        List<VideoFilter> filters = clip.getVideoFilters();
        for (VideoFilter filter : filters) {
            // filter type 5 carries the transition
            if (filter.getType() != 5) {
                continue;
            }
            int type = filter.getTransition();
            this.transition = new VideoTransitionModel(type);
            // Takes the clip's own speed, not playSpeed, so a clip saved at 2x gives its
            // transition 2x as well.
            this.transition.setSpeed(getPlaySpeedOrOne());
            break;
        }
    }

    public void setClip(Clip clip) {
        // initTransition reads the stored result of SerializationUtils.clone, not the argument.
        this.clip = SerializationUtils.clone(clip);
        initTransition(this.clip);
    }

    /**
     * Returns -1 when no clip is attached, whereas getPlaySpeedOrOne falls back to 1.
     */
    public final float getRawPlaySpeed() {
        if (clip != null) {
            return clip.getPlaySpeed();
        } else {
            return -1;
        }
    }

    public final float getPlaySpeedOrOne() {
        float speed = 1;
        if (clip != null) {
            speed = clip.getPlaySpeed();
        }
        // Zero or negative clip speeds count as normal speed, so callers can divide by the result.
        return speed <= 0 ? 1 : speed;
    }

    public long getTransitionDuration() {
        if (transition == null) {
            return 0;
        }
        return transition.getPlaybackDuration();
    }

    /**
     * Values are scaled by old speed over new before playSpeed is overwritten; e.g. at 1x with
     * timeline 4000, changeSpeed(2) gives 4000 * 1 / 2 = 2000, and trimOut scales the same way,
     * with the casts truncating. Setting playSpeed first would make the factor 1.
     */
    public void changeSpeed(float speed) {
        long newDisplayDuration = getDurationAtSpeed(speed);
        setDisplayDurationValue(newDisplayDuration);
        setTimelineDuration((long) (getTimelineDuration() * playSpeed / speed));
        setTrimOut((long) (getTrimOut() * playSpeed / speed));
        playSpeed = speed;
        if (getClip() != null) {
            getClip().setPlaySpeed(speed);
        }
        if (transition != null) {
            transition.setSpeed(speed);
        }
    }

    public void setTransition(VideoTransitionModel model) {
        this.transition = model;
    }

    /**
     * Scales trimIn by the current playSpeed over the given speed; e.g. trimIn 3000 at 1x asked
     * for 1.5 gives 2000.
     */
    public long getDurationAtSpeed(float speed) {
        return (long) (getTrimIn() * playSpeed / speed);
    }

    public Clip getClip() {
        return clip;
    }

    public String getUuid() {
        return uuid;
    }

    public final String getId() {
        return id;
    }

    public long getDisplayDuration() {
        return this.displayDuration;
    }

    public float getRotation() {
        return rotation;
    }

    public final long getDisplayDurationValue() {
        return displayDuration;
    }

    public final long getTimelineDuration() {
        return timelineDuration;
    }

    public final long getTrimOut() {
        return trimOut;
    }

    public final long getTrimIn() {
        return trimIn;
    }

    public long getSourceDuration() {
        return sourceDuration;
    }

    public VideoTransitionModel getTransition() {
        return transition;
    }

    /**
     * A head transition counts as 1000 extra; e.g. timeline 1200 with one gives 2200, which is
     * long. isShortHead is the exact opposite test.
     */
    public boolean isLongHead() {
        if (getTimelineDuration() + (getClip() != null && getClip().isHeadHasTransition() ? 1000L : 0L) >= 2000L) {
            return true;
        }
        return false;
    }

    public boolean isShortHead() {
        if (getTimelineDuration() + (getClip() != null && getClip().isHeadHasTransition() ? 1000L : 0L) < 2000L) {
            return true;
        }
        return false;
    }

    public float rotateClockwise() {
        // Steps 0, 90, 180, 270 and back to 0; a start value off those steps keeps its offset.
        rotation = (rotation + 90) % 360;
        return rotation;
    }

    public void setDisplayDuration(long duration) {
        this.displayDuration = duration;
    }

    public void setDisplayDurationValue(long duration) {
        this.displayDuration = duration;
    }

    public void setTimelineDuration(long duration) {
        this.timelineDuration = duration;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }
}
