/*
 * Reduces AppBarLayout offset callbacks to three states and calls onStateChanged only when the
 * state changes; it starts as IDLE, so a first in-between offset reports nothing. The method is
 * final, so subclasses react only through the callback.
 */
package com.talriza.chat.ui.customview.afrecyclerview;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout 状态监听
 */
public abstract class AfBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State{
         EXPANDED, COLLAPSED, IDLE
    }
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if(i == 0) {//展开之后
            if(currentState != State.EXPANDED){
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        }else if(Math.abs(i) >= appBarLayout.getTotalScrollRange()) {//折叠之后
            if(currentState != State.COLLAPSED){
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        }else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

}
