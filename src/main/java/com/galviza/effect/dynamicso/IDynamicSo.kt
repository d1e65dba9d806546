/*
 * Declares the dynamic so lifecycle, dialogs, progress views and state queries, each with a
 * default body, so implementers override only what they need.
 */
package com.galviza.effect.dynamicso

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment

interface IDynamicSo {

    fun getProgressView(context: Context?, hashCode: Int): View? = null

    fun updateProgressCircleView(view: View?) { }

    fun updateProgressView() {}

    fun initApplication(context: Context?, needDynamicSoStyle: Int) { }

    fun initPage(context: Context?, callback: IDynamicSoCallback?) { }

    fun showDownloadDialog(context: Context?, callback: IDynamicSoCallback?) { }

    fun showDownloadDialogFromProgress(context: Context?, callback: IDynamicSoCallback?) { }

    fun unInitPage(needDynamicSoStyle: Int, callback: IDynamicSoCallback?) { }

    fun setEffectBean(bean: Any?) { }

    fun requestHttpFailed() { }

    fun showSuccessDialog(context: Context?) { }

    fun showSuccessAct(fragment: Fragment) { }

    fun netChange(available: Boolean) { }

    /**
     * By default the feature reports itself disabled and not downloading, yet isLoadSo defaults to
     * true.
     */
    fun isDynamicSoEnable() = false

    fun isDownloading() = false

    fun isLoadSo() = true

}
