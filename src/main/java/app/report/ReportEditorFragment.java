/*
 * Fragment for writing a report about a video or a photo, using a category description, free text
 * and, for video reports, attached images. Arguments stored by newInstance are read back in
 * onCreate. The description field toggles the submit button. Picked images go through
 * onActivityResult to a WebpImageTask, and its results are added to the photo adapter in
 * onFilesResolved. Submitting sends a video report when a video id exists, otherwise a photo
 * report. Success arrives through onResult, which deletes the attached files, shows a toast and
 * navigates back after a delay; errors show a toast and close dialogs.
 */
package app.report;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.me.setting.common.bean.HelperInfo;
import com.talriza.chat.me.setting.common.WebpImageTask;
import com.talriza.chat.me.setting.feedback.protocol.impl.FeedbackPresenter;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.response.BaseResponse;

import java.io.File;
import java.util.Map;

import app.base.page.BasePresenterFragment;
import app.feedback.FeedbackSnapshotAdapter;

import networking.ResponseCallback;
import im.callback.ErrorCallback;

import feedbackapi.FeedbackView;
import feedbackview.ImageItemTouchListener;

public class ReportEditorFragment extends BasePresenterFragment<FeedbackView, FeedbackPresenter>
        implements FeedbackView, View.OnClickListener, ResponseCallback<BaseResponse>, ErrorCallback, ImageItemTouchListener.Callback {


    /**
     * Created eagerly with argument 3, matching the three-column grid set up in onCreateView.
     */
    private final FeedbackSnapshotAdapter photoAdapter = new FeedbackSnapshotAdapter(3);
    private EditText descriptionEdit;
    private View submitButton;
    /**
     * Created lazily when a report succeeds, and its pending callbacks are removed in onDestroy.
     */
    private Handler handler = null;
    private HelperInfo helperInfo = null;
    //report tag 视频
    private String videoId = "";
    // report tag 照片
    private String photoId = "";

    /**
     * Always returns false, so touches still reach the view. On ACTION_DOWN it hides the soft
     * keyboard from the focused view's window when that view has a window token.
     */
    private boolean hideKeyboardOnTouch(View v, MotionEvent event) {
        if (getActivity() == null) {
            v.performClick();
            return false;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager == null) {
            v.performClick();
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    private void goBack() {
        // Closes any loading dialog before leaving the screen.
        dismissDialogs();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Flips the button only when its state disagrees with the text: typing the first
            // character enables it, and deleting the last character disables it.
            if ((editable.length() > 0 && !submitButton.isEnabled())
                    || (editable.length() == 0 && submitButton.isEnabled())) {
                submitButton.setEnabled(!submitButton.isEnabled());
            }
        }
    };

    /**
     * The argument keys must match those read in onCreate exactly.
     */
    public static ReportEditorFragment newInstance(HelperInfo info, String video_id, String photo_id) {
        ReportEditorFragment fragment = new ReportEditorFragment();
        Bundle args = new Bundle();
        args.putString("resourecebvideoid", video_id);
        args.putString("resourecebphotoid", photo_id);
        args.putSerializable("Metadata", info);
        fragment.setArguments(args);
        return fragment;
    }

    private void submitReport2() {
        // Without a category nothing is sent and only an error is logged.
        if (helperInfo == null) {
            LogUtils.errorWithTag("ReportEditorFragment", "mHelperInfo is null");
            return;
        }
        //report tag 视频
        if (!TextUtils.isEmpty(videoId)) {
            UseOkHttp api = new UseOkHttp();
            api.submitReport(helperInfo.getType(), descriptionEdit.getText().toString(), videoId, "", photoAdapter.getFiles(), this, this);
        } else if (!TextUtils.isEmpty(photoId)) {
            UseOkHttp api = new UseOkHttp();
            // Photo reports send no image files.
            api.submitReportPhoto(helperInfo.getType(), descriptionEdit.getText().toString(), photoId, "", this, this);
        }
        // The fragment is both the result and the error callback, so this dialog is closed by
        // onResult, onError or onFeedbackError.
        showLoadingDialog();
    }

    @Override
    public void onFeedbackSubmitted() {
        // Attached files are deleted only after a successful submit.
        photoAdapter.deleteFiles();
        dismissDialogs();
        showToastRes(R.string.str_feedback_tips);
        if (handler == null) {
            handler = new Handler();
        }
        // Back navigation waits 2000 ms after the toast. The delayed call is removed in onDestroy
        // if the fragment goes away first.
        handler.postDelayed(() -> goBack(), 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            helperInfo = (HelperInfo) args.getSerializable("Metadata");
            // A missing key gives null, which the TextUtils.isEmpty checks below treat like an
            // empty id.
            videoId = args.getString("resourecebvideoid");
            photoId = args.getString("resourecebphotoid");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_feedback, container, false);
        submitButton = view.findViewById(R.id.btn_submit_feedback);
        submitButton.setOnClickListener(this);
        if (helperInfo != null) {
            TextView titleText = view.findViewById(R.id.tv_category);
            // The category description is placed into the localized title, and the tips text is
            // replaced only when the content is non-empty.
            titleText.setText(getString(R.string.str_fill_reason_for_reporting, helperInfo.getDescription()));
            if (!TextUtils.isEmpty(helperInfo.getContent())) {
                TextView textView = view.findViewById(R.id.tv_tips);
                textView.setText(helperInfo.getContent());
            }
        }
        descriptionEdit = view.findViewById(R.id.et_feedback);
        descriptionEdit.addTextChangedListener(textWatcher);
        RecyclerView recyclerView = view.findViewById(R.id.photo_picture);
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The touch listener gets the fragment as its callback, whose openImagePicker override
        // launches the chooser.
        recyclerView.addOnItemTouchListener(new ImageItemTouchListener(getContext(), photoAdapter, this));
        view.setOnTouchListener((v, e) -> hideKeyboardOnTouch(v, e));
        //report tag 照片 在照片举报页面不显示照片列表
        if (!TextUtils.isEmpty(photoId)) {
            // Photo reports hide the image grid but keep its layout space.
            recyclerView.setVisibility(View.INVISIBLE);
        }
        return attachToSwipeBack(view);
    }


    @Override
    protected FeedbackPresenter createPresenter() {
        return new FeedbackPresenter();
    }


    @Override
    public String getClsName() {
        return "ReportEditorFragment";
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running image conversion so its result does not arrive after the fragment is
        // destroyed.
        if (uriTask != null) {
            uriTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onFeedbackError(int i, String s) {
        // Error code -100 shows the no-network message instead of the server text.
        if (i != -100) {
            showToast(s);
        } else {
            showToastRes(R.string.no_network);
        }
        dismissDialogs();
    }

    @Override
    public void onResult(BaseResponse object) {
        onFeedbackSubmitted();
    }

    private WebpImageTask uriTask = null;

    void onFilesResolved(Map<Uri, File> result) {
        // Clearing the task reference allows another image pick.
        uriTask = null;
        dismissDialogs();
        if (result == null) {
            return;
        }
        // Each entry adds the converted file along with the Uri it came from.
        for (Map.Entry<Uri, File> entry : result.entrySet()) {
            photoAdapter.addImage(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_feedback:
                submitReport2();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int i, String s) {
        // Same handling as onFeedbackError, so an error from the submit calls reads the same to
        // the user.
        if (i != -100) {
            showToast(s);
        } else {
            showToastRes(R.string.no_network);
        }
        dismissDialogs();
    }

    @Override
    public void openImagePicker() {
        // While a conversion is running, new pick requests are ignored.
        if (uriTask != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, "Image Chooser");
        startActivityForResult(chooser, REQUEST_OPEN_IMAGE_PICKER);
    }

    private static final int REQUEST_OPEN_IMAGE_PICKER = 10001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues; cancellation and any other result return early.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case Activity.RESULT_CANCELED:
            default:
                return;
        }
        // An earlier conversion is cancelled before a new one may start.
        if (uriTask != null) {
            uriTask.cancel(true);
        }
        if (data != null && requestCode == REQUEST_OPEN_IMAGE_PICKER) {
            Uri uri = data.getData();
            // A Uri already present in the adapter is skipped, so the same image is not added
            // twice.
            if (photoAdapter.isNewUri(uri)) {
                showLoadingDialog();
                uriTask = new WebpImageTask(this, this::onFilesResolved);
                // The conversion runs on the shared thread pool and reports back through
                // onFilesResolved.
                uriTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
            }
        }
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

}
