/*
 * Confirmation dialog shown after read-contacts access looks permanently denied, built on
 * ConfirmDialog with cancel and setting labels. The negative callback opens the app's permission
 * settings, reports the click with this dialog's pageId and dismisses; the positive callback only
 * dismisses. When the screen resumes with access already held, the attempt counter shared with
 * FriendContactPermissionDialog goes back to zero and the dialog closes.
 */
package com.talriza.chat.friend.contact.dialog

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import com.talriza.chat.friend.contact.provider.FriendContactMmkvProvider
import com.talriza.chat.friend.contact.provider.FriendContactProvider
import com.talriza.chat.net.R
import app.base.page.BaseDialogFragment
import app.util2.ConfirmDialog
import permission.PermissionUtils2
import app.permission.PermissionHelper

/**
 * 权限拒绝弹框：去设置 / 取消
 */
class FriendContactPermissionRejectDialog : BaseDialogFragment() {

    private var pageId: Int = 0
    override fun getPageId(): Int = pageId

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without arguments pageId falls back to 1000, unlike the 0 default in the request dialog.
        pageId = arguments?.getInt("pageId") ?: 1000
        val activity = this.requireContext()
        return ConfirmDialog(activity).apply {
            show(activity, 0, activity.getString(R.string.friend_contact_permission_reject),
                R.string.cancel, R.string.setting,2, object : ConfirmDialog.ConfirmListener {
                    override fun onNegative() {
                        PermissionHelper.openPermissionSettings(
                            this@FriendContactPermissionRejectDialog.getActivity(),
                            11
                        )
                        FriendContactProvider.getInstance().reportEnterClick("3", this@FriendContactPermissionRejectDialog.getPageId())
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws if
                        // state has already been saved when the button is tapped.
                        this@FriendContactPermissionRejectDialog.dismissAllowingStateLoss()
                    }
                    override fun onPositive() {
                        this@FriendContactPermissionRejectDialog.dismissAllowingStateLoss()
                    }
                })
            applyButtonStyle()
            setCanceledOnTouchOutside(false)
        }
    }
    override fun onResume() {
        super.onResume()
        // Catches a return from the settings screen with access now granted.
        if (PermissionUtils2.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
            FriendContactMmkvProvider.mmkv?.putInt("first_request_contact_count", 0)
            dismiss()
        }
    }

    override fun shouldLogPage(): Boolean = false

    companion object {
        fun newInstance(pageId: Int): FriendContactPermissionRejectDialog =
            FriendContactPermissionRejectDialog().apply {
                arguments = Bundle().apply { putInt("pageId", pageId) }
            }
    }
}
