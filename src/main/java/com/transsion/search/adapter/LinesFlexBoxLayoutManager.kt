/*
 * Limits a flexbox layout to a set number of rows. Callers store a limit and a callback, and each
 * time the base layout reads its flex lines, rows past the limit are cut and the callback runs.
 */
package com.transsion.search.adapter

import android.content.Context
import com.google.android.flexbox.FlexLine
import com.google.android.flexbox.FlexboxLayoutManager

internal class LinesFlexBoxLayoutManager(context: Context) : FlexboxLayoutManager(context) {
    private var maxLines: Int = 0

    private var truncateListener: (() -> Unit)? = null

    fun setMaxLines(maxLine: Int) {
        maxLines = maxLine
    }

    fun setTruncateListener(listener: () -> Unit) {
        truncateListener = listener
    }

    // Drops flex lines beyond maxLines (0 means unlimited) and notifies the listener when lines were cut.
    override fun getFlexLinesInternal(): MutableList<FlexLine> {
        if (maxLines == 0) {
            return super.getFlexLinesInternal()
        }
        return super.getFlexLinesInternal().apply {
            if (this.size > maxLines) {
                // Clearing the subList view removes those lines from the list itself; for example,
                // 5 lines with maxLines 3 leaves 3.
                this.subList(maxLines, this.size).clear()
                truncateListener?.invoke()
            }
        }
    }
}
