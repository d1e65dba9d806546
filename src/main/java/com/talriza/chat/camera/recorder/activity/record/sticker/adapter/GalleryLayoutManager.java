package com.talriza.chat.camera.recorder.activity.record.sticker.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal layout manager of the sticker gallery; the exposure reporter asks it for the visible
 * range.
 */
public class GalleryLayoutManager extends LinearLayoutManager {

    public GalleryLayoutManager(Context context) {
        super(context, RecyclerView.HORIZONTAL, false);
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
