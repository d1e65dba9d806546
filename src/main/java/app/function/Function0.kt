/*
 * A zero-argument Computation that yields an R when called with invoke syntax.
 */
package app.function

import app.metadata.proto.Computation

interface Function0<R> : Computation<R> {
    operator fun invoke(): R
}
