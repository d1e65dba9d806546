package callbacks

/**
 * Only onPageScrollStateChanged must be implemented; the other callbacks default to no-ops.
 */
interface OnPageChangeListener {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)  {
    }
    fun onPageSelected(position: Int)  {
    }
    fun onPageScrollStateChanged(state: Int)

    fun onPageFocused(position: Int)  {
    }
}
