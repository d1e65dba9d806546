/*
 * Contract the coin module publishes as an ARouter IProvider. Callers read the config and views,
 * push login, fragment lifecycle and result events in, and set the AB state that decides whether
 * coins are enabled.
 */
package com.tn.module.syritro.api

import android.app.Activity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.tn.module.syritro.api.bean.CoinConfig
import ad.model.FeedItem
import com.tn.module.syritro.CoinBaseView

interface ISyriTroProvider : IProvider {
    fun getCoinConfig(): CoinConfig?
    fun getCoinView(activity: Activity): CoinBaseView
    fun login(fragment: Fragment)
    fun logout(fragment: Fragment)
    fun onFragmentPause(fragment: Fragment)
    fun onFragmentResume(fragment: Fragment)
    fun onFragmentDestroy(fragment: Fragment)
    fun dispatchResult(fragment: Fragment, requestCode: Int, feedItem: FeedItem?)
    fun reportDot()
    fun isCoinEnabled(): Boolean
    fun setAbTest(abString: String, enabled: Boolean)
}
