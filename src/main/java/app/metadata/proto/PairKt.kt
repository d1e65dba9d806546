package app.metadata.proto

/**
 * Converts this value to a pair with the [that] value.
 */
public infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
