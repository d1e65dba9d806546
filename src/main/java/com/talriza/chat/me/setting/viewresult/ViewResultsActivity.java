/*
 * Shows a text that the caller passes in the "view_results" extra, on a page with a titled toolbar
 * and a back button. start builds the intent, and initArguments inflates the layout and fills the
 * text view. When the extra is null or empty, the view keeps the text from its layout.
 */
package com.talriza.chat.me.setting.viewresult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tn.lib.view.ToolBar;
import com.talriza.chat.R;
import app.base.page.BaseActivity;

public class ViewResultsActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context, String viewResults) {
        Intent intent = new Intent(context, ViewResultsActivity.class);
        intent.putExtra("view_results", viewResults);
        // The new-task flag lets start be called with a non-activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initArguments(Bundle bundle) {
        setContentView(R.layout.activity_view_results);
        setTranslucentStatus(true, true);
        TextView tvResult = findViewById(R.id.tv_result);
        ToolBar toolBar = (ToolBar) findViewById(R.id.tb_view_results);
        toolBar.setTitleText(R.string.me_panel_setting_view_results);
        toolBar.setIvBackOnClickListener(this::onBackClicked);
        String viewResults = getIntent().getStringExtra("view_results");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string.
        if (!TextUtils.isEmpty(viewResults)) {
            tvResult.setText(viewResults);
        }
    }

    private void onBackClicked(View v) {
        // The toolbar's back icon goes through onBackPressedSupport, while onClick uses
        // onBackPressed.
        onBackPressedSupport();
    }

    @Override
    protected boolean isPageLogEnabled() {
        // Page logging is off for this page, unlike the quality setting page.
        return false;
    }

    @Override
    public String getClsName() {
        return "ViewResultsActivity";
    }

    @Override
    public int getPageId() {
        return 41;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
