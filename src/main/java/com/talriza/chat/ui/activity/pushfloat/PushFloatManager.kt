/*
 * Drives a push float screen through its activity's lifecycle callbacks. In onStop it binds the
 * views, registers itself as their click listener, and fills them from the extras of the launching
 * intent: cover bitmap, title, description, button text and deep link. A tap on the root or close
 * icon finishes the activity. A tap on the content area posts a tracking event, opens the deep
 * link and finishes. onDestroy releases the shared PushFloatController.
 */
package com.talriza.chat.ui.activity.pushfloat

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import report.DotEvent
import com.blankj.utilcode.util.SizeUtils
import com.talriza.chat.R
import de.greenrobot.event.EventBus
import app.lifecycle2.ActivityLifecycleLogger
import app.pushfloat.PushFloatController

class PushFloatManager(context: Context) : ActivityLifecycleLogger(context), View.OnClickListener {
    /**
     * All view fields are null until onStop binds them, and they stay null if the layout lacks
     * those ids.
     */
    private var rootView: View? = null
    private var coverImage: ImageView? = null
    private var closeButton: ImageView? = null
    private var titleText: TextView? = null
    private var descText: TextView? = null
    private var actionButton: TextView? = null
    private var contentLayout: RelativeLayout? = null

    /**
     * Read from the intent in readIntentData; only the content tap uses it.
     */
    private var deepLink: String? = null

    override fun onDestroy() {
        super.onDestroy()
        PushFloatController.getInstance().release()
    }

    override fun onStop() {
        super.onStop()
        // The views are looked up again on every onStop, before readIntentData, which writes into
        // them.
        rootView = activity?.findViewById(R.id.rlt_root_layout)
        coverImage = rootView?.findViewById(R.id.iv_cover_img)
        closeButton = rootView?.findViewById(R.id.iv_close_icon)
        titleText = rootView?.findViewById(R.id.tv_content_name)
        descText = rootView?.findViewById(R.id.tv_content_description)
        actionButton = rootView?.findViewById(R.id.bt_apk_download)
        contentLayout = rootView?.findViewById(R.id.rtl_description_layout)
        rootView?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        contentLayout?.setOnClickListener(this)
        readIntentData()
    }

    private fun readIntentData() {
        val intent: Intent? = activity?.intent
        deepLink = intent?.getStringExtra("intent_push_float_deep_link")
        val bitmap: Bitmap? =
            intent?.extras?.getParcelable<Bitmap>("intent_push_float_cover")
        val title = intent?.getStringExtra("intent_push_float_title")
        val desc = intent?.getStringExtra("intent_push_float_dec")
        var btn = intent?.getStringExtra("intent_push_float_btn")
        // Text longer than six characters is cut to six plus an ellipsis; for example, "Download
        // now" becomes "Downlo...". Text of exactly six characters is kept as it is.
        if (!TextUtils.isEmpty(btn) && btn?.length ?: 0 > 6) {
            btn = btn?.substring(0, 6) + "..."
        }
        // With no button text, the texts are set at once. With button text, they are set after
        // layout so their margins can account for the button's width.
        if (TextUtils.isEmpty(btn)) {
            actionButton?.visibility = View.GONE
            titleText?.setText(title)
            descText?.setText(desc)
        } else {
            actionButton?.visibility = View.VISIBLE
            actionButton?.setText(btn)
            postTextUpdate(title, desc)
        }
        // A missing bitmap leaves the cover image at whatever the layout shows.
        if (bitmap != null) {
            coverImage?.setImageBitmap(bitmap)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Tapping the root area or the close icon only finishes the activity.
            R.id.rlt_root_layout -> activity?.finish()
            R.id.iv_close_icon -> activity?.finish()
            R.id.rtl_description_layout -> {
                // With a null or empty deep link, the content tap does nothing, including no
                // tracking event.
                if (TextUtils.isEmpty(deepLink)) {
                    return
                }
                trackClick()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                // The flag lets startActivity work even when getContext() is not an Activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                getContext().startActivity(intent)
                activity?.finish()
            }
        }
    }

    private fun postTextUpdate(title: String?, desc: String?) {
        // Posting to the button defers the work until after layout, when its measured width is
        // known.
        actionButton?.post {
            // Keep the texts clear of the action button
            val actionButtonWidth = actionButton?.width?.plus(SizeUtils.dp2px(24.0f))
            if (actionButtonWidth != null) {
                // These casts assume both texts sit in a RelativeLayout.
                val descParams = descText?.layoutParams as RelativeLayout.LayoutParams
                val titleParams = titleText?.layoutParams as RelativeLayout.LayoutParams
                // Both texts get the same right margin: the button width plus SizeUtils.dp2px(24.0f).
                descParams.rightMargin = actionButtonWidth
                titleParams.rightMargin = actionButtonWidth
            }
            titleText?.text = title
            descText?.text = desc
        }
    }

    private fun trackClick() {
        // Posts a DotEvent of type "0" on the default EventBus for whatever subscriber handles it.
        val event = DotEvent()
        event.setType("0")
        EventBus.getDefault().post(event)
    }

}
