/*
 * Base fragment that exposes identity, locale and version values, plus a host-login trigger, to
 * WebView JavaScript. Most values are read from VuidCore's shared state, with empty-string
 * fallbacks where they may be null.
 */
package app.jsbridge

import android.webkit.JavascriptInterface
import app.vuid2.StringRes
import base.BaseRecordFragment
import com.cloud.tmc.vuid.util.ThreadUtils
import language.LanguageUtils
import vuid.VuidCore

abstract class HostJsBridge : BaseRecordFragment() {

    @JavascriptInterface
    fun getSuid(): String {
        // When the in-memory suid is empty, falls back to the value persisted under vtoken_suid,
        // or an empty string if the prefs or key are missing.
        return if (VuidCore.suid.isEmpty()) {
            VuidCore.getStorage().prefs?.getString("vtoken_suid", "")
                ?: ""
        } else {
            VuidCore.suid
        }
    }

    @JavascriptInterface
    fun getVuid(): String {
        return VuidCore.vuid
    }

    @JavascriptInterface
    fun isCheckHostLogined(): Boolean? {
        // Reports logged in when no hostLogin is set. Only when one exists does VuidCore.isLogined
        // decide the result.
        var isLogined = true
        VuidCore.hostLogin?.let {
            isLogined = VuidCore.isLogined
        }
        return isLogined
    }
    /**
     * The app version and SDK version number are fixed literals, not read from the package.
     */
    @JavascriptInterface
    fun getAppVersion() = "1.0.3.5.5"
    @JavascriptInterface
    fun getCountryCode() = VuidCore.countryCode?:""
    @JavascriptInterface
    fun getGaid()=StringRes.getGaid()
    @JavascriptInterface
    fun getLanguage() = LanguageUtils.getLanguage(VuidCore.APPLICATION)
    @JavascriptInterface
    fun getSDKVersionNum() = "10355"
    @JavascriptInterface
    fun getSchemaUrl() = VuidCore.schemaUrl?:""
    @JavascriptInterface
    fun jumpHostLogin() {
        // JavascriptInterface calls arrive on a WebView background thread, so starting the host
        // login is posted to the UI thread.
        ThreadUtils.runOnUiThread(Runnable { showHostLogin() })
    }
    private fun showHostLogin() {
        // Does nothing when no hostLogin is set.
        VuidCore.hostLogin?.start()
    }

}
