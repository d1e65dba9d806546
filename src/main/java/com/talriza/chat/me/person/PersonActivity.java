package com.talriza.chat.me.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.base.page.BaseActivity;

import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

/**
 * A user's profile page: hosts PersonFragment, which reads the user from the "person_info"
 * argument (the same extra PersonFragment.startPersonActivity puts).
 */
public class PersonActivity extends BaseActivity {
    public static final String EXTRA_PERSON_INFO = "person_info";
    private static final String TAG_PERSON = "person_fragment";

    /**
     * Opens the profile; false (nothing opened) for a null context, a null user or an empty id.
     */
    public static boolean start(Context context, AfUserInfo userInfo) {
        if (context == null || userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return false;
        }
        Intent intent = new Intent(context, PersonActivity.class);
        intent.putExtra(EXTRA_PERSON_INFO, userInfo);
        // A context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static void startPersonPageDefault(Context context, AfUserInfo userInfo) {
        start(context, userInfo);
    }

    /**
     * byRecommend tells that the user came from a recommendation (nearby); the page shows the
     * same profile either way.
     */
    public static void startPersonPage(Context context, AfUserInfo userInfo, boolean byRecommend) {
        start(context, userInfo);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // After a restore the fragment manager brings the fragment back by itself.
        if (getSupportFragmentManager().findFragmentByTag(TAG_PERSON) != null) {
            return;
        }
        Fragment fragment = new PersonFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, TAG_PERSON)
                .commitAllowingStateLoss();
    }
}
