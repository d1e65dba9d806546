/*
 * Hosts a single DuetListFragment, tagged with the source "DuetList" and ComeFrom.DUET_RECOMMEND,
 * for BaseActivity to drive. initArguments sets the content view, registers the activity with
 * ActivityStack and calls setCameraActivity. initData adds the fragment only on a fresh start.
 * finish clears the shared ViewModelOwner before the screen closes.
 */
package com.talriza.chat.camera.duetlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.duetlist.fragment.DuetListFragment;

import app.base.page.BaseActivity;
import app.stack.ActivityStack;
import app.mv.ViewModelOwner;

public class DuetListActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DuetListActivity.class);
        // A non-Activity context has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK. From an Activity, the new screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After recreation the FragmentManager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            DuetListFragment fragment = new DuetListFragment();
            fragment.setSource("DuetList", ComeFrom.DUET_RECOMMEND);
            FragmentManager fm = getSupportFragmentManager();
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // initData returns.
            fm.beginTransaction().replace(com.tornetra.common.R.id.container, fragment).commitNow();
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        setContentView(2131558509);
        ActivityStack.getInstance().onActivityCreated(this);
        setCameraActivity();
    }

    @Override
    public void finish() {
        // DuetListFragment gets its DuetListViewModel from this owner, so clearing it ties those
        // view models to this screen closing.
        ViewModelOwner.getInstance().clearMvViewModel();
        super.finish();
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
