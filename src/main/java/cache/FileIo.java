/*
 * Moves file and stream contents in and out of ByteBuffers: it maps a file read-only, drains a
 * stream into a direct buffer, extracts a byte array from a buffer, and overwrites a file with a
 * buffer's remaining bytes. One 16 KB scratch array is shared between stream reads through an
 * atomic reference.
 */
package cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

/** Utilities for reading and writing from files. */
public final class FileIo {

    static final class ArraySlice {
        private final byte[] array;
        private final int offset;
        private final int limit;

        public ArraySlice(byte[] array, int offset, int limit) {
            this.array = array;
            this.offset = offset;
            this.limit = limit;
        }
    }

    /**
     * Holds the scratch array while no read is using it. A reader removes it with getAndSet(null),
     * so two concurrent reads never share it and the second one allocates its own.
     */
    private static final AtomicReference<byte[]> cachedBuffer = new AtomicReference<>();

    /** Allows to read a file with mmap. */
    public static ByteBuffer mapFile(File file) throws IOException {
        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            channel = randomAccessFile.getChannel();
            MappedByteBuffer buffer =
                    channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()).load();
            return buffer;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Note: This will fully buffer the {@link java.io.InputStream} into a byte array, so should
     * only be used for small input streams. On the other hand, it is very fast and doesn't leave
     * any resources open.
     */
    public static ByteBuffer readStreamToBuffer(InputStream inputStream) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(16 * 1024);
        byte[] buffer = cachedBuffer.getAndSet(null);
        if (buffer == null) {
            buffer = new byte[16 * 1024];
        }
        while (true) {
            int count = inputStream.read(buffer);
            if (count < 0) {
                break;
            }
            os.write(buffer, 0, count);
        }
        // Puts the scratch array back for the next call. If the read throws, the array is not
        // returned and a later call allocates a new one.
        cachedBuffer.set(buffer);

        byte[] bytes = os.toByteArray();
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
        // Rewinds the direct buffer to position 0, so its remaining bytes are exactly the stream's
        // contents.
        return (ByteBuffer) ((Buffer) byteBuffer.put(bytes)).position(0);
    }

    /**
     * Returns null for read-only buffers and for buffers without an accessible array, such as
     * direct ones.
     */
    private static ArraySlice toArraySlice(ByteBuffer buffer) {
        return !buffer.isReadOnly() && buffer.hasArray()
                ? new ArraySlice(buffer.array(), buffer.arrayOffset(), buffer.limit())
                : null;
    }

    public static byte[] toByteArray(ByteBuffer buffer) {
        byte[] result;
        ArraySlice slice = toArraySlice(buffer);
        // Returns the backing array itself, without copying, only when it starts at offset 0 and
        // the limit equals its length. For example, a heap buffer wrapping an 8-byte array with
        // limit 8 hands back that array, so later writes show in both. With limit 5, the else
        // branch copies 5 bytes instead.
        if (slice != null && slice.offset == 0 && slice.limit == slice.array.length) {
            result = buffer.array();
        } else {
            // Copies from index 0 to the limit of a read-only view, so the caller's position is
            // ignored and left unchanged.
            ByteBuffer readOnlyBuffer = buffer.asReadOnlyBuffer();
            result = new byte[readOnlyBuffer.limit()];
            ((Buffer) readOnlyBuffer).position(0);
            readOnlyBuffer.get(result);
        }
        return result;
    }

    public static void writeToFile(ByteBuffer byteBuffer, File file) throws IOException {
        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            channel = randomAccessFile.getChannel();

            channel.write(byteBuffer);
            // Drops any older bytes past the end of the new content.
            channel.truncate(channel.position());
            channel.force(false);

            // Closing here lets a close failure propagate to the caller. The finally block closes
            // again, which has no effect on closed objects, and only there are errors ignored.
            channel.close();
            randomAccessFile.close();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
