/*
 * An eight-parameter Computation type that declares no invoke method of its own.
 */
package app.function

import app.metadata.proto.Computation

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : Computation<R>
