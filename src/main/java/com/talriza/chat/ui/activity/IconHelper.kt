package com.talriza.chat.ui.activity

import android.content.Context
import android.graphics.drawable.Drawable
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.utils.colorInt
import com.mikepenz.iconics.utils.sizeX
import com.mikepenz.iconics.utils.sizeY
import com.galviza.vskiticonfont.LannetroFont

class IconHelper {
    companion object {
        /**
         * Always draws the vsf_base_left glyph. Colour and the two sizes, passed in dp through
         * IconicsSize.dp, are the only inputs that vary.
         */
        fun getDrawable(context: Context, color: Int, sizeXDp: Int, sizeYDp: Int): Drawable {
            return IconicsDrawable(context, LannetroFont.Icon.vsf_base_left)
                .apply {
                    colorInt = color
                    sizeX = IconicsSize.dp(sizeXDp)
                    sizeY = IconicsSize.dp(sizeYDp)
                }
        }
    }
}
