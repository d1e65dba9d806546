/*
 * Lists permission names from a string array and reacts when one is tapped. In onCreate,
 * PermissionActivity builds the list and gives PermissionAdapter a callback that receives the
 * tapped row's position. For most rows, that callback opens a yes/no dialog through
 * showConfirmDialog, and its yes button sends the user to permission settings via
 * PermissionHelper. The dialog field holds at most one dialog, and each call replaces it.
 */
package com.talriza.chat.me.setting.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.page.BasePageActivity
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeX
import com.mikepenz.iconics.utils.sizeY
import com.tn.lib.view.VsImageView
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.BaseDialogFragment
import com.tn.lib.widget.dialog.DialogListener
import com.galviza.vskiticonfont.LannetroFont
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener
import com.talriza.chat.net.R
import app.permission.PermissionHelper

class PermissionActivity : BasePageActivity() {
    /**
     * Holds the most recently built confirm dialog, so a new one can dismiss it first and the no
     * button can close it; it is null until the first dialog is shown.
     */
    private var dialog:BaseDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        setTranslucentStatus(true, true)
        val iv_back = findViewById<VsImageView>(R.id.iv_back)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.setText(R.string.me_permissions)
        iv_back.setOnClickListener {
            onBackClick()
        }
        iv_back.setImageDrawable(
            IconicsDrawable(this, LannetroFont.Icon.vsf_base_left).apply {
                colorInt = ContextCompat.getColor(this@PermissionActivity, R.color.cl32)
                sizeX = IconicsSize.dp(18)
                sizeY = IconicsSize.dp(18)
            }
        )

        val permissionRv = findViewById<RecyclerView>(R.id.rv)
        permissionRv.layoutManager = LinearLayoutManager(this)
        // The row order in array_permission must match the positions handled below, because this
        // one array supplies both the row labels and the dialog titles.
        val dataList = resources.getStringArray(R.array.array_permission)
        val adapter = PermissionAdapter(dataList.toList()) {
            // Positions 0 to 4 ask for confirmation with a matching message, and position 5 skips
            // the dialog. Any other value does nothing, including -1 when a row no longer has a
            // position.
            when(it) {
                0 -> {
                    showConfirmDialog(dataList[it], getString(R.string.me_setting_turn_off_contact))
                }
                1 -> {
                    showConfirmDialog(dataList[it], getString(R.string.me_setting_turn_off_storage))
                }
                2 -> {
                    showConfirmDialog(dataList[it], getString(R.string.me_setting_turn_off_location))
                }
                3 -> {
                    showConfirmDialog(dataList[it], getString(R.string.me_setting_turn_off_camera))
                }
                4 -> {
                    showConfirmDialog(dataList[it], getString(R.string.me_setting_turn_off_mic))
                }
                5 -> {
                    PermissionHelper.openPermissionSettings(
                        this@PermissionActivity,
                        15
                    )
                }
            }
        }
        permissionRv.adapter = adapter
    }

    override fun isLogEnabled(): Boolean {
        return true
    }

    override fun getPageId(): Int {
        return 132
    }

    private fun onBackClick() {
        onBackPressed()
    }

    private fun showConfirmDialog(title:String, content:String) {
        // Closes any earlier dialog before the field is overwritten, so two quick taps on
        // different rows do not leave an old dialog on screen with nothing holding a reference to
        // it.
        dialog?.dismissSafely()
        dialog = AlertDialogBuilder
            .Builder()
            .setTitle(title)
            .setContent(content)
            .setNegativeText(getString(R.string.no))
            .setPositiveText(getString(R.string.yes))
            .setNegativeBackground(R.drawable.vskt_main_bg)
            .setPositiveBackground(R.drawable.libui_main_btn_selector)
            .setNegativeTextColor(ContextCompat.getColor(this, R.color.color_333333))
            .setPositiveTextColor(ContextCompat.getColor(this, com.tornetra.common.R.color.white))
            .setListener(object : DialogListener {
                // Yes calls PermissionHelper.openPermissionSettings with the same arguments that
                // position 5 uses directly.
                override fun onPositive() {
                    PermissionHelper.openPermissionSettings(
                        this@PermissionActivity,
                        15
                    )
                }

                override fun onNegative() {
                    dialog?.dismissSafely()
                }
            })
            .build()

        dialog?.showSafely(this, title)
    }

    /**
     * Binds each label to a row and reports taps to clickListener as the row's position; it holds
     * no knowledge of what each position means.
     */
    class PermissionAdapter(private val dataList:List<String>, val clickListener: (Int) -> Unit) :
        RecyclerView.Adapter<PermissionViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.me_item_permission, parent, false)
            return PermissionViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
            holder.nameView.text = dataList[position]
            holder.itemView.setOnClickListener(object: ThrottledClickListener(null, 1000) {
                override fun onThrottledClick(v: View) {
                    // Reads the position at tap time instead of the one bound earlier, so the
                    // index stays correct if rows shift after binding.
                    clickListener(holder.adapterPosition)
                }
            })
        }
    }

    class PermissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
    }
}
