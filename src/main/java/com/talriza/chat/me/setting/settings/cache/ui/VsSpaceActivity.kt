/*
 * Hosts the cache-space screen in a single container and closes the screen when its view model
 * reports refreshing as true. The activity and its VsSpaceFragment share one CacheSpaceViewModel,
 * because the fragment also builds its view model from the activity. A true value sent by either
 * side therefore reaches this observer.
 */
package com.talriza.chat.me.setting.settings.cache.ui

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import com.talriza.chat.R
import com.talriza.chat.me.setting.settings.cache.ui.main.CacheSpaceViewModel
import com.talriza.chat.me.setting.settings.cache.ui.main.VsSpaceFragment

class VsSpaceActivity : BasePageActivity() {
    private var viewModel: CacheSpaceViewModel? = null
    private val finishObserver = Observer<Boolean> { finishIfTrue(it) }

    /**
     * Only a true value goes back. False or null emissions are ignored, so posting false never
     * closes the screen.
     */
    private fun finishIfTrue(info: Boolean?) {
        if (info == true) {
            onBackPressed()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.base_activity)
        setTranslucentStatus(true, true)
        // The fragment is added only on first creation. After a recreation the fragment manager
        // restores the existing fragment, and replacing it again would reset its state.
        if (bundle == null) {
            supportFragmentManager.beginTransaction()
                .replace(com.tornetra.common.R.id.container, VsSpaceFragment.newInstance())
                .commit()
        }
        // Scoped to this activity, so the fragment's ViewModelProvider(activity) call returns this
        // same instance.
        viewModel = ViewModelProvider(this)[CacheSpaceViewModel::class.java]
        viewModel?.refreshing?.observe(this, finishObserver)
    }

    override fun isLogEnabled(): Boolean {
        return false
    }

    companion object {
        fun startFromFragment(fragment: Fragment) {
            // A detached fragment has no context, and then nothing is started.
            fragment.context?.let {
                fragment.startActivity(Intent(it, VsSpaceActivity::class.java))
            }
        }

        fun startFromActivity(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, VsSpaceActivity::class.java))
        }
    }
}
