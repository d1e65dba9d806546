/*
 * Shows a PromptDialog over a host layout and closes when the dialog is cancelled, dismissed or
 * confirmed. launch starts it with a URL extra. Confirming logs event 100300 and, when the URL is
 * present, opens WebViewActivity with it. Opening is logged as event 100299, and both entering and
 * leaving use the creator_transition animation.
 */
package com.talriza.chat.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.talriza.chat.R
import com.talriza.chat.data.StatisticsManager
import app.dialog3.PromptDialog

class CreatorActivity : FragmentActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.host_layout_activity)
        
        // Waits until the activity is at least STARTED before logging the open event and showing
        // the dialog.
        lifecycleScope.launchWhenStarted {
            val event = StatisticsManager.getInstance().createEventForType(100299)
            StatisticsManager.getInstance().sendOrQueue(event, false)

            val promptDialog = PromptDialog(this@CreatorActivity)
            promptDialog.setOnCancelListener {
                finish()
            }
            promptDialog.setOnDismissListener {
                finish()
            }
            promptDialog.setGoClickListener {
                val goEvent = StatisticsManager.getInstance().createEventForType(100300)
                StatisticsManager.getInstance().sendOrQueue(goEvent, false)

                intent?.getStringExtra(KEY_URL)?.let {
                    val intentWeb = Intent(promptDialog.context, WebViewActivity::class.java)
                    intentWeb.putExtra("bannerhtmlurl", it)
                    startActivity(intentWeb)
                }
                // This runs whether or not a URL was passed. When one was, it runs after the web
                // page has been started.
                finish()
            }
            promptDialog.show()
        }
    }

    override fun finish() {
        super.finish()
        // Every finish path from the dialog's listeners passes through here, so the exit always
        // plays creator_transition.
        overridePendingTransition(0, R.anim.creator_transition)
    }

    companion object {
        const val KEY_URL = "key_url"
        
        @JvmStatic
        fun launch(context: Context, url: String) {
            val intent = Intent(context, CreatorActivity::class.java)
            intent.putExtra(KEY_URL, url)
            // context must be an Activity, because the next line casts it to apply the enter
            // animation. Any other Context throws ClassCastException after the activity has
            // already been started.
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.creator_transition, 0)
        }
    }
}
