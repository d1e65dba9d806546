/*
 * Contract for keys that feed their identifying bytes into a MessageDigest, using a shared UTF-8
 * charset.
 */
package media.cache;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {

    Charset CHARSET = Charset.forName("UTF-8");

    void updateDigest(MessageDigest messageDigest);

}
