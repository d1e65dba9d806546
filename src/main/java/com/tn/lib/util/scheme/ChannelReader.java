/*
 * Reads one string value from a JSON document stored in a file's signing block.
 * readSignatureBlocks opens the file read-only, finds the block with SigningBlockUtil and splits
 * it into id-to-buffer entries. readChannelValue picks the entry with a fixed id, decodes it as
 * text and looks up the key. Every failure along the way yields null instead of an exception.
 */
package com.tn.lib.util.scheme;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelReader {


    /**
     * Returns null when the file cannot be read or holds no signing block. The channel and the
     * file are closed on every path, and errors while closing are ignored.
     */
    private static Map<Integer, ByteBuffer> readSignatureBlocks(File file) {
        Map<Integer, ByteBuffer> blocks = null;
        RandomAccessFile randomAccessFile = null;
        FileChannel channel = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            channel = randomAccessFile.getChannel();
            blocks = SigningBlockUtil.readIdValues(SigningBlockUtil.findSigningBlock(channel).getFirst());
        } catch (IOException e) {
            // unreadable file: no blocks
        } catch (SignatureNotFoundException e) {
            // no signing block: no blocks
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
        return blocks;
    }

    /**
     * Copies only the bytes between position and limit of an array-backed buffer, allowing for
     * arrayOffset. For example, offset 4, position 2 and limit 10 copy array indices 6 to 13,
     * which is eight bytes.
     */
    private static byte[] copyBytes(ByteBuffer byteBuffer) {
        byte[] array = byteBuffer.array();
        int offset = byteBuffer.arrayOffset();
        return Arrays.copyOfRange(array, offset + byteBuffer.position(), offset + byteBuffer.limit());
    }

    public static String readChannelValue(File file, String key) {
        Map<Integer, ByteBuffer> blocks = readSignatureBlocks(file);
        if (blocks == null) {
            return null;
        }
        // id of the signing-block entry that holds the JSON payload
        ByteBuffer channelBlock = blocks.get(Integer.valueOf(1903654775));
        if (channelBlock == null) {
            return null;
        }
        String jsonValue;
        try {
            jsonValue = getJsonValue(new String(copyBytes(channelBlock), "UTF-8"), key);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            jsonValue = getJsonValue(new String(copyBytes(channelBlock)), key);
        }
        return jsonValue;
    }

    /**
     * Returns null both for text that is not a JSON object and for a key that is absent.
     */
    private static String getJsonValue(String info, String key) {
        try {
            JSONObject object = new JSONObject(info);
            if (object.has(key)) {
                return object.getString(key);
            }
            return null;
        } catch (JSONException e) {
            return null;
        }
    }
}
