/*
 * Shows the message screen in a window that keeps the screen on, can appear over the lock screen,
 * wakes the display and dismisses the keyguard, with no open animation and swipe-back turned off.
 */
package com.talriza.chat.message;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.talriza.chat.R;

import app.base.page.BaseActivity;
import app.util2.ActivityHelper;

public class MessageActivity extends BaseActivity {

    private Context activityContext;
 
    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // The flags are added before the layout is set, so the window can open on top of a locked
        // device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_message);
        ActivityHelper.setup(this);
        setSwipeBackEnable(false);

        // Passing 0 for both animations removes the open transition.
        overridePendingTransition(0, 0);
        activityContext = this;

        initData(savedInstanceState);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

}
