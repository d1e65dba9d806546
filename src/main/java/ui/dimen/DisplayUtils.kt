/*
 * Converts dp to pixels using the screen's density and reads the screen width in pixels.
 */
package ui.dimen

import android.content.Context

object DisplayUtils {

    /**
     * Adding 0.5 before truncating rounds the result; at density 2.75, 10dp gives 27.5 + 0.5,
     * which becomes 28 px.
     */
    fun dpToPx(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
