/*
 * Declares what a page loaded in a WebView can call through Android's JavascriptInterface bridge.
 * This covers page lifecycle, login and token requests, device and app info, title and status-bar
 * styling, navigation, storage, sharing, logging and AES helpers. Methods marked
 * @JavascriptInterface are callable by page scripts once an implementation is added to a WebView.
 * @Keep stops code shrinking from renaming them, since scripts call them by name. setWebView and
 * setHookJsInterface carry no @JavascriptInterface, so only native code can call them.
 */
package com.tn.module.main.api.webview

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep

@Keep
interface IJsInterface {

    /**
     * 页面加载完成调用
     */
    @JavascriptInterface
    @Keep
    fun pageFinish(url: String)

    /**
     * 返回上一页
     */
    @JavascriptInterface
    @Keep
    fun goBack()

    /**
     * 登录
     */
    @JavascriptInterface
    @Keep
    fun login()

    /**
     * Login state reaches the page as a String, so the page must interpret text rather than a
     * boolean.
     */
    @JavascriptInterface
    @Keep
    fun loginStatus(): String

    /**
     * Returns nothing. The callback string is the only channel this signature gives for passing a
     * result back to the page.
     */
    @JavascriptInterface
    @Keep
    fun getCountryCode(callback: String)

    /**
     * 获取 GP token
     */
    @JavascriptInterface
    @Keep
    fun requestGpToken(callback: String)

    /**
     * 获取FaceBook id token
     */
    @JavascriptInterface
    @Keep
    fun requestFbToken(callback: String)

    /**
     * 获取用户账户信息
     */
    @JavascriptInterface
    @Keep
    fun getAccount(): String?

    /**
     * 获取应用版本名
     */
    @JavascriptInterface
    @Keep
    fun getAppVersionName(): String

    /**
     * 获取应用版本号
     */
    @JavascriptInterface
    @Keep
    fun getAppVersionCode(): String

    /**
     * 获取客户端设备信息
     */
    @JavascriptInterface
    @Keep
    fun getClientDeviceInfo(): String

    /**
     * 安装列表
     */
    @JavascriptInterface
    @Keep
    fun existPackages(packages: String?): String

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    @Keep
    fun getStatusBarHeight(): String

    /**
     * Flags such as isFill are typed String, so implementations must parse text sent by the page
     * rather than receive booleans.
     */
    @JavascriptInterface
    @Keep
    fun setFillStatusBar(isFill: String)

    /**
     * 设置是否显示标题栏
     */
    @JavascriptInterface
    @Keep
    fun showTitle(type: String?)

    /**
     * 设置标题
     */
    @JavascriptInterface
    @Keep
    fun setTitleText(title: String)

    /**
     * 设置标题的主题
     */
    @JavascriptInterface
    @Keep
    fun showTitleStyle(theme: String)

    /**
     * 设置标题的背景
     */
    @JavascriptInterface
    @Keep
    fun setTitleBackground(color: String)

    /**
     * 设置状态栏深色样式
     */
    @JavascriptInterface
    @Keep
    fun statusBarDark(dark: String)

    /**
     * 设置状态栏的颜色
     */
    @JavascriptInterface
    @Keep
    fun setStatusBarColor(color: String)

    /**
     * 是否显示返回
     */
    @JavascriptInterface
    @Keep
    fun showBackButton(show: String?)

    /**
     * 设置分享按钮
     */
    @JavascriptInterface
    @Keep
    fun showShareButton(url: String?)

    /**
     * Two overloads named feedback differ only in argument count. The bridge picks between them by
     * how many arguments the page passes.
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    fun feedback()

    /**
     * 反馈给H5
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    fun feedback(json: String?)

    /**
     * 导航到某个页面
     */
    @JavascriptInterface
    @Keep
    fun navigate(url: String?)

    @JavascriptInterface
    @Keep
    fun navigator(url: String?)

    /**
     * H5 获取 AppStorage 里面的数据
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    operator fun get(key: String?, sync: String?)

    /**
     * H5 存储数据到AppStorage里面去
     */
    @JavascriptInterface
    @Keep
    fun post(data: String?, sync: String?)

    @JavascriptInterface
    @Keep
    fun finish()

    @JavascriptInterface
    @Keep
    fun metaMethod(meta: String?, param: String?)

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    @Keep
    fun shareActivity(params: String?)

    @JavascriptInterface
    @Keep
    fun isSharedActivity(): String

    @JavascriptInterface
    @Keep
    fun saveFile(content: String?)

    /**
     * 接收分享APP信息
     */
    @JavascriptInterface
    @Keep
    fun setShareInfo(params: String)

    /**
     * 显示分享提示
     */
    @JavascriptInterface
    @Keep
    fun showShareTips()

    /**
     * 分享
     */
    @JavascriptInterface
    @Keep
    fun showShareSend(title: String, summary: String, icon: String, url: String)

    /**
     * 更新
     */
    @JavascriptInterface
    @Keep
    fun updateApp()

    /**
     * Takes a single String, so the page must pack any structured request into one text value.
     */
    @JavascriptInterface
    @Keep
    fun request(params: String)

    /**
     * 更新主Tab显示隐藏
     */
    @JavascriptInterface
    @Keep
    fun updateMainTabVisibility(visibility: String)

    /**
     * 获取主Tab的高度
     */
    @JavascriptInterface
    @Keep
    fun getMainTabHeight(): Int

    /**
     * 流行  广告位更新
     */
    @Keep
    @JavascriptInterface
    fun updatePopularWebAdArea(params: String)

    /**
     * 流行  广告位状态上报
     */
    @JavascriptInterface
    @Keep
    fun setPopularWebAdVisibility(screenType: Int, status: Boolean, duration: Long)

    /**
     *  流行   webview 曝光通知h5
     *  @param screenType 曝光位置
     *  @param status 是否曝光
     *  @param duration 曝光时间
     */
    @Keep
    @JavascriptInterface
    fun setPopularAuthorVisibility(screenType: Int, status: Boolean, duration: Long)

    /**
     * 去拍摄页面
     */
    @Keep
    @JavascriptInterface
    fun gotoRecorder()

    /**
     * 去popular (index) 页面
     */
    @Keep
    @JavascriptInterface
    fun gotoPopular()

    fun setWebView(webView: WebView?)

    /**
     * 更换手机号
     */
    @Keep
    @JavascriptInterface
    fun gotoBindPhone()

    /**
     * 注销账号
     */
    @Keep
    @JavascriptInterface
    fun deleteAccount()

    @Keep
    @JavascriptInterface
    fun logPoint(key: String, value: String)

    @Keep
    @JavascriptInterface
    fun addLogPoint(args: String)

    /**
     * The result is nullable, so a page calling this must handle a null return.
     */
    @Keep
    @JavascriptInterface
    fun encryptAES(content: String): String?

    @Keep
    @JavascriptInterface
    fun decryptAES(content: String): String?

    @Keep
    @JavascriptInterface
    fun startTask(params: String)

    /**
     * 注入实现 IJsInterface 接口的类实例
     */
    fun setHookJsInterface(jsInterface: IJsInterface)
}
