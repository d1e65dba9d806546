/*
 * A screen for renaming a music collection. It receives an AfMusicColletInfo through the
 * "musiccollectinfo" intent extra and shows its title in a field limited to 30 characters. On save
 * it sends the trimmed text through MusicTitleEditPresenter. The presenter reports back through
 * onEditSuccess, which updates the title, builds a MusicTitleChangedEvent and returns the name as
 * the "musicname" result, or through onError. Leaving with unsaved changes asks for confirmation
 * first. bindData relies on the views that initView has set up.
 */
package com.talriza.chat.ui.activity.home;

import android.animation.Animator;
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

import com.aliyun.common.utils.ToastUtil;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.constant.AppConstants;
import com.talriza.chat.event.MusicTitleChangedEvent;
import com.talriza.chat.util.ClickAnimator;
import com.talriza.chat.util.ConfirmDialog;
import com.talriza.chat.util.ToastHelper;
import com.talriza.chat.presenter.BasePresenter;
import com.talriza.chat.presenter.MusicTitleEditPresenter;
import com.talriza.chat.ui.view.ErrorCallback;
import com.talriza.chat.ui.activity.BaseActivity2;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;

public class MusicTitleEditActivity extends BaseActivity2 implements View.OnClickListener , ErrorCallback{
    private ImageView backButton;
    private TextView doneButton;
    private EditText titleEditText;
    private TextView lengthText;

    private AfMusicColletInfo musicInfo;

    /**
     * Holds the latest trimmed text of the field and starts out as the original title.
     * isTitleChanged and saveTitle write it, and onEditSuccess reads it as the value that was
     * saved.
     */
    private String editedTitle;

    @Override
    protected BasePresenter onCreatePresenter() {
        return createPresenter();
    }

    /**
     * It is protected, so a subclass can supply a different presenter; onCreatePresenter just
     * passes on whatever this returns.
     */
    protected MusicTitleEditPresenter createPresenter() {
        return new MusicTitleEditPresenter();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_music_title_edit);
        setSwipeBackEnabled(true);

        try {
            // If the extra is missing, reading the title throws, and the catch leaves musicInfo
            // null, so bindData fills nothing.
            musicInfo = (AfMusicColletInfo) getIntent().getSerializableExtra("musiccollectinfo");
            editedTitle = musicInfo.title;
        } catch (Exception e) {
            musicInfo = null;
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        doneButton = (TextView) findViewById(R.id.tv_done);
        doneButton.setOnClickListener(this);

        titleEditText = (EditText) findViewById(R.id.et_title);
        // The same limit of 30 is used in the counter text and in the truncation done in bindData.
        titleEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the count against the limit, for example "12/30". lengthText is looked up
                // only after the listener is added; this works because the listener runs only on
                // later edits, such as the setText in bindData.
                lengthText.setText(s.length() + "/" + 30);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lengthText = (TextView) findViewById(R.id.tv_length);
    }

    @Override
    protected void bindData(Bundle savedInstanceState) {
        if (musicInfo != null) {
            String title = musicInfo.title;
            // A stored title longer than 30 characters is cut to its first 30 (a 35-character
            // title shows characters 0 to 29), and the cursor is placed at the end of the text.
            if (musicInfo.title.length() > 30) {
                title = musicInfo.title.substring(0, 30);
            }
            titleEditText.setText(title);
            titleEditText.setSelection(title.length());
        }
    }

    @Override
    public void onEditSuccess() {
        // The shared in-memory object is updated before the event is built, so the event carries
        // the new title.
        musicInfo.title = editedTitle;
        b.a.a.c_2.a().c(new MusicTitleChangedEvent(musicInfo.music_id, musicInfo.title));
        // The result is returned on the intent that started the screen, with the new name under
        // "musicname".
        Intent intent = getIntent();
        intent.putExtra("musicname", editedTitle);
        setResult(RESULT_OK, intent);

        hideLoading();
        finish();
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Loading is hidden before any branch, so the spinner is cleared on every error path. A
        // token-expired code also hands control to the application's onTokenExpired; codes not
        // listed here show the message text as given.
        hideLoading();
        if (errorCode == AppConstants.CODE_TOKEN_EXPIRED) {
            ToastHelper.getInstance().show(this, getString(R.string.token_expired));
            VshowApplication.getInstance().onTokenExpired();
        } else if (errorCode == AppConstants.CODE_NETWORK_UNAVAILABLE) {
            ToastHelper.getInstance().show(this, getString(R.string.network_unavailable));
        } else {
            ToastHelper.getInstance().show(this, errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // Each action runs only when the click animation has finished, not at the moment of the
        // tap.
        switch (v.getId()) {
            case R.id.iv_back:
                ClickAnimator.animateClick(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        handleBack();
                    }
                });
                break;
            case R.id.tv_done:
                ClickAnimator.animateClick(v, new ClickAnimator.AnimationEndListener() {
                    @Override
                    public void onEndListener(View view, Animator animator) {
                        saveTitle();
                    }
                });
                break;
            default:
                break;
        }
    }

    private boolean isTitleChanged() {
        // Besides checking for a change, this updates editedTitle. Trimming means "  abc " against
        // a stored "abc" counts as unchanged, while a title that bindData cut to 30 characters
        // counts as changed even if the user did not touch it.
        editedTitle = titleEditText.getText().toString().trim();
        if (!editedTitle.equals(musicInfo.title)) {
            return true;
        }

        return false;
    }

    private void handleBack() {
        if (isTitleChanged()) {
            showUnsavedDialog();
        } else {
            // When nothing has changed, the screen leaves through the base class's back handling,
            // without a dialog.
            super.onBackPressedSupport();
        }
    }

    private void showUnsavedDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setup(MusicTitleEditActivity.this, R.string.edit_unsaved_tips,
                R.string.cancel, R.string.confirm, new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm closes the screen without setting a result, which drops the
                        // edit; cancel only closes the dialog.
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void saveTitle() {
        editedTitle = titleEditText.getText().toString().trim();

        // A blank or whitespace-only title is rejected before any request is sent, and the loading
        // indicator stays hidden.
        if (TextUtils.isEmpty(editedTitle)) {
            ToastUtil.showToast(getBaseContext(), getString(R.string.edit_toast_name_null));
            return ;
        }

        // Loading stays visible until onEditSuccess or onError hides it.
        showLoading();
        ((MusicTitleEditPresenter) presenter).editMusicTitle(musicInfo.music_id, editedTitle);
    }
}
