/*
 * ARouter provider contract whose single method builds a VideoFeedContract for the given Fragment.
 */
package com.tn.module.main.api.share

import androidx.fragment.app.Fragment
import app.video.feed.VideoFeedContract
import com.alibaba.android.arouter.facade.template.IProvider

interface IShareProvider : IProvider {
    fun createShareHelper(fragment: Fragment): VideoFeedContract
}
