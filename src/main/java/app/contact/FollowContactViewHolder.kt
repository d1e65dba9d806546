/*
 * Looks up the follow row's four child views once, when the holder is made, so binding can reuse
 * them; each id must exist in the inflated layout.
 */
package app.contact

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.net.R

class FollowContactViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val followButton: TextView = itemView.findViewById(R.id.tv_follow)
    val avatarView: ImageView = itemView.findViewById(R.id.img_head)
    val nameView: TextView = itemView.findViewById(R.id.tv_name)
    val idView: TextView = itemView.findViewById(R.id.tv_id)
}
