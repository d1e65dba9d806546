package com.tn.libad

interface ViewListener2 {
    fun onViewShown()
    fun onViewHidden()
    fun onAdClicked()
    fun onAdExposed()
    /**
     * Has a no-op default, so implementers may skip it.
     */
    fun onAdReleased() {}
}
