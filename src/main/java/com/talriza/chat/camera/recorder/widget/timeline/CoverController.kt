/*
 * Operations a timeline cover view exposes for managing and redrawing its coloured filter bands.
 */
package com.talriza.chat.camera.recorder.widget.timeline

interface CoverController {
    fun setRadius(radius: Float, radiusY: Float)
    fun addRect(rect: FilterRect)
    fun cancelFilter()
    fun refresh()
    fun clearList()
    fun updateCurrentRect(rect: FilterRect?)
}
