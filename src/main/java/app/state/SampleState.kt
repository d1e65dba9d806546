/*
 * Process-wide mutable counter and timestamp, both starting at zero.
 */
package app.state

object SampleState {
    var count = 0
    var timestamp = 0L
}
