/*
 * Shows a list of users in a RecyclerView, each row with an avatar, a name and a formatted id, and
 * hands the tapped user back to the Activity that started this screen. refreshList replaces the
 * whole backing list. appendList adds only users whose id is not yet present, so loading more
 * results never duplicates a row. Tapping a row puts the user into a result Intent, sets that
 * result on the host Activity and finishes it.
 */
package com.talriza.chat.camera.recorder.activity.mention

import logging.Logger2
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.imageview.ShapeableImageView
import com.talriza.chat.R
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.ui.activity.home.bean.AfUserInfo

class MentionAdapter(private val activity: Activity) :
    RecyclerView.Adapter<MentionAdapter.MentionViewHolder>() {

    private var items: MutableList<AfUserInfo> = mutableListOf()

    fun refreshList(dataList: List<AfUserInfo>) {
        // Clears and notifies first, then reports the new rows as one insert at position 0; the
        // elements are copied into items, so later changes to dataList are not seen here.
        items.clear()
        notifyDataSetChanged()
        items.addAll(dataList)
        notifyItemRangeInserted(0, dataList.size)
    }

    fun appendList(dataList: List<AfUserInfo>) {
        // The old size is where the insert starts: with 5 rows and 3 new ones, this gives
        // notifyItemRangeInserted(5, 3).
        val size = items.size
        val resultList = filterNewItems(dataList)
        Logger2.log("MentionAdapter", "addMoreList resultList size=${resultList.size}")
        if (resultList.isEmpty()) {
            return
        }
        items.addAll(resultList)
        notifyItemRangeInserted(size, resultList.size)
    }

    // Keeps only users whose id is not already in the list (and not repeated in dataList)
    private fun filterNewItems(dataList: List<AfUserInfo>): List<AfUserInfo> {
        val exitSet = HashSet<Any?>()
        items.forEach {
            exitSet.add(it.id)
        }
        val resultList = mutableListOf<AfUserInfo>()
        dataList.forEach {
            // add returns false for an id already seen, so with ids {1, 2} present, a dataList of
            // [2, 3, 3] yields only the single 3.
            if (exitSet.add(it.id)) {
                resultList.add(it)
            }
        }
        return resultList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MentionViewHolder {
        return MentionViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_mention_user, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MentionViewHolder, position: Int) {
        val user = items[position]
        GlideUtil.loadAvatar(holder.avatar, user.smallAvatarUrl)
        // Blank names still set the text, so a reused row never keeps the previous user's name.
        if (!user.name.isNullOrEmpty()) {
            holder.nameView.text = user.name
        } else {
            holder.nameView.text = ""
        }
        holder.idView.text = holder.idView.context.getString(R.string.str_pcvod_account, user.lannetro_id)
        holder.itemView.setOnClickListener {
            onUserClicked(user)
        }
    }

    private fun onUserClicked(user: AfUserInfo) {
        val intent = Intent()
        intent.putExtra("mention_user_info", user)
        activity.setResult(10101, intent)
        activity.finish()
    }

    override fun onViewRecycled(holder: MentionViewHolder) {
        // Calls GlideUtil.clear on the avatar when the row is recycled, before it is reused for
        // another user.
        super.onViewRecycled(holder)
        GlideUtil.clear(holder.avatar)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class MentionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatar: ShapeableImageView = itemView.findViewById(R.id.iv_user_avatar)
        val nameView: TextView = itemView.findViewById(R.id.tv_user_name)
        val idView: TextView = itemView.findViewById(R.id.tv_user_id)
    }
}
