package app.metadata.proto

/**
 * Creates a failed [Result] holding the given [exception].
 */
@PublishedApi
internal inline fun <T> createFailure(exception: Throwable): Result<T> =
    Result.failure(exception)

/** Throws exception if the result is failure. */
@PublishedApi
internal fun Result<*>.throwOnFailure() {
    val exception = exceptionOrNull()
    // A success returns normally; a failure rethrows its stored exception unchanged.
    if (exception != null) throw exception
}
