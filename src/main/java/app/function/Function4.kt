/*
 * A four-argument Computation whose invoke turns P1 through P4 into an R.
 */
package app.function

import app.metadata.proto.Computation

interface Function4<P1, P2, P3, P4, R> : Computation<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3, p4: P4): R
}
