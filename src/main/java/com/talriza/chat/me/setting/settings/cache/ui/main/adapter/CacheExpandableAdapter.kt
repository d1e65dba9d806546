package com.talriza.chat.me.setting.settings.cache.ui.main.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R

/**
 * The cache list: each group header, followed by its items while the group is expanded. Groups
 * and items are kept by group index (subItems[i] belongs to groups[i]; null = not loaded yet).
 */
class CacheExpandableAdapter(
    private val groups: MutableList<GroupInfo>,
    private var subItems: MutableMap<Int, List<SubInfo>?>,
    private val listener: CacheClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun getGroups(): List<GroupInfo>? = groups

    fun getSubItems(): Map<Int, List<SubInfo>?>? = subItems

    fun setSubItems(items: MutableMap<Int, List<SubInfo>?>) {
        subItems = items
        notifyDataSetChanged()
    }

    /** The index of the group holding item, or null when no group holds it. */
    fun getGroupPosition(item: SubInfo?): Int? {
        item ?: return null
        for ((index, list) in subItems) {
            if (list?.contains(item) == true) return index
        }
        return null
    }

    /** The rows in order: a GroupInfo per group, then its SubInfos when it is expanded. */
    private fun rows(): List<Any> {
        val rows = ArrayList<Any>()
        groups.forEachIndexed { index, group ->
            rows.add(group)
            if (group.isExpanded && group.canShowSub()) {
                subItems[index]?.let { rows.addAll(it) }
            }
        }
        return rows
    }

    override fun getItemCount(): Int = rows().size

    override fun getItemViewType(position: Int): Int =
        if (rows()[position] is GroupInfo) TYPE_GROUP else TYPE_SUB

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_GROUP) {
            GroupHolder(inflater.inflate(R.layout.item_cache_group, parent, false))
        } else {
            SubHolder(inflater.inflate(R.layout.item_cache_sub, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows()[position]
        when (holder) {
            is GroupHolder -> holder.bind(item, listener)
            is SubHolder -> holder.bind(item, listener)
        }
    }

    private companion object {
        const val TYPE_GROUP = 0
        const val TYPE_SUB = 1
    }
}
