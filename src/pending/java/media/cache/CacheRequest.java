/*
 * Wraps one request's configuration, builds its disk cache from the global limits, and hands
 * itself to a dispatcher together with a callback.
 */
package media.cache;

import com.transsion.http.impl.HttpCallback;

import diskcache.DiskCache;
import diskcache.DiskCacheFactory;
import request.RequestBuilder;
import request.RequestConfig;
import request.RequestParams;
import net.zalvilix.RequestDispatcher;

public class CacheRequest {

    private final RequestConfig config;
    private RequestDispatcher dispatcher;
    private DiskCache cache;

    public CacheRequest(RequestParams params) {
        config = params.getConfig();
        dispatcher = new RequestDispatcher();
    }

    /**
     * Long-term caches use CacheManager.maxSizeMb and maxAgeHours, falling back to 50 MB and 90
     * days; other caches use the default pair, falling back to 100 MB and 10 days. Sizes become
     * bytes and ages become milliseconds, so maxSizeMb 20 gives 20,971,520 bytes and maxAgeHours
     * 24 gives 86,400,000 ms. Without a cache directory nothing is built, and the earlier cache,
     * initially null, is returned.
     */
    public DiskCache buildCache() {
        if (config.getCacheDir() != null) {
            long maxSize;
            long maxAge;
            if (config.isLongTermCache()) {
                maxSize = CacheManager.maxSizeMb <= 0 ? 50 * 1024 * 1024 : CacheManager.maxSizeMb * 1024 * 1024L;
                maxAge = CacheManager.maxAgeHours <= 0 ? 90 * 24 * 3600 * 1000L : CacheManager.maxAgeHours * 3600 * 1000L;
            } else {
                maxSize = CacheManager.defaultMaxSizeMb <= 0 ? 100 * 1024 * 1024 : CacheManager.defaultMaxSizeMb * 1024 * 1024L;
                maxAge = CacheManager.defaultMaxAgeHours <= 0 ? 10 * 24 * 3600 * 1000L : CacheManager.defaultMaxAgeHours * 3600 * 1000L;
            }
            this.cache = new DiskCacheFactory(config.getCacheDir()).create(maxSize, maxAge, config.isLongTermCache());
        }
        return cache;
    }

    public void dispatch(HttpCallback callback) {
        dispatcher.enqueue(this, callback);
    }

    public RequestConfig getConfig() {
        return config;
    }

    public RequestBuilder createRequestBuilder() {
        return new RequestBuilder(config);
    }
}
