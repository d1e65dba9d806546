/*
 * Holds the select row's child views, found once when the holder is made; bind code drives
 * selectIcon's selected state and visibility, and fills tv_desc with the contact's reason.
 */
package app.contact

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.net.R

class SelectContactViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val followButton: TextView = itemView.findViewById(R.id.tv_follow)
    val selectIcon: ImageView = itemView.findViewById(R.id.img_sel)
    val avatarView: ImageView = itemView.findViewById(R.id.img_head)
    val nameView: TextView = itemView.findViewById(R.id.tv_name)
    val reasonView: TextView = itemView.findViewById(R.id.tv_desc)
}
