/*
 * Shows one notice list at a time, chosen by an integer push type carried in the intent extra. The
 * static starters put the type into the intent, and initArguments and onNewIntent read it back.
 * showFragmentForType maps the type to a cached NoticeFragment or a new NewsFragment. showFragment
 * then replaces the container's content, or, for a list that needs login when no user is logged
 * in, opens login and finishes the activity.
 */
package com.talriza.chat.ui.activity.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.page.BaseActivity;
import app.message.list.NewsFragment;
import app.message.list.NoticeFragment;
import login.LoginLauncher;
import testing.MonkeyDetector;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.utils.AppPreferences;

public class NoticeActivity extends BaseActivity {
    /**
     * Each of these is created the first time its type is shown, so showing the same type again
     * reuses that fragment instance.
     */
    private NoticeFragment likeFragment;
    private NoticeFragment commentsFragment;
    private NoticeFragment followerFragment;
    private NoticeFragment duetFragment;

    public static final String EXTRA_TYPE = "push_type";
    private static final String TAG = "NoticeActivity";


    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }


    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // A missing extra reads as -1 and is ignored, and the method returns false. Any value from
        // 0 up goes to showFragmentForType, even a value that method has no branch for.
        int type = intent.getIntExtra(EXTRA_TYPE, -1);
        if (type > -1) {
            showFragmentForType(type);
            return true;
        }
        return false;
    }

    public static void startNoticeActivity(Context context, int type) {
        // When the context is null or MonkeyDetector.isUserMonkey() is true, this logs an error
        // and returns without starting anything.
        if (context == null || MonkeyDetector.isUserMonkey()) {
            LogUtils.errorWithTag(TAG, "startNoticeActivity with null context");
            return;
        }
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        // Starting an activity from a context that is not an Activity, such as an application or a
        // service, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startNoticeActivityForResult(Activity context, int type, int requestCode) {
        if (context == null || MonkeyDetector.isUserMonkey()) {
            LogUtils.errorWithTag(TAG, "startNoticeActivity with null context");
            return;
        }
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Reports the saved bundle, then removes the support-library fragment state entry from it
        // before the layout is set and the fragment for the intent is shown.
        if (savedInstanceState != null) {
            LogUtils.reportBundle(savedInstanceState);
            savedInstanceState.remove("android:support:fragments");
        }
        setContentView(R.layout.activity_notice);

        setTranslucentStatus(true, true);
        handleIntent(getIntent());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }


    public void showFragmentForType(int type) {
        // Types 1 and 7 share the like list. Types 5 and 6 build a new NewsFragment from the type
        // on every call, with no login check. Values with no branch change nothing.
        if (type == 1 || type == 7) {
            if (likeFragment == null) {
                likeFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.LIKE,
                        R.string.notice_fragment_like_noti_title);
            }
            showFragment(likeFragment, true);
        } else if (type == 2) {
            if (commentsFragment == null) {
                commentsFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.COMMENTS,
                        R.string.notice_fragment_comments_noti_title);
            }
            showFragment(commentsFragment, true);
        } else if (type == 3) {
            if (followerFragment == null) {
                followerFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.FOLLOWER,
                        R.string.notice_fragment_follower_noti_title);
            }
            showFragment(followerFragment, true);
        } else if (type == 5 || type == 6) {
            showFragment(NewsFragment.newInstance(type), false);
        }else if(type == 8){
            if (duetFragment == null) {
                duetFragment = NoticeFragment.newInstance(NoticeInfo.NoticeType.DUET,
                        R.string.notice_fragment_duet_noti_title);
            }
            showFragment(duetFragment, true);
        }
    }

    /**
     * Logs and returns early when the fragment or getFragmentManager() is null.
     */
    protected final void showFragment(Fragment fragment, boolean needLogin) {
        if (fragment == null || getFragmentManager() == null) {
            Log.e("NoticeActivity", "Bad parameter.");
            return;
        }
        // Login is checked only for lists that need it; a logged-out user is sent to login and
        // this activity finishes, so no fragment is shown.
        if (!AppPreferences.getInstance().isLoggedIn() && needLogin) {
            LoginLauncher.startLikeLoginIfOnline(this, "notice");
            finish();
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // replace adds no back-stack entry. commitAllowingStateLoss lets the transaction go
        // through even after the state has been saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public boolean swipeBackPriority() {
        // Swipe-back takes priority while the back stack has fewer than two entries; showFragment
        // never adds an entry.
        return getSupportFragmentManager().getBackStackEntryCount() < 2;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent that reaches this running activity switches the shown list through the same
        // type handling as the launch intent.
        handleIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
