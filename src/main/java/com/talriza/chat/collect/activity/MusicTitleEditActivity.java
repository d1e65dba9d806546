/*
 * Lets the user rename one music collection entry and returns the new name to the caller.
 * initArguments sets the layout and reads the AfMusicColletInfo extra. initData binds the views
 * and the 30-character limit. initView fills the field, and it needs titleEdit from initData,
 * which in turn needs the layout from initArguments. Confirm sends the trimmed text through
 * MusicTitleEditPresenter, which answers with onComplete or onError. Back and the back button
 * compare the field with the shown title and ask before discarding an edit.
 */
package com.talriza.chat.collect.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.common.protocal.impl.MusicTitleEditPresenter;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.ConfirmDialog;

import de.greenrobot.event.EventBus;
import app.data.model.LabelPair;
import app.base.page.BaseUploadActivity;
import app.feed2.BaseListener;
import app.norvolin.ShareConfig;

public class MusicTitleEditActivity extends BaseUploadActivity<BaseListener, MusicTitleEditPresenter> implements BaseListener, View.OnClickListener {
    private ImageView backButton;
    private TextView confirmButton;
    private EditText titleEdit;
    private TextView countText;

    /**
     * Last trimmed text read by isTitleChanged or submitTitle; onComplete writes it into the bean
     * as the new title.
     */
    private String currentTitle;
    /**
     * Stays null when the extra is missing or of another type; submitTitle then sends nothing and
     * isTitleChanged reports no change.
     */
    private AfMusicColletInfo mMusicColletInfo;

    /**
     * Compares the trimmed text with the stored title as shown (cut to 30 characters), so edits
     * that only add leading or trailing spaces do not count as a change. It also refreshes
     * currentTitle.
     */
    private boolean isTitleChanged() {
        currentTitle = titleEdit.getText().toString().trim();
        if (mMusicColletInfo == null) {
            return false;
        }
        String shownTitle = mMusicColletInfo.title;
        // Mirrors the cut in initView. For example, a 35-character title left untouched compares
        // its first 30 characters with the field and counts as unchanged.
        if (shownTitle.length() > 30) {
            shownTitle = shownTitle.substring(0, 30);
        }
        return !currentTitle.equals(shownTitle);
    }

    /**
     * A blank or spaces-only title only shows a toast. Otherwise the progress dialog opens before
     * the request, and onComplete or onError closes it through dismissAllDialog.
     */
    private void submitTitle() {
        currentTitle = titleEdit.getText().toString().trim();
        if (TextUtils.isEmpty(currentTitle)) {
            showToast(R.string.music_title_required);
        } else if (mMusicColletInfo != null) {
            showProgressDialog();
            presenter.updateMusicTitle(mMusicColletInfo.music_id, currentTitle);
        }
    }


    /**
     * onRight closes the dialog and finishes without saving; onLeft only closes the dialog, so
     * editing goes on.
     */
    private void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.showWithResId(MusicTitleEditActivity.this, 0, R.string.music_title_edit_cancel_tip
                , com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.confirm, ShareConfig.dialogStyle, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onRight() {
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onLeft() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }


    /**
     * Runs only after the presenter reports success. The bean is updated first, so the LabelPair
     * posted on EventBus carries the new title for any subscriber.
     */
    @Override
    public void onComplete() {
        mMusicColletInfo.title = currentTitle;
        EventBus.getDefault().post(new LabelPair(mMusicColletInfo.music_id, mMusicColletInfo.title));
        // Reusing the launching intent means the result holds its original extras plus
        // "musicname".
        Intent intent = getIntent();
        intent.putExtra("musicname", currentTitle);
        setResult(Activity.RESULT_OK, intent);
        dismissAllDialog();
        finish();
    }

    protected boolean useCustomStyle() {
        return true;
    }

    /**
     * Runs after initData, so setText here fires the counter listener, e.g. a 42-character title
     * shows its first 30 characters and "30/30". The cursor is placed at the end of the shown
     * text.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        if (mMusicColletInfo != null) {
            String mTitle = mMusicColletInfo.title;
            if (mMusicColletInfo.title.length() > 30) {
                mTitle = mMusicColletInfo.title.substring(0, 30);
            }
            titleEdit.setText(mTitle);
            titleEdit.setSelection(mTitle.length());
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        backButton = findViewById(com.talriza.chat.net.R.id.iv_back);
        backButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.tv_music_title_confirm);
        confirmButton.setOnClickListener(this);

        titleEdit = findViewById(R.id.edit_title);
        // The value 30 is repeated in the counter, in the truncation in initView and in
        // isTitleChanged. Change all of them together.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts raw characters, spaces included, while submit and the change check trim
                // them.
                countText.setText(s.length() + "/" + 30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countText = findViewById(R.id.text_count);
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        // The layout must be set here because initData looks up views right after.
        setContentView(R.layout.activity_music_title_edit);
        setTranslucentStatus(true);

        // A missing extra gives null, and reading its title throws; that is caught here, as is a
        // failed cast, so the screen opens with an empty field.
        try {
            mMusicColletInfo = (AfMusicColletInfo) getIntent().getSerializableExtra("musiccollectinfo");
            currentTitle = mMusicColletInfo.title;
        } catch (Exception e) {
            mMusicColletInfo = null;
        }
    }

    @Override
    public void onBackPressed() {
        // With no change the page closes at once without a prompt.
        if (isTitleChanged()) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both actions run only after the click animation, which is tied to the page lifecycle. The
     * back icon goes through onBackPressed, so the unsaved-change prompt applies to it too.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == com.talriza.chat.net.R.id.iv_back) {
            AnimUtils.startClickAnim(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View view, Animator animation) {
                    onBackPressed();
                }
            });

        } else if (i == R.id.tv_music_title_confirm) {
            AnimUtils.startClickAnim(v, getLifecycle(), new AnimUtils.OnAnimatedClickListener() {
                @Override
                public void onAnimatedClick(View view, Animator animation) {
                    submitTitle();
                }
            });

        }
    }

    @Override
    public void onError(int errCode, String message) {
        // Closes the progress dialog opened by submitTitle before choosing the message.
        dismissAllDialog();
        // Code 110000 shows the token-expired text and calls onAppStart; -99 shows the
        // network-unavailable text; any other code shows the server's message.
        if (errCode == 110000) {
            showToast(com.talriza.chat.net.R.string.base_token_expired);
            VshowApplication.getInstance().onAppStart();
        } else if (errCode == -99) {
            showToast(com.talriza.chat.net.R.string.base_network_unavailable);
        } else {
            showToast(message);
        }
    }

    @Override
    protected MusicTitleEditPresenter createPresenter() {
        return new MusicTitleEditPresenter();
    }
}
