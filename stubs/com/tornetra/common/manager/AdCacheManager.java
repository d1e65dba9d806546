// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): one AdCache per ad type (1 native, 2 banner, 3 interstitial, 4 splash, 5 video).
package com.tornetra.common.manager;

import com.tornetra.common.bean.AdCache;

import java.util.HashMap;
import java.util.Map;

public final class AdCacheManager {
    private static final Map<Integer, AdCache<?>> CACHES = new HashMap<>();

    private AdCacheManager() {
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> AdCache<T> getCache(int adType) {
        AdCache<?> cache = CACHES.get(adType);
        if (cache == null) {
            cache = new AdCache<T>();
            CACHES.put(adType, cache);
        }
        return (AdCache<T>) cache;
    }
}
