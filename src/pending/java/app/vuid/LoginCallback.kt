/*
 * Handles the reply to the login request that VuidManager sends when no token is stored. On
 * success it saves the returned token, vuid and suid before settling the manager's
 * pendingRequests. The list is cleared after either outcome, so the next obtainVuid call with no
 * stored token sends a new login instead of only queuing.
 */
package app.vuid

import app.jsbridge.VtokenCallback
import app.vuid2.VuidCallback
import com.cloud.tmc.vuid.data.BaseBean
import com.cloud.tmc.vuid.data.LoginBean
import com.google.gson.reflect.TypeToken
import config.StyleRes
import java.lang.reflect.Type

/**
 * On success every callback queued in manager.pendingRequests is answered. On failure every
 * queued callback is told of the failure.
 */
class LoginCallback(@JvmField val manager: VuidManager, @JvmField val callback: VtokenCallback?) : VuidCallback<LoginBean>() {

    override fun onSuccess(bean: BaseBean<LoginBean>) {
        // A missing data field saves an empty string rather than null.
        manager.saveVuidToken(bean.data?.vuidToken ?: "")
        val vuid = bean.data?.vuid ?: ""
        StyleRes.vuid = vuid
        // Each id is kept both in StyleRes and in shared preferences under its own key; if
        // sharedPreferences is null, only the StyleRes field is set.
        StyleRes.preferences().sharedPreferences?.edit()?.putString("vtoken_vuid", vuid)?.apply()
        val suid = bean.data?.suid ?: ""
        StyleRes.suid = suid
        StyleRes.preferences().sharedPreferences?.edit()?.putString("vtoken_suid", suid)?.apply()
        manager.pendingRequests.forEach {
            it?.onVtoken(bean.data?.vuidToken, true)
        }
        manager.pendingRequests.clear()
    }

    override fun onFailure(fail: BaseBean<Any?>) {
        manager.pendingRequests.forEach {
            it?.onFailure(fail.code, fail.message)
        }
        manager.pendingRequests.clear()
    }

    override fun getType(): Type {
        // The anonymous TypeToken subclass keeps the generic argument, so the full type
        // BaseBean<LoginBean> is returned rather than an erased class.
        return object : TypeToken<BaseBean<LoginBean>>() {}.type
    }
}
