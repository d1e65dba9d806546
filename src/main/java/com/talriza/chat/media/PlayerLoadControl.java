/*
 * An ExoPlayer LoadControl that decides when loading continues and when playback may start.
 * onTracksSelected adds up a default byte size for each selected renderer and sets that total as
 * the allocator's target. shouldContinueLoading always loads below the minimum buffered duration,
 * and between the minimum and maximum it loads only while it is already loading and the allocator
 * is under target. Each switch on or off adds or removes playback priority on the
 * PriorityTaskManager. reset clears this state on prepare, stop and release, and it frees
 * allocator memory only on stop and release.
 */
package com.talriza.chat.media;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.PriorityTaskManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

public final class PlayerLoadControl implements LoadControl {

    private final PriorityTaskManager priorityTaskManager;
    private final DefaultAllocator allocator;
    private final long bufferForPlaybackUs;
    private final long bufferForPlaybackAfterRebufferUs;
    private final long minBufferUs;
    private final long maxBufferUs;

    private int targetBufferSize;
    private boolean isBuffering;

    public PlayerLoadControl(PriorityTaskManager priorityTaskManager) {
        // Defaults are a 1000 ms minimum and a 15000 ms maximum buffer, 100 ms needed to start,
        // and 2000 ms after a rebuffer. The allocator is created with trimOnReset true.
        this(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                1000, 15000,
                100, 2000, priorityTaskManager);
    }

    public PlayerLoadControl(DefaultAllocator allocator,
                             int minBufferMs, int maxBufferMs,
                             long bufferForPlaybackMs, long bufferForPlaybackAfterRebufferMs,
                             PriorityTaskManager priorityTaskManager) {
        this.allocator = allocator;
        // Converts milliseconds to microseconds: 100 ms gives 100000 us. The long parameter keeps
        // the product in long.
        bufferForPlaybackUs = bufferForPlaybackMs * 1000;
        // The 1000L makes this a long multiplication, so large int inputs don't overflow: 15000
        // gives 15000000.
        minBufferUs = minBufferMs * 1000L;
        maxBufferUs = maxBufferMs * 1000L;
        bufferForPlaybackAfterRebufferUs = bufferForPlaybackAfterRebufferMs * 1000;
        this.priorityTaskManager = priorityTaskManager;
    }

    // 0: above the maximum buffer, 1: between minimum and maximum, 2: below the minimum.
    /** The buffer a renderer of this track type needs (the player's default sizes). */
    private static int getDefaultBufferSize(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return DefaultLoadControl.DEFAULT_VIDEO_BUFFER_SIZE;
            case C.TRACK_TYPE_AUDIO:
                return DefaultLoadControl.DEFAULT_AUDIO_BUFFER_SIZE;
            case C.TRACK_TYPE_NONE:
                return 0;
            default:
                return 2 * C.DEFAULT_BUFFER_SEGMENT_SIZE;
        }
    }

    /**
     * With the defaults, 500000 us returns 2, 5000000 returns 1 and 20000000 returns 0. Values
     * exactly at the minimum or maximum return 1.
     */
    private int getBufferingState(long bufferedDurationUs) {
        if (bufferedDurationUs > maxBufferUs) {
            return 0;
        } else if (bufferedDurationUs < minBufferUs) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public Allocator getAllocator() {
        return allocator;
    }

    @Override
    public long getBackBufferDurationUs() {
        // No back buffer is kept, so already-played media is not retained for seeking backwards.
        return 0L;
    }

    @Override
    public boolean retainBackBufferFromKeyframe() {
        return false;
    }

    @Override
    public void onPrepared() {
        reset(false);
    }

    @Override
    public void onTracksSelected(Renderer[] renderers, TrackGroupArray trackGroups,
                                 ExoTrackSelection[] trackSelections) {
        // Starts again from zero, and renderers whose selection is null add nothing. For one video
        // and one audio selection, the target is DEFAULT_VIDEO_BUFFER_SIZE plus
        // DEFAULT_AUDIO_BUFFER_SIZE.
        targetBufferSize = 0;
        for (int i = 0; i < renderers.length; i++) {
            if (trackSelections[i] != null) {
                targetBufferSize += getDefaultBufferSize(renderers[i].getTrackType());
            }
        }
        allocator.setTargetBufferSize(targetBufferSize);
    }

    @Override
    public void onStopped() {
        reset(true);
    }

    @Override
    public void onReleased() {
        reset(true);
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs,
                                         long bufferedDurationUs, float playbackSpeed) {
        int bufferingState = getBufferingState(bufferedDurationUs);
        // Despite the name, this is the allocator's total in bytes, compared directly with
        // targetBufferSize.
        int allocatorBufferPercent = allocator.getTotalBytesAllocated();
        boolean isFullAllocator = allocatorBufferPercent >= targetBufferSize;

        boolean wasBuffering = isBuffering;
        // Trace: below the minimum it becomes true. Between min and max it stays true until the
        // allocator reaches its target, then turns false. Once false, it stays false in that band
        // until the buffer drops below the minimum again. Above the maximum it is always false.
        isBuffering = bufferingState == 2
                || (bufferingState == 1
                && wasBuffering && !isFullAllocator);
        // Acting only on a change keeps each add paired with one remove.
        if (priorityTaskManager != null && isBuffering != wasBuffering) {
            if (isBuffering) {
                priorityTaskManager.add(C.PRIORITY_PLAYBACK);
            } else {
                priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
            }
        }
        return isBuffering;
    }

    @Override
    public boolean shouldStartPlayback(long bufferedDurationUs, float playbackSpeed,
                                       boolean rebuffering, long targetLiveOffsetUs) {
        long minBufferUs = bufferForPlaybackUs;
        long cacheSpace = MediaCacheManager.getInstance().getCacheSpace();
        // Little cache space left: wait for a longer buffer before starting
        if (cacheSpace != 0 && cacheSpace <= 120L) {
            minBufferUs = 300000L;
        }
        if (rebuffering) {
            // Rebuffering overrides the low-space threshold with the after-rebuffer duration,
            // 2000000 us by default.
            minBufferUs = bufferForPlaybackAfterRebufferUs;
        }
        // A threshold of zero or less lets playback start at once.
        return minBufferUs <= 0
                || bufferedDurationUs >= minBufferUs;
    }

    private void reset(boolean resetAllocator) {
        targetBufferSize = 0;
        // Removes the priority only if it was added, matching the pairing in
        // shouldContinueLoading.
        if (priorityTaskManager != null && isBuffering) {
            priorityTaskManager.remove(C.PRIORITY_PLAYBACK);
        }
        isBuffering = false;
        if (resetAllocator) {
            allocator.reset();
        }
    }
}
