/*
 * Receives paging events from MLinearLayoutManager: attached and selected pages by adapter
 * position, and finished layouts.
 */
package com.talriza.chat.camera.router.adapter;

public interface PageCallback {

    void onPageAttached(int index);

    void onPageSelected(int index);

    void onLayoutFinished();

}
