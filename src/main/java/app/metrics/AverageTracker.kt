/*
 * Keeps integer samples in a thread-safe queue and reports their truncated average.
 */
package app.metrics

import java.util.concurrent.LinkedBlockingQueue

object AverageTracker {
    private val samples = LinkedBlockingQueue<Int>()
    /**
     * Returns 0 below two samples; otherwise it divides the sum of the positive samples by the
     * total count, so 4, 6 and -2 give 10/3 = 3.
     */
    fun average(): Int {
        val size = samples.size
        if (size < 2) return 0
        var average = 0f
        for (sample in samples) {
            if (sample > 0) average += sample.toFloat()
        }
        average /= size.toFloat()
        return average.toInt()
    }
}
