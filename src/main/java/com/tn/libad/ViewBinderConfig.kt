package com.tn.libad

import android.view.View

/**
 * Built only through Builder. Values are copied at build time, so later Builder changes do not
 * affect a built config.
 */
class ViewBinderConfig private constructor(builder: Builder) : ViewBinder2() {
    val backgroundColorRes: Int
    val iconRes: Int
    val titleRes: Int
    val subtitleRes: Int
    val buttonRes: Int
    val imageRes: Int
    val descriptionRes: Int
    val labelRes: Int
    val closeRes: Int
    val dividerRes: Int
    val clickableIds: List<Int>?
    val marginPx: Int
    val cornerRadius: Int
    val styleFlags: Int

    /**
     * layoutId, view and listener are inherited vars and can still be reassigned after build,
     * unlike the vals here.
     */
    init {
        layoutId = builder.layoutRes
        view = builder.view
        listener = builder.listener
        backgroundColorRes = builder.backgroundColorRes
        iconRes = builder.iconRes
        titleRes = builder.titleRes
        subtitleRes = builder.subtitleRes
        buttonRes = builder.buttonRes
        imageRes = builder.imageRes
        descriptionRes = builder.descriptionRes
        labelRes = builder.labelRes
        closeRes = builder.closeRes
        dividerRes = builder.dividerRes
        clickableIds = builder.clickableIds
        marginPx = builder.marginPx
        cornerRadius = builder.cornerRadius
        styleFlags = builder.styleFlags
    }

    /**
     * All setters are private, so values change only through the constructors and chain methods. A
     * field with no chain method keeps its default of 0 or null.
     */
    class Builder {
        var backgroundColorRes = 0
            private set
        var iconRes = 0
            private set
        var titleRes = 0
            private set
        var subtitleRes = 0
            private set
        var buttonRes = 0
            private set
        var imageRes = 0
            private set
        var descriptionRes = 0
            private set
        var labelRes = 0
            private set
        var closeRes = 0
            private set
        var dividerRes = 0
            private set
        var clickableIds: List<Int>? = null
            private set
        var cornerRadius = 0
            private set
        var listener: ViewListener2? = null
            private set
        var layoutRes = 0
            private set
        var styleFlags = 0
            private set
        var view: View? = null
            private set
        var marginPx = 0
            private set

        /**
         * Choose one of three forms: a layout resource, a ready view, or neither. A layoutRes of 0
         * means no layout was given.
         */
        constructor()
        constructor(layoutRes: Int) {
            this.layoutRes = layoutRes
        }

        constructor(view: View) {
            this.view = view
        }

        fun setCornerRadius(cornerRadius: Int): Builder {
            this.cornerRadius = cornerRadius
            return this
        }

        fun setSubtitleRes(subtitleRes: Int): Builder {
            this.subtitleRes = subtitleRes
            return this
        }

        fun setListener(listener: ViewListener2?): Builder {
            this.listener = listener
            return this
        }

        fun setBackgroundColorRes(backgroundColorRes: Int): Builder {
            this.backgroundColorRes = backgroundColorRes
            return this
        }

        fun setTitleRes(textRes: Int): Builder {
            titleRes = textRes
            return this
        }

        fun setMarginPx(marginPx: Int): Builder {
            this.marginPx = marginPx
            return this
        }

        fun setButtonRes(buttonRes: Int): Builder {
            this.buttonRes = buttonRes
            return this
        }

        fun setStyleFlags(styleFlags: Int): Builder {
            this.styleFlags = styleFlags
            return this
        }

        /**
         * Each call produces a new snapshot of the builder's current values.
         */
        fun build(): ViewBinderConfig {
            return ViewBinderConfig(this)
        }
    }
}
