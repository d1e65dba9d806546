/*
 * Holds process-wide cache limits in static fields and offers factories that return new request
 * objects. CacheRequest.buildCache reads maxSizeMb and maxAgeHours for long-term caches and the
 * default pair otherwise, falling back to built-in values when a field is zero or negative.
 */
package media.cache;

import android.content.Context;

import http.ContextGetRequest;
import http.GetRequest;
import http.PostJsonRequest;

public class CacheManager {

    public static int defaultMaxSizeMb;
    public static int defaultMaxAgeHours;

    public static int maxSizeMb;
    public static int maxAgeHours;

    public static GetRequest newMemoryCache() {
        return new GetRequest();
    }

    public static ContextGetRequest newDiskCache(Context context) {
        return new ContextGetRequest(context);
    }

    public static PostJsonRequest newCacheStrategy() {
        return new PostJsonRequest();
    }

    /**
     * 设置最大的磁盘缓存大小，如果重复设置，则会取最后一次设置的值
     * @param maxSizeMb 单位：m
     */
    public static void setMaxSizeMb(int maxSizeMb) {
        CacheManager.maxSizeMb = maxSizeMb;
    }

    /**
     * Takes a value in hours; as with setMaxSizeMb, the last value set wins.
     */
    public static void setMaxAgeHours(int maxAgeHours) {
        CacheManager.maxAgeHours = maxAgeHours;
    }
}
