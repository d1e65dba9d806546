/*
 * A three-argument Computation whose invoke turns P1, P2 and P3 into an R.
 */
package app.function

import app.metadata.proto.Computation

interface Function3<P1, P2, P3, R> : Computation<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
