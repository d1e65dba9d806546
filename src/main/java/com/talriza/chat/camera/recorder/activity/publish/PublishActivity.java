/*
 * Takes a recorded or edited video through its last step before it is published, saved to the
 * gallery, or kept as a draft. It reads the project config and an upload-info object from the
 * intent, trims the clip list to 60 seconds, and builds the title, hashtag, mention and visibility
 * widgets; each later path writes its results into that one upload-info object. The publish tap
 * goes through a view-model check whose observer calls postVideo, which can detour through login
 * or verification before doPostVideo fills in the cover and location, hands the object to the
 * shared composer and closes the camera screens. Saving runs in two stages, a compose and then a
 * watermark copy into a gallery file, and each stage fills half of a progress dialog. Drafts go
 * into the draft manager keyed by the project cache path.
 */
package com.talriza.chat.camera.recorder.activity.publish;

import adapter.HashTagNewAdapter;

import address.AddressInfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.page.BaseActivity;

import app.view2.ClipUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.galviza.LannetroTranscoder;
import com.galviza.lannetro.ComposeCallBack;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.app.LogVideoParams;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.receiver.LanguageReceiver;
import com.talriza.chat.camera.mvcut.compose.MvCutComposeVideoInfo;
import com.talriza.chat.camera.recorder.activity.editor.CoverEditActivity;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.activity.event.EditCoverEvent;
import com.talriza.chat.camera.recorder.activity.mention.MentionActivity;
import com.talriza.chat.camera.recorder.activity.mention.widget.AtForegroundSpan;
import com.talriza.chat.camera.recorder.activity.mention.widget.MentionEditText;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.camera.recorder.common.util.PublishComposeCallback;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.camera.recorder.common.util.WaterMarkComposer;
import com.talriza.chat.camera.recorder.event.StopAllCameraEvent;
import com.talriza.chat.camera.repository.PublishRepository;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.LocalStatusManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.HashTagInfo;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.data.uploadmanager.UploadDraftManager;
import com.talriza.chat.location.LocationManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.MentionList;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.KeyboadUtils;
import com.talriza.chat.utils.KeyboardVisibilityListener;
import com.talriza.chat.utils.VideoFileUtils;

import app.util2.ClickGuard;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;

import app.norvolin.NorvoLinMapping;
import config.RequestCodes;

import androidx.activity.result.contract.ActivityResultContracts;

import de.greenrobot.event.EventBus;

import testing.MonkeyDetector;

import dialog.DownloadProgressDialog;

import executor.AppExecutors;

import app.hashtag.HashTagCache;
import app.hashtag.LengthLimitFilter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import login.LoginLauncher;

import ui.publish.PublishAuthDialogFragment;

import app.storage2.EffectReportUtil;
import app.storage2.JsonFileReader;

import app.clip2.PublishViewModel;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * Request code for CoverEditActivity. onActivityResult scales the returned thumbnail into a
     * new cover file on a background thread.
     */
    private static final int REQUEST_EDIT_COVER = 2002;

    /**
     * Request code for EditorActivity, which is opened only when this page was reached from a
     * draft.
     */
    private static final int REQUEST_EDIT_VIDEO = 2004;

    /**
     * Limit in milliseconds on the played length of the kept clips, where played length is a
     * clip's duration divided by its play speed. Only trimClips applies it.
     */
    private static final long VIDEO_MAX_DURATION = 60000L;

    /**
     * For this publish type the save checkbox is an optional extra, stored in preferences. For any
     * other type, publishing needs the video already saved or the box checked, and otherwise the
     * tap saves first.
     */
    private static final String PUBLISH_TYPE_A = "A";

    private View closeButton;

    private RelativeLayout mentionEntry;

    private LannetroEditorConfig editorConfig;

    private AliyunVideoParam videoParam;

    /**
     * Replaced in parseIntent with the repository's value. onBaseCreate reads it to choose button
     * texts, so it relies on initArguments having run first.
     */
    private String publishType = PUBLISH_TYPE_A;

    private MentionEditText titleInput;

    private TextView titleCounter;

    /**
     * Gallery file that the watermark stage writes, set by createOutputPath. checkSavedFile
     * validates it, and it is deleted when the save dialog reports status 1.
     */
    private String outputPath;

    private RelativeLayout saveCheckLayout;

    private CheckBox saveCheckBox;

    /**
     * Set by onVideoSaved and cleared by onComposeFailed. A second save is refused while it is
     * true, and for non-default publish types it lets the publish tap skip saving.
     */
    private boolean videoSaved = false;

    /**
     * Set when a logged-in post starts, so that a repeated postVideo returns early. It is reset in
     * postVideo's not-logged-in branch.
     */
    private boolean postingInProgress = false;

    /**
     * Trimmed copy of the config's clips made by trimClips. Every duration, index and cover-frame
     * lookup in this class uses this list.
     */
    private List<Clip> clips;

    private String mvFromType;

    private ImageView coverImage;

    private String projectJsonPath;

    /**
     * Draft-manager key for this project, and the upload's videoFile unless mv cut info came in.
     * Without an intent value it becomes a fresh cache file named after the current time with an
     * .mp4 ending.
     */
    private String projectCachePath;

    /**
     * Starts as the upload's picture file. Null means loadCover must extract a default frame, and
     * an edited or draft thumbnail replaces it.
     */
    private String coverPath;

    private String comeFrom;

    private View topicEntry;

    private ImageView statusIcon;

    private TextView primaryButtonText;

    private TextView titleLabel;

    /**
     * State shared by every path in this page. Save, draft and post code all fill fields in it,
     * and the composer receives it.
     */
    private AfUploadVideoInfo uploadInfo;

    /**
     * Written on worker threads by readVideoSize and createDefaultCover. It is passed to the cover
     * editor and used to scale cover images.
     */
    private int videoWidth;

    private int videoHeight;

    private DownloadProgressDialog saveProgressDialog;

    /**
     * Taken from the upload's time in parseIntent and written back by fillUploadInfo.
     */
    private long videoDuration;

    private boolean pendingSave = false;

    private TextView publishButton;

    /**
     * Half of the first compose stage's latest progress. The watermark stage adds half of its own
     * progress on top, so the dialog runs 0 to 50 and then 50 to 100.
     */
    private int composeProgressBase = 0;

    private ViewStub loadingStub;

    private RecyclerView hashTagList;

    private View mentionLayout;

    private ImageView editButton;

    private ImageView rightsArrow;

    private View rightsItem;

    private TextView rightsText;

    private ImageView rightsIcon;

    private TextView rightsHint;

    private TextView hashTagLimitText;
    private HashTagNewAdapter hashTagAdapter;
    private Handler mainHandler;
    private LottieAnimationView loadingAnimation;

    private PublishViewModel viewModel;
    /**
     * Kept in a field so that onDestroy can remove this exact instance from the view model's live
     * data.
     */
    private final Observer<PublishRepository.CheckResult> stateObserver =
            result -> onPublishCheckResult(result);
    private ClickGuard clickFilter;
    /**
     * Last visibility value passed to setRights. It preselects the choice when the rights dialog
     * opens again.
     */
    private int rightsType = 0;
    /**
     * Holds at most six tags with case-insensitive unique names, as addHashTag enforces.
     * fillUploadInfo hands this same list object to the upload info.
     */
    private ArrayList<HashTagInfo> selectedHashTags = new ArrayList<>();
    private KeyboardVisibilityListener keyboardWatcher;
    private HashTagCache mentionSpanFactory;
    private LanguageReceiver languageReceiver;
    /**
     * Set to the start time in saveVideo. sendComposeReport turns it into elapsed milliseconds and
     * then resets it to zero.
     */
    private long composeStartTime;

    /**
     * mv cut video info
     */
    private MvCutComposeVideoInfo mvComposeInfo;
    /**
     * Built lazily by getSaveComposeCallBack and dropped in onDestroy.
     */
    private ComposeCallBack composeCallBack = null;
    /**
     * Output path reported when the first compose stage starts. A null value makes its completion
     * skip the watermark stage, and both error handlers clear it.
     */
    String composePath;
    private ActivityResultLauncher<Intent> mentionLauncher;

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        /**
         * Adjust statusBar to translucent.
         */
        setTranslucentStatus(true, true);
        setContentView(2131558506);
        mainHandler = new Handler(Looper.getMainLooper());
        parseIntent();
        registerLanguageReceiver();
        // Registration lets onEventMainThread receive HashTagInfo posts. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Both files are excluded from the demo-video auto-clean so that the cover and the video
        // stay on disk while this page uses them.
        if (uploadInfo != null) {
            VsAutoCleanManager.Companion cleanManager = VsAutoCleanManager.Companion;
            cleanManager.getInstance().getDemoVideo().addExcludePath(uploadInfo.getPicFile());
            cleanManager.getInstance().getDemoVideo().addExcludePath(uploadInfo.videoFile);
        }
    }

    // BaseActivity runs initArguments (the content view), initData, onBaseCreate, then initView: the views are found in
    // onBaseCreate, so this setup, which uses them, is the page's initView.
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Results arrive after onClick calls startPublish and go to onPublishCheckResult through
        // stateObserver.
        viewModel = new ViewModelProvider(this).get(PublishViewModel.class);
        // Observing with this activity as owner ties delivery to its lifecycle.
        viewModel.getPublishResult().observe(this, stateObserver);
        initDraftTitle();
        initHashTags();
        initTitleInput();
        initSaveCheck();
        setBoldTitles();
        initCoverGuide();
        observeFirstLayout();
        initMentionLauncher();
        // Each setup starts unsaved, even when an earlier page had saved the video.
        videoSaved = false;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        mentionEntry = findViewById(2131362197);
        mentionEntry.setOnClickListener(this);
        // The guard is bound to the lifecycle, and onClick uses it to drop taps repeated within a
        // time window.
        clickFilter = new ClickGuard(getLifecycle());
        closeButton = findViewById(2131363654);
        closeButton.setOnClickListener(this);
        topicEntry = findViewById(2131363762);
        topicEntry.setOnClickListener(this);
        editButton = findViewById(2131364480);
        editButton.setOnClickListener(this);
        coverImage = findViewById(2131363655);
        coverImage.setOnClickListener(this);
        findViewById(2131363656).setOnClickListener(this);
        primaryButtonText = findViewById(2131363657);
        // The label depends on publishType, which parseIntent has already set.
        primaryButtonText.setText(publishType.equals(PUBLISH_TYPE_A) ? 2131887563 : 2131887565);
        titleLabel = findViewById(2131363653);
        statusIcon = findViewById(2131363661);
        saveCheckBox = findViewById(2131363658);
        saveCheckLayout = findViewById(2131363660);
        publishButton = findViewById(2131363662);
        publishButton.setText(publishType.equals(PUBLISH_TYPE_A) ? 2131887400 : 2131887401);
        findViewById(2131363652).setOnClickListener(this);
        titleCounter = findViewById(2131364399);
        mentionSpanFactory = new HashTagCache(getResources().getColor(com.talriza.chat.net.R.color.color_7C66FF));
        titleInput = findViewById(2131363663);
        titleInput.setMentionTextColor(Color.parseColor("#4C9FFE"));
        // Shows the starting count in the same "n/100" form that the text watcher keeps up to
        // date.
        titleCounter.setText(formatCount(titleInput.getText().length()));
        mentionLayout = findViewById(2131362188);
        rightsArrow = findViewById(2131362190);
        rightsItem = findViewById(2131362193);
        rightsText = findViewById(2131362194);
        rightsIcon = findViewById(2131362196);
        rightsHint = findViewById(2131362192);
        hashTagLimitText = findViewById(2131362189);
        rightsItem.setOnClickListener(this);
        // Applies the upload's stored visibility. setRights writes into uploadInfo, so this line
        // needs the upload info from the intent.
        setRights(uploadInfo.getVisibility());
        titleInput.setHint(2131887320);

        hashTagList = findViewById(2131363817);
        hashTagList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        hashTagList.setHasFixedSize(true);
        hashTagAdapter = new HashTagNewAdapter();
        hashTagList.setAdapter(hashTagAdapter);
        // Row taps come back with a type, the row position and the HashTagInfo of that row.
        hashTagAdapter.setListener((type, position, item) -> onHashTagItemClick(type, position, item));
    }

    private void onHashTagItemClick(int type, int position, Object item) {
        // The keyboard is hidden first so that the horizontal tag list is not covered while it
        // scrolls.
        KeyboadUtils.hideKeyboard(PublishActivity.this, PublishActivity.this);

        HashTagInfo info = (HashTagInfo) item;
        // Type 1 removes the tag. Any other type only refreshes the list, which scrolls to that
        // tag.
        if (type == 1) {
            selectedHashTags.remove(info);
        }
        refreshHashTags(info);
    }

    private void parseIntent() {
        Intent intent = getIntent();

        // The publish type comes from the repository, not from the intent.
        publishType = PublishRepository.INSTANCE.getPublishPostType();
        mvFromType = intent.getStringExtra("key_mv_from");
        if (intent.getStringExtra("come_from") != null) {
            comeFrom = intent.getStringExtra("come_from");
        }

        if (intent.getStringExtra("project_json_path") != null) {
            projectJsonPath = intent.getStringExtra("project_json_path");
            // The editor config read from this JSON file supplies the clips for trimming and for
            // cover frames.
            editorConfig = JsonFileReader.readJson(projectJsonPath, LannetroEditorConfig.class);
        }

        if (intent.getStringExtra("project_cache_path") != null) {
            projectCachePath = intent.getStringExtra("project_cache_path");
        }

        if (intent.getSerializableExtra("video_param") != null) {
            videoParam = (AliyunVideoParam) intent.getSerializableExtra("video_param");
        }

        if (intent.getSerializableExtra("upload_video_param") != null) {
            uploadInfo = (AfUploadVideoInfo) intent.getSerializableExtra("upload_video_param");
        }

        if (intent.getSerializableExtra("key_mv_cut_compose_video_info") != null) {
            mvComposeInfo = (MvCutComposeVideoInfo) intent.getSerializableExtra("key_mv_cut_compose_video_info");
        }
        // Without a cache path from the intent, one is made from the cache directory and the
        // current time, for example a name ending in "1700000000000.mp4".
        if (projectCachePath == null) {
            projectCachePath = VideoFileUtils.getCacheDirPath(PublishActivity.this) + System.currentTimeMillis() + ".mp4";
        }
        if (uploadInfo != null) {
            coverPath = uploadInfo.getPicFile();
            videoDuration = uploadInfo.time;
            // With mv cut info the upload keeps its own video file. Otherwise the composed video
            // goes to projectCachePath.
            if (mvComposeInfo == null) {
                uploadInfo.videoFile = projectCachePath;
            }
            uploadInfo.setUploadId();
        }
        // Without at least one clip there is nothing to publish, so the page finishes.
        if (editorConfig == null || editorConfig.getClips() == null || editorConfig.getClips().size() == 0) {
            Log.e(TAG, "Please post clip info");
            finish();
        }

        trimClips();
    }

    // Keeps the clips that fit into the maximum video duration, cutting the last one if needed
    private void trimClips() {
        if (editorConfig == null) {
            return;
        }
        List<Clip> clips = editorConfig.getClips();
        this.clips = new ArrayList<>();
        if (clips == null) {
            return;
        }
        long length = 0;
        for (Clip clip : clips) {
            // Played length, for example a 20000 ms clip at speed 2 adds 10000.
            length += clip.getDuration() / clip.getPlaySpeed();
            if (length > VIDEO_MAX_DURATION) {
                // needAddTime is zero or negative here: the overshoot past the limit. The last
                // clip keeps its played length minus that overshoot, times its speed as source
                // time. For clips of 40000 and 30000 ms at speed 1, length reaches 70000,
                // needAddTime is -10000 and the second clip gets 20000.
                long needAddTime = VIDEO_MAX_DURATION - length;
                clip = ClipUtils.withDuration(clip, (long) ((needAddTime + clip.getDuration() / clip.getPlaySpeed()) * clip.getPlaySpeed()));
                this.clips.add(clip);
                break;
            }
            this.clips.add(clip);
            // On an exact hit of the limit the loop stops. If it went on, the next clip would get
            // a zero-length cut from the overshoot branch.
            if (length == VIDEO_MAX_DURATION) {
                break;
            }
        }
    }

    private void initTitleInput() {
        // The filter caps the title at 100 characters and calls back for the limit toast when
        // input is cut.
        titleInput.setFilters(new InputFilter[]{new LengthLimitFilter(100, () -> showTitleLimitToast())});
        // Puts the cursor after any restored draft title.
        titleInput.setSelection(titleInput.getEditableText().length());
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                // For example, 37 characters show as "37/100".
                titleCounter.setText(formatCount(length));
            }
        });

        titleCounter.setText(formatCount(titleInput.getText().length()));
    }

    private void initSaveCheck() {
        publishButton.setOnClickListener(view -> onSaveTextClick(view));

        saveCheckLayout.setOnClickListener(view -> onSaveLayoutClick(view));

        saveCheckBox.setOnCheckedChangeListener((button, isChecked) -> onSaveCheckedChanged(button, isChecked));

        // The default type restores the last stored choice. Other types force the box on and mark
        // the upload as needing a save.
        if (publishType.equals(PUBLISH_TYPE_A)) {
            saveCheckBox.setChecked(AppPreferences.getInstance().getPublishSaveVideoFlag());
            primaryButtonText.setText(saveCheckBox.isChecked() ? 2131887563 : 2131887562);
        } else {
            saveCheckBox.setChecked(true);
            uploadInfo.needSave = true;
        }

    }

    private void onSaveTextClick(View view) {
        // Toggling the box fires onSaveCheckedChanged, which does the real work. onSaveLayoutClick
        // behaves the same way.
        saveCheckBox.setChecked(!saveCheckBox.isChecked());
    }

    private void onSaveLayoutClick(View view) {
        saveCheckBox.setChecked(!saveCheckBox.isChecked());
    }

    private void onSaveCheckedChanged(CompoundButton button, boolean isChecked) {
        publishButton.setTextColor(isChecked
                ? ContextCompat.getColor(getApplicationContext(), com.talriza.chat.net.R.color.color_7C66FF)
                : ContextCompat.getColor(getApplicationContext(), com.talriza.chat.net.R.color.color_333333));
        // Only the default type stores the choice for the next publish. Other types keep needSave
        // true whatever the box shows.
        if (publishType.equals(PUBLISH_TYPE_A)) {
            primaryButtonText.setText(isChecked ? 2131887563 : 2131887562);
            uploadInfo.needSave = isChecked;
            AppPreferences.getInstance().setPublishSaveVideoFlag(isChecked);
        } else {
            uploadInfo.needSave = true;
            primaryButtonText.setText(isChecked ? 2131887565 : 2131887564);
        }

        resetHashTagClicks();
    }

    private void resetHashTagClicks() {
        // Clears the clicked highlight on every selected tag and redraws the list. Nothing happens
        // when no tag is selected.
        if (!selectedHashTags.isEmpty()) {
            for (HashTagInfo info : selectedHashTags) {
                info.isClicked = false;
            }
            if (hashTagAdapter != null) {
                hashTagAdapter.replaceHashTags(selectedHashTags);
            }
        }
    }

    private void showAuthDialog() {
        // The current rightsType preselects the option, and the chosen value comes back through
        // onRightsSelected.
        PublishAuthDialogFragment dialog = PublishAuthDialogFragment.Companion.newInstance(rightsType);
        dialog.setAuthListener(rights -> onRightsSelected(rights));
        dialog.show(getSupportFragmentManager(),
                "PublishAuthDialog");
    }

    private void onRightsSelected(int rights) {
        setRights(rights);
        // The view is updated first and the upload's visibility after it, so that the next post
        // carries the choice.
        if (uploadInfo != null) {
            uploadInfo.setVisibility(rights);
        }
    }

    private void setRights(int right) {
        // Only values 0 and 1 change the label, the icon and the logged rights string. Any value
        // is still stored in rightsType.
        switch (right) {
            case 0:
                rightsText.setText(2131886240);
                rightsIcon.setImageResource(2131231120);
                uploadInfo.logP_rights = "0";
                break;
            case 1:
                rightsText.setText(2131886242);
                rightsIcon.setImageResource(2131231121);
                uploadInfo.logP_rights = "1";
                break;
        }
        rightsType = right;
    }

    private void initMentionLauncher() {
        mentionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
                onMentionResult(result));
    }

    private void onMentionResult(ActivityResult result) {
        // Only result code 10101 carries a chosen user, under the "mention_user_info" extra.
        if (result.getResultCode() == 10101) {
            Intent data = result.getData();
            if (data != null) {
                AfUserInfo info = (AfUserInfo) data.getSerializableExtra("mention_user_info");
                Logger2.Companion.debug(TAG, "initLauncher selectUserInfo=" + info);
                Editable text = titleInput.getText();
                if (text != null) {
                    // The mention is refused when the title plus the user's name would reach 100.
                    // For example, 95 characters plus a 6-character name gives 101, so the toast
                    // shows and nothing is inserted.
                    int length = text.length() + info.getName().length();
                    if (length >= 100) {
                        // Posting to the input's queue shows the toast after the current result
                        // handling.
                        titleInput.post(() -> showMentionLimitToast());
                    } else {
                        titleInput.addMention(info);
                    }
                }
            }
        }
    }

    private void setBoldTitles() {
        primaryButtonText.getPaint().setFakeBoldText(true);
        titleLabel.getPaint().setFakeBoldText(true);
    }

    private void observeFirstLayout() {
        View a = findViewById(2131364480);
        // One-shot listener for the first layout of that view. It removes itself at once, then
        // starts LocalStatusManager if the network is up and it is not yet initialized.
        a.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        a.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (NetworkUtils2.isNetworkAvailable(getBaseContext())
                                && !LocalStatusManager.getInstance().isInitialized()) {
                            LocalStatusManager.getInstance().initialize();
                        }
                    }
                });
    }

    private void initCoverGuide() {
        // The guide animation is inflated only until hideCoverGuide stores that it was shown.
        if (!AppPreferences.getInstance().isCoverGuideShown()) {
            loadingStub = findViewById(2131363651);
            View loading = loadingStub.inflate();
            loadingAnimation = loading.findViewById(2131363650);
        }
    }

    @SuppressLint("CheckResult")
    private void reportCompose(String status) {
        AfUploadVideoInfo info = uploadInfo;
        if (info == null) {
            return;
        }
        long durationMs = info.time;
        String hashTags = info.tag;
        String pathId = info.logPathId;
        // A missing path ID is filled from the base page's value and written back into the upload
        // info.
        if (TextUtils.isEmpty(pathId) && hadPathId()) {
            pathId = getPathID();
            info.logPathId = pathId;
        }
        String topicId = pathId;

        // The values are read on the main thread first. buildReportParams runs on the io
        // scheduler, and the report is sent back on the main thread.
        Observable.just(1)
                .map(integer -> buildReportParams(status, integer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> sendComposeReport(topicId, durationMs, hashTags, list), error -> logError(error));
    }

    private void notifySaveProgress(int progress) {
        // Compose callbacks can call this from any thread, because the dialog update is moved onto
        // the UI thread.
        runOnUiThread(() -> updateSaveProgress(progress));
    }

    private void updateSaveProgress(int progress) {
        if (saveProgressDialog != null) {
            saveProgressDialog.setProgress(progress);
        }
    }

    private void notifyComposeFailed(boolean isError) {
        runOnUiThread(() -> onComposeFailed(isError));
    }

    private void onComposeFailed(boolean isError) {
        // isError is false when the user cancelled the dialog, so no error toast shows. The save
        // state is still reset and the export cancelled.
        if (isError) {
            showToast(2131887399);
        }
        videoSaved = false;
        dismissSaveDialog();
        cancelExport();
    }

    private void goToCameraFrom(AfUploadVideoInfo uploadInfo) {
        Logger2.Companion.info(TAG, "goToCameraFrom");
        // With mv cut info the composer is restored from the upload and only finishes the compose.
        // The old case is taken when the watermark video path is empty or its file is absent.
        if (uploadInfo != null && mvComposeInfo != null) {
            String watermarkPath = mvComposeInfo.getWaterMarkVideoPath();
            boolean isOldCase = (TextUtils.isEmpty(watermarkPath) || !(new File(watermarkPath).exists()));
            LannetroEditorConfig config = JsonFileReader.readJson(uploadInfo.url_config, LannetroEditorConfig.class);
            if (config != null) {
                VideoComposer.getInstance().restoreFrom(uploadInfo);
                PublishComposeCallback callback = new PublishComposeCallback(uploadInfo);
                callback.onComposeStart(uploadInfo.videoFile);
                // The config read from the upload's url_config file is passed along. When it
                // cannot be read, the failure toast shows instead.
                VideoComposer.getInstance().finishCompose(callback, isOldCase, config);

            } else {//没有editconfig，读取已有的提示保存失败。
                notifyComposeFailed(true);
            }
        } else if (uploadInfo != null && !MonkeyDetector.isUserMonkey()) {
            // Compose operation
            PublishComposeCallback callback = new PublishComposeCallback(uploadInfo);
            VideoComposer.getInstance().composeVideo(uploadInfo, callback, true, true);
        }
        // Runs on every branch, so this page finishes after posting or drafting.
        sendPopAllCameraActivity();
    }

    private void sendPopAllCameraActivity() {
        Logger2.Companion.info(TAG, "sendPopAllCameraActivity");
        // Camera pages are told to close both by a broadcast and by a StopAllCameraEvent on the
        // bus. Then this page finishes unless it is already finishing.
        Intent intent = new Intent("action_pop_camera_activity");
        sendBroadcast(intent);
        EventBus.getDefault().post(new StopAllCameraEvent());
        if (!isFinishing()) {
            finish();
        }
    }

    private void fillMentionList() {
        List<MentionList> list = new ArrayList<>();
        // Each mention span in the title becomes a start, length, user ID and name entry. The
        // result replaces the upload's mention list, so it must run after the title's last edit
        // and before posting or drafting.
        List<AtForegroundSpan> mentionList = titleInput.getMentionList();
        for (AtForegroundSpan span : mentionList) {
            MentionList mention = new MentionList();
            mention.setStart(span.getStart());
            mention.setLen(span.getLength());
            mention.setUserId(span.getUserId());
            mention.setUserName(span.getUserName());
            list.add(mention);
        }
        uploadInfo.mention_list = list;
    }

    /**
     * Runs on a background thread from onActivityResult. The edited image is scaled to the video
     * size into a new cover file, the cover event is posted, and the image is shown on the UI
     * thread.
     */
    private void applyEditedCover(String path) {
        if (uploadInfo != null) {
            uploadInfo.isDefaultCover = false;
        }
        coverPath = VideoFileUtils.createCoverPath(getApplicationContext());
        BitmapFileUtils.scaleImageFile(path, coverPath, videoWidth, videoHeight);
        postCoverEvent();
        runOnUiThread(() -> displayCover());
    }

    private String createDefaultCover() {
        // With no clips there is no frame to extract, so the existing cover path is returned.
        if (clips.isEmpty()) {
            return coverPath;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // For clips of 30000 ms at speed 1 and 20000 ms at speed 2, the total is 40000, the
            // cover time is 4000, the index is 0 and the source offset is 4000 ms.
            long relativeTimeMs = getCoverTime();
            int index = getClipIndexAt(relativeTimeMs);
            long deviationTimeMs = getOffsetInClip(index, relativeTimeMs);
            // An index outside the list falls back to the first clip, half a second in.
            if (index < 0 || index > (clips.size() - 1)) {
                index = 0;
                deviationTimeMs = 500;
            }
            retriever.setDataSource(clips.get(index).getSource());
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // The offset is in milliseconds and the retriever takes microseconds, hence times
            // 1000. OPTION_CLOSEST picks the nearest frame, not only a key frame.
            Bitmap bitmap = retriever.getFrameAtTime(deviationTimeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
            coverPath = VideoFileUtils.createCoverPath(getApplicationContext());
            BitmapFileUtils.scaleAndSaveBitmap(bitmap, coverPath, videoWidth, videoHeight);
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore release failures
            }
        }
        // The cover event is posted even when extraction failed.
        postCoverEvent();
        return coverPath;
    }

    // The default cover frame is taken at a tenth of the total duration
    private long getCoverTime() {
        return (long) (getTotalDuration() * 1.0 / 10);
    }

    private long getTotalDuration() {
        long totalTime = 0;
        // Sums played lengths, so sped-up clips count for less than their source duration.
        if (clips != null) {
            for (Clip clip : clips) {
                totalTime += clip.getDuration() / clip.getPlaySpeed();
            }
        }
        return totalTime;
    }

    /**
     * Returns the first clip whose running played end reaches the time. A time exactly on a
     * boundary belongs to the earlier clip, and -1 means past the end.
     */
    private int getClipIndexAt(long relativeTime) {
        long totalTime = 0;
        for (Clip clip : clips) {
            totalTime += clip.getDuration() / clip.getPlaySpeed();
            if (relativeTime <= totalTime) {
                return clips.indexOf(clip);
            }
        }
        return -1;
    }

    /**
     * Subtracts the played length of the clips before the index and scales by the clip's speed to
     * get source time. For clips of 30000 ms at speed 1 and 20000 ms at speed 2 and a time of
     * 35000, index 1 gives (35000 - 30000) × 2 = 10000 ms into its source.
     */
    private long getOffsetInClip(int index, long relativeTime) {
        if (clips.isEmpty()) {
            return 0;
        }
        long totalTime = 0;
        for (Clip clip : clips) {
            if (clips.indexOf(clip) < index) {
                totalTime += clip.getDuration() / clip.getPlaySpeed();
            }
        }
        return (long) ((relativeTime - totalTime) * clips.get(index).getPlaySpeed());
    }

    private void initHashTags() {
        // The activity title becomes the first tag, with recommend type 7. The saved hashtags
        // follow, and each passes the same six-tag and duplicate checks in addHashTag.
        if (!TextUtils.isEmpty(uploadInfo.activity_title)) {
            HashTagInfo hashTagInfo = new HashTagInfo(uploadInfo.tag, uploadInfo.activity_title, 0L);
            hashTagInfo.setRecommendType(7);
            addHashTag(hashTagInfo);
        }
        List<HashTagInfo> hashTagInfos = uploadInfo.hashTags;
        if (hashTagInfos != null && hashTagInfos.size() > 0) {
            for (int i = 0; i < uploadInfo.hashTags.size(); i++) {
                addHashTag(uploadInfo.hashTags.get(i));
            }
        }
    }

    private void addHashTag(HashTagInfo info) {
        Logger2.Companion.info(TAG, "onSelectSearchHashTags info===" + info);
        if (info == null) {
            return;
        }

        // Adds only below six tags and only when no entry already has the same name ignoring case.
        // The refresh still runs for a duplicate, so the list scrolls to the existing entry.
        if (selectedHashTags != null && selectedHashTags.size() < 6) {
            boolean exist = false;
            for (HashTagInfo data : selectedHashTags) {
                if (data != null && !TextUtils.isEmpty(data.getName())
                        && data.getName().equalsIgnoreCase(info.getName())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                selectedHashTags.add(info);
            }
        }
        refreshHashTags(info);
    }

    /**
     * EventBus calls this on the main thread for any HashTagInfo posted to the default bus.
     */
    public void onEventMainThread(HashTagInfo info) {
        addHashTag(info);
    }

    private void initDraftTitle() {
        // Only drafts get the other title text, with its end constraint unset (-1), and the
        // restored title. Mentions are rebuilt as spans when a mention list was saved.
        if (isFromDraft()) {
            TextView titleText = findViewById(2131364488);
            titleText.setText(2131887600);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleText.getLayoutParams();
            layoutParams.endToStart = -1;
            titleText.setLayoutParams(layoutParams);
            if (!TextUtils.isEmpty(uploadInfo.title)) {
                if (uploadInfo.mention_list != null) {
                    titleInput.setTitleWithMention(uploadInfo.title, uploadInfo.mention_list);
                } else {
                    titleInput.setText(uploadInfo.title);
                }
            }
        }
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_VIDEO) {
            // After a draft edit the editor can return a new thumbnail and new upload fields. The
            // fields are copied into the existing upload object, so other references to it stay
            // valid.
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }
                if (data.getStringExtra("svideo_thumbnail") != null) {
                    String coverPath = data.getStringExtra("svideo_thumbnail");
                    if (!TextUtils.isEmpty(coverPath)) {
                        this.coverPath = coverPath;
                        uploadInfo.setPicFile(coverPath);
                        GlideUtil.load(coverImage, this.coverPath, 0);
                        postCoverEvent();
                    }
                }
                if (data.getSerializableExtra("upload_video_param") != null) {
                    AfUploadVideoInfo uploadVideoInfo = (AfUploadVideoInfo) data.getSerializableExtra("upload_video_param");
                    if (uploadVideoInfo != null) {
                        VshowApplication.getInstance().copyUploadInfo(uploadInfo,
                                uploadVideoInfo);
                    }
                }
            }
        } else if (requestCode == RequestCodes.REQUEST_PUBLISH_LOGIN) {
            // RESULT_OK (-1) from login posts the video. Any other result saves instead, for the
            // default type only when the box is checked and for other types only when the video is
            // not yet saved.
            if (resultCode != -1) {
                if (publishType.equals(PUBLISH_TYPE_A)) {
                    if (saveCheckBox.isChecked()) {
                        saveVideo();
                    }
                } else {
                    if (!videoSaved) {
                        saveVideo();
                    }
                }
            } else {
                doPostVideo();
            }
        } else if (requestCode == REQUEST_EDIT_COVER) {
            if (resultCode == RESULT_OK && data != null) {
                String coverPath = data.getStringExtra("thumbnail");
                if (coverPath == null) {
                    return;
                }

                // A returned cover ends the first-time guide. The scaling runs off the main
                // thread.
                hideCoverGuide();
                VideoFileUtils.runInBackground(() -> applyEditedCover(coverPath));

            }
        } else if (requestCode == 104) {
            doPostVideo();
        }
    }

    private void hideCoverGuide() {
        AppPreferences.getInstance().setCoverGuideShown(true);
        // The stub and the animation are set together in initCoverGuide, so a non-null stub means
        // the animation exists too.
        if (loadingStub != null) {
            loadingStub.setVisibility(View.GONE);
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.pauseAnimation();
        }
    }

    private void postCoverEvent() {
        EventBus.getDefault().post(new EditCoverEvent(coverPath));
    }

    private void displayCover() {
        GlideUtil.load(coverImage, this.coverPath, 0);
    }

    private void displayCoverIfActive() {
        // Called from the cover task started in onStart, which can finish after the page has
        // started closing.
        if (!isFinishing()) {
            GlideUtil.load(coverImage, coverPath, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // One device model gets a 3800 ms tap window for every view, and the publish button gets
        // 2000 ms. All other views use the guard's default window.
        if (VshowApplication.osInfo.getModelNumber().equals("TECNO KB3")) {
            if (clickFilter.isFastClick(view, 3800)) return;
        } else if (view.getId() == 2131363656) {
            if (clickFilter.isFastClick(view, 2000)) return;
        } else {
            if (clickFilter.isFastClick(view)) return;
        }
        // Any tap that passes the guard clears the hashtag highlights.
        resetHashTagClicks();
        if (view == closeButton) {
            onBackPressed();
            return;
        }
        // From a draft the edit button opens the editor with the project paths and the upload
        // info. Otherwise it goes back to the editor page before this one.
        if (view == editButton) {
            if (isFromDraft()) {
                if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
                    return;
                }
                Intent intent = new Intent(this, EditorActivity.class);
                intent.putExtra("video_param", videoParam);
                intent.putExtra("project_json_path", projectJsonPath);
                intent.putExtra("project_cache_path", projectCachePath);
                intent.putExtra("upload_video_param", uploadInfo);
                intent.putExtra("come_from", "draftvideo");
                startActivityForResult(intent, REQUEST_EDIT_VIDEO);
            } else {
                onBackPressed();
            }
        } else if (view == coverImage && !MonkeyDetector.isUserMonkey()) {
            Intent intent = new Intent(this, CoverEditActivity.class);
            intent.putExtra("project_json_path", projectJsonPath);
            intent.putExtra("video_width", videoWidth);
            intent.putExtra("video_height", videoHeight);
            startActivityForResult(intent, REQUEST_EDIT_COVER);
        } else if (view.getId() == 2131363656) {
            Logger2.Companion.info(TAG, "onClick postVideo vid= " + uploadInfo.videoFile + " publishType= " + publishType +
                    " isLogin= " + AppPreferences.getInstance().isLogin() + " videoSaved= " + videoSaved +
                    " videoCheckBox= " + saveCheckBox.isChecked());
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCutoffTime(System.currentTimeMillis());
            // For the default type a logged-in tap goes through the view-model check, whose
            // observer then calls postVideo. A logged-out tap calls postVideo directly, which
            // starts login.
            if (publishType.equals(PUBLISH_TYPE_A)) {
                if (AppPreferences.getInstance().isLogin()) {
                    viewModel.startPublish(uploadInfo.videoFile);
                } else {
                    postVideo();
                }
            } else {
                // For other types the video must be saved already or the box checked. Otherwise
                // the tap only starts the save.
                if (videoSaved || saveCheckBox.isChecked()) {
                    if (AppPreferences.getInstance().isLogin()) {
                        viewModel.startPublish(uploadInfo.videoFile);
                    } else {
                        postVideo();
                    }
                } else {
                    saveVideo();
                }
            }
        } else if (view.getId() == 2131363652) {
            // Saving a draft requires login, and a logged-out tap opens login instead.
            if (AppPreferences.getInstance().isLogin()) {
                saveDraft();
            } else {
                LoginLauncher.startLikeLogin(this, "save_video");
            }
        } else if (view == topicEntry) {
            // The topic page cannot add more once six tags are selected.
            if (selectedHashTags.size() >= 6) {
                showToast(2131887316);
                return;
            }
            Intent intent = new Intent(this, PublishTopicActivity.class);
            // The current selection goes to the topic page, whose picks come back through
            // onEventMainThread.
            intent.putParcelableArrayListExtra("hashTagInfoList", selectedHashTags);
            startActivity(intent);
        } else if (view == rightsItem) {
            showAuthDialog();
        } else if (view == mentionEntry) {
            openMention();
        }
    }

    private void saveDraft() {
        UploadDraftManager draftManager = UploadDraftManager.INSTANCE;
        // Looks up any draft already stored under this project's cache path.
        AfUploadVideoInfo info = (AfUploadVideoInfo) draftManager.getHandlerByType("TYPE_VIDEO").getAll().get(
                projectCachePath);//Check whether you have cached video
        AfUploadVideoInfo uploadInfo = this.uploadInfo;
        // 0 means the save box was checked and 1 means it was not.
        uploadInfo.postSaveType = saveCheckBox != null && saveCheckBox.isChecked() ? 0 : 1;

        if (!TextUtils.isEmpty(mvFromType)) {
            uploadInfo.mvFromType = mvFromType;
        } else {
            uploadInfo.mvFromType = null;
        }

        // With no stored draft, or one without a video file, the current cover is used, or a
        // default frame when there is none. A stored draft is replaced, by removing its entry and
        // saving again, only when a cover path exists.
        if (info == null || info.videoFile.isEmpty()) {
            if (!TextUtils.isEmpty(coverPath)) {
                // If users choose to replace cover
                saveAsDraft(coverPath);
            } else {
                saveAsDraft(createDefaultCover());
            }
        } else {
            if (!TextUtils.isEmpty(coverPath)) {
                // There is a cache video and it has been replaced with a custom cover
                draftManager.removeByPath(info.videoFile);
                saveAsDraft(coverPath);
            }
        }
    }

    private void saveAsDraft(String coverPath) {
        // A draft needs its config file on disk. Without it the failure toast shows and nothing is
        // stored.
        if (uploadInfo.url_config != null && !uploadInfo.url_config.isEmpty()) {//With the configuration file
            if (new File(uploadInfo.url_config).exists()) {
                StatisticsManager.onEvent(100008);
                fillMentionList();
                AfUploadVideoInfo videoInfo = uploadInfo;
                videoInfo.setAsDraft();
                fillUploadInfo(videoInfo, coverPath);
                videoInfo.ts = System.currentTimeMillis();
                videoInfo.userId = CacheManager.getInstance().getUserId();
                videoInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
                if (coverPath != null) {
                    // Stored under projectCachePath, the same key that saveDraft looks up and
                    // postVideoWithCover removes.
                    UploadDraftManager.INSTANCE.put(projectCachePath, videoInfo);
                    showToast(2131887396);
                    // Passing null skips composing, so this only closes the camera pages.
                    goToCameraFrom(null);
                } else {
                    sendPopAllCameraActivity();
                }
            } else {
                showToast(2131887393);
            }

        } else {
            showToast(2131887393);
        }
    }

    private void fillUploadInfo(AfUploadVideoInfo uploadVideoInfo, String coverPath) {
        Editable text = titleInput.getText();
        if (!TextUtils.isEmpty(text)) {
            uploadVideoInfo.title = text.toString();
        } else {
            uploadVideoInfo.title = "";
        }
        uploadVideoInfo.hashTags = selectedHashTags;
        // initHashTags already turned the activity title and tag into an entry of
        // selectedHashTags. They are cleared here so that they travel only in hashTags.
        uploadVideoInfo.activity_title = "";
        uploadVideoInfo.tag = "";

        uploadVideoInfo.time = videoDuration;
        uploadVideoInfo.setPicFile(coverPath);
    }

    private void openMention() {
        if (AppPreferences.getInstance().isLogin()) {
            ActivityResultLauncher<Intent> launcher = mentionLauncher;
            // The launcher is null until initView registers it.
            if (launcher != null) {
                launcher.launch(new Intent(this, MentionActivity.class));
            }
        } else {
            LoginLauncher.startLikeLogin(this, "video_follow");
        }
    }

    /**
     * Mentions and typed text share the 100-character limit, so both toasts show the same message.
     */
    private void showMentionLimitToast() {
        showToast(getString(2131887682, 100));
    }

    private void showTitleLimitToast() {
        showToast(getString(2131887682, 100));
    }

    private void doPostVideo() {
        Logger2.Companion.info(TAG, "doPostVideo");
        // User IDs are set just before posting from the cached user info, which this path expects
        // to be logged in.
        uploadInfo.userId = CacheManager.getInstance().getUserInfo().getId();
        uploadInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        fillMentionList();
        // An empty or null cover path makes a default frame first, on the calling thread.
        if (coverPath != null && !coverPath.isEmpty()) {
            postVideoWithCover(coverPath);
        } else {
            postVideoWithCover(createDefaultCover());
        }
    }

    private void postVideoWithCover(String coverPath) {
        Logger2.Companion.info(TAG, "postVideo path= " + coverPath);
        AfUploadVideoInfo videoInfo = uploadInfo;
        fillUploadInfo(videoInfo, coverPath);

        fillLocation(videoInfo);

        // The video is being posted, so any draft of this project is dropped.
        UploadDraftManager.INSTANCE.removeByPath(projectCachePath);
        // A null cover only closes the camera pages without composing.
        if (coverPath == null) {
            sendPopAllCameraActivity();
        } else {
            goToCameraFrom(videoInfo);
        }
    }

    private void fillLocation(AfUploadVideoInfo uploadInfo) {
        try {
            if (uploadInfo == null) {
                return;
            }

            // Put location info into the upload info before posting
            uploadInfo.lat = LocationManager.getInstance().getLatitude();
            uploadInfo.lng = LocationManager.getInstance().getLongitude();

            AddressInfo info = LocationManager.getInstance().getAddressInfo();
            if (info != null) {
                uploadInfo.city = info.getCity();
                uploadInfo.postal_code = info.getPostalCode();
                uploadInfo.country_code = info.getCountryCode();
            }
        } catch (Exception e) {
            //Ignore any exception
        }
    }

    private boolean isFromDraft() {
        return TextUtils.equals(comeFrom, "draftvideo");
    }

    /* Save video */
    private void saveVideo() {
        composeStartTime = System.currentTimeMillis();
        // When mv cut info already has a watermark video, the page is marked saved at once, and
        // the check below then shows the already-saved toast and returns.
        if (mvComposeInfo != null
                && mvComposeInfo.getWaterMarkVideoPath() != null) {
            onVideoSaved();
        }

        if (videoSaved) {
            showToast(2131887395);
            return;
        }
        Logger2.Companion.info(TAG, "saveVideo");
        StatisticsManager.onEvent(100083);

        markPublishAction();

        if (AppPreferences.getInstance().isLogin()) {
            // User IDs are filled only when logged in, so the composer sees the owner when one
            // exists.
            uploadInfo.userId = CacheManager.getInstance().getUserInfo().getId();
            uploadInfo.lannetroId = CacheManager.getInstance().getUserInfo().lannetro_id;
        }

        saveProgressDialog = new DownloadProgressDialog();
        saveProgressDialog.setDialogType(1);
        Bundle args = new Bundle();
        args.putString("video_cover_url", coverPath);
        saveProgressDialog.setArguments(args);
        // The dialog cannot be dismissed by back or an outside tap. Its status listener handles
        // the cancel case.
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.show(getSupportFragmentManager(),
                "VideoSaveProgressDialog");

        saveProgressDialog.setOnStatusListener(
                i -> onSaveDialogStatus(i));

        // A compose already running is not restarted. Progress and the watermark stage then come
        // through getSaveComposeCallBack.
        if (!VideoComposer.getInstance().isComposing() && !MonkeyDetector.isUserMonkey()) {
            VideoComposer.getInstance().composeVideo(uploadInfo, getSaveComposeCallBack(), false, false);
        }
    }

    public void onVideoSaved() {
        showSavedState();

        // save flag
        videoSaved = true;
        // needSave is cleared so that a later post does not compose and save the file again.
        uploadInfo.needSave = false;

        // release the progress dialog
        dismissSaveDialog();

        // show the entry back to the main tab
        showSavedEntry();
    }

    private void onSaveDialogStatus(int status) {
        // Status 1 reports compose status "2", shows a toast and deletes any partly written output
        // file.
        if (status == 1) {
            reportCompose("2");
            showToast(2131887390);

            // delete the output file
            if (!TextUtils.isEmpty(outputPath) && FileUtils2.fileExists(outputPath)) {
                FileUtils2.deleteFileByPath(outputPath);
            }
        }
    }

    private void showSavedEntry() {
        // The save can finish after the page has closed, and then no views are touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        showToast(2131887654);
        TextView swapConfirmText = findViewById(2131364256);
        swapConfirmText.setVisibility(View.VISIBLE);
        swapConfirmText.setOnClickListener(this::goToMainTab);
    }

    private void goToMainTab(View v) {
        Intent intent = new Intent(this, MainTabActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing main tab instead of stacking a new
        // one. Auto-clean is then resumed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(false);
    }

    private void markPublishAction() {
        AppPreferences.getInstance().markPublishAction();
    }

    private void showSavedState() {
        statusIcon.setVisibility(View.VISIBLE);
        saveCheckBox.setVisibility(View.GONE);
        publishButton.setTextColor(ContextCompat.getColor(this, com.talriza.chat.net.R.color.color_999999));
        publishButton.setText(2131887402);
        // Removing the listeners stops the save toggle from working once the video is saved.
        publishButton.setOnClickListener(null);
        saveCheckLayout.setOnClickListener(null);
        primaryButtonText.setText(2131887311);
    }

    /* Post video */
    private void postVideo() {
        Logger2.Companion.info(TAG, "postVideo");
        // Posting is refused while the composer is busy.
        if (!checkCanPost()) {
            return;
        }
        markPublishAction();

        String params = EffectReportUtil.buildHashTagParams(selectedHashTags, null);
        CheckBox saveCheck = saveCheckBox;
        // The save type is 0 when the box is checked and 1 when it is not. For non-default types
        // an already saved video reports 2, so a checked but unsaved box still reports 0.
        int saveType =
                saveCheck != null && saveCheck.isChecked() ? 0 : 1;
        if (publishType.equals(PUBLISH_TYPE_A)) {
            setCameraEffect(saveType + "", LogVideoParams.T_SAVED_SELECTED.getDesc());
        } else {
            //publish报告1:没有save,2:save
            if (videoSaved) {
                saveType = 2;
            }
            setCameraEffect(saveType + "", LogVideoParams.T_POST_SELECTED.getDesc());
        }
        if (!selectedHashTags.isEmpty()) {
            setCameraEffect(String.valueOf(selectedHashTags.size()), LogVideoParams.T_HASHTAG.getDesc());
        }
        uploadInfo.postSaveType = saveType;

        reportPublishEvent(params, saveType);

        if (AppPreferences.getInstance().isLogin()) {
            // A repeated call during a logged-in post returns here.
            if (postingInProgress) {
                return;
            }
            postingInProgress = true;
            int count = CacheManager.getInstance().getUserInfo().getPublishedVideoNumber();
            // When verification is needed and the user already has at least one published video,
            // posting waits for request 104 in onActivityResult.
            if ((LoginLauncher.needVerify()) && count >= 1) {
                LoginLauncher.startVerify(this, 104, "publish_video");
            } else {
                doPostVideo();
            }
        } else {
            // When checkLogin returns false, the network is down and the upload still needs
            // saving, the video is saved locally. The flag and the tap guard are then reset so
            // that the button works again after login.
            if (!LoginLauncher.checkLogin(this, RequestCodes.REQUEST_PUBLISH_LOGIN, "publish_video")
                    && !NetworkUtils2.isNetworkAvailable(this)
                    && uploadInfo.needSave) {
                saveVideo();
            }
            postingInProgress = false;
            if (clickFilter != null) {
                clickFilter.reset();
            }
        }
    }

    private void reportPublishEvent(String extra, int saveType) {
        Event1Min event = StatisticsManager.getInstance().createEvent1Min(100020);
        if (extra != null) {
            event.extra = extra;
        }
        event.extra_1 = String.valueOf(saveType);
        // The from-type code is added only when the mapper returns a non-negative value.
        int typeIndex = NorvoLinMapping.MvFromTypeMapper.toFromCode(mvFromType);
        if (typeIndex >= 0) {
            event.extra_2 = String.valueOf(typeIndex);
        }
        // The event data marks posts from the "no_net_popular" source as "close_network" and all
        // others as "normal".
        event.data = "no_net_popular".equals(mvFromType) ? "close_network" : "normal";
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    private boolean checkCanPost() {
        if (VideoComposer.getInstance().isComposing()) {
            ToastUtils2.getInstance().show(VshowApplication.getInstance(),
                    2131886133);
            return false;
        }
        return true;
    }

    //Prepare for compose
    private ComposeCallBack getSaveComposeCallBack() {
        // Built once and reused, so composePath and the progress base belong to this one instance
        // until onDestroy drops it.
        if (composeCallBack == null) {
            composeCallBack = new ComposeCallBack() {
                @Override
                public void onComposeStart(String path) {
                    composePath = path;
                }

                @Override
                public void onComposeProgress(int progress) {
                    // Progress that would move the bar backwards is dropped. For example, after 60
                    // the base is 30, and a later 50 (half is 25) is ignored.
                    if (composeProgressBase > progress * 0.5) {
                        Log.e(TAG, "compose progress larger than " +
                                "callback,here is a unCatch error");
                        return;
                    }
                    composeProgressBase = (int) (progress * 0.5);
                    notifySaveProgress(composeProgressBase);
                }

                @Override
                public void onComposeCompleted() {
                    // Without a start path there is no composed file to watermark.
                    if (composePath == null) {
                        return;
                    }

                    WaterMarkComposer composer = new WaterMarkComposer();
                    uploadInfo.analyzeVideo();
                    // The second stage writes a watermarked copy into a new gallery path and
                    // reports through defaultComposeCallBack.
                    composer.addWatermarkWithOutput(uploadInfo, composePath, createOutputPath(), defaultComposeCallBack);
                }

                @Override
                public void onComposeError(String oriPath, int errorCode) {
                    // The error toast is skipped only when a dialog exists and the user cancelled
                    // it.
                    if (saveProgressDialog == null) {
                        notifyComposeFailed(true);
                    } else {
                        notifyComposeFailed(!saveProgressDialog.isCanceled());
                    }
                    composePath = null;
                }
            };
        }
        return composeCallBack;
    }

    private final ComposeCallBack defaultComposeCallBack = new ComposeCallBack() {

        @Override
        public void onComposeStart(String path) {
        }

        @Override
        public void onComposeProgress(int progress) {
            LogUtils.verboseWithTag(TAG, "onComposeProgress " + progress);
            // With a first-stage base, half of this stage's progress is added to it. For example,
            // a base of 50 and progress 40 shows 70. With a base of 0, this stage's own progress
            // is shown full-scale.
            int totalProgress = composeProgressBase > 0
                    ? (int) (progress * 0.5) + composeProgressBase : progress;
            notifySaveProgress(totalProgress);
        }

        @Override
        public void onComposeCompleted() {
            // Status "0" is reported before the file check, so a completed compose counts even
            // when validation fails.
            reportCompose("0");
            uploadInfo.analyzeVideo();
            runOnUiThread(() -> checkSavedFile());
        }

        private void checkSavedFile() {
            // Only an output whose file matches the upload's width, height and duration marks the
            // video saved.
            if (FileUtils2.isPathValidWithParams(
                    PublishActivity.this.getApplicationContext(),
                    outputPath,
                    System.currentTimeMillis(),
                    uploadInfo.width,
                    uploadInfo.height,
                    uploadInfo.time)) {
                onVideoSaved();
            }
        }

        @Override
        public void onComposeError(String oriPath, int errorCode) {
            LogUtils.debugWithTag(TAG, "onComposeError: code =" + errorCode);
            reportCompose("1");
            if (saveProgressDialog == null) {
                notifyComposeFailed(true);
            } else {
                notifyComposeFailed(!saveProgressDialog.isCanceled());
            }
            composePath = null;
        }
    };

    /* Dismiss the save progress dialog */
    private void dismissSaveDialog() {
        if (saveProgressDialog != null) {
            saveProgressDialog.dismissDialog(true);
            // Clearing the field turns later progress updates into no-ops and prevents a second
            // dismiss.
            saveProgressDialog = null;
        }
    }

    private String createOutputPath() {
        // From API 29 the file goes into the app's first external media directory, or its external
        // cache directory when none exists. Older versions write into DCIM/Camera after creating
        // the parent folders.
        if (Build.VERSION.SDK_INT >= 29) {
            File dir = null;
            File[] extDirs = getExternalMediaDirs();
            if (extDirs != null && extDirs.length > 0) {
                dir = extDirs[0];
            }
            if (dir == null) {
                dir = getExternalCacheDir();
            }
            outputPath = dir + File.separator + "Lannetro" + "-" + System.currentTimeMillis() + ".mp4";
        } else {
            outputPath = Environment.getExternalStorageDirectory() +
                    File.separator + Environment.DIRECTORY_DCIM +
                    File.separator + "Camera" + File.separator +
                    System.currentTimeMillis() + ".mp4";
            FileUtils2.createParentDirs(outputPath);
        }
        // The field keeps the path so that checkSavedFile and the cancel handler can find the same
        // file.
        ensureFileExists(outputPath);
        return outputPath;
    }

    private void ensureFileExists(String path) {
        File file = new File(path);
        // A bare file name has no parent, and then nothing is created.
        if (file.getParent() == null) {
            return;
        }
        File dir = new File(file.getParent());
        if (!dir.exists()) {
            dir.mkdirs();//Multi-level directory directly
        }
        // An empty file is created ahead of time. An IOException is only printed, and the returned
        // path is used anyway.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void refreshHashTags(HashTagInfo info) {
        // The list is hidden while no tag is selected.
        hashTagList.setVisibility(selectedHashTags.isEmpty() ? View.GONE : View.VISIBLE);
        // 刷新列表，并且滑动到输入的位置
        hashTagAdapter.replaceHashTags(selectedHashTags);
        if (!selectedHashTags.isEmpty()) {
            for (int index = 0; index < selectedHashTags.size(); index++) {
                HashTagInfo data = selectedHashTags.get(index);
                // Scrolls to the entry whose name matches the given tag ignoring case. A null tag
                // or a null name scrolls nowhere.
                if (data != null && info != null && !TextUtils.isEmpty(info.getName())
                        && info.getName().equalsIgnoreCase(data.getName())) {
                    hashTagList.smoothScrollToPosition(index);
                }
            }
        }
        // At six tags the hint switches to its limit text and a lighter color, the same count that
        // addHashTag and onClick enforce.
        boolean isLimited = selectedHashTags.size() >= 6;
        if (hashTagLimitText != null) {
            hashTagLimitText.setText(isLimited ? 2131887314 : 2131887313);
            hashTagLimitText.setTextColor(ContextCompat.getColor(this,
                    isLimited ? com.talriza.chat.net.R.color.color_999999
                            : com.talriza.chat.net.R.color.color_666666));
        }
    }

    private String formatCount(int count) {
        StringBuilder builder = new StringBuilder();
        builder.append(count);
        builder.append("/100");
        return builder.toString();
    }

    private void onKeyboardChanged(boolean show, int height) {
        if (show) {
            resetHashTagClicks();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, and the event is still dispatched normally
        // afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (shouldHideKeyboard(currentFocus, event)) {
                hideKeyboard(currentFocus.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchInside(View view, MotionEvent event) {
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = view.getHeight() + top;
        int right = view.getWidth() + left;
        // Compares the touch point with the view's window position. The inequalities are strict,
        // so a touch exactly on an edge counts as outside.
        return event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom;
    }

    private boolean shouldHideKeyboard(View view, MotionEvent event) {
        // The keyboard closes only when the title input has focus and the touch lands outside it.
        return view != null && view == titleInput && !isTouchInside(view, event);
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly.
            if (manager != null && manager.isActive(titleInput)) {
                manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cover preparation runs on a worker thread each time the page starts, because it decodes
        // video metadata and frames.
        AppExecutors.getInstance().getExecutor().submit(() -> prepareCover());
    }

    private void prepareCover() {
        readVideoSize();
        loadCover();
    }

    private void readVideoSize() {
        if (clips.isEmpty()) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            int index = getClipIndexAt(getCoverTime());
            // An index outside the clip list falls back to the first clip, as in
            // createDefaultCover.
            int clipIndex = index < 0 || index > clips.size() - 1 ? 0 : index;
            retriever.setDataSource(clips.get(clipIndex).getSource());
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignore release failures
            }
        }
    }

    private void loadCover() {
        // A default frame is made only while no cover exists, and the upload's picture file is
        // updated to match.
        if (coverPath == null) {
            createDefaultCover();
            if (uploadInfo != null) {
                uploadInfo.setPicFile(coverPath);
            }
        }
        runOnUiThread(() -> displayCoverIfActive());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetHashTagClicks();//Restore HashTag, @ background color
        // 点Mention后再返回，键盘不显示
        KeyboadUtils.hideKeyboard(PublishActivity.this, PublishActivity.this);
        if (!MonkeyDetector.isUserMonkey()) {
            // The keyboard watcher is created once, and its listener is set again on each resume.
            if (keyboardWatcher == null) {
                keyboardWatcher = new KeyboardVisibilityListener(this);
            }
            keyboardWatcher.setListener((show, height) -> onKeyboardChanged(show, height));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            // Pending posts on the main handler are dropped so that none run after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // The dialog is closed and the receiver, the observer and the bus registration are
        // released, so that no callback reaches this page after it is gone.
        dismissSaveDialog();
        unregisterLanguageReceiver();
        removePublishObserver();
        composeCallBack = null;
        EventBus.getDefault().unregister(this);
    }

    private void cancelExport() {
        LannetroTranscoder.getInstance().cancelExport();
    }

    private void removePublishObserver() {
        if (viewModel != null) {
            viewModel.getPublishResult().removeObserver(stateObserver);
        }
    }

    private void onPublishCheckResult(PublishRepository.CheckResult result) {
        if (result == null) {
            return;
        }
        // An invalid result shows its message as a toast bound to this page's lifecycle.
        if (!result.isValid()) {
            if (!TextUtils.isEmpty(result.getMsg())) {
                ToastUtils2.getInstance().showWithLifecycle(getLifecycle(), VshowApplication.getInstance(),
                        result.getMsg());
            }
        }
        // postVideo runs whether or not the check passed. An invalid result only shows its message
        // first.
        postVideo();
    }

    private void registerLanguageReceiver() {
        if (languageReceiver == null) {
            languageReceiver = new LanguageReceiver(this);
        }
        // A receiver made earlier is reused, and unregisterLanguageReceiver undoes the
        // registration.
        languageReceiver.register();
    }

    private void unregisterLanguageReceiver() {
        if (languageReceiver != null) {
            languageReceiver.unregister();
        }
    }

    @Override
    public int getPageId() {
        return 13;
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void setCameraEffect(String type, String event) {
        // Upsert keyed by item_type. The last entry with a matching type is overwritten, or a new
        // one is appended. For example, three tags store item_id "3" under the hashtag type.
        if (uploadInfo.mCameraEffect == null) {
            uploadInfo.mCameraEffect = new ArrayList<>();
        }
        CameraEffectTypeId typeId = null;
        for (CameraEffectTypeId effect : uploadInfo.mCameraEffect) {
            if (TextUtils.equals(effect.item_type, event)) {
                typeId = effect;
            }
        }

        if (typeId == null) {
            typeId = new CameraEffectTypeId();
            uploadInfo.mCameraEffect.add(typeId);
        }

        typeId.item_id = type;
        typeId.item_type = event;
    }

    private static void logError(Throwable e) throws Throwable {
        LogUtils.debug(e.getMessage());
    }

    private List buildReportParams(String status, Integer value) throws Throwable {
        List<String> vtags = new ArrayList<>();
        // Repeats postVideo's save-type rule, so the compose report and the publish event use the
        // same numbers.
        int s = saveCheckBox != null && saveCheckBox.isChecked() ? 0 : 1;
        if (publishType.equals(PUBLISH_TYPE_A)) {
            setCameraEffect(s + "", LogVideoParams.T_SAVED_SELECTED.getDesc());
        } else {
            //publish报告1:没有save,2:save
            if (videoSaved) {
                s = 2;
            }
            setCameraEffect(s + "", LogVideoParams.T_POST_SELECTED.getDesc());
        }
        String vtag = EffectReportUtil.buildEffectParamsWithTag(uploadInfo, null, status, null,
                0, true, String.valueOf(s));
        // The list always holds two strings, the effect parameters and then the data log, with
        // empty strings when either is missing.
        vtags.add(TextUtils.isEmpty(vtag) ? "" : vtag);
        String dataLog = uploadInfo.getDataLog();
        vtags.add(!TextUtils.isEmpty(dataLog) ? dataLog : "");
        return vtags;
    }

    private void sendComposeReport(String topicId, long durationMs, String hashTags, List list) throws Throwable {
        // Turns the start time into elapsed milliseconds. For example, a start at 1000 and a send
        // at 4500 report 3500, and the field then resets to zero.
        composeStartTime = System.currentTimeMillis() - composeStartTime;
        StatisticsManager.onEventWithParams(100084, topicId, durationMs, ((String) list.get(0)),
                hashTags, ((String) list.get(1)), composeStartTime);
        composeStartTime = 0;
    }
}
