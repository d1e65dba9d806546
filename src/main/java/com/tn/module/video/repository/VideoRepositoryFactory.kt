/*
 * Picks the feed source from the fragment's "pageType" argument, so each list fragment is backed
 * by the matching repository.
 */
package com.tn.module.video.repository

import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.fragment.VideoListFragment

object VideoRepositoryFactory {
    fun createRepository(fragment: VideoListFragment): VideoDataSource {
        val pageType = fragment.arguments?.getInt("pageType")
        // A missing arguments bundle gives null, while a bundle without the key gives 0. So null
        // and 2 use the app helper, 3 uses incentives, and anything else, including 0, uses
        // popular videos.
        return if (pageType == null || pageType == 2) {
            val helper = ARouter.getInstance().navigation(IAppProvider::class.java)
                .createFragmentHelper(fragment)
            UserVideoRepository(helper)
        } else if (pageType == 3) {
            StimulateRepositoryWrapper(fragment)
        } else {
            VideoRepository()
        }
    }
}
