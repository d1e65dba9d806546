/*
 * Shows a list of AggBean rows: onCreateViewHolder inflates each row and wires its click,
 * onBindViewHolder fills it, and appendData grows the list and sets the search keyword. The bound
 * item is stored as the row view's tag, which is how a click reaches the listener with the right
 * AggBean. Clicks go nowhere until setOnItemClickListener is called.
 */
package app.feed

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.editor.callback.ViewActionListener
import cn.BaseListAdapter
import com.talriza.chat.net.R
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener
import com.talriza.chat.collect.fragment.info.AggBean
import com.talriza.chat.net.glide.GlideUtil
import com.talriza.chat.utils.CommonUtils

class AggAdapter(private var context: Context?,
                 private var lifecycle: Lifecycle?) : BaseListAdapter<AggViewHolder, MutableList<AggBean>, ViewActionListener>() {
    private var actionListener: ViewActionListener? = null
    private var keyword: String? = null
    /**
     * Returns null rather than throwing when there is no list or the position is outside 0 until
     * itemCount; with three items, position 3 gives null.
     */
    fun getItem(position: Int): AggBean? {
        if (data == null) {
            return null
        }
        return if (position < 0 || position >= itemCount) {
            null
        } else data!![position]
    }

    override fun onBindViewHolder(holder: AggViewHolder, position: Int) {

        val item = getItem(position)
        // The click listener set in onCreateViewHolder reads this tag, so it must be set on every
        // bind as holders are reused for other rows.
        holder.itemView.setTag(item)

        if (!TextUtils.isEmpty(keyword)) {
            CommonUtils.highlightKeyword(holder.titleView, item?.aggName?:"", keyword)
        } else {
            holder.titleView?.setText(item?.aggName?:"")
        }

        // A null item or type maps to -1, which falls through to the default icon here and the
        // default placeholder below.
        holder.typeIconView?.setImageResource(getIconRes(item?.aggType?:-1))

        GlideUtil.load(holder.coverView, item?.aggCover, getCoverPlaceholder(item?.aggType?:-1))
        holder.viewCountView?.text = CommonUtils.formatCount(item?.viewNum?:0L)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AggViewHolder {
        val contextRef = context
        val context = if (contextRef != null) contextRef else parent.context
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_agg_layout, parent, false)
        itemView.setOnClickListener(object : ThrottledClickListener(lifecycle) {
            override fun onThrottledClick(v: View) {
                if (actionListener != null) {
                    actionListener!!.onViewAction(v, v.tag)
                }
            }
        })
        return AggViewHolder(itemView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun appendData(list: List<AggBean>?, str: String) {
        // Both branches leave keyword equal to str; an empty one turns highlighting off in
        // onBindViewHolder.
        if (TextUtils.isEmpty(str)) {
            keyword = ""
        } else {
            keyword = str
        }
        // With no list in place nothing is added and no refresh happens; a null list still
        // triggers a refresh so the new keyword shows.
        if (data != null) {
            if (list != null) {
                data!!.addAll(list)
            }
            notifyDataSetChanged()
        }
    }

    private fun getIconRes(type: Int): Int {
        return when (type) {
            5 -> R.mipmap.ic_categry_video
            6 -> R.mipmap.ic_categry_flip
            7 -> R.mipmap.ic_categry_set
            else -> R.mipmap.ic_flip_avatar_default
        }
    }

    private fun getCoverPlaceholder(type: Int): Int {
        return when (type) {
            5 -> 2131689489
            6 -> 2131689487
            7 -> 2131689488
            else -> 2131689490
        }
    }

    fun setOnItemClickListener(onItemClickListener: ViewActionListener) {
        actionListener = onItemClickListener
    }

}
