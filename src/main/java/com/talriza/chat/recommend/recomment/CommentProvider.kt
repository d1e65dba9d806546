/*
 * Routed service registered under /main/comment_service. init does nothing, and each
 * createCommentHelper call builds a new CommentImpl tied to the given fragment's view models.
 */
package com.talriza.chat.recommend.recomment

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.tn.module.main.api.comment.ICommentProvider
import video.feed.VideoInfoProvider

@Route(path = "/main/comment_service")
class CommentProvider : ICommentProvider {
    override fun init(context: Context?) {

    }

    override fun createCommentHelper(fragment: Fragment): VideoInfoProvider {
        return CommentImpl(fragment)
    }
}
