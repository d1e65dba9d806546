/*
 * Implements the AdListener2 callbacks as one shared object; each ad load event, including the
 * error code and message, is only written to Logger2.
 */
package app.ad.listener

import logging.Logger2
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2

object AdDefaultLoadListener : AdListener2 {
    override fun onStart() {
        Logger2.log("AdDefaultLoadListener onStart.")
    }

    override fun onError(errorCode: Int, errorMessage: String) {
        Logger2.log("AdDefaultLoadListener onErr errorCode:$errorCode errorMessage:$errorMessage.")
    }

    override fun onAdLoaded(adInfo: AdInfo2) {
        Logger2.log("AdDefaultLoadListener onLoad adInfo.")
    }
}
