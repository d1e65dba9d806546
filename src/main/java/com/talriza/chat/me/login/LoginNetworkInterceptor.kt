/*
 * An OkHttp interceptor that reads a user identity from the X-User header of every response while
 * no one is logged in. It parses the first X-User value from JSON into XUser. If the token differs
 * from the stored one, it writes the user id and token to preferences and sets the user id in the
 * crash reporter and in analytics. It then records a login type based on account_type. intercept
 * drives onResponseHeaders, which is also available through ResponseHeaderListener.
 */
package com.talriza.chat.me.login

import app.data.model.VisibilityFlag
import app.util2.AppPrefs
import com.blankj.utilcode.util.GsonUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.tencent.bugly.crashreport.CrashReport
import com.tn.lib.net.interceptor.header.ResponseHeaderListener
import com.talriza.chat.VshowApplication
import com.talriza.chat.utils.AppPreferences
import com.google.gson.annotations.SerializedName
import de.greenrobot.event.EventBus
import java.io.Serializable
import java.util.TreeMap
import okhttp3.Interceptor
import okhttp3.Response

class LoginNetworkInterceptor : ResponseHeaderListener, Interceptor {

    override fun onResponseHeaders(url: String, headers: Map<String, List<String>>) {
        if (AppPrefs.getInstance().isLoggedIn) return
        // Maps other than TreeMap are ignored. OkHttp's toMultimap builds a TreeMap with
        // case-insensitive ordering, so this lookup matches any casing of X-User.
        if (headers is TreeMap<String, List<String>>) {
            val values = headers["X-User"] ?: return
            if (values.isEmpty()) return
            val xUser = values[0]
            val headerUser = GsonUtils.fromJson(values[0], XUser::class.java) ?: return
            // Responses may arrive on several threads. isLoggedIn is checked again under the lock
            // so that only one of them applies an identity.
            synchronized(this) {
                if (AppPrefs.getInstance().isLoggedIn) return
                // A header carrying the stored token writes nothing, so repeated identical headers
                // have no effect.
                if (headerUser.token != AppPrefs.getInstance().loginToken) {
                    val refreshUserId = headerUser.userId
                    AppPreferences.getInstance().userId = refreshUserId
                    CrashReport.setUserId(refreshUserId)
                    AppPrefs.getInstance().loginToken = headerUser.token


                    FirebaseAnalytics.getInstance(VshowApplication.getInstance())
                        .setUserId(refreshUserId)
                    // account_type 3 posts VisibilityFlag(true) and saves login type -2. Any other
                    // value, including an absent field read as 0, saves -1.
                    if (headerUser.userType == 3) {
                        EventBus.getDefault().post(VisibilityFlag(true))
                        AppPreferences.getInstance().saveLoginType(-2)
                    } else {
                        AppPreferences.getInstance().saveLoginType(-1)
                    }
                }
            }

        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val response = chain.proceed(originalRequest)
        // Failures while handling the header are swallowed, so the response is always returned to
        // the caller unchanged.
        try {
            onResponseHeaders(
                originalRequest.url.toString(),
                response.headers.toMultimap()
            )
        } catch (e: Exception) {
        }
        return response
    }

    /**
     * token and user_id may be null in the JSON. A null token differs from a stored non-null
     * token, so it is still written.
     */
    data class XUser(
        @SerializedName("token")
        val token: String?,
        @SerializedName("user_id")
        val userId: String?,
        @SerializedName("account_type")
        val userType: Int = 0
    ) : Serializable
}
