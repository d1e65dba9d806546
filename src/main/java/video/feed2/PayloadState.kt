/*
 * Mutable holder for an untyped payload and its PayloadType, which defaults to UPDATE.
 */
package video.feed2

import com.tn.module.video.adapte.PayloadType

class PayloadState {
    var payload: Any? = null
    var type:PayloadType = PayloadType.UPDATE
}
