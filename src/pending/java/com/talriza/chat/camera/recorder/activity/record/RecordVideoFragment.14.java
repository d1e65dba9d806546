package com.talriza.chat.camera.recorder.activity.record;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galviza.lannetro.camera.core.CameraDisplayImpl;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.record.widget.CameraGridView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordBottomMenuView;
import com.talriza.chat.camera.recorder.activity.record.widget.RecordRightMenuView;
import com.talriza.chat.camera.recorder.common.model.BeautyLevel;
import com.talriza.chat.camera.recorder.common.model.MoreMenuSetting;
import com.talriza.chat.camera.recorder.config.shoot.BeautyPara;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfigSdkBean;
import com.talriza.chat.camera.recorder.fragment.effects.control.UIEditorPage;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.TickingCountDownTimer;
import app.util2.AndroidUtils;
import common.NetworkUtils;
import app.dialog.TouchOutsideListener;
import app.editor2.EditorPageValues;
import app.editor2.EffectChangeListener;
import app.editor2.EffectInfo;
import editor.EffectPanelManager;
import app.editor2.ItemSelectFilter;
import app.editor2.ResetListener;
import json.JsonUtils;
import logging.AppLogger;
import app.ratio.VideoSizes;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordVideoFragment extends BaseRecordActivity implements MediaPlayer.OnCompletionListener {
    public static MoreMenuSetting moreMenuSetting;
    private static Pair<Integer, Object> cachedPair;
    public RecordBottomMenuView bottomMenuView;
    public ImageView backButton;
    protected TextView countdownText;
    private int previewContentHeight;
    protected RelativeLayout albumLayout;
    private View albumEntryView;
    private FrameLayout previewContainer;
    protected EditorPageValues editorPasterHelper;
    protected EffectPanelManager editorController;
    protected String extraText;
    protected CameraGridView gridView;
    protected GLSurfaceView glSurfaceView;
    protected ImageView closeButton;
    protected FrameLayout overlayContainer;
    protected ViewStub stubView;
    protected ImageView guideImage;
    protected TickingCountDownTimer countDownTimer;
    protected ImageView animatedImageView;
    protected EffectInfo mediaConfig;
    private View topMaskView;
    protected int curFixTime;
    private View bottomMaskView;
    protected RecordRightMenuView rightMenuView;
    protected ObjectAnimator fadeAnimator;
    private int currentRatio;
    private boolean bottomMarginPending;
    public int selectedPosition;
    private volatile boolean isActive = false;
    private int lastOrientation;
    protected boolean isFlashOn;
    protected long elapsedTime;
    protected String musicTitle;
    protected int recordType;
    private View.OnTouchListener touchListener;
    private boolean hasPhotoPageShown;
    private boolean isEditPageShown;
    private boolean isBeautyOn;
    private boolean isMakeupShown;
    private int faceAttributeSex;
    protected int statusBarHeight;
    private Handler delayHandler;
    private final List<Sticker> stickerList;
    private TouchOutsideListener touchOutsideListener;
    private ItemSelectFilter itemSelectFilter;
    private EffectChangeListener effectChangeListener;
    protected ResetListener resetListener;

    protected void applyBeautyConfig(boolean z) {
        if (cameraDisplay != null) {
            if (beautyLevel == null) {
                beautyLevel = new BeautyLevel();
            }
            ShootConfigSdkBean shootConfigSdkBean = ShootConfig.Companion.getInstance().getConfig();
            if (shootConfigSdkBean != null) {
                BeautyPara beautyParaNeutral = shootConfigSdkBean.getBeautyParaNeutral();
                // Gender-specific parameters are used only above model grade 1. A sex value of 1
                // picks the male set, 0 picks the default set, and any other value keeps the
                // neutral set. Below grade 2, faceAttributeSex keeps its earlier value.
                if (AppPreferences.getInstance().getModelGrade() > 1) {
                    this.faceAttributeSex = AppPreferences.getInstance().getFaceAttributeSex();
                    AppLogger.Companion.log("initBeautyView faceAttributeSex=== " + this.faceAttributeSex);
                    if (this.faceAttributeSex == 1) {
                        beautyParaNeutral = shootConfigSdkBean.getBeautyParaMale();
                    } else if (this.faceAttributeSex == 0) {
                        beautyParaNeutral = shootConfigSdkBean.getBeautyPara();
                    }
                }
                if (beautyParaNeutral != null) {
                    // A null flag reads as off. A null level keeps the value already in
                    // beautyLevel. Brightening is switched on by any white level above 0.
                    beautyLevel.isBeautyOn = beautyParaNeutral.getBeautyOn() != null && beautyParaNeutral.getBeautyOn();
                    beautyLevel.isBloom = beautyParaNeutral.getNaturalLightOn() != null && beautyParaNeutral.getNaturalLightOn();
                    beautyLevel.isBrightensOn = beautyParaNeutral.getWhiteLevel() != null && beautyParaNeutral.getWhiteLevel().intValue() > 0;
                    beautyLevel.mWhitenLevel = beautyParaNeutral.getWhiteLevel() == null ? beautyLevel.mWhitenLevel : beautyParaNeutral.getWhiteLevel().intValue();
                    beautyLevel.isSmoothOn = beautyParaNeutral.getBlurLevel() != null && beautyParaNeutral.getBlurLevel().intValue() > 0;
                    beautyLevel.mSmoothLevel = beautyParaNeutral.getBlurLevel() == null ? beautyLevel.mSmoothLevel : beautyParaNeutral.getBlurLevel().intValue();
                    beautyLevel.isContoursOn = beautyParaNeutral.getFacialOn() != null && beautyParaNeutral.getFacialOn();
                    beautyLevel.mContoursLevel = beautyParaNeutral.getFacialLevel() == null ? beautyLevel.mContoursLevel : beautyParaNeutral.getFacialLevel().intValue();
                    beautyLevel.isFaceRetouch = beautyParaNeutral.getFaceLeanOn() != null && beautyParaNeutral.getFaceLeanOn();
                    beautyLevel.isNoseLeanOn = beautyParaNeutral.getNoseLeanOn() != null && beautyParaNeutral.getNoseLeanOn();
                    beautyLevel.mLeanNoseLevel = beautyParaNeutral.getNoseLeanLevel() == null ? beautyLevel.mLeanNoseLevel : beautyParaNeutral.getNoseLeanLevel().intValue();
                    beautyLevel.isPouchOn = beautyParaNeutral.getPouchOn() != null && beautyParaNeutral.getPouchOn();
                    beautyLevel.mDarkCirclesLevel = beautyParaNeutral.getPouchLevel() == null ? beautyLevel.mDarkCirclesLevel : beautyParaNeutral.getPouchLevel().intValue();
                    beautyLevel.isSmilesFoldsOn = beautyParaNeutral.getSmilesFoldsOn() != null && beautyParaNeutral.getSmilesFoldsOn();
                    beautyLevel.mExpressionLinesLevel = beautyParaNeutral.getSmilesFoldsLevel() == null ? beautyLevel.mExpressionLinesLevel : beautyParaNeutral.getSmilesFoldsLevel().intValue();
                    beautyLevel.isWhitenTeethOn = beautyParaNeutral.getWhitenTeethOn() != null && beautyParaNeutral.getWhitenTeethOn();
                    beautyLevel.mWhitenTeethLevel = beautyParaNeutral.getWhitenTeethLevel() == null ? beautyLevel.mWhitenTeethLevel : beautyParaNeutral.getWhitenTeethLevel().intValue();
                }
            }
            // Unless z is set, saved user data overrides the config. The config-derived values are
            // saved only when nothing was saved before, and this happens before the low-grade
            // reset below.
            if (!z) {
                BeautyLevel beautyLevel2 = (BeautyLevel) JsonUtils.fromJson(AppPreferences.getInstance().getBeautyData(), BeautyLevel.class);
                beautyLevel = beautyLevel2 != null ? beautyLevel2 : beautyLevel;
                if (this.faceAttributeSex >= 0 && beautyLevel2 == null) {
                    AppPreferences.getInstance().setBeautyData(JsonUtils.toJson(beautyLevel));
                }
            }
            CameraDisplayImpl cameraDisplayImpl = cameraDisplay;
            boolean z2 = beautyLevel.isBeautyOn;
            this.isBeautyOn = z2;
            cameraDisplayImpl.enableBeautyFace(z2);
            // With beauty off, no effect is applied and onBeautyConfigApplied is not called.
            if (!this.isBeautyOn) {
                return;
            }
            // Grade 1 or lower applies only whitening and smoothing. Every other feature is
            // cleared in the shared beautyLevel, so later readers see them as off.
            if (AppPreferences.getInstance().getModelGrade() <= 1) {
                applyBeautyEffect(1, beautyLevel.isBrightensOn, beautyLevel.mWhitenLevel, true);
                applyBeautyEffect(0, beautyLevel.isSmoothOn, beautyLevel.mSmoothLevel, true);
                BeautyLevel beautyLevel3 = beautyLevel;
                beautyLevel3.isWhitenTeethOn = false;
                beautyLevel3.mWhitenTeethLevel = 0.0f;
                beautyLevel3.isNoseLeanOn = false;
                beautyLevel3.mLeanNoseLevel = 0.0f;
                beautyLevel3.isBloom = false;
                beautyLevel3.isFaceRetouch = false;
                beautyLevel3.isContoursOn = false;
                beautyLevel3.mContoursLevel = 0.0f;
                beautyLevel3.isPouchOn = false;
                beautyLevel3.mDarkCirclesLevel = 0.0f;
                beautyLevel3.isSmilesFoldsOn = false;
                beautyLevel3.mExpressionLinesLevel = 0.0f;
            } else {
                applyBeautyEffect(1, beautyLevel.isBrightensOn, beautyLevel.mWhitenLevel, true);
                applyBeautyEffect(0, beautyLevel.isSmoothOn, beautyLevel.mSmoothLevel, true);
                applyBeautyEffect(4, beautyLevel.isWhitenTeethOn, beautyLevel.mWhitenTeethLevel, true);
                applyBeautyEffect(3, beautyLevel.isNoseLeanOn, beautyLevel.mLeanNoseLevel, true);
                cameraDisplay.enableBeauty(7, beautyLevel.isBloom);
                cameraDisplay.enableBeauty(mapCameraCode(8), beautyLevel.isFaceRetouch);
                applyBeautyEffect(mapCameraCode(9), beautyLevel.isContoursOn, beautyLevel.mContoursLevel, true);
                applyBeautyEffect(6, beautyLevel.isPouchOn, beautyLevel.mDarkCirclesLevel, true);
                applyBeautyEffect(5, beautyLevel.isSmilesFoldsOn, beautyLevel.mExpressionLinesLevel, true);
            }
            onBeautyConfigApplied();
        }
    }
    protected void enableSavePictureOnStop(boolean z) {
        CameraDisplayImpl cameraDisplayImpl = cameraDisplay;
        if (cameraDisplayImpl != null) {
            cameraDisplayImpl.enableSavePictureWhenStopRecording(z);
        }
    }
    protected void initEditorHelpers() {
        // If either helper is missing, both are rebuilt together.
        if (this.editorPasterHelper == null || this.editorController == null) {
            this.editorPasterHelper = new EditorPageValues();
            this.editorController = new EffectPanelManager(getHostActivity());
            // The fields still hold these objects, so each get() returns the field value itself,
            // which is null for any listener not yet set.
            WeakReference weakReference = new WeakReference(this.editorPasterHelper);
            WeakReference weakReference2 = new WeakReference(this.touchOutsideListener);
            WeakReference weakReference3 = new WeakReference(this.effectChangeListener);
            WeakReference weakReference4 = new WeakReference(this.resetListener);
            WeakReference weakReference5 = new WeakReference(this.itemSelectFilter);
            this.editorController.setPageValuesRef((EditorPageValues) weakReference.get());
            this.editorController.setParentHost((TouchOutsideListener) weakReference2.get());
            // The face paster page starts at value 1.
            this.editorPasterHelper.setValue(UIEditorPage.PASTER_FACE, 1);
            this.editorController.setEffectListener((EffectChangeListener) weakReference3.get());
            this.editorController.setResetListener((ResetListener) weakReference4.get());
            this.editorController.setItemSelectFilter((ItemSelectFilter) weakReference5.get());
            // Music info is passed only when there is an audio path. A missing title becomes an
            // empty string.
            if (TextUtils.isEmpty(this.audioPath)) {
                return;
            }
            if (!TextUtils.isEmpty(this.musicTitle)) {
                this.editorController.setMusicInfo(this.musicTitle, this.audioPath, this.cameraIndex);
            } else {
                this.editorController.setMusicInfo("", this.audioPath, this.cameraIndex);
            }
        }
    }
    protected void updateFixTime(int i) {
        EffectInfo effectInfo = this.mediaConfig;
        if (effectInfo == null || effectInfo.timePoints == null || this.mediaConfig.timePoints.isEmpty()) {
            this.curFixTime = 0;
            return;
        }
        // The copy is sorted so that mediaConfig.timePoints keeps its own order.
        List<Integer> arrayList = new ArrayList<>(this.mediaConfig.timePoints);
        Collections.sort(arrayList);
        // This finds the first point, less 50 ms, at or after the current time. For example,
        // points {3000, 1000} at i=1200 give 950, which is before 1200, then 2950, so curFixTime
        // becomes 2950. If i is past every point, the result is 0.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            int intValue = arrayList.get(i2).intValue() - 50;
            if (i > intValue) {
                this.curFixTime = 0;
            } else {
                this.curFixTime = intValue;
                new StringBuilder().append("curFixTime...").append(this.curFixTime).append("curRecordTime...").append(i);
                return;
            }
        }
    }
    @Override
    public void onOtherClick(View view) {
        if (view == closeButton) {
            StatisticsManager.onEvent(100058, "by_cross", getSourceTag());
            closeRecordPage();
        } else if (view == albumEntryView) {
            // The album opens only while its panel is not VISIBLE and nothing has been recorded
            // yet.
            if (albumLayout.getVisibility() == 0 || this.recordedDuration > 0) {
                return;
            }
            showAlbumPanel();
        } else {
            // Every other view is treated as a back press.
            handleBack();
        }
    }
    protected void enterMakeupMode() {
        this.isMakeupShown = true;
        hideAllRecordViews(true, false);
        this.backButton.setVisibility(View.VISIBLE);
        // editorController must already exist, so initEditorHelpers has to run before this.
        this.editorController.showPage(getFragmentManagerCompat(), UIEditorPage.MAKEUPS);
        Event1Min min = StatisticsManager.getInstance().createEvent1Min(100276);
        StatisticsManager.getInstance().reportEvent1Min(min, false);
        // Being offline only triggers the network check. Makeup data is still applied.
        if (!NetworkUtils.isNetworkAvailable(VshowApplication.getInstance())) {
            checkNetworkOnLoad();
        }
        applyMakeupData();
    }
    @Override
    public int getPageId() {
        // The photo page wins over the edit page, and both win over the record type.
        if (this.hasPhotoPageShown) {
            return 92;
        }
        if (this.isEditPageShown) {
            return 105;
        }
        return this.recordType == 4 ? 110 : 4;
    }
    public void onPageSelected(boolean z) {
        // Leaving the page while a popup is open resets the record state. Gaining the page does
        // nothing.
        if (!z && isPopupShowing()) {
            resetStateIdle();
            resetRecordState();
        }
    }
    @Override
    protected void applyMaxDuration() {
        // This runs after super so that maxDuration already holds the new value.
        super.applyMaxDuration();
        if (this.bottomMenuView != null) {
            this.bottomMenuView.setTotalTime(this.maxDuration);
        }
    }
    protected void setupStatusBarPadding() {
        this.statusBarHeight = AndroidUtils.getStatusBarHeight(getHostActivity());
        // The status bar height is added on top of the current top padding, so every call adds it
        // again. moreMenuSetting must be set before this call.
        this.previewContainer.setPadding(this.previewContainer.getPaddingStart(), this.previewContainer.getPaddingTop() + this.statusBarHeight, this.previewContainer.getPaddingEnd(), this.previewContainer.getPaddingBottom());
        this.previewContainer.setVisibility(View.VISIBLE);
        setPreviewRatio(moreMenuSetting.ratio, false);
    }
    protected void applyRatioSize(AfUploadVideoInfo afUploadVideoInfo) {
        int i = moreMenuSetting.ratio;
        afUploadVideoInfo.ratioType = i;
        // Ratios 0 and 1 both export 9:16. For an unknown ratio, ratioType is still stored but
        // width and height keep their old values.
        if (i == 0 || i == 1) {
            afUploadVideoInfo.width = VideoSizes.SIZE_9_16[0];
            afUploadVideoInfo.height = VideoSizes.SIZE_9_16[1];
        } else if (i == 2) {
            afUploadVideoInfo.width = VideoSizes.SIZE_1_1[0];
            afUploadVideoInfo.height = VideoSizes.SIZE_1_1[1];
        } else if (i == 3) {
            afUploadVideoInfo.width = VideoSizes.SIZE_4_5[0];
            afUploadVideoInfo.height = VideoSizes.SIZE_4_5[1];
        } else if (i == 4) {
            afUploadVideoInfo.width = VideoSizes.SIZE_5_4[0];
            afUploadVideoInfo.height = VideoSizes.SIZE_5_4[1];
        } else {
            if (i != 5) {
                return;
            }
            afUploadVideoInfo.width = VideoSizes.SIZE_16_9[0];
            afUploadVideoInfo.height = VideoSizes.SIZE_16_9[1];
        }
    }
    protected void setPreviewRatio(int ratio, boolean animate) {
        this.currentRatio = ratio;
        Point point = new Point();
        getHostActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        int navigationBarHeight;
        if (isFullScreenMode()) {
            if (AndroidUtils.hasNavigationBar(getHostActivity())) {
                Resources resources = getHostResources();
                int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (identifier > 0) {
                    navigationBarHeight = resources.getDimensionPixelSize(identifier);
                } else {
                    navigationBarHeight = 0;
                }
            } else {
                navigationBarHeight = 0;
            }
        } else {
            navigationBarHeight = AndroidUtils.getNavigationBarHeight(getHostActivity());
        }
        float widthF = screenWidth;
        // Screen height per 9 units of width. For example, 1080x2340 gives 19.5. A value under 19
        // marks a screen shorter than 19.5:9 and switches 4:5 to top alignment below.
        float aspect = screenHeight * 9.0f / widthF;
        // vertical center the preview should be aligned to
        int centerY;
        if (!syncOverlayLayout && !this.isActive) {
            statusBarHeight = AndroidUtils.getStatusBarHeight(getHostActivity());
            int buttonSize = AndroidUtils.dpToPx(getHostContext(), 48);
            // This is an estimated centre used before the right menu can be measured. It is
            // integer arithmetic evaluated left to right, so the division truncates.
            centerY = statusBarHeight + (AndroidUtils.getScreenHeight(getHostContext()) - buttonSize * 5) * 150 / 411 + buttonSize * 3;
        } else {
            int top = statusBarHeight;
            // Once the overlay is synced or the page is active, the real centre of the right menu,
            // offset by the status bar, is used instead.
            centerY = rightMenuView.getCenterY() + top;
        }
        int usableHeight = screenHeight - navigationBarHeight;
        // Extra height left once a full-width 9:16 frame is placed. For example, a 1080-wide
        // screen needs 1920 px, so a usable height of 2340 leaves 420 px.
        int extraSpace = usableHeight - screenWidth * 16 / 9;
        int bottomBarHeight = AndroidUtils.dpToPx(getHostActivity(), 48);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.glSurfaceView.getLayoutParams();
        int topMargin;
        int previewHeight;
        int previewWidth;
        int bottomMargin;
        int translationY;
        int contentHeight;
        if (ratio == 1) {
            if (extraSpace <= 0) {
                previewHeight = (int) Math.ceil(screenWidth * 16.0 * 1.0 / 9.0);
                previewWidth = screenWidth;
                topMargin = 0;
                bottomBarHeight = 0;
            } else {
                // The bottom bar and then the status-bar gap are each kept only if the space left
                // can hold them. Otherwise the preview takes that space too.
                if (extraSpace <= bottomBarHeight) {
                    bottomBarHeight = 0;
                }
                int remaining = extraSpace - bottomBarHeight;
                topMargin = statusBarHeight;
                if (remaining <= topMargin) {
                    topMargin = 0;
                }
                previewHeight = usableHeight - topMargin - bottomBarHeight;
                // Width follows the 9:16 height but never drops below the screen width. For
                // example, with a 2124 px height, ceil(2124*9/16) = 1195, which is wider than a
                // 1080 screen.
                previewWidth = Math.max((int) Math.ceil(previewHeight * 9.0 * 1.0 / 16.0), screenWidth);
            }
            bottomMargin = bottomBarHeight;
            translationY = 0;
            contentHeight = previewHeight;
        } else {
            topMargin = layoutParams.topMargin;
            bottomMargin = layoutParams.bottomMargin;
            int height = layoutParams.height;
            // A height of -1 means MATCH_PARENT, so the height is worked out from the screen minus
            // margins, bottom bar and navigation bar.
            if (-1 == height) {
                previewHeight = screenHeight - topMargin - bottomMargin - bottomBarHeight - navigationBarHeight;
            } else {
                previewHeight = Math.min(height, usableHeight);
            }
            // Content height is taken from the screen width: 2 is square, 3 is 4:5 (1080 -> 1350),
            // 4 is 5:4 (1080 -> 864) and 5 is 16:9 (1080 -> 608). Any other value gives 0, so the
            // masks split the whole gap around the preview.
            if (ratio == 2) {
                contentHeight = (int) (widthF * 1.0f);
            } else if (ratio == 3) {
                contentHeight = Math.round(widthF * 5.0f / 4.0f);
            } else if (ratio == 4) {
                contentHeight = Math.round(widthF * 4.0f / 5.0f);
            } else if (ratio == 5) {
                contentHeight = Math.round(widthF * 9.0f / 16.0f);
            } else {
                contentHeight = 0;
            }
            // Screens narrower than 720 px get no vertical shift at all.
            if (AndroidUtils.getScreenWidth(getHostContext()) >= 720) {
                if (aspect < 19.0f && ratio == 3) {
                    // This shift puts the top of the 4:5 content at the top of the window, then
                    // moves it down by the status bar.
                    int offset = -topMargin - (previewHeight - contentHeight) / 2;
                    int shift = statusBarHeight;
                    // A shift that stays negative even after the bottom bar is added also absorbs
                    // the bar. A shift that would push the preview down is dropped to 0.
                    if (offset + shift + bottomBarHeight < 0) {
                        shift += bottomBarHeight;
                        previewWidth = screenWidth;
                        translationY = offset + shift;
                    } else if (offset + shift > 0) {
                        previewWidth = screenWidth;
                        translationY = 0;
                    } else {
                        previewWidth = screenWidth;
                        translationY = offset + shift;
                    }
                } else {
                    // This moves the preview centre onto centerY.
                    translationY = centerY - (previewHeight / 2 + topMargin);
                    previewWidth = screenWidth;
                }
            } else {
                previewWidth = screenWidth;
                translationY = 0;
            }
        }
        previewContentHeight = contentHeight;
        if (animate) {
            int width = layoutParams.width;
            // A width of -1 (MATCH_PARENT) does not count as a change. Only a real width change
            // makes the animation longer and later: 400 ms after a 200 ms delay, instead of 200 ms
            // at once.
            boolean widthChanged = width != -1 && previewWidth != width;
            long duration = widthChanged ? 400L : 200L;
            long delay = !widthChanged ? 0L : 200L;
            // A preview wider than the screen gets equal negative side margins to stay centred.
            // For example, a 1195 width on a 1080 screen gives -115/2 = -57 each side.
            int sideMargin = previewWidth > screenWidth ? -(previewWidth - screenWidth) / 2 : 0;
            delayHandler.postDelayed(new PreviewResizeRunnable(this, ratio, topMargin, bottomMargin, sideMargin, previewWidth, previewHeight, contentHeight, translationY, duration), delay);
        } else {
            layoutParams.bottomMargin = bottomMargin;
            layoutParams.topMargin = topMargin;
            int sideMargin;
            if (previewWidth > screenWidth) {
                sideMargin = -(previewWidth - screenWidth) / 2;
            } else {
                sideMargin = 0;
            }
            layoutParams.leftMargin = sideMargin;
            layoutParams.rightMargin = sideMargin;
            layoutParams.width = previewWidth;
            layoutParams.height = previewHeight;
            this.glSurfaceView.setLayoutParams(layoutParams);
            float translation = translationY;
            this.glSurfaceView.setTranslationY(translation);
            // The overlay copies the preview geometry only when synced or active. The animated
            // path leaves it to PreviewResizeRunnable.
            if (syncOverlayLayout || this.isActive) {
                FrameLayout.LayoutParams overlayParams = (FrameLayout.LayoutParams) overlayContainer.getLayoutParams();
                overlayParams.bottomMargin = bottomMargin;
                overlayParams.topMargin = topMargin;
                int overlaySideMargin;
                if (previewWidth > screenWidth) {
                    overlaySideMargin = -(previewWidth - screenWidth) / 2;
                } else {
                    overlaySideMargin = 0;
                }
                overlayParams.leftMargin = overlaySideMargin;
                overlayParams.rightMargin = overlaySideMargin;
                overlayParams.width = previewWidth;
                overlayParams.height = previewHeight;
                overlayContainer.setLayoutParams(overlayParams);
                overlayContainer.setTranslationY(translation);
                guideImage.setVisibility(View.GONE);
            }
            // The masks cover the part of the preview outside the ratio content. Translation is
            // added to the top mask and taken from the bottom one, so both follow the moved
            // preview and their sum stays the same.
            int maskHeight = (previewHeight - contentHeight) / 2;
            FrameLayout.LayoutParams topMaskParams = (FrameLayout.LayoutParams) this.topMaskView.getLayoutParams();
            topMaskParams.height = topMargin + maskHeight + translationY;
            this.topMaskView.setLayoutParams(topMaskParams);
            FrameLayout.LayoutParams bottomMaskParams = (FrameLayout.LayoutParams) this.bottomMaskView.getLayoutParams();
            bottomMaskParams.height = maskHeight + bottomMargin - translationY;
            this.bottomMaskView.setLayoutParams(bottomMaskParams);
            updateRatioViews(ratio);
            // If the bottom menu has not been created yet, the 16 dp margin is flagged so it can
            // be applied later.
            if (bottomMargin > 0) {
                RecordBottomMenuView recordBottomMenuView = this.bottomMenuView;
                if (recordBottomMenuView != null) {
                    this.bottomMarginPending = false;
                    recordBottomMenuView.setRoundRecordViewBottomMargin(AndroidUtils.dpToPx(getHostActivity(), 16));
                } else {
                    this.bottomMarginPending = true;
                }
            }
        }
    }
    @Override
    protected void startRecording() {
        super.startRecording();
        // One sticker is recorded per started segment, after super has begun recording.
        this.stickerList.add(currentSticker);
    }
    protected void startCountDown() {
        setRecordingMode(true);
        this.bottomMenuView.setRoundRecordViewVisibility(View.GONE);
        this.bottomMenuView.hideComplete();
        this.closeButton.setVisibility(View.INVISIBLE);
        this.countdownText.setVisibility(View.VISIBLE);
        this.countdownText.bringToFront();
        MoreMenuSetting setting = moreMenuSetting;
        // trim 2 gives 5 s and trim 3 gives 10 s. Any other value, or no setting, gives 3 s.
        int countdownSeconds = 3;
        if (setting != null) {
            int i = setting.trim;
            if (i != 1) {
                if (i == 2) {
                    countdownSeconds = 5;
                } else if (i == 3) {
                    countdownSeconds = 10;
                }
            }
        }
        // The timer and its callbacks are built once. Later countdowns only reset the duration.
        if (this.countDownTimer == null) {
            this.countDownTimer = new TickingCountDownTimer(countdownSeconds * 1000, 1000L) {
                @Override
                public void onFinish() {
                    RecordVideoFragment.this.countdownText.setVisibility(View.GONE);
                    RecordVideoFragment.this.bottomMenuView.setVisibility(View.VISIBLE);
                    RecordVideoFragment.this.bottomMenuView.setRoundRecordViewVisibility(View.VISIBLE);
                    RecordVideoFragment.this.backButton.setVisibility(View.VISIBLE);
                    // Completing is allowed only after 3000 ms of recorded video. Otherwise the
                    // button is hidden and dimmed.
                    if (RecordVideoFragment.this.recordedDuration >= 3000) {
                        RecordVideoFragment.this.bottomMenuView.showComplete();
                        RecordVideoFragment.this.bottomMenuView.setCompleteAlpha(1.0f);
                    } else {
                        RecordVideoFragment.this.bottomMenuView.hideComplete();
                        RecordVideoFragment.this.bottomMenuView.setCompleteAlpha(0.3f);
                    }
                    // Mode 1 takes a photo when the countdown ends instead of starting a
                    // recording.
                    if (RecordVideoFragment.this.recordSetting.mode == 1) {
                        RecordVideoFragment.this.stopRecord(false);
                        RecordVideoFragment.this.updateTimeTabVisibility();
                        RecordVideoFragment.this.capturePhoto(false, false);
                        return;
                    }
                    RecordVideoFragment.this.startRecord(false);
                }

                @Override
                @SuppressLint({"SetTextI18n"})
                public void onTick(long j) {
                    if (RecordVideoFragment.this.getHostActivity() == null || RecordVideoFragment.this.getHostActivity().isFinishing()) {
                        return;
                    }
                    // The +1 turns the remaining time into the number shown. For example, about
                    // 2999 ms left shows 3, and the last tick shows 1 rather than 0.
                    int i = ((int) (j / 1000)) + 1;
                    RecordVideoFragment.this.countdownText.setText("" + i);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(1000L);
                    RecordVideoFragment.this.countdownText.startAnimation(alphaAnimation);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.3f, 0.5f, 1.3f, 1, 0.5f, 1, 0.5f);
                    scaleAnimation.setDuration(1000L);
                    RecordVideoFragment.this.countdownText.startAnimation(scaleAnimation);
                    Log.e("jdoe", "======remainTime=====" + i);
                }
            };
        } else {
            this.countDownTimer.setMillisInFuture(countdownSeconds * 1000);
        }
        this.bottomMenuView.setVisibility(View.INVISIBLE);
        this.countDownTimer.start();
    }

    protected void postRefreshLayout() {
        RelativeLayout relativeLayout = this.albumLayout;
        if (relativeLayout != null) {
            // Posting defers showOverlay until albumLayout's message queue runs it. Nothing is
            // posted without the layout.
            relativeLayout.post(this::showOverlay);
        }
    }
}
