package com.talriza.chat.ui.activity

import android.content.Context
import android.graphics.drawable.Drawable
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.e_2
import com.mikepenz.iconics.utils.a_2
import com.galviza.vskiticonfont.LannetroFont

class IconHelper {
    companion object {
        /**
         * Always draws the vsf_base_left glyph. Colour and the two sizes, passed in dp through
         * e_2.a, are the only inputs that vary.
         */
        fun getDrawable(context: Context, color: Int, sizeXDp: Int, sizeYDp: Int): Drawable {
            return IconicsDrawable(context, LannetroFont.Icon.vsf_base_left)
                .apply {
                    a_2.d(this, color)
                    a_2.g(this, e_2.a(sizeXDp))
                    a_2.h(this, e_2.a(sizeYDp))
                }
        }
    }
}
