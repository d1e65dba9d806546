/*
 * Binds one group row of the cache list and forwards checkbox and expand taps to a
 * CacheClickListener. Views are looked up lazily once per holder and reused across binds. Each
 * bind resets the listeners and visibility, so a recycled holder shows only the current group's
 * state. Every view is hidden for anything that is not a GroupInfo.
 */
package com.talriza.chat.me.setting.settings.cache.ui.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.talriza.chat.R

/**
 * Group row of the cache list: checkbox, name, description and an
 * expansion toggle that is only shown for groups with sub items.
 */
class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Each lookup runs on first access, and the result is kept for the holder's lifetime even if
     * it is null.
     */
    private val checkBox: AppCompatCheckBox? by lazy {
        itemView.findViewById<AppCompatCheckBox>(R.id.item_check_box)
    }
    private val groupName: TextView? by lazy {
        itemView.findViewById<TextView>(R.id.group_name)
    }
    private val groupDesc: TextView? by lazy {
        itemView.findViewById<TextView>(R.id.group_desc)
    }
    private val expansionIcon: ImageView? by lazy {
        itemView.findViewById<ImageView>(R.id.expansion_icon)
    }
    private val expansionClick: View? by lazy {
        itemView.findViewById<View>(R.id.expansion_click)
    }

    /**
     * Writes visibility only when it differs from the current value.
     */
    private fun setVisible(view: View?, visible: Int) {
        if (view != null && view.visibility != visible) view.visibility = visible
    }

    fun bind(item: Any?, listener: CacheClickListener?) {
        if (item != null && item is GroupInfo) {
            setVisible(checkBox, View.VISIBLE)
            setVisible(expansionIcon, View.VISIBLE)
            setVisible(groupName, View.VISIBLE)
            setVisible(groupDesc, View.VISIBLE)
            setVisible(expansionClick, View.VISIBLE)

            // Clears any click listener left over from a previous bind, so a group that cannot
            // expand gets no handler.
            expansionClick?.setOnClickListener(null)

            if (item.canShowSub() && item.size > 0) {
                if (listener != null) {
                    expansionClick?.setOnClickListener { v ->
                        listener.onGroupClick(v, item)
                    }
                }
            } else {
                setVisible(expansionIcon, View.GONE)
                setVisible(expansionClick, View.GONE)
            }

            // This listener is attached before isChecked is assigned below, so that assignment
            // calls onGroupChecked whenever the recycled box's old state differs from
            // item.checked.
            checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                listener?.onGroupChecked(isChecked, item)
            }
            // Tapping anywhere on the row toggles the box, which reaches the listener through the
            // checked-change callback.
            itemView.setOnClickListener {
                val box = checkBox
                if (box != null) box.isChecked = !box.isChecked
            }

            checkBox?.isChecked = item.checked

            // A 180-degree rotation about the x axis flips the icon vertically for expanded
            // groups; a hidden icon is left as it is.
            if (expansionIcon?.visibility == View.VISIBLE) {
                expansionIcon?.rotationX = (if (item.isExpanded) 180.0 else 0.0).toFloat()
            }

            groupName?.text = item.name ?: ""
            groupDesc?.text = item.desc ?: ""
        } else {
            setVisible(checkBox, View.GONE)
            setVisible(expansionIcon, View.GONE)
            setVisible(groupName, View.GONE)
            setVisible(groupDesc, View.GONE)
            setVisible(expansionClick, View.GONE)
        }
    }
}
