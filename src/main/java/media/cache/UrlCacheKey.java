/*
 * Cache key from a percent-encoded URL that digests the URL's UTF-8 bytes and can parse itself
 * into a URL.
 */
package media.cache;

import android.net.Uri;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;

public class UrlCacheKey implements CacheKey {

    private final String rawUrl;
    private URL url;
    private volatile byte[] bytes;

    public UrlCacheKey(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("url must be can not null or empty");
        }
        // Same encoding rule as EncodedUrlKey; toString returns this encoded form.
        rawUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    @Override
    public void updateDigest(MessageDigest digest) {
        if (bytes == null) {
            bytes = rawUrl.getBytes(CacheKey.CHARSET);
        }

        digest.update(bytes);
    }

    public URL toUrl() throws MalformedURLException {
        // Parsed on the first call and then reused; a malformed string throws on every call
        // because nothing gets cached.
        if (url == null) {
            url = new URL(rawUrl);
        }
        return url;
    }

    @Override
    public String toString() {
        return rawUrl;
    }
}
