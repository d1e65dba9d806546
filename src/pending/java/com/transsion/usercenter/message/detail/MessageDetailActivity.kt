/*
 * Shows a system message opened from the message list. The route injects the content, nickname and
 * creation time extras into the fields. initView then sets the title and the formatted time, and
 * renders the HTML content with each URLSpan replaced by a CustomURLSpan for the same URL.
 */
package com.transsion.usercenter.message.detail

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.transsion.baseui.activity.BaseActivity
import com.transsion.usercenter.message.TimeFormatter
import databinding.MessageDetailBinding
import movement.SafeLinkMovementMethod

@Route(path = "/profile/message_detail")
class MessageDetailActivity : BaseActivity<MessageDetailBinding>() {
    @Autowired(name = "msg_content")
    @JvmField
    var content: String? = null

    @Autowired(name = "msg_nickname")
    @JvmField
    var nickname: String? = null

    @Autowired(name = "msg_create_time")
    @JvmField
    var createTime: String? = null

    override fun isTranslucent() = true

    override fun isStatusDark() = true

    override fun getViewBinding() = MessageDetailBinding.inflate(layoutInflater)


    override fun onCreate(savedInstanceState: Bundle?) {
        // Fills the @Autowired fields from the intent before initView reads them.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        mViewBinding.titleLayout.setTitleText(nickname ?: "")
        // A missing creation time is passed to the formatter as "0".
        mViewBinding.tvTime.text = TimeFormatter.formatTime(this, createTime ?: "0")
        val content_ = content
        // With null content, tvContent keeps its layout text and gets no movement method.
        content_?.let { c ->
            var spannedText: Spanned
            // FROM_HTML_MODE_LEGACY needs API 24. Older versions use the one-argument overload.
            spannedText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(c, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(c)
            }
            // The copy is mutable, so spans can be removed and added.
            val textSpan = SpannableString(spannedText)
            // Replace every URLSpan with a CustomURLSpan for the same URL
            val myURLSpans = textSpan.getSpans(0, textSpan.length, URLSpan::class.java)
            for (span in myURLSpans) {
                // The bounds are read before removeSpan, since they can no longer be looked up
                // after the span is removed.
                val start = textSpan.getSpanStart(span)
                val end = textSpan.getSpanEnd(span)
                textSpan.removeSpan(span)
                if (start != -1 && end != -1) {
                    val customSpan = CustomURLSpan(url = span.url)
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
                    textSpan.setSpan(customSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            mViewBinding.tvContent.text = textSpan
            mViewBinding.tvContent.movementMethod = SafeLinkMovementMethod(null)
        }
    }
}
