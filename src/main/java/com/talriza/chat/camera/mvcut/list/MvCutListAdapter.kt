/*
 * Binds a list of MvDetailInfo items to RecyclerView rows that show a cover image, a title and a
 * tag label. onCreateViewHolder inflates each row, ViewHolder caches its views, and
 * onBindViewHolder fills them by position. Until the cover loads, a rotating palette color fills
 * the cover, and the load callback stamps the item's show time and clears that background. Whether
 * an item counts as new is computed once and cached on the item in localIsNew.
 */
package com.talriza.chat.camera.mvcut.list

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.glide.GlideHelper
import com.talriza.chat.net.R
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.utils.CommonUtils
import mv.creation.MvDetailCache
import com.tn.incentives.setSafeClickListener

/**
 * Rows are read from dataList by position; when itemClickListener is null, taps on the cover do
 * nothing.
 */
class MvCutListAdapter(private val context: Context,
                       val dataList: List<MvDetailInfo>,
                       private val itemClickListener: ((Int, MvDetailInfo) -> Unit)?) :
        RecyclerView.Adapter<MvCutListAdapter.ViewHolder>() {
    /**
     * When null, nextColor returns 0 and no placeholder color is applied.
     */
    private val colors: IntArray?
    private var colorIndex: Int = 0

    init {
        colors = CommonUtils.getColorArray(context, 2130903050)
    }

    // Cycles through the placeholder colors, skipping the last entry
    private fun nextColor(): Int {
        // With four colors, the index is taken modulo 3, so calls 0 to 3 pick entries 0, 1, 2, 0.
        return if (null == colors) 0 else colors!![colorIndex++ % (colors!!.size - 1)]
    }

    override fun onBindViewHolder(holder: MvCutListAdapter.ViewHolder, position: Int) {
        val info: MvDetailInfo = dataList[position]
        // A result of 0 means there is no palette, so the placeholder step is skipped.
        val color: Int = nextColor()
        if (color != 0) {
            val drawable = ColorDrawable(color)
            // The background takes the following palette entry, which advances colorIndex a second
            // time in this bind.
            holder.cover.setBackgroundColor(nextColor())
            holder.cover.setImageDrawable(drawable)
        }
        val androidImgUrl = info.android_image_url
        val pictureUrl = info.picture_url
        // android_image_url wins over picture_url; if both are empty, only the placeholder color
        // stays.
        if (!androidImgUrl.isNullOrEmpty()) {
            GlideHelper.getRequestManager(context).load(androidImgUrl)
                    .listener(SimpleRequestListener(androidImgUrl, {
                        info.bitmapShowTime = System.currentTimeMillis()
                        // Clearing the placeholder background lets only the loaded image show.
                        holder.cover.background = null
                    }))
                    .into(holder.cover)
        } else if (!pictureUrl.isNullOrEmpty()) {
            GlideUtil.loadMvCover(holder.cover, pictureUrl, 0, true,
                    SimpleRequestListener(pictureUrl, {
                        info.bitmapShowTime = System.currentTimeMillis()
                        holder.cover.background = null
                    }));
        }
        holder.titleView.text = info.title
        holder.typeLabel.visibility = View.VISIBLE
        holder.typeLabel.text = info.tip_type
        val drawableId: Int
        // Matches any casing, but only an exact "HOT" swaps the text for a string resource; other
        // casings keep the raw tip_type.
        if ("hot".equals(info.tip_type, true)) {
            if ("HOT" == info.tip_type) {
                holder.typeLabel.setText(2131886678)
            }
            drawableId = 2131689626
            holder.typeLabel.setBackgroundResource(2131231371)
        } else {
            // A null localIsNew means it was never computed, so MvDetailCache is asked only once
            // per item.
            val isNew = info.localIsNew ?: MvDetailCache.isNewTip(info)
            info.localIsNew = isNew
            if (isNew) {
                drawableId = 2131689628
                holder.typeLabel.setText(2131887180)
                holder.typeLabel.setBackgroundResource(2131231372)
            } else {
                drawableId = 0
                // The tag is neither hot nor new, so the label is hidden and drawableId 0 clears
                // the icon below.
                holder.typeLabel.visibility = View.GONE
            }
        }
        // Resetting the start icon each bind keeps a recycled row from showing an old icon.
        holder.typeLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableId, 0, 0, 0)

        holder.cover.setSafeClickListener {
            // Passes the position captured when this row was bound.
            itemClickListener?.invoke(position, info)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MvCutListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(2131559032, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root: View
        val cover: ImageView
        val typeLabel: TextView
        val titleView: TextView

        init {
            root = itemView
            cover = itemView.findViewById(R.id.iv_cover)
            typeLabel = itemView.findViewById(R.id.iv_type)
            titleView = itemView.findViewById(R.id.tv_title)
        }
    }
}
