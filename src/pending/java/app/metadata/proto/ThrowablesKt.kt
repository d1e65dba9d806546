package app.metadata.proto

/**
 * Adds the specified exception to the list of exceptions that were
 * suppressed in order to deliver this exception.
 */
public fun Throwable.addSuppressedTo(exception: Throwable) {
    // The receiver keeps exception as suppressed; the same instance is ignored.
    ThrowableSupport.addSuppressedTo(this, exception)
}

/**
 * Dumps the stack trace of the exception and any suppressed exceptions
 * to a string.
 */
public fun Throwable.render(): String {
    return ThrowableSupport.render(this)
}
