/*
 * Provides one lazily created manager that forwards each call unchanged to a privately held
 * DynamicSoImpl and returns that object's results directly. Callers normally reach it through
 * instance and treat the manager as the single entry point for page setup, download dialogs,
 * network changes and progress views. The companion also defines integer event codes and one error
 * code. showSuccessAct, which IDynamicSo declares, has no forwarder here.
 */
package com.galviza.effect.dynamicso

import android.content.Context
import android.view.View
import kotlin.LazyThreadSafetyMode

class DynamicSoManager {

    /**
     * Fixed at construction. DynamicSoImpl overrides nothing, so for now isDynamicSoEnable and
     * isDownloading return false and isLoadSo returns true.
     */
    private val mIDynamicSo: IDynamicSo = DynamicSoImpl()

    /**
     * needDynamicSoStyle is passed through as is; nothing here checks its value or range.
     */
    fun initApplication(context: Context?, needDynamicSoStyle: Int) {
        mIDynamicSo.initApplication(context, needDynamicSoStyle)
    }

    fun initPage(context: Context?, callback: IDynamicSoCallback?) {
        mIDynamicSo.initPage(context, callback)
    }

    /**
     * Takes the same style value as initApplication, not a context, and hands the callback on to
     * the implementation.
     */
    fun unInitPage(needDynamicSoStyle: Int, callback: IDynamicSoCallback?) {
        mIDynamicSo.unInitPage(needDynamicSoStyle, callback)
    }

    /**
     * 显示确认下载dialog
     */
    fun showDownloadDialog(context: Context?, callback: IDynamicSoCallback?) {
        mIDynamicSo.showDownloadDialog(context, callback)
    }

    /**
     * 显示确认下载dialog 针对的是下载中点击dynamicso view
     */
    fun showDownloadDialogFromProgress(context: Context?, callback: IDynamicSoCallback?) {
        mIDynamicSo.showDownloadDialogFromProgress(context, callback)
    }

    /**
     * 网络变化的通知
     */
    fun netChange(available: Boolean) {
        mIDynamicSo.netChange(available)

    }

    /**
     * 重试动态so下载
     */
    fun requestHttpFailed() {
        mIDynamicSo.requestHttpFailed()
    }

    /**
     * 请求同步参数
     */
    fun setEffectBean(bean: Any?) {
        mIDynamicSo.setEffectBean(bean)
    }

    /**
     * 动态so是否业务可用
     */
    fun isDynamicSoEnable(): Boolean {
        return mIDynamicSo.isDynamicSoEnable()
    }

    /**
     * 是否要加载so,探索有这个特指
     */
    fun isLoadSo(): Boolean {
        return mIDynamicSo.isLoadSo()
    }

    /**
     * 是否在下载中
     */
    fun isDownloading(): Boolean {
        return mIDynamicSo.isDownloading()
    }

    /**
     * show success dialog
     * @param context
     */
    fun showSuccessDialog(context: Context?) {
        mIDynamicSo.showSuccessDialog(context)
    }

    /**
     * 获取progress view
     * @param context
     * @param hashCode
     */
    fun getProgressView(context: Context?, hashCode: Int): View? {
        return mIDynamicSo.getProgressView(context, hashCode)
    }


    /**
     * 更新progress view
     */
    fun updateProgressCircleView(mView: View?) {
        mIDynamicSo.updateProgressCircleView(mView)
    }

    fun updateProgressView() {
        mIDynamicSo.updateProgressView()
    }

    companion object {
        //dy event
        const val DY_EVENT_DOWNLOAD_AND_LOAD_SUCCESS = 0//下载且完成so加载
        const val DY_EVENT_DOWNLOAD_FAILED = 1//下载失败 如下载失败的dialog点击返回（cancel）/ 验证文件失败/校验失败 so加载失败
        const val DY_EVENT_DOWNLOAD_CANCEL = 2//下载失败dialog点击继续
        const val DY_EVENT_DOWNLOAD_NET_UNAVAILABLE = 3//网络不可用
        const val DY_EVENT_DOWNLOAD_START = 4//下载开始
        const val DY_EVENT_DOWNLOAD_DONE = 5//下载且校验成功
        const val DY_EVENT_REQUEST_HTTP = 6//需要从业务方取数据new http
        const val DY_EVENT_CLICK_START_DOWNLOAD = 7//adb触发点击使用
        const val DY_EVENT_REMOVE_PROGRESS = 8//移除progress view
        const val DY_EVENT_CANCEL_WHEN_USE_NOW = 9//点击立即使用时取消下载
        const val DY_EVENT_UPDATE_PROGRESS = 10//更新progress
        const val DY_EVENT_DOWNLOAD_EXPOSURE = 11 // 开始下载的弹窗曝光
        const val DY_EVENT_DOWNLOAD_END = 12 // 下载流程结束

        //error code
        const val DY_EVENT_DOWNLOAD_START_FAILED = 4001 // dynamicso 开始下载取数据失败



        /**
         * SYNCHRONIZED means concurrent first reads build only one manager. The constructor is
         * still public, so separate instances with their own DynamicSoImpl can exist.
         */
        val instance: DynamicSoManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DynamicSoManager()
        }
    }
}
