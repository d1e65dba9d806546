/*
 * Shows a pushed message as its own full-window page. Callers go through showPushFloat, which
 * finishes any instance already on top and, half a second later on the main thread, starts a fresh
 * one. The new instance's intent carries the cover image, title, description, button text and deep
 * link from the push data. The page adds no logic of its own: it drops the title bar, turns
 * logging off, and supplies its layout and a lifecycle listener to the base class.
 */
package app.pushfloat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import app.base.page.BasePageActivity
import com.blankj.utilcode.util.ActivityUtils
import com.talriza.chat.net.R
import lifecycle.ActivityLifecycleListener
import logging.Logger2

class PushFloatActivity2 : BasePageActivity() {

    companion object {

        private fun startPushFloatActivity(
            context: Context,
            cover: String?,
            resource: Bitmap,
            data: Map<String, String>
        ) {
            val intent =
                Intent(context, PushFloatActivity2::class.java)
            // NEW_TASK is required when an activity is started from a context that is not itself
            // an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("intent_push_float_cover", cover)

            val bundle = Bundle().apply {
                putParcelable("intent_push_float_cover", resource)
            }
            intent.putExtras(bundle)
            // A key missing from the data gives a null extra.
            intent.putExtra("intent_push_float_title", data["title"])
            intent.putExtra("intent_push_float_dec", data["desc"])
            intent.putExtra("intent_push_float_btn", data["btn_txt"])
            intent.putExtra("intent_push_float_deep_link", data["deeplink"])
            context.startActivity(intent)
        }

        fun showPushFloat(
            context: Context,
            data: Map<String, String>,
            cover: String?,
            resource: Bitmap
        ) {
            val topActivity = ActivityUtils.getTopActivity()
            Logger2.log("PushFloatActivityTAG", "topActivity=$topActivity")
            Logger2.log("PushFloatActivityTAG", "title=${data["title"]}")
            if (topActivity != null && topActivity is PushFloatActivity2) {
                topActivity.finish()
            }
            Handler(Looper.getMainLooper()).postDelayed({
                startPushFloatActivity(context, cover, resource, data)
            }, 500)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState)
    }

    override fun isLogEnabled(): Boolean {
        return false
    }

    override fun buildActivityHolder(): ActivityLifecycleListener {
        return PushFloatActivityHolder()
    }

    override fun layoutInflate(): Int {
        return R.layout.layout_res_kt
    }
}
