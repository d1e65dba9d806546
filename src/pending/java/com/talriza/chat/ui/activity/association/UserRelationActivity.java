/*
 * Shows one of three user lists chosen by an int relation type in the launching intent: 0 for
 * accounts the user follows, 1 for the user's followers and 2 for suggested users. The static
 * start methods all go through launch, which puts the RELATION_TYPE and USER_ID extras on the
 * intent. initContent reads those extras, inflates the layout and calls loadFragment. loadFragment
 * sets the toolbar title and shows the fragment that matches the type. After a back press leaves
 * the fragment back stack empty, the title is set again from relationType.
 */
package com.talriza.chat.ui.activity.association;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.support.v4.app.r;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.ui.activity.BaseActivity;

public class UserRelationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts at -1, the same default initContent uses for a missing RELATION_TYPE extra, which
     * makes initContent return before any layout is set.
     */
    private int relationType = -1;
    private String userId = null;

    // Start the activity to show the user's following list.
    public static void startFollowing(Context context, String userId) {
        launch(context, userId, 0);
    }

    // Start the activity to show who are following the user.
    public static void startFollowers(Context context, String userId) {
        launch(context, userId, 1);
    }

    // Start the activity to show the list of suggest users to follow.
    public static void startSuggestions(Context context) {
        launch(context, "", 2);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity Context, such as the application
     * context.
     */
    private static void launch(Context context, String userId, int relationType) {
        Intent intent = new Intent(context, UserRelationActivity.class);
        intent.putExtra("RELATION_TYPE", relationType);
        intent.putExtra("USER_ID", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onPreInit(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        initStatusBar(true);

        relationType = intent.getIntExtra("RELATION_TYPE", -1);
        if (relationType == -1) {
            Log.e("UserRelationActivity", "Unknown user relation type");
            return;
        }
        // For type 2, launch stores an empty string here, and loadFragment's type-2 branch does
        // not read it.
        userId = intent.getStringExtra("USER_ID");

        setContentView(R.layout.activity_user_relationship);
        findViewById(R.id.toolbar_back_btn).setOnClickListener(this);

        loadFragment();
    }

    @Override
    protected void onPostInit(Bundle savedInstanceState) {

    }

    /**
     * Must run after setContentView, because updateTitle and showFragment look up views in that
     * layout.
     */
    private void loadFragment() {
        updateTitle();
        if (relationType == 0) {
            showFragment(FollowingFragment.newInstance(userId), false);
        } else if (relationType == 1) {
            showFragment(FollowerFragment.newInstance(userId), false);
        } else if (relationType == 2) {
            showFragment(new UserSuggestionFragment(), false);
        }
    }

    /**
     * A null fragment is logged and ignored. loadFragment always passes false for addToBackStack,
     * so the ft.a branch is not reached from it.
     */
    protected final void showFragment(g fragment, boolean addToBackStack) {
        if (fragment == null) {
            Log.e("UserRelationActivity", "Bad parameter.");
            return;
        }

        r ft = getSupportFragmentManager().beginTransaction();
        ft.b(R.id.activity_user_relation_content_layout, fragment);

        if (addToBackStack) {
            ft.a((String) null);
        }
        ft.d();
    }

    private void updateTitle() {
        int titleId = 0;
        if (relationType == 0) {
            titleId = R.string.following;
        } else if (relationType == 1) {
            titleId = R.string.follower;
        } else if (relationType == 2) {
            titleId = R.string.user_suggestions;
        }
        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText(titleId);
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
        // The count is read after the superclass handling, so it reflects any change that handling
        // made to the back stack.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            updateTitle();
        }
    }

}
