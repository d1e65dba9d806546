package guide

/**
 * MainGuideManager.showAnchoredGuide reports through this, passing its mode as index.
 */
interface GuideActionListener {

    /**
     * 引导结束时回调<br>
     * index为引导的模式<br>
     * 点击锚点区域时 clickedOutside 为 true，点击引导框的其他区域或动画结束自动关闭时为 false<br>
     */
    fun onGuideResult(index: Int, clickedOutside: Boolean)
}
