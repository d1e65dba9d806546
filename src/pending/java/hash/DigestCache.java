/*
 * Returns the SHA-256 digest of a Digestible as hex and caches it for up to 1000 keys in
 * LruCache2. Each cache read and write locks the cache, but hashing runs outside the lock.
 */
package hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import key.Digestible;
import util.HexUtil;
import util.LruCache2;

class DigestCache {
    private final LruCache2<Digestible, String> cache = new LruCache2<>(1000L);

    public String digest(Digestible data) {
        String hash;
        synchronized (cache) {
            hash = cache.get(data);
        }
        // On a miss, the data feeds its own bytes into the digest and the result is stored.
        if (hash == null) {
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                data.updateDigest(digest);
                hash = HexUtil.toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (cache) {
                cache.put(data, hash);
            }
        }
        return hash;
    }
}
