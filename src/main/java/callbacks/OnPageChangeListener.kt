package callbacks

/**
 * Every callback defaults to a no-op; implementers override the ones they need.
 */
interface OnPageChangeListener {
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)  {
    }
    fun onPageSelected(position: Int)  {
    }
    fun onPageScrollStateChanged(state: Int)  {
    }

    fun onPageFocused(position: Int)  {
    }
}
