/*
 * Shows a centered, full-width dialog that asks the user for read-contacts access and reports each
 * step through FriendContactProvider. Tapping the settings button either launches the system
 * permission request, hiding the dialog's view while it runs, or hands off to
 * FriendContactPermissionRejectDialog once a stored attempt counter is above zero and the system
 * no longer offers a rationale. A grant result, or a return to the dialog with access already
 * held, resets that counter and calls syncUserId before dismissing. The description text carries a
 * clickable privacy link, and dismissal resets a tab index and deactivates the guide dispatcher.
 */
package com.talriza.chat.friend.contact.dialog

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.video.api.IPopularProvider
import com.transsion.guidemanager.GuideDispatch
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener
import com.talriza.chat.data.CacheManager
import com.talriza.chat.friend.contact.provider.FriendContactMmkvProvider
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.WebViewActivity
import app.base.page.BaseDialogFragment
import app.util2.AndroidUtils
import app.util2.NetworkUtils2
import app.norvolin.ShareConfig
import permission.PermissionUtils2
import app.toast.ToastUtil2

/**
 * 通讯录权限引导弹窗。
 */
class FriendContactPermissionDialog : BaseDialogFragment() {

    /**
     * Derived from pageId in onViewCreated and copied into the shared lastRequestSource when the
     * settings button is tapped.
     */
    private var requestSource: Int = 0

    private var pageId: Int = 0
    override fun getPageId(): Int = pageId

    /**
     * Assigned at the end of onViewCreated; the settings button uses it to start the
     * single-permission request, and the safe call does nothing while it is null.
     */
    private var permissionLauncher: ActivityResultLauncher<String>? = null

    override fun onResume() {
        super.onResume()
        // Covers the user coming back with access already granted: the counter returns to zero so
        // a later request is not treated as permanently denied.
        if (PermissionUtils2.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            FriendContactMmkvProvider.mmkv?.putInt("first_request_contact_count", 0)
            syncUserId()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        getDialog()?.window?.let { window ->
            window.setGravity(Gravity.CENTER)
            // Stretches the window to the full screen width; the null background leaves the
            // inflated layout to supply its own look.
            window.attributes?.width = AndroidUtils.getScreenWidth(requireContext())
            window.setBackgroundDrawable(null)
        }
        getDialog()?.setCanceledOnTouchOutside(false)
    }

    override fun shouldLogPage(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_friend_contact_permission_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give pageId 0, which maps to requestSource 1 below.
        pageId = arguments?.getInt("pageId") ?: 0
        // pageId 1 maps to 2, pageId 21 to 0, and every other id, including 0, to 1.
        requestSource = when (pageId) {
            1 -> 2
            21 -> 0
            else -> 1
        }
        FriendContactProvider.getInstance().reportStatus("2", pageId)

        view.findViewById<View>(R.id.iv_close).setOnClickListener(object : ThrottledClickListener(null, 1000) {
            override fun onThrottledClick(v: View) {
                dismiss()
            }
        })

        view.findViewById<View>(R.id.tv_go_settings).setOnClickListener(object : ThrottledClickListener(null, 1000) {
            override fun onThrottledClick(v: View) {
                FriendContactProvider.getInstance().reportEnterClick("2", pageId)
                // The host is the context itself or the base of one ContextWrapper layer; if
                // neither is an AppCompatActivity the tap stops here, after the click has been
                // reported.
                val hostActivity = when (val ctx = getContext()) {
                    is AppCompatActivity -> ctx
                    is ContextWrapper -> ctx.baseContext as? AppCompatActivity
                    else -> null
                } ?: return

                lastRequestSource = requestSource
                // 记录点击次数，再次点击且不再显示说明时视为已永久拒绝
                val attempts = FriendContactMmkvProvider.mmkv?.getInt("first_request_contact_count", 0) ?: 0
                FriendContactMmkvProvider.mmkv?.putInt("first_request_contact_count", attempts + 1)
                val permanentlyDenied = attempts > 0 && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                if (permanentlyDenied) {
                    // 永久拒绝，弹框引导去设置
                    FriendContactProvider.getInstance().reportStatus("6", pageId)
                    openRejectDialog(hostActivity)
                    dismiss()
                } else {
                    FriendContactProvider.getInstance().reportStatus("5", pageId)
                    // 隐藏当前弹窗视图
                    getView()?.visibility = View.INVISIBLE
                    permissionLauncher?.launch(Manifest.permission.READ_CONTACTS)
                }
            }
        })

        val desc: TextView = view.findViewById(R.id.tv_desc)
        // The privacy phrase is inserted into the tips string, then located again in the result to
        // place the span over it.
        val termsText = getString(R.string.friend_contact_permission_privacy)
        val infoText = getString(R.string.friend_contact_permission_tips, termsText)
        val sp = SpannableStringBuilder(infoText)
        val infoPosition = infoText.indexOf(termsText)
        sp.setSpan(
            TermsSpan(desc, this),
            infoPosition,
            infoPosition + termsText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        desc.text = sp
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        desc.movementMethod = LinkMovementMethod.getInstance()

        // Reports the outcome, clears the counter and syncs on grant, forwards the result to a
        // host activity that implements PermissionResultListener, and dismisses whether or not
        // access was granted.
        permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            FriendContactProvider.getInstance()
                .reportContactClick(if (isGranted) "1" else "2", "1", pageId)
            if (isGranted) {
                FriendContactMmkvProvider.mmkv?.putInt("first_request_contact_count", 0)
                syncUserId()
            }

            val hostActivity = when (val ctx = getContext()) {
                is AppCompatActivity -> ctx
                is ContextWrapper -> ctx.baseContext as? AppCompatActivity
                else -> null
            }
            if (hostActivity is PermissionResultListener) {
                hostActivity.result(isGranted)
            }
            dismiss()
        }
    }

    /**
     * Runs whenever the dialog closes, including after a grant, a denial, the close button or the
     * hand-off to the reject dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val popularProvider: IPopularProvider? =
            ARouter.getInstance().navigation(IPopularProvider::class.java)
        popularProvider?.setTabIndex(-1)
        GuideDispatch.getLazyInstance().deactivate()
    }

    /**
     * Passes the cached user id, which may be null, to onContactRemoved on the provider.
     */
    private fun syncUserId() {
        FriendContactProvider.getInstance().onContactRemoved(CacheManager.getInstance().userInfo?.userId)
    }

    /**
     * Shows the reject dialog through the parent fragment manager; any exception thrown by show is
     * swallowed, so no reject dialog appears in that case.
     */
    private fun openRejectDialog(activity: Activity) {
        try {
            FriendContactPermissionRejectDialog.newInstance(pageId).show(getParentFragmentManager(), "FriendContactPermissionRejectDialog")
        } catch (_: Exception) {
        }
    }

    /**
     * Implemented by a host activity that wants the grant result; the launcher callback checks for
     * it by type.
     */
    interface PermissionResultListener {
        fun result(grant: Boolean)
    }

    /**
     * Clickable privacy phrase that opens the privacy page in WebViewActivity.
     */
    private class TermsSpan(
        private val textView: TextView,
        private val dialog: FriendContactPermissionDialog
    ) : ClickableSpan() {
        private var lastClickTime = 0L

        override fun onClick(widget: View) {
            // Clears the press highlight so the tapped text shows no background colour.
            textView.setHighlightColor(ContextCompat.getColor(dialog.requireContext(), R.color.transparent))
            val curTime = System.currentTimeMillis()
            // Taps within 2000 ms of the last accepted tap are ignored, so a quick double tap
            // opens only one page.
            if (curTime - lastClickTime < 2000) {
                return
            }
            lastClickTime = curTime

            if (!NetworkUtils2.isNetworkAvailable(dialog.getContext())) {
                ToastUtil2.showResource(R.string.base_network_unavailable)
                return
            }

            try {
                val intent = Intent(dialog.getContext(), WebViewActivity::class.java)
                // The page URL is the shared base URL followed by /privacy.
                intent.putExtra("bannerhtmlurl", ShareConfig.BASE_URL + "/privacy")
                dialog.startActivity(intent)
            } catch (_: ActivityNotFoundException) {
            }
        }

        /**
         * Draws the link in a fixed colour with an underline; the thickness is set only on Android
         * Q and later, where that setter exists.
         */
        override fun updateDrawState(ds: TextPaint) {
            val color = Color.parseColor("#4C9FFE")
            ds.color = color
            ds.linkColor = color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ds.underlineThickness = 0.5f
            }
            ds.isUnderlineText = true
        }
    }

    companion object {
        /**
         * Shared across instances and overwritten on each settings tap, so it holds the
         * requestSource of the most recent tap.
         */
        var lastRequestSource: Int = 0

        fun newInstance(pageId: Int): FriendContactPermissionDialog =
            FriendContactPermissionDialog().apply {
                arguments = Bundle().apply { putInt("pageId", pageId) }
                // Side effect at construction: if the top activity is MainTabActivity, its
                // delayShowNext is called with 1000 ms before the dialog is shown.
                VshowApplication.getInstance().activityLifecycle.getTopActivity().let {
                    if (it is MainTabActivity) {
                        // 处于主页时延迟 1000ms
                        it.delayShowNext(1000L)
                    }
                }

            }
    }
}
