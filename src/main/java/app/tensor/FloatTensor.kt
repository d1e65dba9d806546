package app.tensor

/**
 * Float buffer with a shape that can be changed.
 */
class FloatTensor(shape: IntArray) {

    private var shape: IntArray = shape
    private var size: Int = product(shape)
    private var data: FloatArray = FloatArray(size)

    fun reshape(shape: IntArray) {
        this.shape = shape
        val newSize = product(shape)
        val newdata = FloatArray(newSize)
        // Keep as much of the old data as fits into the new buffer.
        System.arraycopy(data, 0, newdata, 0, Math.min(this.size, newSize))
        this.data = newdata
        this.size = newSize
    }

    /**
     * The returned array is the live buffer; reshape replaces it, so older references stop
     * tracking the tensor.
     */
    fun getData(): FloatArray {
        return data
    }

    fun dimension(i: Int): Int {
        return shape[i]
    }

    val rank: Int
        get() = shape.size

    companion object {

        /**
         * An empty shape throws, a zero dimension gives size 0, and a large product overflows Int
         * without an error.
         */
        private fun product(dim: IntArray): Int {
            if (dim.isEmpty()) {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }
            var s = dim[0]
            for (i in 1..dim.lastIndex) {
                s *= dim[i]
            }
            return s
        }
    }
}
