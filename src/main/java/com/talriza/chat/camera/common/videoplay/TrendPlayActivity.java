/*
 * Screen that hosts a TrendListVideoPlayFragment, built from a RecorderRouterInfo and a start
 * position read from the launch intent. onCreate sets the demo-video cache's clean suspension flag
 * to false, and both finish and onDestroy set it back to true. start writes the same intent keys
 * that initFragment reads.
 */
package com.talriza.chat.camera.common.videoplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.camera.router.fragment.TrendListVideoPlayFragment;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;

import app.base.page.BaseClickActivity;

public class TrendPlayActivity extends BaseClickActivity {

    private RecorderRouterInfo routerInfo;
    public static String trendInfoKey = "trendinfo";

    private void initFragment(Bundle savedInstanceState) {
        int position = 0;
        Intent intent = getIntent();
        if(intent != null){
            position = intent.getIntExtra("intent_key_position", 0);
            // If the extra is missing, routerInfo stays null and the fragment is given null.
            if(intent.getSerializableExtra(trendInfoKey) != null){
                routerInfo = (RecorderRouterInfo)intent.getSerializableExtra(trendInfoKey);
            }
        }
        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing fragment, so adding it again would create a duplicate. commitNow
        // applies the change synchronously, so the fragment is attached before onCreate continues.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(com.tornetra.common.R.id.container, TrendListVideoPlayFragment.newInstance(routerInfo, position)).commitNow();
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558510);
        setTranslucentStatus(true, true);
        initFragment(savedInstanceState);
        setCameraActivity();
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForCache(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both this call and the one in finish set the flag to true, so it is restored as soon as
        // the screen finishes, even if destruction comes later.
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForCache(true);
    }

    @Override
    public void finish() {
        super.finish();
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspendedForCache(true);
    }

    /**
     * The position and info extras use the keys that initFragment reads back.
     */
    public static void start(Activity context, RecorderRouterInfo recomListBean, int position) {
        Intent intent = new Intent(context, TrendPlayActivity.class);
        intent.putExtra(trendInfoKey, recomListBean);
        intent.putExtra("intent_key_position", position);
        context.startActivity(intent);
    }

}
