/*
 * An entry row that leads to FriendContactActivity and shows whether contacts permission is held.
 * Each constructor inflates the layout, binds the text view, wires a throttled click to
 * checkContactPermissionAndToNextAct, and styles the row once. With permission, the row either
 * hides or shows only an arrow, and the provider is set to contact page 1. Without permission, it
 * shows a tip on a button background. A click first reports to the provider, then either opens the
 * contact page or shows a single permission dialog. initData sets state that only later calls use,
 * so hosts call it after construction.
 */
package com.talriza.chat.friend.contact.wedgit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.transsion.guidemanager.GuideDispatch
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener
import com.talriza.chat.friend.contact.FriendContactActivity
import com.talriza.chat.friend.contact.dialog.FriendContactPermissionDialog
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import permission.PermissionUtils2

class ContactsEnterWidget : ConstraintLayout {
    private var enterText: TextView? = null
    private var hasContactPermission =
        PermissionUtils2.hasPermission(context, Manifest.permission.READ_CONTACTS)

    /**
     * Read only in checkPermissionToUpdateUi. The constructors run that check before initData can
     * set this flag, so hiding takes effect only on a later check.
     */
    private var hideWhenGranted = false
    private var scope: LifecycleCoroutineScope? = null
    private var pageId: Int = 0

    /**
     * Built once on first need and reused, so it keeps the pageId that was current at that moment.
     */
    private var permissionDialog: FriendContactPermissionDialog? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.contacts_enter_widget_layout, this)
        enterText = findViewById(R.id.contact_enter_itemview)
        // Taps pass through ThrottledClickListener with an interval of 2000 before reaching the
        // permission check.
        setOnClickListener(object : ThrottledClickListener(null, 2000) {
            override fun onThrottledClick(v: View?) {
                checkContactPermissionAndToNextAct()
            }

        })
        checkPermissionToUpdateUi()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.contacts_enter_widget_layout, this)
        enterText = findViewById(R.id.contact_enter_itemview)
        setOnClickListener(object : ThrottledClickListener(null, 2000) {
            override fun onThrottledClick(v: View?) {
                checkContactPermissionAndToNextAct()
            }

        })
        checkPermissionToUpdateUi()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.contacts_enter_widget_layout, this)
        enterText = findViewById(R.id.contact_enter_itemview)
        setOnClickListener(object : ThrottledClickListener(null, 2000) {
            override fun onThrottledClick(v: View?) {
                checkContactPermissionAndToNextAct()
            }

        })
        checkPermissionToUpdateUi()
    }

    /**
     * The permission is read fresh on every call, so a host can call this again after the user
     * returns from the dialog or settings.
     */
    fun checkPermissionToUpdateUi() {
        val granted = PermissionUtils2.hasPermission(context, Manifest.permission.READ_CONTACTS)
        if (granted) {
            if (hideWhenGranted) {
                visibility = View.GONE
            } else {
                // Clearing the text and background leaves only the trailing arrow icon visible.
                enterText?.text = null
                enterText?.background = null
                enterText?.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.lannetro_icon_pop_arrow_new,
                    0
                )
            }
            // The provider is told page 1 on every granted check, not only the first one.
            FriendContactProvider.getInstance().setContactPage(1)
        } else {
            // The tip, button background and cleared icons are all set here, which undoes the
            // granted look if permission was revoked.
            enterText?.setText(R.string.lannetro_guide_fad_tips1)
            enterText?.setBackgroundResource(com.talriza.chat.net.R.drawable.libui_main_btn_selector)
            enterText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        hasContactPermission = granted
    }

    fun initData(
        hideWhenGranted: Boolean,
        lifecycleScope: LifecycleCoroutineScope,
        pageId: Int
    ) {
        this.hideWhenGranted = hideWhenGranted
        this.scope = lifecycleScope
        this.pageId = pageId
    }

    private fun openFriendContactPage() {

        context.startActivity(Intent(context, FriendContactActivity::class.java))
    }

    fun checkContactPermissionAndToNextAct() {
        // The click is reported before the permission check, so both outcomes are counted.
        FriendContactProvider.getInstance().reportEnterClick("1", pageId)
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openFriendContactPage()
        } else {
            showContactPermissionDialog()
        }
    }

    private fun showContactPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = FriendContactPermissionDialog.newInstance(pageId)
        }

        getActivity()?.run {
            val supportFragmentManager = this.supportFragmentManager ?: return@run
            // Flushing pending transactions lets findFragmentByTag see a dialog that was just
            // shown, so quick repeat taps do not add a second copy.
            supportFragmentManager.executePendingTransactions()
            if (supportFragmentManager.findFragmentByTag("FriendContactPermissionDialog") == null) {
                GuideDispatch.getInstance().activate()
                permissionDialog?.show(supportFragmentManager, "FriendContactPermissionDialog")
            }
        }
    }

    /**
     * Unwraps at most one android.view.ContextThemeWrapper layer. Deeper wrapping or a
     * non-AppCompat host gives null, and then no dialog is shown.
     */
    private fun getActivity(): AppCompatActivity? {
        var context = this.context
        if (context is AppCompatActivity) {
            return context
        }
        if (context is ContextThemeWrapper) {
            context = context.baseContext
        }

        return if (context is AppCompatActivity) {
            context
        } else null
    }
}
