package app.cache.annotations

/** 标记重试策略注解（方法级别） */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RetryPolicy(
    val retryCount: Int = 0,
    val timestamp: Long = 3000L
)
