package com.tn.libad

interface ViewListener2 {
    /**
     * The callbacks with a no-op default may be skipped by implementers.
     */
    fun onViewShown() {}
    fun onViewHidden()
    fun onClicked() {}
    fun onAdClicked()
    fun onAdClosed() {}
    fun onAdExposed() {}
    fun onAdReleased() {}
}
