/*
 * Gives callers a host's Activity, a way to exit it and two status checks.
 */
package app.base.page

import android.app.Activity

interface ActivityHost {
    val activity: Activity

    fun exitActivity()

    fun isActivityFinishing(): Boolean

    fun isCameraActivityFlag(): Boolean
}
