/*
 * Describes a native ad layout for whoever renders it: either an existing view or a layout
 * resource id, plus the ids of the child views that carry each ad part. Builder collects the
 * values through chained setters, and build copies them into final fields, so a ViewBinder does
 * not change after it is built. Any id that was never set stays 0.
 */
package com.tornetra.mediation.ad;

import android.view.View;

/**
 * Which views of a native ad layout show which ad parts (part of the plain ad mediation stand-in,
 * see TBaseAd): the layout (a view or a layout id) and the ids of its title, icon, button and
 * other parts.
 */
public class ViewBinder {
    public final View view;
    public final int layoutId;
    public final int titleId, iconId, callToActionId, descriptionId, mediaId, sponsoredId, ratingId,
            priceId, likesId, downloadsId, contextMode, adChoicesView, storeMarkView;
    /**
     * Empty unless Builder.actionIds was called; it holds the very array that was passed in, not a
     * copy.
     */
    public final int[] actionIds;

    private ViewBinder(Builder b) {
        view = b.view;
        layoutId = b.layoutId;
        titleId = b.titleId;
        iconId = b.iconId;
        callToActionId = b.callToActionId;
        descriptionId = b.descriptionId;
        mediaId = b.mediaId;
        sponsoredId = b.sponsoredId;
        ratingId = b.ratingId;
        priceId = b.priceId;
        likesId = b.likesId;
        downloadsId = b.downloadsId;
        contextMode = b.contextMode;
        adChoicesView = b.adChoicesView;
        storeMarkView = b.storeMarkView;
        actionIds = b.actionIds;
    }

    public static class Builder {
        private final View view;
        private final int layoutId;
        private int titleId, iconId, callToActionId, descriptionId, mediaId, sponsoredId, ratingId,
                priceId, likesId, downloadsId, contextMode, adChoicesView, storeMarkView;
        private int[] actionIds = new int[0];

        /**
         * Binding to a ready view leaves layoutId at 0, and binding to a layout id leaves view
         * null, so exactly one of the two carries the layout.
         */
        public Builder(View view) {
            this.view = view;
            this.layoutId = 0;
        }

        public Builder(int layoutId) {
            this.view = null;
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) { titleId = id; return this; }
        public Builder iconId(int id) { iconId = id; return this; }
        public Builder callToActionId(int id) { callToActionId = id; return this; }
        public Builder descriptionId(int id) { descriptionId = id; return this; }
        public Builder mediaId(int id) { mediaId = id; return this; }
        public Builder sponsoredId(int id) { sponsoredId = id; return this; }
        public Builder ratingId(int id) { ratingId = id; return this; }
        public Builder priceId(int id) { priceId = id; return this; }
        public Builder likesId(int id) { likesId = id; return this; }
        public Builder downloadsId(int id) { downloadsId = id; return this; }
        public Builder contextMode(int mode) { contextMode = mode; return this; }
        public Builder adChoicesView(int id) { adChoicesView = id; return this; }
        public Builder storeMarkView(int id) { storeMarkView = id; return this; }
        /**
         * Keeps the given array as it is; a call with no arguments still replaces the default with
         * a new empty array.
         */
        public Builder actionIds(int... ids) { actionIds = ids; return this; }

        /**
         * Each call yields a new ViewBinder from the builder's current values, so one builder can
         * yield several binders.
         */
        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
