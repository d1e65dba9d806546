package app.metadata.proto

/**
 * Represents a value which is evaluated lazily.
 */
interface LazyValue<out T> {
    /** Returns the current value. */
    val value: T

    /** Returns true if the value has already been initialized. */
    fun isInitialized(): Boolean
}
