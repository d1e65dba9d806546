/*
 * Watches a private SharedPreferences file for a deferred deep link written under the key
 * "deeplink". When that key changes, it stores a non-empty link in AppPreferences, logs it to
 * Firebase Analytics and StatisticsManager, and opens it in the registering activity. register
 * must be called before unregister. The listener captures the activity until unregister drops it.
 */
package com.talriza.chat.main.tab

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CommonUtils
import app.util2.AndroidUtils

class DeferredDeepLinkTracker {
    private var prefs: SharedPreferences? = null
    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly; without
     * this reference the listener could be collected and stop firing.
     */
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private fun handleDeepLink(uri: String?, activity: Activity) {
        if (uri == null) return
        // Logging and opening share one try block, so any exception from a malformed link is
        // swallowed instead of escaping the preference callback, and later steps are skipped.
        try {
            val bundle = AndroidUtils.putSplitString(null, "target_url", uri, 100)
            FirebaseAnalytics.getInstance(activity).logEvent("google_ddl", bundle)
            StatisticsManager.reportSimpleItem(100254, uri, "google")
            CommonUtils.openUri(activity, Uri.parse(uri), "google_deferred_link")
        } catch (e: Exception) {
        }
    }

    fun register(activity: Activity) {
        val shared = activity.getSharedPreferences("google.analytics.deferred.deeplink.prefs", Context.MODE_PRIVATE)
        prefs = shared
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if ("deeplink" == key) {
                val uri = sharedPreferences.getString(key, null)
                if (!TextUtils.isEmpty(uri)) {
                    AppPreferences.getInstance().setPopularDdl(uri)
                }
                // Called even when the stored value is null; handleDeepLink returns early in that
                // case.
                handleDeepLink(uri, activity)
            }
        }
        prefs?.registerOnSharedPreferenceChangeListener(prefsListener)

    }

    fun unregister() {
        // Nulling the listener makes a second unregister call a no-op.
        if (prefsListener != null) {
            prefs?.unregisterOnSharedPreferenceChangeListener(prefsListener)
            prefsListener = null
        }
    }

    companion object
}
