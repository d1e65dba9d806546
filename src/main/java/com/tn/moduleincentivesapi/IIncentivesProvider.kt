/*
 * An ARouter provider service that builds an incentive video page source for a given fragment, or
 * returns null.
 */
package com.tn.moduleincentivesapi

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import incentives.IncentiveVideoSource

interface IIncentivesProvider : IProvider {

    fun createIncentivesPage(fragment: Fragment): IncentiveVideoSource?
}
