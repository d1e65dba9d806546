/*
 * Sets vertical gaps between chat list rows in a RecyclerView. Each gap depends on the row's view
 * type and the type of the row before it. The gap size is 10dp, converted once per decoration
 * instance through ChatUtils.dpToPx and cached. The first adapter position gets no offset. Every
 * other row gets a bottom gap, and gets a top gap only for certain pairs of its type and its
 * predecessor's type.
 */
package com.talriza.chat.im.model.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ChatItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * -1 means the pixel size is not computed yet. It is filled in lazily because a Context is
     * only reachable from the view passed to getItemOffsets.
     */
    private var spacing = -1

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        if (spacing == -1) {
            spacing = ChatUtils.dpToPx(view.context, 10f)
        }
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        // Position 0 gets neither a top nor a bottom offset.
        if (position == 0) {
            return
        }
        val viewType = adapter.getItemViewType(position)
        outRect.bottom = spacing
        // The second row always gets a top gap. It is doubled for type 105 (20dp at 10dp spacing)
        // and single for every other type.
        if (position == 1) {
            when (viewType) {
                100 -> {
                    outRect.top = spacing
                }
                105 -> {
                    outRect.top = 2 * spacing
                }
                106 -> {
                    outRect.top = spacing
                }
                else -> {
                    outRect.top = spacing
                }
            }
        } else {
            val pViewType = adapter.getItemViewType(position - 1)
            // Consecutive rows of the same type are separated only by the bottom gap set above.
            if (pViewType == viewType) {
                return
            }
            // Example: a 106 row after a 100 row gets top 0 and bottom spacing. A 100 row after a
            // 106 row gets top spacing. A 100 row after any other type gets no top gap. Types
            // other than 100, 105 and 106 get a top gap only after a 106 row.
            when (viewType) {
                100 -> {
                    when(pViewType){
                        105 -> {
                        }
                        106 -> {
                            outRect.top = spacing
                        }
                        else -> {

                        }
                    }
                }
                105 -> {
                    when (pViewType) {
                        106 -> {
                            outRect.top = spacing
                        }
                        else -> {
                            outRect.top = spacing
                        }
                    }
                }
                106 -> {
                    when (pViewType) {
                        105 -> {
                            outRect.top = 0
                        }
                        else -> {
                            outRect.top = 0
                        }
                    }
                }
                else -> {
                    if (pViewType == 106) {
                        outRect.top = spacing
                    }
                }
            }

        }

    }
}
