/*
 * Gives the web page bridge a base IJsInterface that subclasses extend. Queries read private
 * nullable fields, while commands such as navigation, login, sharing, logging and title or
 * status-bar styling have empty bodies. A subclass cannot reach those private fields, so giving a
 * real answer means overriding the getter itself.
 */
package webbridge

import android.webkit.WebView
import com.tn.module.main.api.webview.IJsInterface

/**
 * Subclasses override only the calls they serve. Any call left alone does nothing, and every query
 * gives an empty answer: "" where the interface wants a String, null where it allows one, -1 for getMainTabHeight.
 */
open class WebJsInterface : IJsInterface {

    /**
     * Unlike the other fields, a null here reaches the caller as is, since getAccount does not map
     * it to an empty string.
     */
    private var account: String? = null
    private var appVersionCode: String? = null
    private var appVersionName: String? = null
    private var clientDeviceInfo: String? = null
    private var statusBarHeight: String? = null

    private var sharedActivity: String? = null

    override fun getAccount(): String? {
        return account
    }

    override fun getAppVersionCode(): String {
        return appVersionCode ?: ""
    }

    override fun getAppVersionName(): String {
        return appVersionName ?: ""
    }


    override fun getClientDeviceInfo(): String {
        return clientDeviceInfo ?: ""
    }

    override fun getMainTabHeight(): Int {
        return -1
    }

    override fun getStatusBarHeight(): String {
        return statusBarHeight ?: ""
    }

    override fun isSharedActivity(): String {
        return sharedActivity ?: ""
    }

    /**
     * navigator and navigate are separate calls that both do nothing here, so a subclass serving
     * links may need to override both.
     */
    override fun navigator(url: String?) {

    }

    override fun navigate(url: String?) {

    }

    override fun pageFinish(url: String) {

    }

    override fun login() {

    }

    override fun loginStatus(): String {
        return ""
    }

    /**
     * The base never invokes the named callback, and the same holds for the two token requests
     * below, so a page waiting on one gets no reply unless a subclass answers it.
     */
    override fun getCountryCode(callbackName: String) {

    }

    override fun requestGpToken(callbackName: String) {

    }

    override fun requestFbToken(callbackName: String) {

    }

    override fun logPoint(eventName: String, params: String) {

    }

    override fun addLogPoint(eventName: String) {

    }

    override fun showShareButton(value: String?) {

    }

    override fun shareActivity(activity: String?) {

    }

    override fun metaMethod(name: String?, arg: String?) {

    }

    override fun saveFile(content: String?) {

    }

    override fun deleteAccount() {

    }

    override fun feedback(content: String?) {

    }

    override fun finish() {

    }

    override fun startTask(task: String) {

    }

    override fun request(url: String) {

    }

    /**
     * Overloads feedback(content); overriding one of the two leaves the other empty.
     */
    override fun feedback() {

    }

    override fun showBackButton(value: String?) {

    }

    override fun goBack() {

    }

    override fun existPackages(packages: String?): String {
        return ""
    }

    override fun setFillStatusBar(value: String) {

    }

    override fun showTitle(title: String?) {

    }

    override fun showTitleStyle(style: String) {

    }

    override fun statusBarDark(value: String) {

    }

    override fun setStatusBarColor(color: String) {

    }

    override fun setTitleBackground(background: String) {

    }

    override fun setTitleText(text: String) {

    }

    override fun updateApp() {

    }

    override fun gotoRecorder() {

    }

    override fun gotoBindPhone() {

    }

    override fun post(key: String?, value: String?) {

    }

    override fun get(name: String?, value: String?) {

    }

    override fun encryptAES(content: String): String? {
        return null
    }

    override fun decryptAES(content: String): String? {
        return null
    }

    override fun showShareTips() {

    }

    override fun showShareSend(shareType: String, text: String, source: String, callbackName: String) {

    }

    /**
     * Index, visibility and delay are all ignored here; any delayed change is up to a subclass.
     */
    override fun setPopularWebAdVisibility(index: Int, visible: Boolean, delay: Long) {

    }

    override fun setPopularAuthorVisibility(index: Int, visible: Boolean, delay: Long) {

    }

    override fun updatePopularWebAdArea(areaArray: String) {

    }

    override fun updateMainTabVisibility(visibility: String) {

    }

    override fun gotoPopular() {

    }

    override fun setShareInfo(info: String) {

    }

    /**
     * Neither this hook nor the WebView passed to setWebView is kept, so a subclass that needs
     * them has to store them itself.
     */
    override fun setHookJsInterface(jsInterface: IJsInterface) {

    }

    override fun setWebView(view: WebView?) {

    }
}
