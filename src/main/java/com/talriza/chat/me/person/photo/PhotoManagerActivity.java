/*
 * Hosts the photo album manager screen, whose content logic lives in PhotoManagerHolder. start
 * passes the viewed user's id under "userid" and the name under "userName". The page id used for
 * logging depends on whether that id matches the cached account's user code.
 */
package com.talriza.chat.me.person.photo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.base.page.BaseActivity;

import holder.PhotoManagerHolder;

import com.talriza.chat.net.R;
import com.talriza.chat.data.CacheManager;

import lifecycle.ActivityHelper;
import lifecycle.ActivityLifecycleListener;

public class PhotoManagerActivity extends BaseActivity {

    public static void start(Context context, String userId, String userName) {
        Intent intent = new Intent(context,PhotoManagerActivity.class);
        intent.putExtra("userid", userId);
        intent.putExtra("userName", userName);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Runs during argument setup so the translucent status bar and camera-activity mode apply
        // before the views are built.
        setTranslucentStatus(true, true);
        setCameraActivity();
    }

    @Override
    public int layoutInflate() {
        return R.layout.activity_photo_manager;
    }

    @Override
    public void finish() {
        super.finish();
        ActivityHelper.Companion.detach(this);
    }

    @Override
    public ActivityLifecycleListener buildActivityHolder() {
        return new PhotoManagerHolder();
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    @Override
    public int getPageId() {
        // Reads the id from the same "userid" key that start writes.
        String userId = getIntent().getStringExtra("userid");
        String accountId = CacheManager.getInstance().getUserCode();
        // TextUtils.equals treats two nulls as equal, so a missing extra combined with a missing
        // cached code still counts as the user's own page and returns 102.
        boolean isSelf = TextUtils.equals(userId, accountId);
        if (isSelf) {
            return 102;
        } else {
            return 103;
        }
    }

    @Override
    public boolean swipeBackPriority() {
        // Swipe-back takes priority only while fewer than two fragments are on the back stack.
        return getSupportFragmentManager().getBackStackEntryCount() >= 2 ? false : true;
    }
}
