/*
 * View holder whose item is an empty full-size FrameLayout built in code; getContainer returns it
 * for callers to fill.
 */
package com.talriza.chat.recommend.popular.adapter.viewpage2;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class PopularVideoViewHolder extends RecyclerView.ViewHolder {

    static PopularVideoViewHolder create(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Each container gets a fresh generated id, and saving of the container's own view state
        // is turned off.
        container.setId(ViewCompat.generateViewId());
        container.setSaveEnabled(false);
        return new PopularVideoViewHolder(container);
    }

    private PopularVideoViewHolder(FrameLayout itemView) {
        super(itemView);
    }

    FrameLayout getContainer() {
        return (FrameLayout) itemView;
    }

}
