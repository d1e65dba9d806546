/*
 * Describes which view ids inside an ad layout hold the title, media, call-to-action and other
 * parts, plus the layout resource or prebuilt view and the listener inherited from ViewBinder2.
 * Instances are built only through Builder: a constructor picks a layout, a view or neither,
 * chained setters fill the ids, and build copies the current values into a config.
 */
package com.tn.libad

import android.view.View

/**
 * Private, so instances exist only through Builder.build.
 */
class ViewBinderConfig private constructor(builder: Builder) : ViewBinder2() {
    val titleId: Int
    val iconId: Int
    val callToActionId: Int
    val mediaId: Int
    val descriptionId: Int
    val sponsoredId: Int
    val ratingId: Int
    val priceId: Int
    val likesId: Int
    val downloadsId: Int
    val actionIds: List<Int>?
    val contextMode: Int
    val adChoicesViewId: Int
    val storeMarkViewId: Int

    /**
     * Copies each Builder value; the first three go into ViewBinder2's fields, which stay mutable
     * after build.
     */
    init {
        layoutId = builder.layoutRes
        view = builder.view
        listener = builder.listener
        titleId = builder.titleId
        iconId = builder.iconId
        callToActionId = builder.callToActionId
        mediaId = builder.mediaId
        descriptionId = builder.descriptionId
        sponsoredId = builder.sponsoredId
        ratingId = builder.ratingId
        priceId = builder.priceId
        likesId = builder.likesId
        downloadsId = builder.downloadsId
        actionIds = builder.actionIds
        contextMode = builder.contextMode
        adChoicesViewId = builder.adChoicesViewId
        storeMarkViewId = builder.storeMarkViewId
    }

    /**
     * Its properties are readable from outside but change only through its constructors and
     * setters.
     */
    class Builder {
        var titleId = 0
            private set
        var iconId = 0
            private set
        var callToActionId = 0
            private set
        var mediaId = 0
            private set
        var descriptionId = 0
            private set
        var sponsoredId = 0
            private set
        var ratingId = 0
            private set
        var priceId = 0
            private set
        var likesId = 0
            private set
        var downloadsId = 0
            private set
        var actionIds: List<Int>? = null
            private set
        var adChoicesViewId = 0
            private set
        var listener: ViewListener2? = null
            private set
        var layoutRes = 0
            private set
        var storeMarkViewId = 0
            private set
        var view: View? = null
            private set
        var contextMode = 0
            private set

        /**
         * Leaves layoutRes at 0 and view null.
         */
        constructor()
        /**
         * Sets a layout resource; view stays null.
         */
        constructor(layoutRes: Int) {
            this.layoutRes = layoutRes
        }

        /**
         * Sets a prebuilt view; layoutRes stays 0.
         */
        constructor(view: View) {
            this.view = view
        }

        /**
         * Each setter stores its value and returns this Builder for chaining.
         */
        fun setAdChoicesViewId(adChoicesViewId: Int): Builder {
            this.adChoicesViewId = adChoicesViewId
            return this
        }

        fun setMediaId(mediaId: Int): Builder {
            this.mediaId = mediaId
            return this
        }

        fun setListener(listener: ViewListener2?): Builder {
            this.listener = listener
            return this
        }

        fun setTitleId(titleId: Int): Builder {
            this.titleId = titleId
            return this
        }

        fun setCallToActionId(callToActionId: Int): Builder {
            this.callToActionId = callToActionId
            return this
        }

        fun setContextMode(contextMode: Int): Builder {
            this.contextMode = contextMode
            return this
        }

        fun setDescriptionId(descriptionId: Int): Builder {
            this.descriptionId = descriptionId
            return this
        }

        fun setStoreMarkViewId(storeMarkViewId: Int): Builder {
            this.storeMarkViewId = storeMarkViewId
            return this
        }

        /**
         * Each call makes a new config from the values at that moment; later setter calls do not
         * change it.
         */
        fun build(): ViewBinderConfig {
            return ViewBinderConfig(this)
        }
    }
}
