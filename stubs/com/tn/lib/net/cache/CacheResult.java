// Stand-in for the vendor network module com.tn.lib.net (not in the tree, not served): how long an API
// answer may be cached (cacheTime, from @CacheDuration) and whether it may be cached at all.
package com.tn.lib.net.cache;

public class CacheResult {
    private int cacheTime;
    private boolean canCache;

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public boolean getCanCache() {
        return canCache;
    }

    public void setCanCache(boolean canCache) {
        this.canCache = canCache;
    }
}
