/*
 * Tracks a byte span that starts at a fixed position, has a fixed length and keeps an advancing
 * offset. The offset is an AtomicLong, so advance calls from different threads do not lose
 * updates.
 */
package download.store;

import java.util.concurrent.atomic.AtomicLong;

public class ByteRange {
    private final long length;
    private final AtomicLong offset;
    private final long start;

    public ByteRange copy() {
        return new ByteRange(this.start, this.length, this.offset.get());
    }

    public ByteRange(long start, long length) {
        this(start, length, 0L);
    }

    public ByteRange(long start, long length, long offset) {
        // A start or offset below zero is rejected, and -1 is the only negative length accepted.
        if (start < 0 || (length < 0 && length != -1) || offset < 0) {
            throw new IllegalArgumentException();
        }
        this.start = start;
        this.length = length;
        this.offset = new AtomicLong(offset);
    }

    public long getLength() {
        return this.length;
    }

    public long getOffset() {
        return this.offset.get();
    }

    public long getPosition() {
        return this.start + this.offset.get();
    }

    public long getEnd() {
        // The end is inclusive: start 100 and length 50 give 149.
        return this.start + this.length - 1;
    }

    public long getStart() {
        return this.start;
    }

    public void advance(long increaseLen) {
        this.offset.addAndGet(increaseLen);
    }

    public void reset() {
        this.offset.set(0L);
    }

    @Override
    public String toString() {
        return "[" + this.start + ", " + getEnd() + ")-current:" + this.offset;
    }
}
