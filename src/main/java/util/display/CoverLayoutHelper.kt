/*
 * Sizes a cover view to half the screen width minus 15dp, taking the height from the given aspect
 * ratio but never making it shorter than the width.
 */
package util.display

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import app.util2.AndroidUtils

class CoverLayoutHelper {
    companion object {
        fun applyLayoutParams(context: Context?, cover: View?, width: Int, height: Int) {
            val retio = width.toDouble() / height
            val coverWidth = AndroidUtils.getScreenWidth(context) / 2 - AndroidUtils.dpToPxInt(context, 15)
            val computedHeight = (coverWidth.toDouble() / retio).toInt()
            // Example: on a 1080px screen with 15dp equal to 45px, coverWidth is 495; a 1920x1080
            // source gives a height of 278, which is raised to 495.
            var coverHeight = if (computedHeight < coverWidth) coverWidth else computedHeight

            val coverLayoutParams = RelativeLayout.LayoutParams(coverWidth, coverHeight)
            cover?.layoutParams =  coverLayoutParams
        }
    }

}
