/*
 * Routed under an ARouter path so other modules can obtain it as IIncentivesProvider and get the
 * video-source repository for a fragment.
 */
package com.tn.incentives

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.tn.incentives.repository.AltIncentivesRepository
import com.tn.incentives.repository.IncentivesRepository
import com.tn.moduleincentivesapi.IIncentivesProvider
import incentives.IncentiveVideoSource

@Route(path = "/Incentives/provider")
class IncentivesProvider : IIncentivesProvider {

    private var context: Context? = null

    override fun init(context: Context?) {
        this.context = context
    }

    override fun createIncentivesPage(fragment: Fragment): IncentiveVideoSource? {
        // Only the exact value "source_from_sti" picks IncentivesRepository; missing arguments, a
        // missing key or any other value all fall back to AltIncentivesRepository.
        return if (fragment.arguments?.getString("source_for_videos") == "source_from_sti") {
            IncentivesRepository(fragment)
        } else {
            AltIncentivesRepository(fragment)
        }
    }
}
