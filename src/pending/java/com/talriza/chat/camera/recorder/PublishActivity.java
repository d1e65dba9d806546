/*
 * Screen shown after recording or editing, where the user adds a title and then either queues the
 * video for upload or saves it as a draft. onCreate reads the intent extras into fields. The cover
 * comes either from uploadInfo.picFile or from a frame that thumbnailCallback caches into
 * coverPath. The post and draft buttons build a fresh AfUploadVideoInfo from the incoming
 * uploadInfo plus the typed title, and publishVideoInfo then queues it (drafts pass null) and
 * finishes. When come_from is "draftvideo", the back button reopens EditorActivity with request
 * 2004, and onActivityResult applies the new cover and replaces the upload task.
 */
package com.talriza.chat.camera.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.StorageUtils;
import com.aliyun.svideo.sdk.external.a.e_2;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.bumptech.glide.Glide;
import com.b.a.c_2;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.util.CoverImageUtils;
import com.talriza.chat.utils.ActivityStack;
import com.talriza.chat.utils.BitmapUtils;
import com.talriza.chat.utils.DeviceStateUtils;
import com.talriza.chat.utils.FileUtils2;
import com.talriza.chat.utils.FileUtils3;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.data.DraftManager;
import com.talriza.chat.data.StatsReporter;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.login.LikeLoginActivity;
import com.talriza.chat.ui.receiver.ConnectionReceiver;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PublishActivity extends SwipeBackActivity implements View.OnClickListener {
    private static final String TAG = "PublishActivity";
    /**
     * Incoming description of the video: width, height, url_config, music and tag fields are
     * copied from it into every info this screen builds; initViews and the builders read it
     * without a null check, so the intent must carry it.
     */
    private AfUploadVideoInfo uploadInfo;
    private ImageView coverImage;
    private ImageView backButton;
    private TextView cancelButton;
    private TextView publishTag;
    private TextView publishHashTag;
    private TextView textCountSuggestion;
    private TextView uploadTitle;
    /**
     * Local cover image path; empty until set from uploadInfo.picFile, from the editor result or
     * by thumbnailCallback, and post or draft grab a frame themselves while it stays empty.
     */
    private String coverPath;
    /**
     * Always equal to projectCachePath; used as the media source for the preview frame and for
     * metadata in applyThumbnailSize.
     */
    private String videoPath;
    private String projectJsonPath;
    private long videoTime;

    /**
     * Serves three roles at once: the video file whose existence saveDraft checks, the key under
     * which DraftManager stores and removes the draft, and the draft's videoFile.
     */
    private String projectCachePath;
    private String comeFrom;

    /**
     * Only assigned in onCreate for the preview frame; postVideo2 and prepareDraftSave create
     * their own local fetchers, so onDestroy only deals with this one.
     */
    private com.aliyun.svideo.sdk.external.a.b_2 thumbnailFetcher;

    AliyunVideoParam videoParam;
    private RelativeLayout editLayout;

    private Handler mainHandler;
    private EditText titleEdit;

    /**
     * With touchedTitle, forms the small state machine in shouldHideKeyboard; both start false, so
     * the first outside touch while the title has focus hides the keyboard.
     */
    private boolean touchOutsideHandled = false;
    private boolean touchedTitle = false;

    /**
     * Drops typed Enter keys so the title stays on one line.
     */
    private InputFilter newlineFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Matches only an insertion that is exactly one newline; returning "" discards it and
            // returning null keeps the source unchanged, so pasted text with embedded newlines
            // still passes.
            if (source.toString().contentEquals("\n")) {
                return "";
            } else {
                return null;
            }
        }
    };

    private View topActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set before setContentView so the window draws under the status bar; the global layout
        // listener below then pushes the top bar down by the status bar height.
        setTranslucentStatus(true);
        setContentView(R.layout.activity_publish_record);

        Intent intent = getIntent();
        if (intent.getStringExtra("come_from") != null) {
            comeFrom = intent.getStringExtra("come_from");
        }
        if (intent.getStringExtra("project_json_path") != null) {
            projectJsonPath = intent.getStringExtra("project_json_path");
        }
        if (intent.getStringExtra("project_cache_path") != null) {
            projectCachePath = intent.getStringExtra("project_cache_path");
        }
        // The video is played from the project cache path itself; no separate video path extra is
        // read.
        videoPath = projectCachePath;
        if (intent.getSerializableExtra("video_param") != null) {
            videoParam = (AliyunVideoParam) intent.getSerializableExtra("video_param");
        }

        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }

        // A stored cover and duration override the defaults; without uploadInfo both stay empty or
        // zero and a preview frame is fetched instead.
        if (uploadInfo != null) {
            coverPath = uploadInfo.picFile;
            videoTime = uploadInfo.time;
        }
        initViews();

        // A known cover file is loaded directly with Glide; otherwise a frame is taken from the
        // video and, once delivered, also saved as the cover by thumbnailCallback.
        if (!TextUtils.isEmpty(coverPath)) {
            Glide.with(this)
                    .load(coverPath)
                    .into(coverImage);
        } else {
            if (videoPath != null) {
                thumbnailFetcher = e_2.a();
                thumbnailFetcher.a(videoPath, 0, 0x7fffffff, 0);
                // Deferred through the view's message queue, so applyThumbnailSize and the frame
                // request run after onCreate has returned and the views exist.
                coverImage.post(new Runnable() {
                    @Override
                    public void run() {
                        applyThumbnailSize();
                        thumbnailFetcher.a(new long[]{0}, thumbnailCallback);
                    }
                });

            }
        }
        registerReceiver();

        mainHandler = new Handler(Looper.getMainLooper());

        topActionBar = findViewById(R.id.top_action_bar);
        // Runs once after the first layout pass, when the layout params exist, and adds a top
        // margin equal to the status bar height so the bar is not hidden under the translucent
        // status bar.
        topActionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not add the margin again.
                topActionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int statusHeight = DeviceStateUtils.getStatusBarHeight(getApplicationContext());
                RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) topActionBar.getLayoutParams();
                layout_params.setMargins(0, statusHeight, 0, 0);
                topActionBar.setLayoutParams(layout_params);
            }
        });

    }

    @TargetApi(19)
    public void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR sets the translucent bit and AND with its complement clears it, leaving all other
        // window flags untouched.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when a stored cover was used in onCreate, since the field is only assigned in the
        // frame-fetch branch.
        if (null != thumbnailFetcher) {
            thumbnailFetcher.a();
        }
        unregisterReceiver();
    }

    private void initViews() {
        cancelButton = findViewById(R.id.tv_upload_cancel);
        publishHashTag = findViewById(R.id.publish_video_tag_hash);
        publishTag = findViewById(R.id.publish_video_tag);
        backButton = findViewById(R.id.upload_back_btn);
        backButton.setOnClickListener(this);
        uploadTitle = findViewById(R.id.upload_title);
        coverImage = findViewById(R.id.publish_image);
        coverImage.setOnClickListener(this);

        textCountSuggestion = findViewById(R.id.tv_text_count_suggestion);
        editLayout = findViewById(R.id.rl_edit);
        editLayout.setOnClickListener(this);
        // Counter starts at 0; afterTextChanged keeps it in step with the title length.
        String sTextCount = String.format(getResources().getString(R.string.video_post_text_count_suggestion), 0);
        textCountSuggestion.setText(sTextCount);
        titleEdit = findViewById(R.id.publish_title);

        // LengthFilter caps every insertion at 40 characters, including text set from a draft, and
        // the newline filter runs first on each edit.
        titleEdit.setFilters(new InputFilter[]{newlineFilter, new InputFilter.LengthFilter(40)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Trimming is posted instead of done inline so the Editable is not modified while
                // its listeners are still being notified; the counter is not updated on this pass,
                // but the delete fires afterTextChanged again with length 40, which then does.
                if (s.length() > 40) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the text may have changed between posting and
                            // running.
                            if (s.length() > 40) {
                                s.delete(40, s.length());
                            }
                        }
                    });
                } else {
                    // Example: after typing "hello" the counter string is formatted with 5.
                    String sTextCount = String.format(getResources().getString(R.string.video_post_text_count_suggestion), s.length());
                    textCountSuggestion.setText(sTextCount);
                }
            }
        });

        findViewById(R.id.publish_post_btn).setOnClickListener(this);
        findViewById(R.id.publish_draft_btn).setOnClickListener(this);

        // Draft mode changes the heading, shows a cancel button that behaves like the system back,
        // and prefills the title with the cursor placed at its end.
        if (isDraftMode()) {
            uploadTitle.setText(R.string.upload_title_to_edit);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            if (!TextUtils.isEmpty(uploadInfo.title)) {
                titleEdit.setText(uploadInfo.title);
                titleEdit.setSelection(uploadInfo.title.length());
            }

        }

        // Shows the tag row only when the incoming info carries an activity title; this line
        // requires uploadInfo to be non-null in every mode.
        if (!TextUtils.isEmpty(uploadInfo.activity_title)) {
            publishHashTag.setVisibility(View.VISIBLE);
            publishTag.setVisibility(View.VISIBLE);
            publishTag.setText(uploadInfo.activity_title);
        }
    }

    private boolean isDraftMode() {
        // TextUtils.equals returns false for a null comeFrom, so a missing extra means normal
        // mode.
        return TextUtils.equals(comeFrom, "draftvideo");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Checked only on ACTION_DOWN, before the event reaches any view; the event is always
        // passed on to super, so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideKeyboard(v, event)) {
                IBinder token = v.getWindowToken();
                hideKeyboard(token);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // Hides the keyboard on the first touch outside the title after the title was touched
    private boolean shouldHideKeyboard(View v, MotionEvent event) {
        // Trace with the title focused: touch inside sets touchedTitle and returns false; the next
        // outside touch returns true (hide) and sets touchOutsideHandled; a further outside touch
        // returns false || !true = false, so the keyboard is not hidden again until the title is
        // touched. Any other focused view never hides.
        if (v != null && v == titleEdit) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                touchedTitle = true;
                touchOutsideHandled = false;
                return false;
            } else {
                boolean result = touchedTitle || !touchOutsideHandled;
                touchedTitle = false;
                touchOutsideHandled = true;
                return result;
            }
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // In draft mode, back reopens the editor with the same project extras and the draft marker
        // instead of leaving the screen.
        if (v == backButton) {
            if (isDraftMode()) {
                Intent intent = new Intent(PublishActivity.this, EditorActivity.class);
                intent.putExtra("video_param", videoParam);
                intent.putExtra("project_json_path", projectJsonPath);
                intent.putExtra("project_cache_path", projectCachePath);
                intent.putExtra("upload_video_param", uploadInfo);
                intent.putExtra("come_from", "draftvideo");
                // Request code 2004 is the only one onActivityResult acts on.
                startActivityForResult(intent, 2004);
            } else {
                onBackPressed();
            }
        } else if (v == coverImage) {
            Intent intent = new Intent(PublishActivity.this, PlayerActivity.class);
            intent.putExtra("video_param", videoParam);
            intent.putExtra("project_json_path", projectJsonPath);
            // Opens a preview player; onActivityResult does nothing for request code 2003.
            startActivityForResult(intent, 2003);

        } else if (v.getId() == R.id.publish_post_btn) {
            postVideo2();
        } else if (v.getId() == R.id.publish_draft_btn) {
            // Drafts need a logged-in user; otherwise only the login screen is opened and nothing
            // is saved.
            if (UserManager.getInstance().isLogin()) {
                prepareDraftSave();
            } else {
                startActivity(new Intent(PublishActivity.this, LikeLoginActivity.class));
            }
        } else if (v.getId() == R.id.rl_edit) {
            // Tapping anywhere in the edit area focuses the title and opens the keyboard.
            titleEdit.requestFocus();
            BitmapUtils.showSoftInput(this);
        }
    }

    /**
     * Reports the stat event, then requires login. With a cover path it builds and publishes the
     * info at once; without one it first renders a frame at time 0 from uploadInfo.url_config at
     * the video's width and height, saves it as the cover, and publishes from the callback. On a
     * fetch error nothing is published and the screen stays open.
     */
    private void postVideo2() {
        StatsReporter.reportEvent(100020);
        if (UserManager.getInstance().isLogin()) {
            // Empty here means neither the intent nor thumbnailCallback produced a usable cover
            // file.
            if (coverPath == null || coverPath.isEmpty()) {
                final com.aliyun.svideo.sdk.external.a.b_2 thumbnailFetcher = e_2.a();
                thumbnailFetcher.a(uploadInfo.url_config);
                thumbnailFetcher.a(uploadInfo.width, uploadInfo.height,
                        com.aliyun.svideo.sdk.external.a.b_2.a_2.Mediate, VideoDisplayMode.SCALE, 1);
                thumbnailFetcher.a(new long[]{0}, new com.aliyun.svideo.sdk.external.a.b_2.b_3() {

                    @Override
                    public void a(Bitmap bitmap, long time) {
                        // The frame is written as a full-quality JPEG to a temporary file, scaled
                        // to the video's width and height into the cache path, and the temporary
                        // file is then deleted.
                        String fileName = StorageUtils.getCacheDirectory(PublishActivity.this).getAbsolutePath()
                                + File.separator + System.currentTimeMillis() + ".itmp";
                        String outputPath = FileUtils3.getCachePath(PublishActivity.this) + System.currentTimeMillis() + ".icache";
                        try {
                            try (FileOutputStream out = new FileOutputStream(fileName)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                            // If writing throws IOException, outputPath keeps the cache path built
                            // above and publishing still goes ahead with it.
                            outputPath = CoverImageUtils.scaleImage(fileName, outputPath, uploadInfo.width, uploadInfo.height);
                            FileUtils2.deleteFile(fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // This local shadows the field, which is why the source values are read
                        // through PublishActivity.this.uploadInfo; only the title comes from the
                        // screen, and only when it is non-empty.
                        AfUploadVideoInfo uploadInfo = new AfUploadVideoInfo();
                        uploadInfo.picFile = outputPath;
                        uploadInfo.url_config = PublishActivity.this.uploadInfo.url_config;
                        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                            uploadInfo.title = titleEdit.getText().toString();
                        }
                        uploadInfo.width = PublishActivity.this.uploadInfo.width;
                        uploadInfo.height = PublishActivity.this.uploadInfo.height;
                        uploadInfo.time = videoTime;
                        if (PublishActivity.this.uploadInfo != null) {
                            uploadInfo.choose_flag = PublishActivity.this.uploadInfo.choose_flag;
                            uploadInfo.tag = PublishActivity.this.uploadInfo.tag;
                            uploadInfo.activity_title = PublishActivity.this.uploadInfo.activity_title;
                            uploadInfo.mOriginalVideoName = PublishActivity.this.uploadInfo.mOriginalVideoName;
                            uploadInfo.mTempFilePaths = PublishActivity.this.uploadInfo.mTempFilePaths;
                            uploadInfo.choose_audio = PublishActivity.this.uploadInfo.choose_audio;
                            uploadInfo.m_start_time = PublishActivity.this.uploadInfo.m_start_time;
                            uploadInfo.m_during_time = PublishActivity.this.uploadInfo.m_during_time;
                            uploadInfo.m_music_time = PublishActivity.this.uploadInfo.m_music_time;
                            uploadInfo.m_need_crop = PublishActivity.this.uploadInfo.m_need_crop;
                            uploadInfo.music_id = PublishActivity.this.uploadInfo.music_id;
                            uploadInfo.music_title = PublishActivity.this.uploadInfo.music_title;
                            uploadInfo.music_url = PublishActivity.this.uploadInfo.music_url;
                            uploadInfo.camera_from = PublishActivity.this.uploadInfo.camera_from;
                        }
                        // Posting a project removes any draft stored under the same cache path, so
                        // the video does not stay listed as a draft.
                        DraftManager.getInstance().remove(projectCachePath);
                        Log.d(TAG, "onThumbnailReady() called with: frameBitmap = [" + bitmap + "], time = [" + time + "]" +
                                "width " + uploadInfo.width + "height " + uploadInfo.height + "time " + uploadInfo.time);

                        publishVideoInfo(uploadInfo);
                        thumbnailFetcher.a();
                    }

                    @Override
                    public void a(int errorCode) {
                        thumbnailFetcher.a();
                    }
                });
            } else {
                // Same field copy as the fetcher branch, except that url_config is taken from
                // projectJsonPath rather than from the incoming info.
                AfUploadVideoInfo uploadInfo = new AfUploadVideoInfo();
                uploadInfo.picFile = coverPath;
                uploadInfo.url_config = projectJsonPath;
                if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                    uploadInfo.title = titleEdit.getText().toString();
                }
                uploadInfo.width = this.uploadInfo.width;
                uploadInfo.height = this.uploadInfo.height;
                uploadInfo.time = videoTime;
                if (this.uploadInfo != null) {
                    uploadInfo.choose_flag = this.uploadInfo.choose_flag;
                    uploadInfo.tag = this.uploadInfo.tag;
                    uploadInfo.activity_title = this.uploadInfo.activity_title;
                    uploadInfo.mOriginalVideoName = this.uploadInfo.mOriginalVideoName;
                    uploadInfo.mTempFilePaths = this.uploadInfo.mTempFilePaths;
                    uploadInfo.choose_audio = this.uploadInfo.choose_audio;
                    uploadInfo.m_start_time = this.uploadInfo.m_start_time;
                    uploadInfo.m_during_time = this.uploadInfo.m_during_time;
                    uploadInfo.m_music_time = this.uploadInfo.m_music_time;
                    uploadInfo.m_need_crop = this.uploadInfo.m_need_crop;
                    uploadInfo.music_id = this.uploadInfo.music_id;
                    uploadInfo.music_title = this.uploadInfo.music_title;
                    uploadInfo.music_url = this.uploadInfo.music_url;
                    uploadInfo.camera_from = this.uploadInfo.camera_from;
                }

                DraftManager.getInstance().remove(projectCachePath);

                Log.d(TAG, "postVideo() calledwidth " + uploadInfo.width + "height " + uploadInfo.height + "time " + uploadInfo.time);
                publishVideoInfo(uploadInfo);
            }
        } else {
            startActivity(new Intent(PublishActivity.this, LikeLoginActivity.class));
        }


    }

    /**
     * Looks up an existing draft by projectCachePath. With no draft, or one without a video file,
     * it saves with the current cover or first renders one from frame 0. With an existing draft it
     * re-saves only when a cover path is known, and otherwise does nothing.
     */
    private void prepareDraftSave() {
        AfUploadVideoInfo videoInfo = (AfUploadVideoInfo) DraftManager.getInstance().getDrafts().get(projectCachePath);
        // A draft saved by saveDraft always has videoFile equal to projectCachePath, so drafts
        // created here fall into the else branch on a later save.
        if (videoInfo == null || videoInfo.videoFile.isEmpty()) {
            if (!TextUtils.isEmpty(coverPath)) {
                saveDraft(coverPath);
            } else {
                final com.aliyun.svideo.sdk.external.a.b_2 thumbnailFetcher = e_2.a();
                thumbnailFetcher.a(uploadInfo.url_config);
                thumbnailFetcher.a(uploadInfo.width, uploadInfo.height,
                        com.aliyun.svideo.sdk.external.a.b_2.a_2.Mediate, VideoDisplayMode.SCALE, 1);
                thumbnailFetcher.a(new long[]{0}, new com.aliyun.svideo.sdk.external.a.b_2.b_3() {

                    @Override
                    public void a(Bitmap bitmap, long time) {

                        String fileName = StorageUtils.getCacheDirectory(PublishActivity.this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".itmp";
                        String outputPath = FileUtils3.getCachePath(PublishActivity.this) + System.currentTimeMillis() + ".icache";
                        try {
                            try (FileOutputStream out = new FileOutputStream(fileName)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            }
                            outputPath = CoverImageUtils.scaleImage(fileName, outputPath, uploadInfo.width, uploadInfo.height);
                            FileUtils2.deleteFile(fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        thumbnailFetcher.a();
                        saveDraft(outputPath);
                    }

                    @Override
                    public void a(int errorCode) {
                        Toast.makeText(PublishActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        thumbnailFetcher.a();
                    }
                });
            }
        } else {
            // Because the stored videoFile equals the key, this removes the old entry before
            // saveDraft writes the replacement under the same key.
            if (!TextUtils.isEmpty(coverPath)) {
                DraftManager.getInstance().remove(videoInfo.videoFile);
                saveDraft(coverPath);
            }
        }

    }


    /**
     * Fails with a toast when projectCachePath is empty or its file no longer exists. Otherwise it
     * stores a draft keyed by projectCachePath and closes the screen without queuing an upload.
     */
    private void saveDraft(String coverPath) {
        if (projectCachePath != null && !projectCachePath.isEmpty()) {
            File file = new File(projectCachePath);
            if (!file.exists()) {
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                return;
            }

            StatsReporter.reportEvent(100008);
            // Drafts are stored with an empty string in the constructor's third argument;
            // videoFile is set separately below.
            String videoPath = "";
            AfUploadVideoInfo info = new AfUploadVideoInfo(projectCachePath, coverPath, videoPath,
                    uploadInfo.width, uploadInfo.height, videoTime);
            // Marks the stored info as a draft rather than an upload.
            info.draft_or_upload = 1;
            info.url_config = projectJsonPath;
            info.videoFile = projectCachePath;
            if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
                info.title = titleEdit.getText().toString();
            }
            if (uploadInfo != null) {
                info.choose_flag = uploadInfo.choose_flag;
                info.tag = uploadInfo.tag;
                info.activity_title = uploadInfo.activity_title;
                info.mOriginalVideoName = uploadInfo.mOriginalVideoName;
                info.mTempFilePaths = uploadInfo.mTempFilePaths;
                info.m_start_time = uploadInfo.m_start_time;
                info.m_during_time = uploadInfo.m_during_time;
                info.m_music_time = uploadInfo.m_music_time;
                info.m_need_crop = uploadInfo.m_need_crop;
                info.choose_audio = uploadInfo.choose_audio;
                info.music_id = uploadInfo.music_id;
                info.music_title = uploadInfo.music_title;
                info.music_url = uploadInfo.music_url;
            }
            // Saving under an existing key is how prepareDraftSave replaces an earlier draft of
            // the same project.
            DraftManager.getInstance().save(projectCachePath, info);
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            // Passing null skips the upload queue and only runs the finishing steps.
            publishVideoInfo(null);

        } else {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Queues an upload for a non-null info and then always closes this activity and calls
     * ActivityStack.finishAll, so both post and draft end the recording flow here.
     */
    private void publishVideoInfo(AfUploadVideoInfo uploadInfo) {

        if (uploadInfo != null) {
            AfUploadVideoInfo videoInfo = new AfUploadVideoInfo(uploadInfo);
            // Each queued copy gets a new timestamped .vshow path in the app cache as its
            // videoFile; the caller's info is left unchanged.
            String name = FileUtils3.getCachePath(VshowApplication.getInstance()) + System.currentTimeMillis() + ".vshow";
            videoInfo.videoFile = name;
            VshowApplication.getInstance().addUploadTask(videoInfo);
        }
        finish();
        ActivityStack.getInstance().finishAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsReporter.reportPage(13);
        c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        c_2.a(this);
    }

    /**
     * Receives the preview frame requested in onCreate: it shows the bitmap, keeps it as the
     * view's tag, and when no cover exists yet, saves it as a scaled JPEG and records that file in
     * coverPath so later posting and draft saving can skip their own frame fetch.
     */
    private final com.aliyun.svideo.sdk.external.a.b_2.b_3 thumbnailCallback = new com.aliyun.svideo.sdk.external.a.b_2.b_3() {

        @Override
        public void a(Bitmap bitmap, long time) {
            coverImage.setImageBitmap(bitmap);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setTag(bitmap);
            if (TextUtils.isEmpty(coverPath)) {
                String fileName = StorageUtils.getCacheDirectory(PublishActivity.this).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".itmp";
                String outputPath = FileUtils3.getCachePath(PublishActivity.this) + System.currentTimeMillis() + ".icache";
                try {
                    try (FileOutputStream out = new FileOutputStream(fileName)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    outputPath = CoverImageUtils.scaleImage(fileName, outputPath, uploadInfo.width, uploadInfo.height);
                    FileUtils2.deleteFile(fileName);
                    // Set only after a successful write and scale; on IOException coverPath stays
                    // empty.
                    coverPath = outputPath;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void a(int errorCode) {
            Log.d("FETCHER", "fetcher onError " + " code : " + errorCode);
        }
    };


    /**
     * Computes the preview size from the video's display orientation and the screen width, capped
     * at the incoming video height, before the fetcher call below. Reads metadata from videoPath
     * and releases the retriever before returning.
     */
    private void applyThumbnailSize() {

        int outW;
        int outH;
        String path = videoPath;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        boolean rotated = false;
        try {
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation makes parseInt throw, and the catch falls back to the unrotated
            // width and height.
            int degree = Integer.parseInt(rotation);
            rotated = (degree == 90 || degree == 270);
            // For 90 or 270 degrees, stored width and height are swapped: a 1280x720 stream
            // rotated 90 gives outW 720 and outH 1280.
            if (rotated) {
                outH = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                outW = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } else {
                outW = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                outH = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (Exception e) {
            outW = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            outH = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        // Example: screen width 1080 with outW 720 and outH 1280 gives h = 1920; if
        // uploadInfo.height is 1280, h becomes 1280 and w = 1280 / (1280 / 720) = 720, keeping the
        // aspect ratio.
        int h = (int) (w * ((float) outH / outW));
        if (h > uploadInfo.height) {
            h = uploadInfo.height;
            w = (int) (h / ((float) outH / outW));
        }
        mmr.release();
        thumbnailFetcher.a(w, h,
                com.aliyun.svideo.sdk.external.a.b_2.a_2.Mediate,
                VideoDisplayMode.SCALE, 2);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {

        // Handles only the editor's successful return; data is read without a null check.
        if (requestCode == 2004
                && resultCode == RESULT_OK) {
            if (data.getStringExtra("svideo_thumbnail") != null) {
                String path = data.getStringExtra("svideo_thumbnail");
                if (!TextUtils.isEmpty(path)) {
                    // The edited cover replaces both the local path and the picFile of the
                    // incoming info, so later post and draft builders use it.
                    coverPath = path;
                    uploadInfo.picFile = coverPath;
                    Glide.with(this)
                            .load(coverPath)
                            .into(coverImage);
                }
            }

            if (data.getSerializableExtra("upload_video_param") != null) {
                AfUploadVideoInfo newVideo = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                // Swaps any queued upload for the original info with the editor's version; the
                // uploadInfo field itself keeps pointing to the original object.
                VshowApplication.getInstance().replaceUploadTask(uploadInfo, newVideo);
            }

        }
    }

    private ConnectionReceiver connectionReceiver;

    /**
     * The receiver is created once and registered in onCreate; onDestroy unregisters it through
     * unregisterReceiver.
     */
    private void registerReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver(this);
        }
        connectionReceiver.register();
    }

    private void unregisterReceiver() {
        if (connectionReceiver != null) {
            connectionReceiver.unregister();
        }
    }
}
