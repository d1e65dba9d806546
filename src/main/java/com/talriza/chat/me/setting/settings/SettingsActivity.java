/*
 * Hosts a single root fragment in fl_page_holder, chosen from boolean intent extras. The static
 * starters set those extras, and initArguments reads them to open the help list, a photo or video
 * report, the score feedback editor, or the default settings page. Only the settings page sets the
 * toolbar title here, and that title survives recreation through the titleData key. Activity
 * results are forwarded by hand to SettingsFragment.
 */
package com.talriza.chat.me.setting.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tn.lib.view.ToolBar;
import com.talriza.chat.me.setting.R;

import app.base.page.BaseActivity;
import app.util2.AndroidUtils;
import helper.HelperSelectorFragment;
import feedback.FeedbackEditorFragment;

public class SettingsActivity extends BaseActivity {

    private ToolBar toolBar;

    private String titleText;

    /**
     * Sets both report and reportPhoto so initArguments takes the photo branch.
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity Context.
     */
    public static void startPhotoReport(Context context, String intentData){
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("report", true);
        intent.putExtra("reportPhoto", true);
        intent.putExtra("resourecebphotoid", intentData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Leaves reportPhoto unset, so it reads as false and initArguments opens the video instance
     * with resourecebvideoid.
     */
    public static void startVideoReport(Context context, String intentData){
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("report", true);
        intent.putExtra("resourecebvideoid", intentData);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Score 0 is also the default initArguments uses when scoreValue is missing.
     */
    public static void startDefaultScoreFeedback(Context context) {
        startScoreFeedback(context, 0);
    }

    public static void startScoreFeedback(Context context, int score) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("scoreFeedback", true);
        intent.putExtra("scoreValue", score);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // Must run before findViewById(R.id.tool_bar) below, or the toolbar lookup has no layout
        // to search.
        setContentView(R.layout.activity_settings);
        setTranslucentStatus(true, true);
        // On a first launch savedInstanceState is null and titleText stays null. After recreation
        // it holds the last title set, which the default branch below uses.
        if(savedInstanceState != null){
            titleText = savedInstanceState.getString("titleData");
        }
        Intent intent = getIntent();
        boolean feedback = intent.getBooleanExtra("feedback", false);
        boolean reprot = intent.getBooleanExtra("report", false);
        boolean scoreFeedback = intent.getBooleanExtra("scoreFeedback", false);
        boolean gotoBioEdit = intent.getBooleanExtra("gotoBioEdit", false);

        toolBar = findViewById(R.id.tool_bar);
        toolBar.setIvBackOnClickListener(v -> SettingsActivity.this.onBackClicked(v));
        TextView tv_title = toolBar.findViewById(com.talriza.chat.net.R.id.tv_title);
        tv_title.setMaxWidth(AndroidUtils.dpToPxInt(this,250));

        // startScoreFeedback puts no extra_source, so scoreSource is null for intents it builds.
        int score = intent.getIntExtra("scoreValue", 0);
        String scoreSource = intent.getStringExtra("extra_source");

        // The flags are checked in a fixed order: feedback, then report, then scoreFeedback. An
        // intent with both report and scoreFeedback true opens the report.
        if (feedback) {
            loadRootFragment(R.id.fl_page_holder, HelperSelectorFragment.newListInstance(getString(com.talriza.chat.me.setting.R.string.help)));
        } else if (reprot) {
            boolean reportPhoto = intent.getBooleanExtra("reportPhoto", false);
            if(reportPhoto) {
                loadRootFragment(R.id.fl_page_holder, HelperSelectorFragment.newPhotoInstance(getString(com.talriza.chat.me.setting.R.string.settings_report_video), intent.getStringExtra("resourecebphotoid"),true));
            }else {
                loadRootFragment(R.id.fl_page_holder, HelperSelectorFragment.newVideoInstance(getString(com.talriza.chat.me.setting.R.string.settings_report_video), intent.getStringExtra("resourecebvideoid")));
            }
        } else if (scoreFeedback) {
            loadRootFragment(R.id.fl_page_holder, FeedbackEditorFragment.newInstance(true, score, scoreSource));
        } else {
            // A restored title wins over the default. When titleText is null or empty, the
            // bottom_me_settings string is shown.
            if (TextUtils.isEmpty(titleText)) {
                setTitle(R.string.bottom_me_settings);
            } else {
                setToolbarTitle(titleText);
            }
            // Skips adding a SettingsFragment when one is already present, for example after
            // recreation, so no duplicate is stacked.
            SettingsFragment settingsFragment = findFragment(SettingsFragment.class);
            if (settingsFragment == null) {
                loadRootFragment(R.id.fl_page_holder, new SettingsFragment());
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Keeps the title in titleText so onSaveInstanceState can store it.
     */
    public void setToolbarTitle(String title) {
        titleText = title;
        toolBar.setTitleText(title);
    }

    @Override
    public void setTitle(int titleId) {
        setToolbarTitle(getString(titleId));
    }

    @Override
    public boolean swipeBackPriority() {
        // The activity takes the swipe-back only while the back stack holds fewer than two entries
        return getSupportFragmentManager().getBackStackEntryCount() < 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SettingsFragment gets results from here. Report and feedback fragments receive
        // nothing from this method.
        SettingsFragment settingsFragment = findFragment(SettingsFragment.class);
        if (settingsFragment != null) {
            settingsFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same titleData key that initArguments reads back.
        outState.putString("titleData", titleText);
    }

    /**
     * Makes the toolbar back arrow behave exactly like the system back action.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }
}
