/*
 * Hands out a token. obtainVuid reads the stored token on the default executor, then either starts
 * a login handled by LoginCallback or refreshes the existing token. Both paths coalesce callers:
 * only the first caller's request is sent, later callers are queued, and every queued callback is
 * answered when that request ends. Each queue is emptied once its request finishes, which lets the
 * next call send again.
 */
package app.vuid

import app.http.HttpPoster
import app.jsbridge.VtokenCallback
import app.util.TaskExecutor
import app.vuid2.StringRes
import app.vuid2.VuidCallback
import base.BaseVuidManager
import com.cloud.tmc.vuid.data.BaseBean
import com.cloud.tmc.vuid.data.RefreshBean
import com.google.gson.reflect.TypeToken
import config.StyleRes
import java.lang.reflect.Type
import java.util.Vector
import java.util.concurrent.ConcurrentLinkedQueue

class VuidManager : BaseVuidManager() {
    /**
     * Counts failed refresh attempts. Starting from 0, the first and second failures resend the
     * request and the third fails every waiter, so a refresh gets at most three attempts before
     * the count returns to 0.
     */
    @JvmField
    var retryCount: Int = 0

    // Callbacks waiting for the in-flight login request
    @JvmField
    val pendingRequests = Vector<VtokenCallback?>()

    // Callbacks waiting for the in-flight token refresh request
    @JvmField
    val refreshRequests = ConcurrentLinkedQueue<VtokenCallback?>()

    fun refreshVuidToken(vuidToken: String?, callback: VtokenCallback?) {
        // A non-empty queue means a refresh is already in flight, so this caller only waits for
        // its result.
        if (refreshRequests.isNotEmpty()) {
            refreshRequests.offer(callback)
            return
        }
        refreshRequests.offer(callback)
        // The same map is resent on each retry, so every attempt carries the original token.
        val refreshMap = mutableMapOf("vuidToken" to vuidToken)
        HttpPoster.Holder.instance.postJson(StringRes.REFRESH_PATH, null, null, refreshMap, object : VuidCallback<RefreshBean>() {
            override fun onSuccess(bean: BaseBean<RefreshBean>) {
                saveVuidToken(bean.data?.newVuidToken ?: "")
                refreshRequests.forEach {
                    it?.onVtoken(bean.data?.newVuidToken, true)
                }
                refreshRequests.clear()
            }

            override fun onFailure(fail: BaseBean<Any?>) {
                retryCount++
                if (retryCount < 3) {
                    // The same request is sent again with this listener; the queue is kept, so
                    // every waiting callback is answered by its result.
                    HttpPoster.Holder.instance.postJson(StringRes.REFRESH_PATH, null, null, refreshMap, this)
                    return
                } else {
                    // Every queued callback is told of the failure.
                    refreshRequests.forEach {
                        it?.onFailure(fail.code, fail.message)
                    }
                    retryCount = 0
                }
                refreshRequests.clear()
            }

            override fun getType(): Type {
                return object : TypeToken<BaseBean<RefreshBean>>() {}.type
            }
        })
    }

    override fun obtainVuid(callback: VtokenCallback?) {
        // If defaultExecutor is null, the block does not run.
        TaskExecutor.Helper.defaultExecutor?.execute {
            val vuid = getVuidToken()
            // A null or empty stored token leads to a login; any other value is refreshed.
            if (vuid.isNullOrEmpty()) {
                if (pendingRequests.isNotEmpty()) {
                    pendingRequests.add(callback)
                } else {
                    pendingRequests.add(callback)
                    val params = mutableMapOf(
                        "wuid" to StringRes.getWuid(),
                        "bindingAppId" to StyleRes.getBindingAppId(),
                        "packageName" to StyleRes.packageName
                    )
                    if (StyleRes.bindingUid?.isNotEmpty() == true)
                        params["bindingUid"] = StyleRes.bindingUid ?: ""
                    // The callback passed here is also the first entry of pendingRequests, so
                    // LoginCallback answers it through the queue.
                    HttpPoster.Holder.instance.postJson(StringRes.LOGIN_PATH, null, null, params, LoginCallback(this, callback))
                }
            } else {
                refreshVuidToken(vuid, callback)
            }
        }
    }
}
