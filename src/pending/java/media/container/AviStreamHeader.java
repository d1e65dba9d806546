/*
 * Builds a stream header record from six int values read from the buffer in a fixed order. It also
 * maps the stream type code to a track type and derives a duration from length, scale and rate.
 * The record reports one constant box type.
 */
package media.container;

import com.google.android.exo.util.c0_2;
import com.google.android.exo.util.l0_2;
import com.google.android.exo.util.s_2;

final class AviStreamHeader implements Box {
    public final int handler;
    public final int length;
    public final int rate;
    public final int scale;
    public final int streamType;
    public final int suggestedBufferSize;

    private AviStreamHeader(int streamType, int handler, int scale, int rate, int length, int suggestedBufferSize) {
        this.streamType = streamType;
        this.handler = handler;
        this.scale = scale;
        this.rate = rate;
        this.length = length;
        this.suggestedBufferSize = suggestedBufferSize;
    }

    public static AviStreamHeader parse(c0_2 data) {
        // Values are taken in the order of the q calls, with Q calls in between. Reordering any
        // call shifts every later field.
        int streamType = data.q();
        data.Q(12);
        int handler = data.q();
        int scale = data.q();
        int rate = data.q();
        data.Q(4);
        int length = data.q();
        int suggestedBufferSize = data.q();
        data.Q(8);
        return new AviStreamHeader(streamType, handler, scale, rate, length, suggestedBufferSize);
    }

    public int getTrackType() {
        int i = this.streamType;
        // Three stream type codes map to track types 2, 1 and 3. Any other code is logged in hex
        // and returns -1.
        if (i != 1935960438) {
            if (i != 1935963489) {
                if (i != 1937012852) {
                    s_2.i("AviStreamHeaderChunk", "Found unsupported streamType fourCC: " + Integer.toHexString(this.streamType));
                    return -1;
                }
                return 3;
            }
            return 1;
        }
        return 2;
    }

    public long getDurationUs() {
        // The long literal makes scale times one million a long multiplication. Scale 1 would
        // otherwise become 1000000, but a larger int scale could overflow.
        return l0_2.C0(this.length, this.scale * 1000000L, this.rate);
    }

    @Override // media.container.Box
    public int getType() {
        return 1752331379;
    }
}
