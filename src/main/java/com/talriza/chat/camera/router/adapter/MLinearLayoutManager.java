/*
 * Lays out RecyclerView items as pages that snap one at a time through a PagerSnapHelper, and
 * turns RecyclerView events into PageCallback calls. Attaching to a window hooks up the snap
 * helper and a child-attach listener that reports each newly attached child's adapter position,
 * and detaching removes that listener. When scrolling comes to rest, the snapped view's position
 * is reported as selected, and every completed layout is reported too. Each callback is skipped
 * while pageCallback is null.
 */
package com.talriza.chat.camera.router.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

public class MLinearLayoutManager extends LinearLayoutManager {

    private PagerSnapHelper snapHelper;

    private PageCallback pageCallback;

    private RecyclerView.OnChildAttachStateChangeListener onChildAttachStateChangeListener;

    protected  MLinearLayoutManager(){
        // Uses LinearLayoutManager's single-argument constructor, which gives the default vertical
        // orientation without reverse layout.
        super(null);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // The helper is kept across re-attaches. The child listener registered on attach is
        // removed again on detach.
        if(snapHelper == null){
            snapHelper = new PagerSnapHelper();
        }
        snapHelper.attachToRecyclerView(view);
        // A new listener is made on every attach, and it reads pageCallback when each child
        // attaches rather than when the listener is made.
        onChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if(pageCallback != null){
                    pageCallback.onPageAttached(getPosition(view));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }

        };
        view.addOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if(onChildAttachStateChangeListener != null){
            view.removeOnChildAttachStateChangeListener(onChildAttachStateChangeListener);
            // Cleared so a later attach registers a fresh listener and a second detach does
            // nothing.
            onChildAttachStateChangeListener = null;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if(pageCallback != null){
            pageCallback.onLayoutFinished();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        switch(state){
            case RecyclerView.SCROLL_STATE_IDLE:

                // snapHelper is only created on attach, so this path expects scroll state changes
                // to arrive while attached; with no children findSnapView returns null and no page
                // is reported.
                View centerView = snapHelper.findSnapView(this);
                if (centerView != null) {
                    int index = getPosition(centerView);
                    if(pageCallback != null){
                        pageCallback.onPageSelected(index);
                    }
                }

                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = super.scrollVerticallyBy(dy, recycler, state);
        return result;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int result = super.scrollHorizontallyBy(dx, recycler, state);
        return result;
    }
}
