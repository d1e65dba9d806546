package api

/**
 * Marker for Retrofit services whose calls carry @RetryPolicy / @CacheDuration: RetrofitServiceGenerator wraps a
 * service that extends it in a proxy that applies those annotations before each call.
 */
interface CacheApi
