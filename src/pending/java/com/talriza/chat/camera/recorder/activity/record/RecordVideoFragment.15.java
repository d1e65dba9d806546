package com.talriza.chat.camera.recorder.activity.record;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.aliyun.common.utils.DensityUtil;
import com.bumptech.glide.Glide;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.effect.dynamicso.DynamicSoManager;
import com.galviza.lannetro.camera.core.CameraDisplay;
import com.galviza.lannetro.camera.model.PreviewMode;
import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.music.MusicListActivity;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.camera.recorder.activity.record.photo.manager.PhotoEditControllerManager;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RoundRecordView;
import com.talriza.chat.camera.recorder.activity.record.widget.StickerIconView;
import com.talriza.chat.camera.recorder.activity.record.widget.TipLayout;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.config.shoot.CameraPara;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.config.shoot.SizeBean;
import com.talriza.chat.camera.widget.CameraTabSelectedListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.me.person.PersonActivity;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TimingLog;
import app.util2.AndroidUtils;
import helper.ActivityHelper;
import json.JsonUtils;
import popup.PopupHelper;
import record.RecordConfig;
import record.RecordProgressHelper;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording screen. A camera-tab listener picks photo, 15 s or 60 s video. The class also handles
 * tap-to-focus, swipe gestures on the preview, the sticker author bar and the exit confirmation.
 */
public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    protected static int smallMarginPx;
    public static MoreMenuSetting moreMenuSetting2;
    public RecordBottomMenuView bottomMenuView;
    private ViewGroup bottomContainer;
    public View cameraSwitchView;
    private ImageView authorAvatarView;
    public ImageView backButton;
    private TextView authorNameView;
    public View beautyView;
    private TipLayout tipLayout;
    protected TextView countdownTextView;
    private View dynamicSoView;
    protected TextView tipTextView;
    protected TextView albumNameText;
    private int cameraPosition;
    protected RelativeLayout albumLayout;
    protected AfUploadVideoInfo uploadVideoInfo2;
    protected View contentView;
    protected String cameraFrom;
    private FrameLayout previewContainer;
    protected StickerIconView stickerIconView;
    protected RecordProgressHelper progressHelper;
    protected ImageView lastFrameView;
    protected String musicPath2;
    protected CameraGridView gridView;
    protected GLSurfaceView glSurfaceView;
    protected String musicId;
    private ImageView focusImageView;
    private FrameLayout focusContainer;
    protected ImageView closeButton;
    protected FrameLayout cameraPreviewLayout;
    protected ViewStub guideViewStub;
    protected ImageView animatedImageView;
    protected View shareLayout;
    private ImageView captureFlashView;
    protected ImageView shareIconView;
    private boolean hasPendingDynamicEvent;
    protected TextView shareTextView;
    protected ImageView shareSubIconView;
    protected RecordConfig recordConfig;
    private View bottomPanelView;
    private View bottomPadView;
    protected RecordRightMenuView rightMenuView;
    private ViewStub panelViewStub;
    protected ObjectAnimator zoomAnimator;
    protected TextView stickerTipText;
    private int previewRatio;
    private boolean bottomMarginPending;
    protected ValueAnimator progressAnimator;
    private volatile boolean isActive = false;
    private int recordModeIndex;
    protected volatile boolean isDynamicLoading;
    protected String musicTitle;
    private View.OnTouchListener touchListener;
    private boolean hasPhotoPageShown;
    private boolean isEditPageShown;
    private boolean isBeautyOn;
    private Integer pendingDynamicEventCode;
    @SuppressLint("HandlerLeak")
    protected Handler mainHandler;
    protected int statusBarHeight;
    private final List<Sticker> stickerList;
    protected View.OnClickListener menuClickListener;
    private View.OnClickListener bottomClickListener;
    private RoundRecordView.RecordCallback roundRecordListener;
    private Runnable pendingRunnable;

    @SuppressLint("ClickableViewAccessibility")
    protected void initView(View view) {
        TipLayout layout = view.findViewById(2131364106);
        tipLayout = layout;
        if (layout != null) {
            layout.setOnViewChangeListener(new TipLayout.OnViewChangeListener() {
                @Override
                public void onMoveEnd(float offset, int direction) {
                    RecordVideoFragment fragment = RecordVideoFragment.this;
                    // Gestures do nothing until cameraDisplay exists. They are also ignored while
                    // the filter item in the right menu is selected.
                    if (fragment.cameraDisplay != null) {
                        RecordRightMenuView menuView = fragment.rightMenuView;
                        if (menuView != null) {
                            View filterView = menuView.filterView;
                            if (filterView != null && filterView.isSelected()) {
                                return;
                            }
                        }
                        // mode 1 is the photo mode
                        if (fragment.recordSetting.mode == 1) {
                            fragment.onFilterSlide(offset);
                        } else {
                            fragment.handleSwipe(offset, true, direction);
                        }
                    }
                }

                @Override
                public void onTap(float x, float y) {
                    RecordVideoFragment.this.hideGuideIfNeeded();
                    RecordVideoFragment.this.focusAt(x, y);
                }

                @Override
                public void onMove(float offset) {
                    RecordVideoFragment fragment = RecordVideoFragment.this;
                    if (fragment.cameraDisplay != null) {
                        RecordRightMenuView menuView = fragment.rightMenuView;
                        if (menuView != null) {
                            View filterView = menuView.filterView;
                            if (filterView != null && filterView.isSelected()) {
                                return;
                            }
                        }
                        // In photo mode a move in progress does nothing; only the end of the move
                        // (onFilterSlide) reacts.
                        if (fragment.recordSetting.mode != 1) {
                            fragment.handleSwipe(offset, false, 0);
                        }
                    }
                }

                @Override
                public void onStateChanged(int state) {}
            });
        }
        // These photo-only views are not assigned here in video mode.
        if (isPhotoMode) {
            glSurfaceView = view.findViewById(2131364010);
            lastFrameView = view.findViewById(2131362932);
            gridView = view.findViewById(2131364562);
        }
        dynamicSoView = view.findViewById(2131362449);
        DynamicSoManager.Companion companion = DynamicSoManager.Companion;
        // The dynamic so entry is hidden only when the feature is disabled and the library is not
        // loaded either.
        if (!companion.getInstance().isDynamicSoEnable() && !companion.getInstance().isLoadSo()) {
            dynamicSoView.setVisibility(View.GONE);
        }
        // This is a static field, shared by all instances and rewritten on every initView.
        smallMarginPx = DensityUtil.dip2px(10.0F);
        previewContainer = view.findViewById(2131362632);
        focusContainer = view.findViewById(2131363635);
        if (isPhotoMode) {
            cameraPreviewLayout = view.findViewById(2131362652);
        }
        rightMenuView = view.findViewById(2131364637);
        rightMenuView.setOnItemClickListener(menuClickListener);
        // deliver a dynamic so event that arrived before the views were ready
        if (hasPendingDynamicEvent && companion.getInstance().isDynamicSoEnable()) {
            hasPendingDynamicEvent = false;
            if (getDynamicSoCallback() != null) {
                getDynamicSoCallback().onDynamicEvents(pendingDynamicEventCode);
            }
        }
        beautyView = view.findViewById(2131362627);
        backButton = view.findViewById(2131364530);
        backButton.setOnClickListener(menuClickListener);
        countdownTextView = view.findViewById(2131364237);
        cameraSwitchView = view.findViewById(2131364521);
        bottomMenuView = view.findViewById(2131364634);
        bottomMenuView.setOnTouchListener(touchListener);
        // A bottom-margin request made before bottomMenuView existed is applied here once, as 16
        // dp.
        if (bottomMarginPending) {
            bottomMarginPending = false;
            bottomMenuView.setRoundRecordViewBottomMargin(AndroidUtils.dp2px(o1(), 16));
        }
        bottomMenuView.setOnItemClickListener(bottomClickListener);
        bottomMenuView.setCallback(roundRecordListener);
        // An existing recordConfig is kept as is, and its fixTimeList is not pushed to
        // bottomMenuView again.
        if (recordConfig == null) {
            recordConfig = new RecordConfig();
            recordConfig.fixTimeList = new ArrayList<>();
            recordConfig.clipDurationList = new ArrayList<>();
            bottomMenuView.setFixTimeList(recordConfig.fixTimeList);
        }
        bottomMenuView.setCameraTabSelectedListener(new CameraTabSelectedListener() {
            private long lastSelectTime = 0L;

            // tab 0 takes photos, tab 1 records up to 15 s, tab 2 up to 60 s
            @Override
            public void onTabSelected(int index) {
                boolean highResolution = false;
                // Clamps the tab into 0..2, so -1 selects photo and 5 selects the 60 s tab.
                if (index < 0) {
                    index = 0;
                } else if (index >= 3) {
                    index = 2;
                }
                RecordVideoFragment fragment = RecordVideoFragment.this;
                fragment.hideFilterMenu(true);
                PreviewMode mode = PreviewMode.VIDEO_PREVIEW;
                if (index == 0) {
                    mode = PreviewMode.PHOTO_PREVIEW;
                    ShootConfigSdkBean config = ShootConfig.Companion.getInstance().getSdkConfig();
                    CameraPara para;
                    // High-resolution photos are used only when the config, its camera para and
                    // the flag are all non-null. The video tabs leave it false, which clears it
                    // when the user switches back.
                    if (config != null && (para = config.getCameraPara()) != null && para.getHighResolutionImages() != null) {
                        highResolution = para.getHighResolutionImages();
                    } else {
                        highResolution = false;
                    }
                    // switchRecordMode gets the new and the previous mode. recordSetting.mode must
                    // only be overwritten after this call.
                    fragment.switchRecordMode(1, fragment.recordSetting.mode);
                    fragment.recordSetting.mode = 1;
                    fragment.applyDragOffset();
                    // Flash is turned off in both the camera and the setting so the two stay in
                    // step.
                    if (fragment.recordSetting.flash == 1) {
                        fragment.cameraDisplay.setFlash(false);
                        fragment.recordSetting.flash = 0;
                    }
                } else if (index == 1) {
                    fragment.switchRecordMode(0, fragment.recordSetting.mode);
                    // maxDuration is in milliseconds, while the camera takes seconds: 15000 ms
                    // becomes 15.
                    fragment.maxDuration = 15000;
                    fragment.cameraDisplay.setMaxDuration(15);
                    fragment.bottomMenuView.setTotalTime(fragment.maxDuration);
                    fragment.progressHelper.setMaxDuration(fragment.maxDuration);
                    fragment.resetTimeline();
                    fragment.recordSetting.mode = 0;
                } else if (index == 2) {
                    fragment.switchRecordMode(0, fragment.recordSetting.mode);
                    fragment.maxDuration = 60000;
                    fragment.cameraDisplay.setMaxDuration(60);
                    fragment.bottomMenuView.setTotalTime(fragment.maxDuration);
                    fragment.progressHelper.setMaxDuration(fragment.maxDuration);
                    fragment.resetTimeline();
                    fragment.recordSetting.mode = 0;
                }
                fragment.bottomMenuView.setProgress(fragment.recordedDuration);
                CameraDisplay display = fragment.cameraDisplay;
                // Preview mode and resolution reach the camera only if it exists. The preview
                // ratio below is reapplied either way.
                if (display != null) {
                    display.setPreviewMode(mode);
                    fragment.cameraDisplay.setHighResolutionImages(highResolution);
                }
                fragment.setPreviewRatio(fragment.previewRatio);
            }
        });
        stickerIconView = bottomMenuView.mStickerBtn;
        onItemBound(view);
        albumLayout = view.findViewById(2131361963);
        albumNameText = view.findViewById(2131361980);
        computeItemWidth();
        shareLayout = view.findViewById(2131363159);
        shareIconView = view.findViewById(2131363005);
        shareTextView = view.findViewById(2131364331);
        shareSubIconView = view.findViewById(2131363006);
        shareLayout.setOnClickListener(v -> onShareClick(v));
        closeButton = view.findViewById(2131361961);
        closeButton.setOnClickListener(this);
        // The close button is shown only when the host is RecordVideoActivity or
        // RecordDuetVideoActivity.
        if (!(o1() instanceof RecordVideoActivity) && !(o1() instanceof RecordDuetVideoActivity)) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        tipTextView = view.findViewById(2131361971);
        tipTextView.setVisibility(View.GONE);
        contentView = view.findViewById(2131362961);
        AppPreferences.getInstance().markRecordPageShown();
        stickerTipText = view.findViewById(2131364337);
        if (isPhotoMode) {
            animatedImageView = view.findViewById(2131362931);
            captureFlashView = view.findViewById(2131362933);
        }
        if (isPhotoMode) {
            bottomPanelView = view.findViewById(2131364005);
            bottomPadView = view.findViewById(2131364004);
        }
        panelViewStub = view.findViewById(2131363645);
        onRecordPrepared();
        setupStatusBarPadding();
        // Both views stay invisible until their enter animation starts 200 ms later.
        rightMenuView.setVisibility(View.INVISIBLE);
        rightMenuView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordVideoFragment.this.animateRightMenu(true);
            }
        }, 200L);
        beautyView.setVisibility(View.INVISIBLE);
        beautyView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecordVideoFragment.this.animateOverlay(true);
            }
        }, 200L);
        // A missing or unparsable stored beauty level falls back to a default BeautyLevel.
        BeautyLevel level = JsonUtils.fromJson(AppPreferences.getInstance().getBeautyLevelJson(), BeautyLevel.class);
        if (level == null) {
            level = new BeautyLevel();
        }
        beautyLevel = level;
        isBeautyOn = level.isBeautyOn;
        bottomContainer = view.findViewById(2131363168);
        authorAvatarView = view.findViewById(2131363034);
        authorNameView = view.findViewById(2131364388);
    }

    /**
     * Taps are ignored while a popup is showing or while the photo or edit page is shown.
     */
    public void focusAt(float x, float y) {
        PopupHelper popup = this.popupHelper;
        if (popup != null && popup.isShowing()) {
            return;
        }
        if (!hasPhotoPageShown && !isEditPageShown) {
            int top = cameraPreviewLayout.getTop();
            int bottom = cameraPreviewLayout.getBottom();
            if (isPhotoMode) {
                // In photo mode the status bar height is re-read on every tap.
                statusBarHeight = AndroidUtils.getStatusBarHeight(o1());
            }
            // The tap y is shifted by the status bar height before it is compared with the preview
            // bounds. Both edges count as inside: with y 500 and a bar of 60, focusY is 560,
            // accepted when top <= 560 <= bottom.
            float focusY = y + statusBarHeight;
            // only focus on taps inside the preview
            if (!(focusY < top) && !(focusY > bottom)) {
                if (cameraDisplay != null) {
                    int focusArea = AndroidUtils.dp2px(o1(), 72);
                    cameraDisplay.handleFocus(x, focusY, focusArea);
                }
                // Photo mode places the indicator at the raw tap y. Video mode keeps the shifted
                // value.
                if (isPhotoMode) {
                    focusY -= (float) statusBarHeight;
                }
                // The indicator is a 120 dp square centred on the tap. If size is 300 px, a tap at
                // (400, 700) gives margins (250, 550).
                int size = AndroidUtils.dp2px(o1(), 120);
                ImageView focusView = this.focusImageView;
                FrameLayout.LayoutParams params;
                // The indicator view is created once and reused; later taps only move it.
                if (focusView == null) {
                    this.focusImageView = new ImageView(o1());
                    this.focusImageView.setImageResource(2131231134);
                    params = new FrameLayout.LayoutParams(size, size);
                } else {
                    params = (FrameLayout.LayoutParams) focusView.getLayoutParams();
                }
                if (AndroidUtils.isRtl()) {
                    params.gravity = Gravity.END;
                } else {
                    params.gravity = Gravity.START;
                }
                int left = (int) x;
                int half = size / 2;
                params.setMargins(left - half, (int) focusY - half, 0, 0);
                if (this.focusImageView.getParent() != null) {
                    this.focusImageView.setLayoutParams(params);
                } else {
                    focusContainer.addView(this.focusImageView, params);
                }
                // Any hide still pending from an earlier tap is cancelled so it cannot hide this
                // indicator. The hide is posted again when the animation ends.
                mainHandler.removeMessages(96);
                this.focusImageView.setVisibility(View.VISIBLE);
                hideFilterMenu(true);
                AnimatorSet set = new AnimatorSet();
                // Each tap restarts the scale at 1.0 and shrinks it to 0.54 over 300 ms.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.focusImageView, "scaleX", 1.0F, 0.54F);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.focusImageView, "scaleY", 1.0F, 0.54F);
                set.setDuration(300L);
                set.play(scaleX).with(scaleY);
                set.start();
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animator) {}

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // hide the focus indicator a second after the animation
                        RecordVideoFragment.this.mainHandler.sendEmptyMessageDelayed(96, 1000L);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {}

                    @Override
                    public void onAnimationStart(Animator animator) {}
                });
            }
        }
    }

    /**
     * The masking is shown only while it is not marked as shown and has been shown fewer than 2
     * times.
     */
    public void showRecordMaskingIfNeeded() {
        if (AppPreferences.getInstance().isRecordMaskingShown()) {
            return;
        }
        if (AppPreferences.getInstance().getRecordMaskingShowCount() >= 2) {
            return;
        }
        bottomMenuView.showRecordMasking();
    }

    /**
     * Falls back to defH when the config, camera para or preview size is null, or when the height
     * is null or not positive.
     */
    protected int getPreviewHeight(ShootConfigSdkBean config, int defH) {
        if (config == null) return defH;
        CameraPara para = config.getCameraPara();
        if (para == null) return defH;
        SizeBean sizeBean = para.getCameraVideoPreviewSize();
        if (sizeBean == null) return defH;
        Integer h = sizeBean.getHeight();
        if (h != null && h > 0) return h;
        return defH;
    }

    /**
     * Initial recording is finished and logged before the camera listener is bound and the flash
     * mode set.
     */
    protected void onInitialRecordEnd() {
        finishInitialRecord();
        TimingLog.logEnd("onInitialRecordEnd");
        bindCameraListener();
        initFlashMode();
    }

    protected void openMusicList() {
        StatisticsManager.reportBareEvent(100017);
        Intent intent = new Intent(o1(), MusicListActivity.class);
        // The "no music" placeholder title is sent as an empty string. The result arrives with
        // request code 2001.
        if (null != musicTitle && musicTitle.equals(Q1().getString(R.string.no_music))) {
            intent.putExtra("INTENT_MUSIC_TITLE", "");
        } else {
            intent.putExtra("INTENT_MUSIC_TITLE", musicTitle);
        }
        intent.putExtra("INTENT_MUSIC_ID", musicId);
        startActivityForResult(intent, 2001);
    }

    protected void showRightMenu() {
        if (!bottomMenuView.isStickerViewShowing()) {
            showView(rightMenuView);
        }
    }

    @Override
    public void onMediaInfoChanged(List<? extends MediaInfo> mediaList) {
        super.onMediaInfoChanged(mediaList);
        if (!isPhotoMode) {
            viewModel.onMediaInfoReady();
        } else {
            startEditActivity(mediaList);
        }
    }

    protected int getPreviewWidth(ShootConfigSdkBean config, int defW) {
        if (config == null) return defW;
        CameraPara para = config.getCameraPara();
        if (para == null) return defW;
        SizeBean sizeBean = para.getCameraVideoPreviewSize();
        if (sizeBean == null) return defW;
        Integer w = sizeBean.getWidth();
        if (w != null && w > 0) return w;
        return defW;
    }

    @Override
    public boolean onBackPressedSupport() {
        ActivityHelper.Companion helper = ActivityHelper.Companion;
        if (helper.findController(o1(), PhotoEditControllerManager.class) != null && isEditPageShown) {
            helper.findController(o1(), PhotoEditControllerManager.class).returnToRecord();
            isEditPageShown = true;
        }
        return true;
    }

    public void resetRecord() {
        // Does nothing unless the screen is active.
        if (!isActive) {
            return;
        }
        updateProgressUi();
        resetRecordUi();
        bottomMenuView.clearAllRecordClips();
        resetStickerIfNeeded();
    }

    public boolean isRecordPageReady() {
        // Ready requires the application to be ready, isReady to be set, and the album layout to
        // be absent or not visible.
        if (VshowApplication.getInstance5().ready && isReady && (albumLayout == null || albumLayout.getVisibility() != View.VISIBLE)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when nothing is recorded and the host is neither record activity. With
     * content, it pauses and returns true at once, before the user answers.
     */
    protected boolean handleExit() {
        if (!hasRecordedContent()) {
            if (o1() instanceof RecordVideoActivity || o1() instanceof RecordDuetVideoActivity) {
                o1().finish();
                return true;
            }
        } else {
            pauseRecord();
            AlertDialogBuilder.Builder builder = new AlertDialogBuilder.Builder();
            builder.setTitle(X1(R.string.exit_fast))
                    .setMessage(X1(R.string.exit_discard_content))
                    .setNegativeText(X1(com.talriza.chat.net.R.string.no))
                    .setNegativeTextColor(ContextCompat.getColor(v1(), com.talriza.chat.net.R.color.cl32))
                    .setNegativeBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                    .setListener(new DialogListener() {
                        @Override
                        public void onConfirm() {
                            // On confirm, processMediaInfo runs before stopRecording(true). The
                            // host is then finished if it is a record activity; otherwise the
                            // screen is reset for a new take.
                            processMediaInfo();
                            stopRecording(true);
                            if (o1() instanceof RecordVideoActivity || o1() instanceof RecordDuetVideoActivity) {
                                o1().finish();
                            } else {
                                resetRecord();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build()
                    .show(o1(), "EXIT_DISCARD");
            return true;
        }
        return false;
    }

    public void showStickerAuthor(Sticker sticker, int source) {
        // The author bar is hidden, and its fade cancelled, for a null sticker, a missing
        // selection view or any source other than 0.
        if (sticker == null || bottomMenuView.recordSelStickerView == null || source != 0) {
            bottomContainer.setVisibility(View.GONE);
            bottomContainer.animate().cancel();
            return;
        }

        // Fades in over 400 ms only when the bar becomes visible. If it is already visible, alpha
        // is set to 1 at once.
        if (bottomContainer.getVisibility() != View.VISIBLE) {
            bottomContainer.setVisibility(View.VISIBLE);
            bottomContainer.setAlpha(0);
            bottomContainer.animate().alpha(1).setDuration(400).start();
        } else {
            bottomContainer.setAlpha(1f);
        }

        // The tag holds the last shown sticker id. Hiding does not clear it, so showing the same
        // sticker again keeps the old avatar and name.
        Object tag = bottomContainer.getTag();
        if (tag != null && tag.equals(sticker.id)) {
            //display same sticker, ignore
            return;
        }
        bottomContainer.setTag(sticker.id);

        Glide.with(authorAvatarView)
                .load(sticker.authorAvatarUrl)
                .i0(R.drawable.default_avatar_small)
                .into(authorAvatarView);
        String authorName = sticker.authorName;
        try {
            // Names longer than 10 characters are cut to 10 plus "...", so a 12-character name
            // shows as 13 characters.
            if (!TextUtils.isEmpty(authorName) && authorName.length() > 10) {
                authorName = authorName.substring(0, 10) + "...";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        authorNameView.setText(authorName);
        bottomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AfUserInfo userInfo = new AfUserInfo();
                userInfo.setUserid(sticker.authorUserId);
                PersonActivity.startPersonPageDefault(view.getContext(), userInfo);
            }
        });
    }

    /**
     * newInstance is honoured only when H3() is a MainTabActivity. Otherwise the cached info is
     * reused and only created when null.
     */
    public AfUploadVideoInfo getUploadVideoInfo(boolean newInstance) {
        boolean isNewInstance = false;
        if (null != H3() && H3() instanceof MainTabActivity) {
            isNewInstance = newInstance;
        }
        if (uploadVideoInfo2 == null || isNewInstance) {
            uploadVideoInfo2 = new AfUploadVideoInfo();

            // camera_from is set only for a non-empty cameraFrom.
            if (!TextUtils.isEmpty(cameraFrom)) {
                uploadVideoInfo2.camera_from = cameraFrom;
            }
        }

        return uploadVideoInfo2;
    }

    protected boolean onCloseClick() {
        // The close click is reported as "by_cross" before the exit is handled.
        StatisticsManager.reportSimpleItem(100058, "by_cross", getSourceTag());
        return handleExit();
    }
}
