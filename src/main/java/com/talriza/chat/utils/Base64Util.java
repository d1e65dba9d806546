/*
 * Encodes bytes as standard Base64 text using A-Z, a-z, 0-9, '+' and '/', padded with '='; the
 * alphabet and a reverse lookup table are built once in the static initializer.
 */
package com.talriza.chat.utils;

public class Base64Util {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static char[] ALPHABET = new char[64];
    /**
     * Maps each ASCII code to its 6-bit alphabet index, or -1 for characters outside the alphabet.
     */
    private static byte[] DECODE_TABLE;
    static {
        int i, j;
        for (i = 'A', j = 0; i <= 'Z'; ALPHABET[j++] = (char) (i++)) ;
        for (i = 'a'; i <= 'z'; ALPHABET[j++] = (char) (i++)) ;
        for (i = '0'; i <= '9'; ALPHABET[j++] = (char) (i++)) ;
        ALPHABET[j++] = '+';
        ALPHABET[j] = '/';
        DECODE_TABLE = new byte[128];
        for (i = 0; i < DECODE_TABLE.length; i++) DECODE_TABLE[i] = -1;
        for (i = 0; i < ALPHABET.length; i++) DECODE_TABLE[ALPHABET[i]] = (byte) i;
    }

    public static char[] encode(byte[] buf, int ofset, int len) {
        // olen counts the output chars that carry data, and the rest of the final 4-char group
        // becomes '='. Example: len 1 gives olen 2 and four chars ending in "=="; len 2 gives olen
        // 3 and one '='.
        int olen = (len * 4 + 2) / 3;
        char[] out = new char[(len + 2) / 3 * 4];
        for (int x = ofset, y = 0, end = len + ofset, b0, b1, b2, bi; x < end; y += 4) {
            b0 = buf[x++] & 0xff;
            // Missing trailing bytes are read as zero so a short last group still fills four
            // slots.
            b1 = (x < end) ? (buf[x++] & 0xff) : 0;
            b2 = (x < end) ? (buf[x++] & 0xff) : 0;
            bi = b0 >>> 2;
            out[y    ] = ALPHABET[bi];
            bi = ((b0 & 0x3) << 4) | (b1 >>> 4);
            out[y + 1] = ALPHABET[bi];
            bi = ((b1 & 0xf) << 2) | (b2 >>> 6);
            out[y + 2] = (y + 2 < olen) ? ALPHABET[bi] : '=';
            bi = b2 & 0x3f;
            out[y + 3] = (y + 3 < olen) ? ALPHABET[bi] : '=';
        }
        return out;
    }

    public static char[] encodeAll(byte[] buf) {
        return encode(buf, 0, buf.length);
    }

    public static String encodeString(String s) {
        // The bytes come from the platform default charset.
        return new String(encodeAll(s.getBytes()));
    }
}
