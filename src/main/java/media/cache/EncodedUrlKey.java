/*
 * Cache key built from a percent-encoded URL. The digest uses the encoded bytes, while equality
 * and hashing use the decoded string.
 */
package media.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

import cache.UrlDecoder;

public class EncodedUrlKey implements CacheKey {

    private final String encodedUrl;
    private volatile byte[] encodedBytes;

    public EncodedUrlKey(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        // Characters in the allowed list, including '%', stay as written, so existing escapes are
        // not encoded twice.
        encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        // The bytes are computed on first use and kept in a volatile field; concurrent first calls
        // just build equal arrays.
        if (encodedBytes == null) {
            encodedBytes = encodedUrl.getBytes(CacheKey.CHARSET);
        }

        digest.update(encodedBytes);
    }

    @Override
    public boolean equals(Object o) {
        // Compares decoded URL strings, which matches how hashCode is computed.
        if (o instanceof EncodedUrlKey) {
            EncodedUrlKey keyA = this;
            EncodedUrlKey keyB = (EncodedUrlKey) o;
            return keyA.getUrlString().equals(keyB.getUrlString());
        }
        return false;
    }

    public String getUrlString() {
        return decodeUrl();
    }

    public String decodeUrl() {
        return UrlDecoder.decode(encodedUrl);
    }

    @Override
    public int hashCode() {
        return getUrlString().hashCode() * 31;
    }
}
