/*
 * Renders profile statistics into TextViews as two-line styled text, with a formatted count above
 * a label. bindListNumInfo feeds the like, following and follower counts from AfListNumInfo
 * through bindCountLabel and hides the duet view. The color and size spans are built lazily from
 * resources on first use, and the same instances are shared by every bound view.
 */
package com.talriza.chat.me.person

import android.content.Context
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.talriza.chat.net.R
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo
import com.talriza.chat.utils.CommonUtils

class ProfileStatsBinder constructor(
    private val context: Context,
    private val likeView: TextView,
    private val followingView: TextView,
    private val followerView: TextView,
    private val duetView: TextView
) {

    /**
     * Lazy caches filled by the getters below. A null field means the span is not built yet, and
     * after a getter runs, that getter no longer returns null.
     */
    private var titleColorSpan: ForegroundColorSpan? = null
    private var subtitleColorSpan: ForegroundColorSpan? = null
    private var tinySizeSpan: AbsoluteSizeSpan? = null
    private var mediumSizeSpan: AbsoluteSizeSpan? = null

    private fun getTitleColorSpan(): ForegroundColorSpan? {
        if (titleColorSpan == null) {
            titleColorSpan = ForegroundColorSpan(resources.getColor(R.color.color_333333))
        }
        return titleColorSpan
    }

    private fun getSubtitleColorSpan(): ForegroundColorSpan? {
        if (subtitleColorSpan == null) {
            subtitleColorSpan = ForegroundColorSpan(resources.getColor(R.color.color_99333333))
        }
        return subtitleColorSpan
    }

    private fun getTinySizeSpan(): AbsoluteSizeSpan? {
        if (tinySizeSpan == null) {
            tinySizeSpan = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.TextSizeTiny))
        }
        return tinySizeSpan
    }

    private fun getMediumSizeSpan(): AbsoluteSizeSpan? {
        if (mediumSizeSpan == null) {
            mediumSizeSpan = AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.TextSizeMedium))
        }
        return mediumSizeSpan
    }

    /**
     * The count ends where the newline begins. Spans over 0..countStr.length give the count the
     * dark color and medium size, and spans from countStr.length to the end give the newline and
     * label the lighter color and tiny size. If formatCount returns a 3-character string,
     * characters 0 to 2 form the count and the rest is the label. The spans are exclusive at both
     * ends, so text inserted at their edges would not take their style.
     */
    private fun bindCountLabel(view: TextView, count: Long, labelRes: Int) {
        val text = SpannableStringBuilder()
        val countStr = CommonUtils.formatCount(count)
        text.append(countStr).append("\n").append(resources.getText(labelRes))
        text.setSpan(getTitleColorSpan(), 0, countStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(getMediumSizeSpan(), 0, countStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(getSubtitleColorSpan(), countStr.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(getTinySizeSpan(), countStr.length, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text
    }

    /**
     * Each numeric field is widened to Long before it reaches its binder.
     */
    fun bindListNumInfo(listNumInfo: AfListNumInfo) {
        bindLikeCount(listNumInfo.getReceiveLikes().toLong())
        bindFollowingCount(listNumInfo.following.toLong())
        bindFollowerCount(listNumInfo.follower.toLong())
        hideDuets(listNumInfo.getReceiveDuets().toLong())
    }

    /**
     * Read from context on every access instead of being stored.
     */
    private val resources: Resources
        get() = context.getResources()

    fun hideDuets(count: Long) {
        duetView.visibility = View.GONE
    }

    fun bindFollowerCount(count: Long) {
        bindCountLabel(followerView, count, R.string.f_user_fans)
    }

    fun bindFollowingCount(count: Long) {
        bindCountLabel(followingView, count, R.string.f_user_followings)
    }

    fun bindLikeCount(count: Long) {
        bindCountLabel(likeView, count, R.string.f_received_like_text)
    }
}
