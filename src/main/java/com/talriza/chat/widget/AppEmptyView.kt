/*
 * Builds a transparent, vertically stacked placeholder entirely from XML attributes: an optional
 * icon, an optional message text and an optional horizontal refresh row with its own icon and
 * label. Every child view is created once, in init through applyAttributes, and only when its
 * attribute is present, so each view field stays null for parts that were not configured. The
 * public methods later adjust those already-built children and do nothing for parts that were
 * never created. Clicks go to the refresh row, not to the whole view.
 */
package com.talriza.chat.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talriza.chat.R.styleable as AppStyleable

/**
 * 空页面
 * 1、空图标，调整上下边距
 * 2、空文字描述，颜色、大小、调整上下边距
 * 3、刷新布局，图标、文字、颜色、大小
 */
class AppEmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * EMPTY_TYPE_A_FULL is also the layout type used when the empty_type attribute is absent; any
     * other value leaves gravity unchanged.
     */
    companion object {
        //全屏
        const val EMPTY_TYPE_A_FULL = 0

        //从上往下1/2
        const val EMPTY_TYPE_B_HALF = 1
    }

    /**
     * Set only when empty_icon is given; hideEmptyIcon is a no-op while it is null.
     */
    private var iconView: ImageView? = null

    /**
     * Set only when empty_text is non-empty; both update methods depend on it and do nothing while
     * it is null.
     */
    private var emptyTextView: TextView? = null

    private var refreshIconView: ImageView? = null

    private var refreshTextView: TextView? = null

    /**
     * Created only when the refresh size passes the check in applyAttributes; it holds the refresh
     * icon and text and is the only target of setOnClickListener.
     */
    private var refreshContainer: LinearLayout? = null

    init {
        // Runs after the LinearLayout constructor, so all children exist before any public update
        // method can be called.
        applyAttributes(attrs)
    }

    /**
     * With a null AttributeSet nothing is built: no children are added and background, orientation
     * and gravity keep their LinearLayout defaults.
     */
    private fun applyAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.theme.obtainStyledAttributes(
                it, AppStyleable.AppEmptyView, 0, 0
            )
            try {
                val emptyType = typedArray.getInteger(AppStyleable.AppEmptyView_empty_type, EMPTY_TYPE_A_FULL)
                val emptyIcon = typedArray.getDrawable(AppStyleable.AppEmptyView_empty_icon)
                val emptyText = typedArray.getString(AppStyleable.AppEmptyView_empty_text)
                val emptyRefreshIcon =
                    typedArray.getDrawable(AppStyleable.AppEmptyView_empty_refresh_icon)
                val emptyRefreshText =
                    typedArray.getString(AppStyleable.AppEmptyView_empty_refresh_text)
                // Both refresh sizes default to 0, which fails the check below, so without these
                // attributes no refresh row is created.
                val erWidth = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_refresh_width, 0)
                val erHeight = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_refresh_height, 0)
                val eiMarginTop = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_icon_margin_top, 0)
                val eiMarginBottom = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_icon_margin_bottom, 0)
                val etMarginTop = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_text_margin_top, 0)
                val etMarginBottom = typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_text_margin_bottom, 0)

                val textColor = typedArray.getColor(
                    AppStyleable.AppEmptyView_empty_text_color,
                    Color.parseColor("#99FFFFFF")
                )
                // The default 16 is raw pixels, not sp, because the size is later applied with
                // COMPLEX_UNIT_PX.
                val textSize =
                    typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_text_size, 16)
                        .toFloat()

                val erTextColor =
                    typedArray.getColorStateList(AppStyleable.AppEmptyView_empty_refresh_text_color)
                // Same as above: the default 14 is applied as 14 pixels.
                val erTextSize = typedArray.getDimensionPixelSize(
                    AppStyleable.AppEmptyView_empty_refresh_text_size,
                    14
                ).toFloat()

                val erIconMarginEnd =
                    typedArray.getDimensionPixelSize(AppStyleable.AppEmptyView_empty_refresh_icon_margin_end, 0)

                setBackgroundColor(Color.TRANSPARENT)
                orientation = VERTICAL
                when (emptyType) {
                    EMPTY_TYPE_B_HALF -> {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                    }
                    EMPTY_TYPE_A_FULL -> {
                        gravity = Gravity.CENTER
                    }
                }

                // Children are added in the order icon, text, refresh row, which fixes their
                // top-to-bottom order in this vertical layout.
                emptyIcon?.run {
                    iconView = ImageView(context)
                    iconView?.setImageDrawable(emptyIcon)
                    val iconLp = LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                    iconLp.topMargin = eiMarginTop
                    iconLp.bottomMargin = eiMarginBottom
                    addView(iconView, iconLp)
                }

                // A null or empty string skips the text view, leaving emptyTextView null.
                if (!TextUtils.isEmpty(emptyText)) {
                    emptyTextView = TextView(context)
                    emptyTextView?.text = emptyText
                    emptyTextView?.setTextColor(textColor)
                    emptyTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                    val textLp = LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                    )
                    textLp.topMargin = etMarginTop
                    textLp.bottomMargin = etMarginBottom
                    addView(emptyTextView, textLp)
                }

                // Because && binds tighter than ||, the row is built when both sizes are positive,
                // or when each size is WRAP_CONTENT or MATCH_PARENT; for example 120 by 40 passes,
                // while 120 by WRAP_CONTENT or 0 by 0 does not.
                if ((erWidth > 0 && erHeight > 0) || (erWidth == ViewGroup.LayoutParams.WRAP_CONTENT || erWidth == ViewGroup.LayoutParams.MATCH_PARENT) && (erHeight == ViewGroup.LayoutParams.WRAP_CONTENT || erHeight == ViewGroup.LayoutParams.MATCH_PARENT)) {
                    refreshContainer = LinearLayout(context)
                    refreshContainer?.orientation = HORIZONTAL
                    refreshContainer?.gravity = Gravity.CENTER
                    // In this vertical parent, the CENTER gravity on the row's params centres it
                    // horizontally.
                    val parentLp = LayoutParams(erWidth, erHeight)
                    parentLp.gravity = Gravity.CENTER
                    addView(refreshContainer, parentLp)

                    if (emptyRefreshIcon != null) {
                        refreshIconView = ImageView(context)
                        refreshIconView?.setImageDrawable(emptyRefreshIcon)
                        val erIconLp = LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT
                        )
                        // marginEnd spaces the refresh icon from the label that follows it in the
                        // horizontal row.
                        erIconLp.marginEnd = erIconMarginEnd
                        refreshContainer?.addView(refreshIconView, erIconLp)

                    }

                    if (!TextUtils.isEmpty(emptyRefreshText)) {
                        refreshTextView = TextView(context)
                        refreshTextView?.text = emptyRefreshText
                        // When empty_refresh_text_color is absent, a fixed fallback colour is
                        // used.
                        if (erTextColor != null) {
                            refreshTextView?.setTextColor(erTextColor)
                        } else {
                            refreshTextView?.setTextColor(Color.parseColor("#45BCFF"))
                        }
                        refreshTextView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, erTextSize)
                        // Added without explicit params, so the row's default layout params apply
                        // to the label.
                        refreshContainer?.addView(refreshTextView)
                    }
                }

            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws;
                // no values are read after this.
                typedArray.recycle()
            }

        }
    }

    /**
     * Changes only gravity of the existing children; values other than the two constants are
     * ignored.
     */
    fun setEmptyType(type: Int) {
        when (type) {
            EMPTY_TYPE_B_HALF -> {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            }
            EMPTY_TYPE_A_FULL -> {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * The argument is a colour resource id, resolved through ResourcesCompat against the current
     * theme-less resources; null or a missing text view means no change.
     */
    fun updateEmptyTextColor(color: Int?) {
        color?.run {
            emptyTextView?.setTextColor(
                ResourcesCompat.getColor(resources, this, null))
        }
    }

    /**
     * The argument is a dimension resource id converted to pixels; reusing the text view's params
     * keeps its top margin, and assigning them back triggers a new layout.
     */
    fun updateEmptyTextMarginBottom(bottom: Int?){
        bottom?.apply {
            val textLp = emptyTextView?.layoutParams as LayoutParams? ?: LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
            textLp.bottomMargin = context.resources.getDimensionPixelOffset(this)
            emptyTextView?.layoutParams = textLp
        }
    }


    fun hideEmptyIcon() {
        iconView?.visibility = View.GONE
    }

    /**
     * Only the refresh row receives the listener; when no row was built, the listener is dropped
     * and taps on the rest of the view do nothing.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        refreshContainer?.setOnClickListener(l)
    }
}
