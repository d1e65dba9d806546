/*
 * Reads a byte range from a local file that backs a URI, counting how many bytes of the range
 * remain. open seeks to the offset and sets the remaining count, read takes at most that many
 * bytes and lowers it, and close clears the state. A failed read reopens the file at the point
 * reached before rethrowing, so a later read can carry on.
 */
package app.preload;

import android.net.Uri;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicLong;

public final class UriFileSource {
    private volatile boolean opened;
    private volatile Uri uri;
    private volatile File sourceFile;
    private volatile RandomAccessFile file;
    /**
     * position and length keep the range last given to open; reopen derives its restart point from
     * them.
     */
    private volatile long position = 0L, length = -1L;
    private final AtomicLong bytesRemaining = new AtomicLong();

    /**
     * Restarts at the current read point, with the remaining count set to the bytes not yet
     * delivered. Ranges opened with length -1 are never reopened. Errors are
     * swallowed.
     */
    private void reopen() {
        if (uri != null && sourceFile != null && length > 0L) {
            try {
                if (file != null) file.close();
                // Example: length 1000 with 400 remaining gives 600 delivered, so the range
                // restarts at position + 600 for 400 bytes.
                long delivered = length - bytesRemaining.get();
                open(uri, sourceFile, position + delivered, length - delivered);
            } catch (Exception ignored) {
                // Ignore.
            }
        }
    }

    /**
     * Setting length to -1 first makes a later reopen do nothing; file is nulled even when closing
     * it throws.
     */
    public void close() throws IOException {
        uri = null;
        sourceFile = null;
        position = 0L;
        length = -1L;

        try {
            if (file != null) file.close();
        } catch (IOException e) {
            throw new IOException(e);
        } finally {
            file = null;

            if (opened) {
                opened = false;
            }
        }
    }

    public long open(Uri dataUri, File dataFile, long offset, long count) throws IOException {
        try {
            uri = dataUri;
            sourceFile = dataFile;
            position = offset;
            length = count;
            file = new RandomAccessFile(dataFile, "r");
            file.seek(offset);
            // With count -1 the rest of the file from offset is used, e.g. a 5000-byte file opened
            // at 1200 gives 3800; an offset past the end gives a negative count and an
            // EOFException, wrapped as IOException, and opened stays false.
            bytesRemaining.set(count == -1L ? file.length() - offset : count);

            if (bytesRemaining.get() < 0L) {
                throw new EOFException();
            }
        } catch (IOException e) {
            throw new IOException(e);
        }

        opened = true;
        return bytesRemaining.get();
    }

    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // A zero-length request returns 0 before the end check; once the range is used up, -1 is
        // returned.
        if (readLength == 0) {
            return 0;
        }

        if (bytesRemaining.get() == 0L) {
            return -1;
        }

        int i;

        try {
            // Bounding by readLength keeps the value within int range before the cast.
            i = file.read(buffer, offset, (int) Math.min(bytesRemaining.get(), readLength));
        } catch (IOException e) {
            // The file is reopened before rethrowing so a later read has an open file, and it
            // continues from the current read point.
            reopen();
            throw new IOException(e);
        }

        // A -1 from the file leaves the count unchanged and is passed back to the caller.
        if (i > 0) {
            bytesRemaining.set(bytesRemaining.get() - i);
        }

        return i;
    }
}
