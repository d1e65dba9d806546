/*
 * A two-argument Computation whose invoke turns a P1 and a P2 into an R.
 */
package app.function

import app.metadata.proto.Computation

interface Function2<P1, P2, R> : Computation<R> {
    operator fun invoke(p1: P1, p2: P2): R
}
