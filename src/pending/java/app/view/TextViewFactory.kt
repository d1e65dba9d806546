/*
 * Builds the TextView a popup uses for its message: centred text in fixed colours over a rounded
 * translucent background, padded, elevated and capped at five lines. create applies each protected
 * getter in turn, and the dimension getters convert dp or sp to pixels through the context's
 * display metrics.
 */
package app.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import toast.PopupStyle

class TextViewFactory : PopupStyle<TextView> {

    override fun create(context: Context): TextView {
        return TextView(context).apply {
            // Lets lookups by android.R.id.message find this view.
            id = android.R.id.message
            gravity = resolveGravity(context)
            setTextColor(getTextColor(context))
            // PX is used because getTextSize already converted 14 sp; an SP unit here would scale
            // the size twice.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context))
            val horizontalPadding = getHorizontalPadding(context)
            val verticalPadding = getVerticalPadding(context)
            setPaddingRelative(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            background = createBackground(context)
            // 3 dp of elevation becomes 9 px at density 3.0 and raises the view above its
            // siblings.
            z = getElevation(context)
            maxLines = getMaxLines(context)
        }
    }


    protected fun createBackground(context: Context): Drawable {
        return GradientDrawable().apply {
            setColor(0x88000000.toInt())
            // A 10 dp radius is 30 px at density 3.0.
            setCornerRadius(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.resources.displayMetrics))
        }
    }

    protected fun getHorizontalPadding(context: Context): Int {
        // 24 dp at density 1.5 is 36 px; toInt drops any fractional pixel.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 24.0f, context.resources.displayMetrics).toInt()
    }

    protected fun getMaxLines(context: Context): Int {
        return 5
    }

    protected fun getElevation(context: Context): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.resources.displayMetrics)
    }

    protected fun getTextSize(context: Context): Float {
        // SP follows the user's font scale as well as density.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 14.0f, context.resources.displayMetrics)
    }

    protected fun getVerticalPadding(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16.0f, context.resources.displayMetrics).toInt()
    }

    protected fun getTextColor(context: Context): Int {
        return 0xEEffffff.toInt()
    }

    protected fun resolveGravity(context: Context): Int {
        return Gravity.CENTER
    }

}
