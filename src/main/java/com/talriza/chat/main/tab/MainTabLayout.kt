package com.talriza.chat.main.tab

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * TabLayout that can block selection of one chosen tab.
 */
class MainTabLayout : TabLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    var hookTab: TabLayout.Tab? = null
    override fun selectTab(tab: Tab?) {
        // Selecting hookTab is ignored and the current tab stays selected. While hookTab is null,
        // selectTab(null) is ignored as well.
        if (hookTab != tab) {
            super.selectTab(tab)
        }
    }
}
