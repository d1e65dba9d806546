/*
 * Lists the animation kinds a recycler view item can use.
 */
package com.talriza.chat.ui.customview.afrecyclerview.adapter;

/**
 * @describe：recyclerView item 的动画类型
 */
public enum AfAnimationType {
    ALPHA,
    SCALE,
    SLIDE_FROM_BOTTOM,
    SLIDE_FROM_LEFT,
    SLIDE_FROM_RIGHT;
}
