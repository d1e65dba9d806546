/*
 * Routed service registered under /main/share_service. init does nothing, and every
 * createShareHelper call returns a new ShareImpl built for the given fragment.
 */
package com.talriza.chat.recommend.share

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.tn.module.main.api.share.IShareProvider
import app.video.feed.VideoFeedContract

@Route(path = "/main/share_service")
class ShareProvider : IShareProvider {
    override fun init(context: Context?) {

    }

    override fun createShareHelper(fragment: Fragment): VideoFeedContract {
       return ShareImpl(fragment)
    }
}
