/*
 * A one-argument Computation whose invoke maps a P1 to an R.
 */
package app.function

import app.metadata.proto.Computation

interface Function1<P1, R> : Computation<R> {
    operator fun invoke(p1: P1): R
}
