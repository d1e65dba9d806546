/*
 * Builds a track header record of id, flags, width and height from the buffer. Width and height
 * are kept as the raw values read, and whether the track is enabled comes from one flag bit.
 */
package media.container;

import com.google.android.exo.util.c0_2;

final class TrackHeaderBox implements Box {
    public final int flags;
    public final int height;
    public final int trackId;
    public final int width;

    private TrackHeaderBox(int trackId, int flags, int width, int height) {
        this.trackId = trackId;
        this.flags = flags;
        this.width = width;
        this.height = height;
    }

    public static TrackHeaderBox parse(c0_2 tkhd) {
        int trackId = tkhd.q();
        tkhd.Q(8);
        int flags = tkhd.q();
        int widthFixedPoint = tkhd.q();
        tkhd.Q(4);
        int heightFixedPoint = tkhd.q();
        tkhd.Q(12);
        return new TrackHeaderBox(trackId, flags, widthFixedPoint, heightFixedPoint);
    }

    public boolean isEnabled() {
        // Only bit 16 (0x10) counts. Flags 0x13 gives enabled; flags 0x0F gives disabled.
        return (this.flags & 16) == 16;
    }

    @Override // media.container.Box
    public int getType() {
        return 1751742049;
    }
}
