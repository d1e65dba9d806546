/*
 * Binds contacts for multi-select. Tapping a row toggles the contact's select flag and its check
 * icon, while already followed contacts cannot be selected and show no icon. The select state
 * lives on the LannetroContact objects in contacts, so it survives scrolling and rebinding. The
 * follow button reports taps through clickListener, throttled to one per 1000 ms, with a shifted
 * index. Filling contacts and notifying changes is up to the caller.
 */
package app.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener
import com.talriza.chat.friend.contact.bean.LannetroContact
import com.talriza.chat.net.R
import java.util.ArrayList
import java.util.Locale

class SelectContactAdapter(
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<SelectContactViewHolder>() {

    private var locale: Locale? = null

    /**
     * Holds the rows and the per-contact select flags changed on tap.
     */
    val contacts: MutableList<LannetroContact> = ArrayList()

    override fun onBindViewHolder(holder: SelectContactViewHolder, position: Int) {
        val context = holder.itemView.context
        if (locale == null) {
            locale = context.resources.configuration.locales[0]
        }
        val contact = contacts[position]
        if (contact.hasFollow) {
            holder.followButton.setBackgroundResource(R.drawable.t2_round_20_aaaaaa)
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.g333333_40_p))
            holder.followButton.setText(R.string.followed)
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
            holder.followButton.setText(R.string.mutual_follow)
            holder.followButton.setBackgroundResource(R.drawable.libui_main_btn_selector)
            holder.followButton.textSize = 12f
        }
        // The index is read from adapterPosition at tap time, not from the captured position,
        // minus one; for a row at adapter position 3 the callback gets 2.
        holder.followButton.setOnClickListener(object : ThrottledClickListener(null, 1000) {
            override fun onThrottledClick(v: View) {
                clickListener.invoke(holder.adapterPosition - 1)
            }
        })

        // Followed contacts are left untouched; otherwise the flag flips and the icon mirrors it
        // at once, without a rebind, so the model and the view stay in step.
        fun handleItemSelect(contact: LannetroContact, holder: SelectContactViewHolder, view: View) {
            if (contact.hasFollow) {
                return
            }
            contact.select = !contact.select
            holder.selectIcon.isSelected = contact.select
            holder.selectIcon.visibility = if (contact.hasFollow) View.INVISIBLE else View.VISIBLE
        }

        holder.itemView.setOnClickListener {
            // 处理item点击事件
            handleItemSelect(contact, holder, it)
        }
        // A followed contact never shows as selected, even if its select flag is set.
        holder.selectIcon.isSelected = contact.select && !contact.hasFollow
        holder.selectIcon.visibility = if (contact.hasFollow) View.INVISIBLE else View.VISIBLE
        holder.nameView.text = contact.nickname
        holder.reasonView.text = contact.reason

        val requestOptions = RequestOptions().placeholder(R.drawable.icon_default_avatar)
        Glide.with(holder.avatarView)
            .load(contact.avatar)
            .apply(requestOptions)
            .into(holder.avatarView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectContactViewHolder {
        return SelectContactViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.libui_item_select_contact, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return contacts.size
    }
}
