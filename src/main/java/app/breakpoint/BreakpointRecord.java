/*
 * Reads one stored breakpoint row from a Cursor into final fields, and returns its block offsets
 * as a ByteRange.
 */
package app.breakpoint;

import android.database.Cursor;

import download.store.ByteRange;

public class BreakpointRecord {
    private final int breakpointId;
    private final long startOffset;
    private final long contentLength;
    private final long currentOffset;

    /**
     * Reads the cursor's current row, so the caller must position the cursor on a row first.
     */
    public BreakpointRecord(final Cursor cursor) {
        this.breakpointId = cursor.getInt(cursor.getColumnIndex("breakpoint_id"));
        this.startOffset = cursor.getLong(cursor.getColumnIndex("start_offset"));
        this.contentLength = cursor.getLong(cursor.getColumnIndex("content_length"));
        this.currentOffset = cursor.getLong(cursor.getColumnIndex("current_offset"));
    }

    public int getBreakpointId() {
        return breakpointId;
    }

    /**
     * Builds a new ByteRange on each call, passing start offset, content length and current offset
     * in that order.
     */
    public ByteRange getBlock() {
        return new ByteRange(startOffset, contentLength, currentOffset);
    }
}
