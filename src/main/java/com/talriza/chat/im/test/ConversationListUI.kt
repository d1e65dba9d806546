/*
 * Hosts ConversationListFragment in the container of a base layout. The fragment is added only on
 * first creation, because after recreation the fragment manager restores the existing fragment.
 */
package com.talriza.chat.im.test

import android.os.Bundle
import app.base.DefaultActivity
import app.res5.ResId
import app.res5.ResLayout

class ConversationListUI : DefaultActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResLayout.im_fragment_base)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(ResId.container, ConversationListFragment.newInstance())
                .commitNow()
        }
    }
}
