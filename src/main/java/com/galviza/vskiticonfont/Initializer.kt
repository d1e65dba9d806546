package com.galviza.vskiticonfont

import android.content.Context
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.typeface.ITypeface
import com.mikepenz.iconics.typeface.IconicsInitializer

/**
 * Registers both icon fonts with Iconics at app startup and returns LannetroFont as this
 * initializer's result.
 */
class Initializer : androidx.startup.Initializer<ITypeface> {
    override fun create(context: Context): ITypeface {
        Iconics.registerFont(LannetroFont)
        Iconics.registerFont(LannetroFontTool)
        return LannetroFont
    }

    override fun dependencies(): List<Class<out androidx.startup.Initializer<*>>> {
        // Makes androidx.startup run IconicsInitializer first, so Iconics is initialised before
        // registerFont.
        return listOf(IconicsInitializer::class.java)
    }
}
