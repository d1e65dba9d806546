package com.talriza.chat.me.setting.settings.cache.ui.main.adapter

import android.view.View

/**
 * Row callbacks of the cache list, implemented by CacheDetailFragment.
 */
interface CacheClickListener {
    fun onSubChecked(isChecked: Boolean, itemInfo: SubInfo?)

    fun onGroupChecked(isChecked: Boolean, itemInfo: GroupInfo?)

    fun onGroupClick(view: View, itemInfo: GroupInfo?)
}
