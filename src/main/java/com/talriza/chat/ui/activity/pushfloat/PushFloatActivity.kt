/*
 * Shows a full-screen push popup with a cover image, title, description, button text and deeplink.
 * show closes any popup already on top of the stack. After a 500 ms delay on the main thread,
 * launchFloatActivity copies the map values into Intent extras and starts a new instance. The
 * activity itself only supplies its layout, drops the title bar and translucent status, and in
 * initView calls onStop on the PushFloatManager that ActivityHelper finds for it. Lifecycle
 * callbacks go to a PushFloatActivityHolder.
 */
package com.talriza.chat.ui.activity.pushfloat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import app.base.page.BaseActivity
import com.blankj.utilcode.util.ActivityUtils
import com.talriza.chat.R
import lifecycle.ActivityHelper
import lifecycle.ActivityLifecycleListener
import logging.Logger
import app.pushfloat.PushFloatActivityHolder

class PushFloatActivity : BaseActivity() {

    companion object Companion {
        const val INTENT_PUSH_FLOAT_COVER = "intent_push_float_cover"
        const val INTENT_PUSH_FLOAT_TITLE = "intent_push_float_title"
        const val INTENT_PUSH_FLOAT_DESC = "intent_push_float_dec"
        const val INTENT_PUSH_FLOAT_BTN_TXT = "intent_push_float_btn"
        const val INTENT_PUSH_FLOAT_DEEPLINK = "intent_push_float_deep_link"

        /**
         * 启动图片弹框Activity
         * @param context
         * @param data Map<String,String>，必须包涵title，desc，btn_txt,deeplink字段
         * @param url 封面图片的地址
         * @param resource 封面图片的Bitmap对象
         */
        fun show(context: Context, data: Map<String, String>, url: String?, resource: Bitmap) {
            // Only a PushFloatActivity at the top of the stack is finished, so a new popup
            // replaces the old one instead of stacking on it; any other top activity is left
            // running.
            val currentTopActivity = ActivityUtils.getTopActivity()
            Logger.log("PushFloatActivityTAG", "topActivity=$currentTopActivity")
            Logger.log("PushFloatActivityTAG", "title=${data["title"]}")
            currentTopActivity?.let {
                if (it is PushFloatActivity) {
                    it.finish()
                }
            }
            // The launch is posted to the main looper 500 ms after any finish above was requested,
            // so show can be called from any thread.
            Handler(Looper.getMainLooper()).postDelayed({
                launchFloatActivity(context, url, resource, data)
            }, 500)
        }

        private fun launchFloatActivity(
            context: Context,
            url: String?,
            resource: Bitmap,
            data: Map<String, String>
        ) {
            val intent = Intent(
                context,
                PushFloatActivity::class.java
            )
            // NEW_TASK is needed because context may be an application or service context rather
            // than an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            intent.putExtra(INTENT_PUSH_FLOAT_COVER, url)
            val bundle = Bundle()
            bundle.putParcelable(INTENT_PUSH_FLOAT_COVER, resource)
            intent.putExtras(bundle)

            // A key missing from data gives a null extra; for example, a map without "deeplink"
            // starts the activity with a null INTENT_PUSH_FLOAT_DEEPLINK.
            intent.putExtra(INTENT_PUSH_FLOAT_TITLE, data["title"])
            intent.putExtra(INTENT_PUSH_FLOAT_DESC, data["desc"])
            intent.putExtra(INTENT_PUSH_FLOAT_BTN_TXT, data["btn_txt"])
            intent.putExtra(INTENT_PUSH_FLOAT_DEEPLINK, data["deeplink"])

            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
    }

    override fun layoutInflate(): Int = R.layout.layout_push_float

    override fun shouldTranslucentStatus(): Boolean {
        return false
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The float's views are bound by its manager, made once for this activity by ActivityHelper.
        ActivityHelper.find(this, PushFloatManager::class.java)?.onStop()
    }

    /**
     * Lifecycle events for this activity are handled by a PushFloatActivityHolder rather than by
     * the activity itself.
     */
    override fun buildActivityHolder(): ActivityLifecycleListener = PushFloatActivityHolder()
}
