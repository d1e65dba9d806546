/*
 * ARouter provider contract whose single method builds a VideoInfoProvider for the given Fragment.
 */
package com.tn.module.main.api.comment

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import video.feed.VideoInfoProvider

interface ICommentProvider : IProvider {
    fun createCommentHelper(fragment: Fragment): VideoInfoProvider
}
