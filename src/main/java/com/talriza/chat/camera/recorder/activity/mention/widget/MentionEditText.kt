/*
 * Mentions live only as spans on the text: addMention inserts "@name " and marks the name,
 * getMentionList refreshes the spans' start and end fields from the text, and setTitleWithMention
 * rebuilds the spans from saved start and length offsets.
 */
package com.talriza.chat.camera.recorder.activity.mention.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.widget.EditText
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.MentionList

/**
 * Text input that holds "@name" mentions as AtForegroundSpans. A mention is inserted at the
 * cursor; getMentionList reads the spans back with their current positions, in text order.
 */
class MentionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    private var mentionTextColor: Int = Color.BLUE

    fun setMentionTextColor(color: Int) {
        mentionTextColor = color
    }

    fun addMention(user: AfUserInfo) {
        val editable = text ?: return
        // An empty id falls back to userId.
        val userId = user.id.ifEmpty { user.userId }
        val mention = "@" + user.name
        // selectionStart is -1 without a cursor, so the mention then goes to the front.
        val start = selectionStart.coerceAtLeast(0)
        editable.insert(start, "$mention ")
        val span = AtForegroundSpan(mentionTextColor)
        span.userId = userId
        span.userName = user.name
        span.start = start
        // The span covers only "@name", not the trailing space: at cursor 4 with name Ann it spans
        // 4 to 8 and the cursor lands on 9.
        span.end = start + mention.length
        editable.setSpan(span, span.start, span.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSelection(start + mention.length + 1)
    }

    fun getMentionList(): List<AtForegroundSpan> {
        val editable = text ?: return emptyList()
        val spans = editable.getSpans(0, editable.length, AtForegroundSpan::class.java)
        // Earlier edits shift spans, so the stored offsets are read back from the text before
        // sorting.
        for (span in spans) {
            span.start = editable.getSpanStart(span)
            span.end = editable.getSpanEnd(span)
        }
        return spans.sortedBy { it.start }
    }

    /**
     * Shows a saved title and marks its mentions again; a mention that no longer fits the text is
     * left out.
     */
    fun setTitleWithMention(title: String, mentions: List<MentionList>) {
        val builder = SpannableStringBuilder(title)
        for (mention in mentions) {
            val start = mention.start ?: continue
            val end = start + (mention.len ?: continue)
            // For a 10-character title, start 8 with length 4 ends at 12 and is dropped.
            if (start < 0 || end > builder.length || start >= end) continue
            val span = AtForegroundSpan(mentionTextColor)
            span.userId = mention.userId
            span.userName = mention.userName
            span.start = start
            span.end = end
            builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        setText(builder)
    }
}
