/*
 * Locates the APK Signing Block through the ZIP structure and splits it into id-value pairs.
 * findSigningBlock finds the End of Central Directory and reads the 24-byte footer just before the
 * central directory it points to. It then reads the whole block and checks the block's leading
 * size against the footer's. readIdValues maps each id to a slice of that block.
 */
package com.tn.lib.util.scheme;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the APK Signing Block: the block that sits just before the ZIP central directory and holds
 * ID-value pairs (the v2 signature and extra entries such as the channel payload).
 */
final class SigningBlockUtil {
    /**
     * Size of an EOCD record with an empty comment; the comment length sits in its last two bytes.
     */
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final int APK_SIG_BLOCK_MIN_SIZE = 32;

    private SigningBlockUtil() {
    }

    /** Returns the whole signing block (array-backed, little-endian) and its offset in the file. */
    static Pair2<ByteBuffer, Long> findSigningBlock(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long cdOffset = findCentralDirectoryOffset(channel);
        if (cdOffset < APK_SIG_BLOCK_MIN_SIZE) {
            throw new SignatureNotFoundException("APK too small for APK Signing Block");
        }
        ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, footer, cdOffset - 24);
        footer.flip();
        long sizeInFooter = footer.getLong(0);
        if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before the central directory");
        }
        // A size under 24 cannot cover the footer it includes; the upper bound keeps size + 8
        // inside an int for the allocation.
        if (sizeInFooter < footer.capacity() || sizeInFooter > Integer.MAX_VALUE - 8) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + sizeInFooter);
        }
        // The size excludes the leading size field. Size 4088 gives 4096 bytes, and with the
        // central directory at 10000 the block starts at 5904.
        int totalSize = (int) (sizeInFooter + 8);
        long blockOffset = cdOffset - totalSize;
        if (blockOffset < 0) {
            throw new SignatureNotFoundException("APK Signing Block offset out of range: " + blockOffset);
        }
        ByteBuffer block = ByteBuffer.allocate(totalSize).order(ByteOrder.LITTLE_ENDIAN);
        readFully(channel, block, blockOffset);
        block.flip();
        if (block.getLong(0) != sizeInFooter) {
            throw new SignatureNotFoundException("APK Signing Block sizes in header and footer do not match");
        }
        return Pair2.of(block, blockOffset);
    }

    /** The ID-value pairs of the block; each value is a slice of the block's array. */
    static Map<Integer, ByteBuffer> readIdValues(ByteBuffer block) throws SignatureNotFoundException {
        // Pairs lie between the 8-byte leading size and the 24-byte footer: a 4096-byte block
        // leaves bytes 8 to 4072.
        ByteBuffer pairs = sliceFromTo(block, 8, block.capacity() - 24);
        Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
        int entry = 0;
        try {
            while (pairs.hasRemaining()) {
                entry++;
                if (pairs.remaining() < 8) {
                    throw new SignatureNotFoundException("Insufficient data to read size of entry #" + entry);
                }
                long length = pairs.getLong();
                // Each length covers a 4-byte id plus the value, so a length under 4 cannot hold
                // the id.
                if (length < 4 || length > pairs.remaining()) {
                    throw new SignatureNotFoundException("Entry #" + entry + " size out of range: " + length);
                }
                int next = (int) (pairs.position() + length);
                int id = pairs.getInt();
                // A repeated id replaces the earlier value but keeps its first place in the order.
                result.put(id, sliceFromTo(pairs, pairs.position(), next));
                pairs.position(next);
            }
        } catch (BufferUnderflowException e) {
            throw new SignatureNotFoundException("Truncated APK Signing Block");
        }
        return result;
    }

    private static long findCentralDirectoryOffset(FileChannel channel)
            throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new SignatureNotFoundException("Not a ZIP file");
        }
        // The comment can be at most 0xffff bytes; a 1000-byte file allows only 978, so the whole
        // file is read.
        int maxCommentSize = (int) Math.min(0xffff, fileSize - EOCD_MIN_SIZE);
        ByteBuffer tail = ByteBuffer.allocate(maxCommentSize + EOCD_MIN_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        long tailStart = fileSize - tail.capacity();
        readFully(channel, tail, tailStart);
        tail.flip();
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int eocd = tail.capacity() - EOCD_MIN_SIZE - commentSize;
            // Scans from the file end backwards. Requiring the comment length to equal the bytes
            // after the record skips signature bytes that occur inside a comment.
            if (tail.getInt(eocd) == EOCD_SIGNATURE && (tail.getShort(eocd + 20) & 0xffff) == commentSize) {
                return tail.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        throw new SignatureNotFoundException("ZIP End of Central Directory not found");
    }

    private static void readFully(FileChannel channel, ByteBuffer dst, long position) throws IOException {
        while (dst.hasRemaining()) {
            // Absolute reads leave the channel's own position untouched; a negative count means
            // the file ended first.
            int read = channel.read(dst, position + dst.position());
            if (read < 0) {
                throw new IOException("Unexpected end of file");
            }
        }
    }

    private static ByteBuffer sliceFromTo(ByteBuffer source, int start, int end) {
        int oldPosition = source.position();
        int oldLimit = source.limit();
        try {
            // Position 0 is set first, so no step can put the position past the limit; the old
            // state is restored in the same order.
            source.position(0);
            source.limit(end);
            source.position(start);
            // slice() shares the array and starts big-endian, so the order is set again.
            return source.slice().order(ByteOrder.LITTLE_ENDIAN);
        } finally {
            source.position(0);
            source.limit(oldLimit);
            source.position(oldPosition);
        }
    }
}
