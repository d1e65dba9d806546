/*
 * Binds a list of contacts to follow rows. Each row shows the nickname, the formatted id and the
 * avatar, plus a follow button whose look depends on whether the contact is already followed.
 * Callers fill contacts directly and must notify the adapter of changes themselves, since no
 * notify method is called here. The button and the whole row both forward taps to the same
 * optional clickListener with the bound position, so the receiver tells them apart by the view it
 * gets.
 */
package app.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talriza.chat.friend.contact.bean.LannetroContact
import com.talriza.chat.net.R
import java.util.ArrayList
import java.util.Locale

/**
 * 关注联系人列表适配器
 * 展示联系人列表，支持关注操作回调。
 */
class FollowContactAdapter(
    private val clickListener: ((position: Int, view: View) -> Unit)?
) : RecyclerView.Adapter<FollowContactViewHolder>() {

    /**
     * Backing list for getItemCount and onBindViewHolder, so it must match what the RecyclerView
     * was last told.
     */
    val contacts: MutableList<LannetroContact> = ArrayList()

    private var locale: Locale? = null

    override fun onBindViewHolder(holder: FollowContactViewHolder, position: Int) {
        val context = holder.itemView.context
        if (locale == null) {
            // Read once on the first bind and then reused for every later row.
            locale = context.resources.configuration.locales[0]
        }
        val contact = contacts[position]
        if (contact.hasFollow) {
            holder.followButton.setBackgroundResource(R.drawable.libui_round_18_aaaaaa)
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.color_333333))
            holder.followButton.setText(R.string.followed)
            // Only the French locale shrinks the followed label, to 10sp.
            if (Locale.FRANCE == locale) {
                //多语言处理
                holder.followButton.textSize = 10f
            }
        } else {
            holder.followButton.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white
                )
            )
            holder.followButton.setText(R.string.follow)
            holder.followButton.setBackgroundResource(R.drawable.libui_main_btn_selector)
            // The unfollowed state always sets 12sp, so a recycled row that had the 10sp French
            // label is reset.
            holder.followButton.textSize = 12f
        }

        holder.followButton.setOnClickListener {
            clickListener?.invoke(position, it)
        }

        holder.nameView.text = contact.nickname
        holder.idView.text =
            holder.itemView.context.getString(R.string.user_vsid, contact.lannetroId)

        val requestOptions = RequestOptions()
            .placeholder(R.drawable.icon_default_avatar)
        // Glide shows the default avatar while loading, and binding into the view lets a recycled
        // row replace the earlier request for that view.
        Glide.with(holder.avatarView)
            .load(contact.avatar)
            .apply(requestOptions)
            .into(holder.avatarView)

        holder.itemView.setOnClickListener {
            clickListener?.invoke(position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowContactViewHolder {
        return FollowContactViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.libui_item_follow_contact, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contacts.size
    }
}
