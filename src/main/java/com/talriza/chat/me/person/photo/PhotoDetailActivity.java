/*
 * Hosts the photo detail screen, whose content logic lives in the PhotoDetailHolder returned by
 * buildActivityHolder. start passes a Serializable PhotoIntent under the "photoIntent" extra. The
 * activity lazily creates a Facebook CallbackManager in initView and forwards every activity
 * result to it. On pause it reports a page log whose time field carries the content manager's show
 * count. On destroy it leaves EventBus and releases PhotoDetailContentManager, and it rebroadcasts
 * permission results on EventBus as TypedNames.
 */
package com.talriza.chat.me.person.photo;

import logging.Logger2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import holder.PhotoDetailHolder;

import app.base.page.BaseActivity;
import app.data.model.TypedNames;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.talriza.chat.net.R;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.me.person.photo.manager.PhotoDetailContentManager;

import de.greenrobot.event.EventBus;

import lifecycle.ActivityHelper;
import lifecycle.ActivityLifecycleListener;

public class PhotoDetailActivity extends BaseActivity {

    private CallbackManager callbackManager;
    
    /**
     * 释放内容管理器
     */
    private void releaseContentManager() {
        // Both steps share one try, so if unregister throws, release is skipped and only the
        // exception text is logged.
        try {
            EventBus.getDefault().unregister(this);
            ActivityHelper.Companion.find(this, PhotoDetailContentManager.class).release();
        } catch (Exception e) {
            Logger2.Companion.error(String.valueOf(e));
        }
    }

    /**
     * 获取当前照片索引
     * 
     * @return 当前显示的照片索引
     */
    private int getCurrentIndex() {
        ActivityHelper.Companion activityHelper = ActivityHelper.Companion;
        // find is called twice, once to test and once to read; when no PhotoDetailContentManager
        // is attached, the index falls back to 0.
        if(activityHelper != null && activityHelper.find(this, PhotoDetailContentManager.class) != null) {
            return activityHelper.find(this, PhotoDetailContentManager.class).getShowCount();
        } else {
            return 0;
        }
    }

    /**
     * 构建页面日志记录
     * 
     * @return 日志记录对象
     */
    private LogRecord buildPageLog() {
        LogRecord logRecord = new LogRecord();
        logRecord.code = getPageId();
        // The time field holds the show count from getCurrentIndex, not a clock value.
        logRecord.time = getCurrentIndex();
        return logRecord;
    }

    /**
     * 启动照片详情页面
     * 
     * @param context 上下文对象
     * @param photoIntent 照片意图对象
     */
    public static void start(Context context, PhotoIntent photoIntent) {
        Intent intent = new Intent(context, PhotoDetailActivity.class);
        // The receiving side must read the same "photoIntent" key; PhotoIntent travels as a
        // Serializable extra.
        intent.putExtra("photoIntent", photoIntent);
        context.startActivity(intent);
    }

    /**
     * 上报页面日志
     */
    private void reportPageLog() {
        LogRecord record = buildPageLog();
        // Runs from onPause, so a record is sent each time the screen leaves the foreground, not
        // only on exit.
        LogManager.INSTANCE.logEvent(getPageId(), getClsName(), record);
    }

    /**
     * 记录页面浏览日志
     */
    @Override
    protected void logPageView() {
        // The page view is logged with an empty record, unlike the pause report, which carries
        // page id and show count.
        super.pvLog(new LogRecord());
    }

    /**
     * 初始化视图
     * 
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The null check keeps an existing manager across repeated initView calls; the SDK is
        // fully initialized before the factory creates the manager.
        if (callbackManager == null) {
            FacebookSdk.fullyInitialize();
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * 初始化数据
     * 
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        
    }

    /**
     * 初始化参数
     * 
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void initArguments(Bundle savedInstanceState) {

    }

    /**
     * 布局填充
     * 
     * @return 布局资源ID
     */
    @Override
    public int layoutInflate() {
        return R.layout.activity_photo_detail;
    }

    /**
     * 完成方法
     */
    @Override
    public void finish() {
        super.finish();
        // Detaching from ActivityHelper after super.finish unlinks the holder registered through
        // buildActivityHolder.
        ActivityHelper.Companion.detach(this);
    }

    /**
     * 构建活动生命周期监听器
     * 
     * @return 活动生命周期监听器
     */
    @Override
    public ActivityLifecycleListener buildActivityHolder() {
        return new PhotoDetailHolder();
    }

    /**
     * 是否是页面日志启用
     * 
     * @return 是否启用
     */
    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    /**
     * 获取页面ID
     * 
     * @return 页面ID
     */
    @Override
    public int getPageId() {
        // A fixed page id; PhotoManagerActivity instead picks 102 or 103 depending on the viewed
        // user.
        return 104;
    }

    /**
     * 是否是滑动优先
     * 
     * @return 是否是滑动优先
     */
    @Override
    public boolean swipeBackPriority() {
        // Swipe-back takes priority only while the fragment back stack has fewer than two entries;
        // with 1 entry this returns true, with 2 it returns false.
        return getSupportFragmentManager().getBackStackEntryCount() >= 2 ? false : true;
    }

    /**
     * 获取回调管理器
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * 活动结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param intent 意图
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != callbackManager) {
            // Forwarding lets Facebook login or share flows launched from this screen receive
            // their results; nothing happens before initView has created the manager.
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 销毁方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the content manager is released once the base teardown
        // has completed.
        releaseContentManager();
    }

    /**
     * 暂停方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        reportPageLog();
    }

    /**
     * 权限申请结果
     * 
     * @param typedCode 请求码
     * @param permissions 权限
     * @param typedResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int typedCode, String[] permissions, int[] typedResults) {
        super.onRequestPermissionsResult(typedCode, permissions, typedResults);
        // Null results are not posted, so subscribers never receive a TypedNames with null
        // results.
        if (null == typedResults) {
            return;
        }
        EventBus.getDefault().post(new TypedNames(typedCode, permissions, typedResults));
    }
}
