package app.cache.annotations

/** 标记缓存时长注解（参数/方法级别） */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CacheDuration(val cacheTime: Int)
