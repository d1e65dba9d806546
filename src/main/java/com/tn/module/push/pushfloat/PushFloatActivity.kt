/*
 * Shows a pushed message as a floating card with a cover image, a title, a description and an
 * optional button, and opens the message's deep link when the card is tapped. Launcher.show starts
 * the activity after a delay and packs the fields of the push map into intent extras. onCreate and
 * onNewIntent unpack these extras in bindIntentData and attach the click handlers.
 * PushFloatController's release runs in both finish and onDestroy.
 */
package com.tn.module.push.pushfloat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.collection.ArrayMap
import com.blankj.utilcode.util.SizeUtils
import app.push.view.PushFloatBinding
import logging.Logger2
import glide.transform.PushFloatController
import glide.transform.PushFloatDotReporter
import java.io.Serializable

class PushFloatActivity : AppCompatActivity() {

    companion object Launcher {
        fun show(context: Context, data: Map<String, String>, cover: String?, resource: Bitmap) {
            Logger2.log("PushFloatActivityTAG", "title=${data["title"]}")
            // The start is posted to the main looper 500 ms later, so show can be called from any
            // thread and returns before the activity exists.
            Handler(Looper.getMainLooper()).postDelayed({
                startFloatActivity(context, cover, resource, data)
            }, 500)
        }

        private fun startFloatActivity(context: Context, cover: String?, resource: Bitmap, data: Map<String, String>) {
            val startIntent = Intent(context, PushFloatActivity::class.java)
            startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startIntent.putExtra("intent_push_float_cover", cover)
            val bundle = Bundle()
            bundle.putParcelable("intent_push_float_cover", resource)
            startIntent.putExtras(bundle)
            startIntent.putExtra("intent_push_float_title", data["title"])
            startIntent.putExtra("intent_push_float_dec", data["desc"])
            startIntent.putExtra("intent_push_float_btn", data["btn_txt"])
            startIntent.putExtra("intent_push_float_deep_link", data["deeplink"])
            try {
                // dotReport 需要map为可序列化
                if (data is ArrayMap) {
                    val map = data.toMap()
                    startIntent.putExtra("intent_push_float_data", map as Serializable)
                } else {
                    startIntent.putExtra("intent_push_float_data", data as Serializable)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            context.startActivity(startIntent)
        }

    }

    private var deepLink: String? = null

    private fun floatText(width: Int?, title: String?, describe: String?) {
        if (width != null) {
            // Gives the title and the description the same right margin, so their text stops
            // before the button. The width comes from postTextUpdate, and a null width sets only
            // the text.
            val tvDescribeLayoutParams = binding?.tvDescribe?.layoutParams as RelativeLayout.LayoutParams
            val tvThemeTitleLayoutParams = binding?.tvThemeTitle?.layoutParams as RelativeLayout.LayoutParams
            tvDescribeLayoutParams.rightMargin = width
            tvThemeTitleLayoutParams.rightMargin = width
        }
        binding?.tvThemeTitle?.text = title
        binding?.tvDescribe?.text = describe
    }

    private var binding: PushFloatBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = PushFloatBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        bindIntentData()
        bindClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        PushFloatController.getInstance().release()
    }

    /**
     * This override releases the controller and then closes the activity. The click path also calls
     * finishAffinity() afterwards.
     */
    override fun finish() {
        PushFloatController.getInstance().release()
        super.finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes bindIntentData read the new extras, so a new intent replaces the content
        // already shown.
        setIntent(intent)
        bindIntentData()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        // A tap on the content layout or the close icon finishes this activity and the activities
        // below it in the task that share its affinity.
        binding?.contentLayout?.setOnClickListener { finishAffinity() }
        binding?.ivPushClose?.setOnClickListener { finishAffinity() }
        binding?.rlPushLayer?.setOnClickListener {
            if (TextUtils.isEmpty(deepLink)) {
                return@setOnClickListener
            }
            reportPushClick()
            val uri = Uri.parse(deepLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            finishAffinity()
        }
    }

    private fun bindIntentData() {
        deepLink = intent?.getStringExtra("intent_push_float_deep_link")
        val bitmap = intent?.extras?.getParcelable<Bitmap>("intent_push_float_cover")
        val floatTitle = intent?.getStringExtra("intent_push_float_title")
        val floatDec = intent?.getStringExtra("intent_push_float_dec")
        var buttonText = intent?.getStringExtra("intent_push_float_btn")
        // Elvis binds tighter than >, so a null text counts as length 0. Longer text is cut to six
        // characters plus an ellipsis, so "Open the app" becomes "Open t...".
        if (!TextUtils.isEmpty(buttonText) && buttonText?.length ?: 0 > 6) {
            buttonText = "${buttonText?.substring(0, 6)}..."
        }
        // Without button text, the button is hidden and both texts are set at once with no margin.
        // Otherwise, the margin has to wait for the button's measured width.
        if (TextUtils.isEmpty(buttonText)) {
            binding?.btnMake?.visibility = View.GONE
            binding?.tvThemeTitle?.text = floatTitle
            binding?.tvDescribe?.text = floatDec
        } else {
            binding?.btnMake?.visibility = View.VISIBLE
            binding?.btnMake?.text = buttonText
            postTextUpdate(floatTitle, floatDec)
        }

        if (bitmap != null) {
            binding?.ivContentCover?.setImageBitmap(bitmap)
        }

    }

    private fun postTextUpdate(floatTitle: String?, floatDec: String?) {
        binding?.btnMake?.post {
            // This runs after layout, when the button has a width. For example, a 200 px button on
            // a density-3 screen gives 200 + 72 = 272 px of right margin.
            val width = binding?.btnMake?.width?.plus(SizeUtils.dp2px(24f))
            floatText(width, floatTitle, floatDec)
        }
    }

    private fun reportPushClick() {
        try {
            // Reads back the map stored by startFloatActivity. Any exception while reporting is
            // printed and swallowed, so the deep link still opens.
            val data = intent.getSerializableExtra("intent_push_float_data")
            if (data is Map<*, *>) {
                PushFloatDotReporter.reportFloatDot(
                    data as Map<String, String>,
                    100003,
                    "0"
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
