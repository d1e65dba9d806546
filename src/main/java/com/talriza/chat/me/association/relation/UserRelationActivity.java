/*
 * UserRelationActivity shows one relation list for a user, chosen by an int type carried in the
 * intent. The static start methods build that intent through launch. initArguments reads the type,
 * user id and source, inflates the toolbar layout and calls loadFragment, which sets the title and
 * places the matching fragment in the container. All setup lives in initArguments, because
 * initView and initData are empty. The public showEmptyState method swaps the container for a
 * DefaultView placeholder and back.
 */
package com.talriza.chat.me.association.relation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.page.BaseActivity;
import app.duet.PersonDuetFragment;
import app.follower.PersonFollowerFragment;
import app.following.PersonFollowingFragment;

import com.tn.lib.view.DefaultView;
import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import com.talriza.chat.me.association.relation.recommend.PersonRecommendFragment;

import app.util2.AndroidUtils;

public class UserRelationActivity extends BaseActivity {

    private static final String TAG = "UserRelationActivity";

    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_USER_ID = "user_id";

    public static final String EXTRA_METADATA = "Metadata";

    /**
     * Type codes stored in the "type" extra. -1 means the extra was absent, and setup stops early.
     */
    private static final int DEFAULT_TYPE_UNKNOWN = -1;
    private static final int DEFAULT_TYPE_FOLLOWING = 0;
    private static final int DEFAULT_TYPE_FOLLOWERS = 1;
    private static final int TYPE_RECOMMEND = 2;
    private static final int TYPE_FRIENDS = 3;
    private static final int TYPE_FANS = 4;

    /**
     * Read once in initArguments, then used by both updateTitle and loadFragment.
     */
    private int relationType = DEFAULT_TYPE_UNKNOWN;
    private ToolBar toolBar;
    private FrameLayout container;
    private DefaultView defaultView;
    private String userId = null;
    private String fromSource;

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        Intent args = getIntent();
        setTranslucentStatus(true);

        relationType = args.getIntExtra(EXTRA_KEY_TYPE, DEFAULT_TYPE_UNKNOWN);
        // On an unknown type the method returns before setContentView. The screen then has no
        // layout, and toolBar, container and defaultView stay null.
        if (relationType == DEFAULT_TYPE_UNKNOWN) {
            Log.e(TAG, "Unknown user relation type");
            return;
        }

        userId = args.getStringExtra(EXTRA_KEY_USER_ID);
        this.fromSource = args.getStringExtra("from");

        setContentView(R.layout.layout_base_toolbar);
        // After the layout is set, setTranslucentStatus is called again, this time with a second
        // argument.
        setTranslucentStatus(true, true);
        initToolBar();

        container = findViewById(R.id.container);
        defaultView = findViewById(R.id.defaultView);
        loadFragment();
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * Maps the type to a title string. A type that matches no case leaves titleId at 0.
     */
    private void updateTitle() {
        int current = relationType;
        int titleId = 0;
        switch (current) {
            case DEFAULT_TYPE_FOLLOWING:
                titleId = R.string.profile_tab_following;
                break;
            case DEFAULT_TYPE_FOLLOWERS:
                titleId = R.string.profile_tab_follower;
                break;
            case TYPE_FRIENDS:
                titleId = R.string.me_friends;
                break;
            case TYPE_FANS:
                titleId = R.string.me_fans;
                break;
            case TYPE_RECOMMEND:
                titleId = R.string.rank_top_hot_creator;
                break;
        }
        toolBar.setTitleText(titleId);
    }

    private void initToolBar() {
        toolBar = findViewById(R.id.toolBar);
        toolBar.setIvBackOnClickListener(this::onToolBarBack);
    }

    private void loadFragment() {
        updateTitle();
        int current = relationType;
        // Following and followers each get their own fragment. Friends and fans both use
        // PersonDuetFragment with the same user id, so here they differ only in title. Recommend
        // ignores the user id and passes the Metadata flag and fromSource instead.
        if (current == DEFAULT_TYPE_FOLLOWING) {
            showFragment(PersonFollowingFragment.newInstance(userId), false);
        } else if (current == DEFAULT_TYPE_FOLLOWERS) {
            showFragment(PersonFollowerFragment.newInstance(userId), false);
        } else if (current == TYPE_FRIENDS) {
            showFragment(PersonDuetFragment.newInstance(userId), false);
        } else if (current == TYPE_FANS) {
            showFragment(PersonDuetFragment.newInstance(userId), false);
        } else if (current == TYPE_RECOMMEND) {
            boolean requires = getIntent().getBooleanExtra(EXTRA_METADATA, false);
            showFragment(PersonRecommendFragment.newInstance(false, requires, true, fromSource), false);
        }
    }

    /**
     * Replaces whatever fragment is in the container. With toBackStack false, as in every call
     * here, the old fragment cannot be reached with back. commitAllowingStateLoss commits even
     * after state is saved, so the change may be lost on restore.
     */
    protected final void showFragment(Fragment fragment, boolean toBackStack) {
        if (fragment == null) {
            Log.e(TAG, "Bad parameter.");
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (toBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }


    public void showEmptyState(boolean enabled, @StringRes int message, @DrawableRes int ic) {
        if (enabled) {
            container.setVisibility(View.GONE);
            defaultView.setVisibility(View.VISIBLE);
            defaultView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES);
            // A top padding of 136 dp is converted to pixels for the current screen density.
            defaultView.setPadding(0, AndroidUtils.dpToPxInt(this, 136), 0, 0);
            defaultView.setDescText(getText(message));
            defaultView.setDefaultImage(ic);
        } else {
            container.setVisibility(View.VISIBLE);
            defaultView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * After the default back handling runs, the title is set again from relationType once no
     * back-stack entries remain.
     */
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() == 0) {
            updateTitle();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Widget click
    ///////////////////////////////////////////////////////////////////////////

    private void onToolBarBack(View view) {
        onBackPressed();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Route
    ///////////////////////////////////////////////////////////////////////////

    public static void startFollowers(@NonNull Context context, @NonNull String userId) {
        launch(context, userId, DEFAULT_TYPE_FOLLOWERS, false, null);
    }

    public static void startFollowing(@NonNull Context context, @NonNull String userId) {
        launch(context, userId, DEFAULT_TYPE_FOLLOWING, false, null);
    }

    public static void startFriends(@NonNull Context context, @NonNull String userId) {
        launch(context, userId, TYPE_FRIENDS, false, null);
    }

    public static void startFans(@NonNull Context context, @NonNull String userId) {
        launch(context, userId, TYPE_FANS, false, null);
    }

    /**
     * Every start method passes Metadata false and from null, and none passes TYPE_RECOMMEND. So
     * through these routes the recommend screen and the "from" extra are never used.
     */
    private static void launch(@NonNull Context context, @NonNull String userId, int type,
                               boolean Metadata, String from) {
        Intent intent = new Intent(context, UserRelationActivity.class);
        intent.putExtra(EXTRA_KEY_TYPE, type);
        intent.putExtra(EXTRA_KEY_USER_ID, userId);
        intent.putExtra(EXTRA_METADATA, Metadata);

        // NEW_TASK lets a non-activity context start this screen. SINGLE_TOP reuses an instance
        // already on top instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (from != null) {
            intent.putExtra("from", from);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }
}
