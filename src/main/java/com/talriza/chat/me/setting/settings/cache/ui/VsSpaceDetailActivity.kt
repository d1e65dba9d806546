/*
 * Hosts the cache detail screen by putting a CacheDetailFragment into the container on first
 * creation. It observes the cleaning flag of an activity-scoped CacheCleanViewModel and goes back
 * once that flag becomes true.
 */
package com.talriza.chat.me.setting.settings.cache.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import com.talriza.chat.R
import com.talriza.chat.me.setting.settings.cache.ui.main.CacheCleanViewModel
import com.talriza.chat.me.setting.settings.cache.ui.main.CacheDetailFragment

class VsSpaceDetailActivity : BasePageActivity() {
    private var viewModel: CacheCleanViewModel? = null
    private val finishObserver = Observer<Boolean> { finishIfTrue(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity)
        setTranslucentStatus(true, true)
        // Skipped on recreation because the fragment manager restores the fragment that is already
        // there.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(com.tornetra.common.R.id.container, CacheDetailFragment.newInstance())
                .commit()
        }
        // This view model is activity-scoped, so any fragment that asks the activity for it shares
        // the cleaning flag observed here.
        viewModel = ViewModelProvider(this)[CacheCleanViewModel::class.java]
        viewModel?.cleaning?.observe(this, finishObserver)
    }

    /**
     * Only true triggers back navigation; false and null leave the screen open.
     */
    private fun finishIfTrue(info: Boolean?) {
        if (info == true) {
            onBackPressed()
        }
    }

    override fun isLogEnabled(): Boolean {
        return false
    }

    companion object {
        fun start(fragment: Fragment) {
            // Does nothing when the fragment has no context, for example when it is detached.
            fragment.context?.let {
                fragment.startActivity(Intent(it, VsSpaceDetailActivity::class.java))
            }
        }
    }
}
