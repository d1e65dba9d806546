package com.talriza.chat.me.login.common.widget;

/**
 * Told which index letter the user touched on the SideBar (the country list scrolls to it).
 */
public interface IndexSelectListener {
    void onIndexSelected(String index);
}
