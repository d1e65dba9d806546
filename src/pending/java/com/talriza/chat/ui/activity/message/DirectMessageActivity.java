/*
 * Hosts the direct-message screen: onCreate inflates its layout, the BaseActivity setup hooks for
 * views and data are empty, and the screen opts into immersive mode.
 */
package com.talriza.chat.ui.activity.message;

import android.os.Bundle;

import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseActivity;

public class DirectMessageActivity extends BaseActivity {
    @Override
    protected void initViews(Bundle bundle) {

    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_message);
    }

    @Override
    protected void initFragments(Bundle bundle) {
        getSupportFragmentManager().a(null,null);
    }

    @Override
    protected boolean useImmersiveMode() {
        return true;
    }
}
