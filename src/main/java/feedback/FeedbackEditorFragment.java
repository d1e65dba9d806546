/*
 * Feedback editor page that collects text, contact details and images, then sends them through
 * FeedbackPresenter. onCreate reads arguments that carry either a chosen helper or score mode with
 * a score and a source. Images flow from openImagePicker through onActivityResult into a
 * WebpImageTask, whose result onImagesLoaded adds to the image adapter. On success the files are
 * deleted, a toast is shown and the page closes 2000 ms later. In score mode a score area opens
 * SuggestionFragment, and the chosen helper comes back through onHelperClick.
 */
package feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.net.R;
import com.talriza.chat.me.setting.common.WebpImageTask;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.feedback.protocol.impl.FeedbackPresenter;
import com.talriza.chat.me.setting.settings.SettingsActivity;
import com.talriza.chat.net.response.BaseResponse;

import app.base.page.BasePresenterFragment;
import app.feedback.FeedbackSnapshotAdapter;
import app.feedback.HelperAdapter;
import feedbackapi.FeedbackView;
import feedbackview.ImageItemTouchListener;

import networking.ResponseCallback;
import im.callback.ErrorCallback;

import java.io.File;
import java.util.Map;

/**
 * Fragment of feedback editor page
 */
public class FeedbackEditorFragment extends BasePresenterFragment<FeedbackView,
        FeedbackPresenter> implements FeedbackView, View.OnClickListener,
        ResponseCallback<BaseResponse>, ErrorCallback,
        ImageItemTouchListener.Callback, HelperAdapter.OnHelperClickListener {

    /**
     * Holds the attached images. Its files are sent with the feedback and deleted after a
     * successful submit.
     */
    private final FeedbackSnapshotAdapter imageAdapter = new FeedbackSnapshotAdapter(3);
    private EditText contactInput;
    private EditText contentInput;
    private View submitButton;
    /**
     * Created on the first successful submit. onDestroy clears its pending messages so the delayed
     * close does not run after destruction.
     */
    private Handler submitHandler = null;

    private HelperInfo selectedHelper;
    private RadioGroup optionGroup;
    private TextView descriptionView;

    /**
     * Non-null while an image conversion runs, which blocks new picker launches. It is cancelled
     * when a new result arrives or on destroy.
     */
    private WebpImageTask uploadTask = null;

    private ConstraintLayout scoreLayout;
    /**
     * When false, initScoreView is never called, so descriptionView stays null.
     */
    private boolean scoreFeedback = false;
    /**
     * -1 means no helper chosen yet. It is passed to SuggestionFragment, which marks the item at
     * that position (adapter position + 1, after the list's header).
     */
    private int helperPosition = -1;
    /**
     * onCreate overwrites this with getInt, which returns 0 when the key is absent. With
     * helper-only arguments the score therefore becomes 0, not -1.
     */
    private int scoreValue = -1;
    /**
     * Stays "" only when there are no arguments. With helper-only arguments getString finds no key
     * and sets it to null.
     */
    private String extraSource = "";

    private void initViews(View root) {
        submitButton = root.findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);

        optionGroup = root.findViewById(R.id.rg_feedback_options);
        contactInput = root.findViewById(R.id.feedback_contact);
        contentInput = root.findViewById(R.id.feedback_content);
        // Enables or disables submit as the content text changes.
        contentInput.addTextChangedListener(textWatcher);

        RecyclerView albumList = root.findViewById(R.id.feedback_album);
        albumList.setAdapter(imageAdapter);
        // Touches on the image grid are handled by ImageItemTouchListener, which calls back into
        // this fragment through openImagePicker.
        albumList.addOnItemTouchListener(new ImageItemTouchListener(getContext(), imageAdapter, this));
        albumList.setLayoutManager(new GridLayoutManager(getContext(), 3));

        if (scoreFeedback) {
            initScoreView(root);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty content enables submit with the selector background, and empty content
            // disables it. Before the first edit, the state is whatever the layout sets.
            if (s.length() > 0) {
                submitButton.setEnabled(true);
                submitButton.setBackground(getResources().getDrawable(com.talriza.chat.net.R.drawable.libui_main_btn_selector));
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackground(getResources().getDrawable(2131230863));
            }
        }
    };

    /**
     * Returns false on every path so the touch is never consumed. On ACTION_DOWN it hides the
     * keyboard if a focused view with a window token exists.
     */
    private boolean hideKeyboardOnTouch(View _v, MotionEvent _event) {
        if (getActivity() == null) {
            // performClick is called only when there is no activity or no input method manager.
            _v.performClick();
            return false;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(null == inputMethodManager) {
            _v.performClick();
            return false;
        }

        if(_event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getActivity().getCurrentFocus()==null
                    || getActivity().getCurrentFocus().getWindowToken()==null) {
                return false;
            }
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    private void openSuggestionPage(View view) {
        // Passes the current helperPosition so the list marks it, and registers this fragment to
        // receive the choice.
        SuggestionFragment suggestionFragment = SuggestionFragment.newInstance(helperPosition);
        suggestionFragment.setListener(this);
        addFragment(suggestionFragment, R.id.fragment_feedback_editor_container);
    }

    /**
     * Dialogs are dismissed before going back so none outlive the page.
     */
    private void closePage() {
        dismissDialogs();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * A bundle is attached only for a non-null helper. Otherwise there are no arguments and every
     * field keeps its default.
     */
    public static FeedbackEditorFragment newInstance(HelperInfo selectedHelper) {
        FeedbackEditorFragment fragment = new FeedbackEditorFragment();
        if (selectedHelper != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Metadata", selectedHelper);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Always attaches arguments, even when scoreFeedback is false.
     */
    public static FeedbackEditorFragment newInstance(boolean scoreFeedback, int scoreValue, String extraSource) {
        FeedbackEditorFragment fragment = new FeedbackEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("score_feedback", scoreFeedback);
        bundle.putInt("score_value", scoreValue);
        bundle.putString("extra_source", extraSource);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root goes through initViews and the touch setup, then is returned wrapped
        // for swipe-back.
        View root = inflater.inflate(2131558970, container, false);
        initViews(root);
        initTouchListener(root);
        return attachToSwipeBack(root);
    }

    private void initScoreView(View root) {
        descriptionView = root.findViewById(R.id.tv_under_score_desc);
        scoreLayout = root.findViewById(R.id.scoreLayout);
        scoreLayout.setVisibility(View.VISIBLE);
        // Tapping the score area opens the helper list.
        scoreLayout.setOnClickListener(view -> openSuggestionPage(view));
        setToolbarTitle(getString(2131886994));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All four keys are read no matter which factory built the bundle, and missing keys give
        // their type defaults.
        Bundle args = getArguments();
        if (args != null) {
            selectedHelper = (HelperInfo) args.getSerializable("Metadata");
            scoreFeedback = args.getBoolean("score_feedback", false);
            scoreValue = args.getInt("score_value");
            extraSource = args.getString("extra_source");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running conversion so its callback does not reach a destroyed fragment.
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }

        if (submitHandler != null) {
            submitHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the score title when the page is shown again, because SuggestionFragment sets
        // its own title.
        if (!hidden && scoreFeedback) {
            setToolbarTitle(getString(2131886994));
        }
    }

    @Deprecated
    @Override
    public void onFeedbackError(int errorCode, String msg) {
        showToast(msg);
        dismissDialogs();
    }

    @Override
    public void onHelperClick(HelperInfo info, int position) {
        // Kept for the next submit and for marking the row when the suggestion page is reopened.
        selectedHelper = info;
        helperPosition = position;
        // descriptionView exists only in score mode.
        if (descriptionView != null) {
            descriptionView.setText(info.getDescription());
        }
    }

    void onImagesLoaded(@Nullable Map<Uri, File> convertedFiles) {
        // Cleared first so the picker works again, even when conversion produced nothing.
        uploadTask = null;
        dismissDialogs();

        if (convertedFiles == null) {
            return;
        }

        // Each converted file is added with its source Uri, which isNewUri later uses to skip
        // repeats.
        for (Map.Entry<Uri, File> entry : convertedFiles.entrySet()) {
            imageAdapter.addImage(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                submitFeedback();
                break;
            default:
        }
    }

    private void setToolbarTitle(String title) {
        SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.setToolbarTitle(title);
        }
    }

    private void submitFeedback() {
        if (scoreFeedback) {
            // Score mode sends even without a helper, using type 0. Otherwise submit does nothing
            // until a helper is chosen.
            int helperType = selectedHelper == null ? 0 : selectedHelper.getType();
            sendFeedback(helperType);
        } else if (selectedHelper != null) {
            sendFeedback(selectedHelper.getType());
        }
    }

    private void sendFeedback(int type) {
        // The loading dialog stays until onFeedbackSubmitted or onError dismisses it.
        presenter.sendFeedback(type,
                contentInput.getText().toString(),
                contactInput.getText().toString(),
                imageAdapter.getFiles(),
                scoreValue, extraSource);
        showLoadingDialog();
    }

    @Override
    public void onResult(BaseResponse result) {
        onFeedbackSubmitted();
    }

    @Override
    public void onFeedbackSubmitted() {
        imageAdapter.deleteFiles();
        dismissDialogs();
        showToastRes(com.talriza.chat.net.R.string.feedback_submitted);
        // One handler is reused across repeated submits.
        if (submitHandler == null) {
            submitHandler = new Handler();
        }
        // Closes the page 2000 ms after the toast.
        submitHandler.postDelayed(() -> closePage(),2000);
    }

    @Override
    public void onError(int errorCode, String msg) {
        showToast(msg);
        dismissDialogs();
    }

    @Override
    public void openImagePicker() {
        // Ignored while a conversion is still running.
        if (uploadTask != null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The request code 10001 is matched again in onActivityResult.
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A code of 0 is RESULT_CANCELED, and any other code that is not RESULT_OK also returns at
        // the next check.
        if (resultCode == 0) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (uploadTask != null) {
            // A running conversion is cancelled before the new result is looked at.
            uploadTask.cancel(true);
        }

        if (data != null && requestCode == 10001) {
            Uri uri = data.getData();
            // A Uri already in the adapter is skipped. A new one starts a conversion that reports
            // back to onImagesLoaded.
            if (imageAdapter.isNewUri(uri)) {
                showLoadingDialog();
                uploadTask = new WebpImageTask(this, this::onImagesLoaded);
                uploadTask.execute(uri);
            }
        }
    }

    private void initTouchListener(View root) {
        // A touch anywhere on the root view can hide the keyboard.
        root.setOnTouchListener((_v, _event) -> FeedbackEditorFragment.this.hideKeyboardOnTouch(_v, _event));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getClsName() {
        return "FeedbackEditorFragment";
    }
}
