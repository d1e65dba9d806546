/*
 * Binds one sub-item row of the cache list. Checkbox state and taps go to a CacheClickListener,
 * and the icon is loaded through Glide from the row's IconInfo. Views are looked up lazily and
 * reused. Each bind resets the listeners, background and image, so a recycled holder shows nothing
 * of its previous item. Items that are not a SubInfo hide every view.
 */
package com.talriza.chat.me.setting.settings.cache.ui.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.talriza.chat.R
import com.talriza.chat.me.setting.settings.cache.IconInfo

/**
 * Sub-item row of the cache list: checkbox, icon, name and description.
 */
class SubHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Looked up once on first access; a missing view stays null and is skipped by the null-safe
     * calls in bind.
     */
    private val checkBox: AppCompatCheckBox? by lazy {
        itemView.findViewById<AppCompatCheckBox>(R.id.item_check_box)
    }
    private val icon: ImageView? by lazy {
        itemView.findViewById<ImageView>(R.id.icon)
    }
    private val name: TextView? by lazy {
        itemView.findViewById<TextView>(R.id.name)
    }
    private val desc: TextView? by lazy {
        itemView.findViewById<TextView>(R.id.desc)
    }

    private fun setVisible(view: View?, visible: Int) {
        if (view != null && view.visibility != visible) view.visibility = visible
    }

    // A drawable resource takes precedence over a URL; the placeholder is applied when set
    private fun loadIcon(iconView: ImageView, iconInfo: IconInfo?) {
        // A null IconInfo clears the image view and any pending load.
        if (iconInfo == null) {
            // Clearing through Glide cancels any load still in flight for this view, so it cannot
            // land on the row after the row has been rebound.
            Glide.with(iconView).clear(iconView)
            iconView.setImageDrawable(null)
            iconView.background = null
            return
        }
        // Reset first so that a background color from the previous item does not remain when this
        // IconInfo has none.
        iconView.background = null
        // Falls back to FIT_CENTER when the IconInfo sets no scale type.
        iconView.scaleType = iconInfo.scaleType ?: ImageView.ScaleType.FIT_CENTER
        // The value is passed straight to setBackgroundColor, so it is used as a color value and
        // not looked up as a resource.
        iconInfo.bgColorResId?.let { colorId ->
            iconView.setBackgroundColor(colorId.toInt())
        }
        val iconRes = iconInfo.iconResId
        if (iconRes != null) {
            val res = iconRes.toInt()
            val placeholder = iconInfo.placeHolderResId
            if (placeholder != null) {
                Glide.with(iconView)
                    .load(res)
                    .placeholder(placeholder.toInt())
                    .into(iconView)
            } else {
                Glide.with(iconView)
                    .load(res)
                    .into(iconView)
            }
        } else {
            val iconUrl = iconInfo.iconUrl
            // With neither a resource nor a URL, no load is started and the image is cleared.
            if (iconUrl != null) {
                val placeholder = iconInfo.placeHolderResId
                if (placeholder != null) {
                    Glide.with(iconView)
                        .load(iconUrl)
                        .placeholder(placeholder.toInt())
                        .into(iconView)
                } else {
                    Glide.with(iconView)
                        .load(iconUrl)
                        .into(iconView)
                }
            } else {
                Glide.with(iconView).clear(iconView)
                iconView.setImageDrawable(null)
            }
        }
    }

    fun bind(item: Any?, listener: CacheClickListener?) {
        if (item != null && item is SubInfo) {
            setVisible(checkBox, View.VISIBLE)
            setVisible(icon, View.VISIBLE)
            setVisible(name, View.VISIBLE)
            setVisible(desc, View.VISIBLE)

            // This listener is set before isChecked is assigned below, so assigning the item's
            // state reports onSubChecked when the recycled box held the opposite value.
            checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
                listener?.onSubChecked(isChecked, item)
            }
            // A row tap toggles the box and so goes through the same checked-change callback.
            itemView.setOnClickListener {
                val box = checkBox
                if (box != null) box.isChecked = !box.isChecked
            }

            checkBox?.isChecked = item.isChecked
            // Copied to a local so that the lazy, nullable property is read once and can be
            // smart-cast to non-null.
            val iconView = icon
            if (iconView != null) {
                loadIcon(iconView, item.icon)
            }

            name?.text = item.name ?: ""
            desc?.text = item.desc ?: ""
        } else {
            setVisible(checkBox, View.GONE)
            setVisible(icon, View.GONE)
            setVisible(name, View.GONE)
            setVisible(desc, View.GONE)
        }
    }
}
