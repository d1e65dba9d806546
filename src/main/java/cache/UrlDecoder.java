package cache;

import android.net.Uri;

/**
 * Url text coding: transform percent-encodes a value (a step of the request header signature,
 * RequestHeaderSignHelper.sign), decode turns such text back (EncodedUrlKey's cache keys).
 */
public final class UrlDecoder {

    private UrlDecoder() {
    }

    public static String transform(String value) {
        return value == null ? "" : Uri.encode(value);
    }

    public static String decode(String value) {
        return value == null ? "" : Uri.decode(value);
    }
}
