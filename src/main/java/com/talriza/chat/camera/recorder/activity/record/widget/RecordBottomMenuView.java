/*
 * Builds the bottom control strip of the camera recording screen. It inflates a fixed layout and
 * wires a horizontally snapping tab strip whose centered item selects the shooting time mode.
 * Record, progress, filter and speed calls are passed to the embedded RoundRecordView. A sticker
 * picker is created on first show and slides in from the screen edge while the right-side menu
 * animates in; hiding reverses this. A sticker guide effect inflates two view stubs, plays an
 * entrance on the sticker button and then loops a bounce on the guide layout until stopEffect
 * cancels it and removes those views. Flags such as recordStart, isDuet, isDetach, needPlay and
 * mMode decide which controls may reappear after recording, duet setup or detach.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapter.StringListAdapter;

import app.base.page.PageViewConfig;
import app.sticker5.StickerSpacingDecoration;

import effect.EffectItem;

import com.galviza.lannetro.media.recoder.MediaInfo;
import com.talriza.chat.R;
import com.talriza.chat.camera.widget.AdsorptionCenterRecyclerView;
import com.talriza.chat.camera.widget.IndexedItemListener;
import com.talriza.chat.camera.widget.PositionListener;
import com.talriza.chat.camera.widget.ProgressListener;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.ui.customview.MyImageView;
import com.talriza.chat.utils.AccountManager;

import app.util2.AndroidUtils;

import effect.license.LicenseLiveStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecordBottomMenuView extends ConstraintLayout {
    /**
     * Right-side menu container. showStickerSelView fades it in and slides it horizontally into
     * place. hideStickerSelView slides it back out and then restores its alpha, scale and
     * translation.
     */
    public FrameLayout rightMenuFrameLayout;
    public StickerIconView mStickerBtn;
    public MyImageView mStickerGuideLav;
    public ImageView mMakeUpImageView;
    public Space mBottomSpace;
    public FrameLayout mTimeTabFrameLayout;
    /**
     * Snapping tab strip for time modes. Positions 0, 1 and 2 hold the three titles built by
     * initTabTitles(false) until setRecordType replaces them with a single title.
     */
    public AdsorptionCenterRecyclerView cameraTabView;
    private StringListAdapter cameraTabAdapter;
    public View tabIndicatorView;
    /**
     * Receives the chosen tab position. It is set through setCameraTabSelectedListener, read by
     * the strip's progress listener and called directly by setRecordType.
     */
    private ProgressListener tabProgressListener;
    public ImageView mDuetImageView;
    public ProgressBar mStickerLoadingProgress;
    public ImageView recorderPasterGuideIv;
    /**
     * Guide icon inflated from stickerRedStubPro by startLatestStickerGuildEffect; while the view
     * is attached, stopEffect removes it and sets the field back to null.
     */
    public ImageView mStickerIconIv;
    /**
     * Red dot inflated from redStub together with mStickerIconIv. It follows the sticker button's
     * visibility and is removed by stopEffect while the view is attached.
     */
    public View mStickerRedView;
    /**
     * Sticker picker. It stays null until the first showStickerSelView call builds it and adds it
     * as child index 1.
     */
    public RecordSelStickerView recordSelStickerView;
    /**
     * Held weakly so the pulse's cancel callback can reset the sticker button's alpha and scale
     * and then hide it, but only if the button still exists.
     */
    public WeakReference<StickerIconView> iconViewWeakReference;
    /**
     * Entrance animation for the sticker button. Its end listener starts the looping
     * pulseAnimator.
     */
    AnimationSet sMaseAnimSet;
    /**
     * Animation attached to the red dot by startLatestStickerGuildEffect. Both stopEffect and
     * backupLatestStickerGuildEffect cancel it.
     */
    AnimationSet sRedClickAnimSet;
    /**
     * Looping bounce animator. stopEffect sets it to null, and so does its own cancel callback,
     * which ends the restart chain in onAnimationEnd.
     */
    ValueAnimator pulseAnimator;
    public ImageView mStickerPackUpView;
    public ConstraintLayout mStickerConstraintLayout;
    public ImageView mDeleteIv;
    public ImageView completeBtn;
    public RecordAlbumView mRecordAlbumView;
    /**
     * Guide layout that the pulse moves vertically. It is held weakly and read on every animation
     * frame.
     */
    private WeakReference<ConstraintLayout> sMLayoutWeakReference;
    /**
     * Last URL accepted by updateStickerIcon. stopEffect applies it again to restore the button's
     * icon after the guide effect.
     */
    private String mStickerIconUrl;
    /**
     * Button icon URL saved by backupLatestStickerGuildEffect and played once by
     * resumeLatestStickerGuildEffectIfNeed.
     */
    private String mLastUsedSticker;
    /**
     * Set to true once stopEffect has removed the guide icon, and never cleared in this class.
     * From then on startLatestStickerGuildEffect returns at once.
     */
    private boolean mLastUsedStickerFlag;
    /**
     * Set by initDuetView and never cleared here. It keeps setTimeTabVisibility from doing
     * anything and lets showDuetView bring back the duet button.
     */
    private boolean isDuet = false;
    public RoundRecordView roundRecordView;

    /**
     * Fixed-time mode gets only the camera title. Otherwise the titles are camera, 15 and 60 in
     * that order, so tab index 0, 1 and 2 map to those titles.
     */
    private List<String> initTabTitles(boolean isFixTime) {
        List<String> tabTitles;
        Context context = getContext();
        tabTitles = new ArrayList<>();
        if (isFixTime) {
            tabTitles.add(context.getString(R.string.select_video_time_camera));
        } else {
            tabTitles.add(context.getString(R.string.select_video_time_camera));
            tabTitles.add(context.getString(R.string.select_video_time_15));
            tabTitles.add(context.getString(R.string.select_video_time_60));
        }
        return tabTitles;
    }

    /**
     * Each constructor runs the superclass setup first and then inflates and wires the children
     * through initViews.
     */
    public RecordBottomMenuView(Context context) {
        super(context);
        initViews(context);
    }

    public RecordBottomMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RecordBottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this layout itself, so every findViewById call below resolves against the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.camera_record_bottom_view, this);
        mDuetImageView = findViewById(R.id.duet_iv);
        mRecordAlbumView = findViewById(R.id.btn_album);
        completeBtn = findViewById(R.id.complete_btn);
        mDeleteIv = findViewById(R.id.delete_iv);
        roundRecordView = findViewById(R.id.round_view);
        cameraTabView = findViewById(R.id.record_tab_view);
        tabIndicatorView = findViewById(R.id.record_tab_bg);
        mTimeTabFrameLayout = findViewById(R.id.fl_time_tab);
        mStickerPackUpView = findViewById(R.id.sticker_pack_up);
        mMakeUpImageView = findViewById(R.id.makeup_iv);

        // Three titles. Their count also sets the clamping range in the progress listener below,
        // which captures this list.
        final List<String> tabTitles = initTabTitles(false);
        cameraTabAdapter = new StringListAdapter();
        cameraTabAdapter.setData(tabTitles);

        // Centers the stored tab after the first layout pass, once the strip has a size. The
        // listener removes itself so the centering happens only once.
        cameraTabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cameraTabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                centerCameraTab();
            }
        });
        cameraTabView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        cameraTabView.setAdapter(cameraTabAdapter);
        // Example at density 3 on a 1080 px wide screen: the selected slot is 150 px and
        // sideSpaceWidth is (1080 - 150) / 2 = 465 px, which is given to the spacing decoration.
        final int selectedViewWidth = AndroidUtils.dpToPxInt(context, 50);
        int sideSpaceWidth = (AndroidUtils.getScreenWidth(getContext()) - selectedViewWidth) / 2;
        cameraTabView.setFlingMultiple(0.5f, 1);
        cameraTabView.addItemDecoration(new StickerSpacingDecoration(sideSpaceWidth, 0, 0));
        // Called with the centered position. It clamps that position to the title range, stores it
        // as the shoot type when hosted by MainTabActivity, and may forward it to
        // tabProgressListener.
        cameraTabView.init(selectedViewWidth, 0, true, new ProgressListener() {
            // Counts callbacks. On the first one, forwarding needs the stored shoot type to differ
            // from 1. In MainTabActivity that value was just set to progress, so an initial
            // centering on tab 1 isn't forwarded.
            int count = 0;

            @Override
            public void onProgress(int progress) {
                Log.e("yy", "selectedPosition:" + progress);
                // Example with three titles: a reported 5 becomes 2 and a reported -1 becomes 0.
                if (progress > tabTitles.size() - 1) {
                    progress = tabTitles.size() - 1;
                }
                if (progress < 0) {
                    progress = 0;
                }
                if (getContext() instanceof MainTabActivity) {
                    AccountManager.getInstance().setShootTypeRecord(progress);
                }
                // Forwards only while the strip is visible and a listener is set, and only when
                // the position differs from the adapter's selection, so centering on the same tab
                // again doesn't fire twice.
                if ((count > 0 || (AccountManager.getInstance().getShootTypeRecord() != 1))
                        && cameraTabView.getVisibility() == VISIBLE
                        && tabProgressListener != null
                        && cameraTabAdapter.getSelectedPosition() != progress) {
                    tabProgressListener.onProgress(progress);
                }
                // The selection is updated after the comparison above, so during that check it
                // still holds the previous tab.
                cameraTabAdapter.setSelected(progress);
                count++;
            }
        });
        cameraTabAdapter.setItemClickListener((child, position) -> onCameraTabItemSelected(child, position));
        rightMenuFrameLayout = findViewById(R.id.fl_right_menu);
        mStickerBtn = findViewById(R.id.sticker_right_btn);
        mStickerLoadingProgress = findViewById(R.id.sticker_loading_progress);
        redStub = findViewById(R.id.red_btn_vs);
        stickerRedStubPro = findViewById(R.id.stub);
        // While the sticker picker is visible, shouldInterceptRecordTouch returns true for the
        // round record view's touch events.
        roundRecordView.setInterceptRecordTouchEvent(this::shouldInterceptRecordTouch);
        // Keeps the red dot's visibility equal to the sticker button's.
        mStickerBtn.setOnVisibilityChangeListener(visibility -> onStickerVisibilityChanged(visibility));
        mStickerConstraintLayout = findViewById(R.id.sticker_guide_layout);
        mStickerGuideLav = findViewById(R.id.sticker_guide_lav);
        mBottomSpace = findViewById(R.id.space_bottom);
        // When LicenseLiveStore reports no license, the sticker button starts with a local
        // drawable.
        if(!LicenseLiveStore.Companion.getInstance().isLicensed()){
            mStickerBtn.setStickerIcon(R.drawable.sticker_one_video_icon);
        }
    }

    /**
     * Outside MainTabActivity the default tab is 1; inside it, the stored shoot type is used.
     * Every scrollPositionToCenter call in this class passes the same null and Integer.MIN_VALUE
     * arguments.
     */
    private void centerCameraTab() {
        if (cameraTabView != null) {
            int defaultPosition;
            if (getContext() instanceof MainTabActivity) {
                defaultPosition = AccountManager.getInstance().getShootTypeRecord();
            } else {
                defaultPosition = 1;
            }
            cameraTabView.scrollPositionToCenter(defaultPosition, null, Integer.MIN_VALUE);
        }
    }

    /**
     * Tap handler. In MainTabActivity it stores the tapped position as the shoot type, then
     * scrolls that tab to the center and hides the guides.
     */
    private void onCameraTabItemSelected(View child, int position) {
        if (getContext() instanceof MainTabActivity) {
            AccountManager.getInstance().setShootTypeRecord(position);
        }
        cameraTabView.scrollPositionToCenter(position, null, Integer.MIN_VALUE);
        hideAllGuide();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before stopEffect so that call cancels animations but leaves the guide views and the
        // sticker button untouched.
        isDetach = true;
        stopEffect();
        super.onDetachedFromWindow();
    }

    public void hideMakeupIcon() {
        if (mMakeUpImageView != null) {
            mMakeUpImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * If the guide image was visible and not yet dismissed, marks the masking guide as shown in
     * AccountManager. It then hides the image and sets mStickerAnimalHide, so showRecordMasking
     * stops showing it.
     */
    public void hidePasterGuideRecorder() {
        if (!mStickerAnimalHide && mStickerGuideLav.getVisibility() == View.VISIBLE) {
            if (!AccountManager.getInstance().isMaskingPasterViewShown()) {
                AccountManager.getInstance().markMaskingPasterViewShown();
            }
        }
        mStickerAnimalHide = true;
        mStickerGuideLav.setVisibility(View.GONE);
    }

    public void hidePasterGuideRecorderForAll() {
    }

    /**
     * Sets the height of the bottom spacer. showStickerSelView and adjustRecyclerBottomMargin
     * later read that height.
     */
    public void setRoundRecordViewBottomMargin(int value) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBottomSpace.getLayoutParams();
        params.height = value;
        mBottomSpace.setLayoutParams(params);
    }

    public void showMakeupIcon() {
        if (mMakeUpImageView != null) {
            mMakeUpImageView.setVisibility(View.VISIBLE);
        }
    }

    public void setCompleteAlpha(float alpha) {
        completeBtn.setAlpha(alpha);
    }

    /**
     * Stubs for the guide icon and the red dot. startLatestStickerGuildEffect inflates them on
     * first use.
     */
    private ViewStub stickerRedStubPro;
    private ViewStub redStub;

    public void setMusicBtn(boolean enable, String musicThumbnail, String musicName) {

    }

    public boolean setCanTouchToStart(boolean canTouchToStart) {
        return roundRecordView.setCanTouchToStart(canTouchToStart);
    }

    public void setMusicTitle(boolean visibility, String musicName) {

    }

    public void hideComplete() {
        completeBtn.setVisibility(GONE);
    }

    public void showComplete() {
        completeBtn.setVisibility(VISIBLE);
    }

    public void drawMusicBtn(String musicThumbnail, String musicName) {

    }

    public void cancelMusic() {

    }

    public void setRoundRecordViewVisibility(int visibility) {
        roundRecordView.setVisibility(visibility);
    }

    public void hideDeleteView() {
        mDeleteIv.setVisibility(GONE);
    }

    public void showDeleteView() {
        mDeleteIv.setVisibility(VISIBLE);
    }

    public void setupView(String musicThumbnail, String musicName) {
    }

    /**
     * A single listener handles all these buttons, so it has to tell them apart by view. It is
     * also stored for the picker's close button.
     */
    public void setOnItemClickListener(View.OnClickListener clickListener) {
        mRecordAlbumView.setOnClickListener(clickListener);
        completeBtn.setOnClickListener(clickListener);
        mDeleteIv.setOnClickListener(clickListener);
        mDuetImageView.setOnClickListener(clickListener);
        mStickerBtn.setOnClickListener(clickListener);
        mStickerGuideLav.setOnClickListener(clickListener);
        if (mMakeUpImageView != null) {
            mMakeUpImageView.setOnClickListener(clickListener);
        }
        if (mStickerPackUpView != null) {
            mStickerPackUpView.setOnClickListener(clickListener);
        }
        this.clickListener = clickListener;
    }

    /**
     * Any other type leaves the tabs unchanged. Every case calls tabProgressListener without a
     * null check, so setCameraTabSelectedListener must run first.
     */
    public void setRecordType(int recordType) {
        // each record type leaves a single tab and reports its tab position
        switch (recordType) {
            // Shows only the 15 title but reports position 1, which is that title's index in the
            // full three-tab list.
            case 1: {
                int selectedViewWidth = AndroidUtils.dpToPxInt(getContext(), 50);
                cameraTabView.init(selectedViewWidth, 0, true, null);
                List<String> tabTitles = new ArrayList<>();
                tabTitles.add(getContext().getString(R.string.select_video_time_15));
                cameraTabAdapter.setData(tabTitles);
                cameraTabAdapter.setSelected(0);
                tabProgressListener.onProgress(1);
            }
            break;
            // Reports 2, the 60 title's index in the full list.
            case 2: {
                int selectedViewWidth = AndroidUtils.dpToPxInt(getContext(), 50);
                cameraTabView.init(selectedViewWidth, 0, true, null);
                List<String> tabTitles = new ArrayList<>();
                tabTitles.add(getContext().getString(R.string.select_video_time_60));
                cameraTabAdapter.setData(tabTitles);
                cameraTabAdapter.setSelected(0);
                tabProgressListener.onProgress(2);
            }
            break;
            // Types 3 and 4 share the camera title at index 0.
            case 3:
                case 4: {
                int selectedViewWidth = AndroidUtils.dpToPxInt(getContext(), 50);
                cameraTabView.init(selectedViewWidth, 0, true, null);
                List<String> tabTitles = new ArrayList<>();
                tabTitles.add(getContext().getString(R.string.select_video_time_camera));
                cameraTabAdapter.setData(tabTitles);
                cameraTabAdapter.setSelected(0);
                tabProgressListener.onProgress(0);
            }
            break;
        }
    }

    public void hideAllView(int type) {
        hideTimeTabView();
        hideMakeupIcon();
    }

    public void setProgress(int progress) {
        roundRecordView.setProgress(progress);
    }

    public void setProgress(int progress, List<MediaInfo> mediaInfoList) {
        roundRecordView.setProgress(progress);
        roundRecordView.updateClip(mediaInfoList);
    }

    /**
     * 设置总时长
     */
    public void setTotalTime(long totalTime) {
        roundRecordView.setTotalTime(totalTime);
    }

    /**
     * Leaves only the record control: the duet button, tabs, makeup icon and picker are hidden and
     * the guide effect is stopped.
     */
    public void handleRecordStart() {
        recordStart = true;
        hideDuetView();
        cameraTabView.setVisibility(GONE);
        tabIndicatorView.setVisibility(GONE);
        hideMakeupIcon();
        if (recordSelStickerView != null) {
            // Must run before hideStickerSelView, which sets the picker to GONE and would make
            // isStickerViewShowing false.
            recordSelStickerView.setToLastEnableSticker(isStickerViewShowing());
        }
        hideStickerSelView();
        hideStickerPackUpView();
        stopEffect();
    }

    /**
     * Only shoot type 0 restores the makeup icon, and the tab frame comes back only when neither
     * the speed nor the filter panel is open. Other types keep both hidden.
     */
    public void handleRecordStop(int shootType) {
        recordStart = false;
        if (shootType == 0) {
            showMakeupIcon();
            if (!roundRecordView.isSpeedVisable() && !roundRecordView.isFilterVisable()) {
                mTimeTabFrameLayout.setVisibility(VISIBLE);
            }
        } else {
            mTimeTabFrameLayout.setVisibility(GONE);
            hideMakeupIcon();
        }
    }

    public void setMode(int mode) {
        // A stored mode of 0 lets setTimeTabVisibility move the strip off tab 0.
        this.mMode = mode;
        roundRecordView.setMode(mode);
    }

    public void showFilter(int tag, IndexedItemListener galleryItemClickListener) {
        if (roundRecordView != null) {
            // The tab frame is hidden whenever a panel opens; hideFilter and hideSpeed show it
            // again.
            mTimeTabFrameLayout.setVisibility(GONE);
            roundRecordView.showFilter(tag, galleryItemClickListener);
        }
    }

    public void showFilterTxt(String filterText, boolean neddReload) {
        if (roundRecordView != null) {
            roundRecordView.showFilterTxt(filterText, neddReload);
        }
    }

    public void hideFilterTxt() {
        if (roundRecordView != null) {
            roundRecordView.hideFilterTxt();
        }
    }

    /**
     * Moves the strip with the same call the tap handler uses, but doesn't store the shoot type or
     * hide guides.
     */
    public void setSelectedTabPosition(int position) {
        if (cameraTabView != null) {
            cameraTabView.scrollPositionToCenter(position, null, Integer.MIN_VALUE);
        }
    }


    public void hideFilter(boolean enableBeauty) {
        if (roundRecordView != null) {
            roundRecordView.hideFilter(enableBeauty);
            // The tab frame returns only if the speed panel isn't still open. hideSpeed, by
            // contrast, shows the frame every time.
            if (!roundRecordView.isSpeedVisable()) {
                mTimeTabFrameLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void showSpeed(int selectedIndex, PositionListener onFixPositionListener) {
        if (roundRecordView != null) {
            mTimeTabFrameLayout.setVisibility(GONE);
            roundRecordView.showSpeed(selectedIndex, onFixPositionListener);
        }
    }

    public void hideSpeed(boolean enableBeauty) {
        if (roundRecordView != null) {
            // The frame is handed to the round view first and then made visible here regardless of
            // its state.
            roundRecordView.hideSpeed(enableBeauty, mTimeTabFrameLayout);
            mTimeTabFrameLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Set once on detach. From then on stopEffect skips removing views.
     */
    private boolean isDetach = false;
    /**
     * True from a backup until the matching resume.
     */
    private boolean needPlay = false;
    /**
     * True between handleRecordStart and handleRecordStop. showDuetView does nothing while it is
     * set.
     */
    private boolean recordStart = false;

    public boolean isStickerViewShowing() {
        return recordSelStickerView != null
                && recordSelStickerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Pauses the guide effect. If the icon was never inflated, there is nothing to resume.
     * Otherwise animations are canceled, hiding the red dot is posted to its queue, and the
     * current button icon is kept for the resume.
     */
    public void backupLatestStickerGuildEffect() {
        if (mStickerIconIv == null) {
            needPlay = false;
            return;
        }
        if (sMaseAnimSet != null) {
            sMaseAnimSet.cancel();
        }
        if (sRedClickAnimSet != null) {
            sRedClickAnimSet.cancel();
        }
        if (mStickerIconIv != null) {
            mStickerIconIv.animate().cancel();
        }
        if (mStickerRedView != null) {
            mStickerRedView.post(() -> clearRedView());
        }
        if (mStickerBtn != null) {
            mStickerBtn.animate().cancel();
            mLastUsedSticker = mStickerBtn.getIconUrl();
            needPlay = true;
        }
    }

    /**
     * Plays the saved effect once. needPlay is cleared first, so a repeated call does nothing. The
     * replay still returns early if mLastUsedStickerFlag is set.
     */
    public void resumeLatestStickerGuildEffectIfNeed() {
        if (needPlay) {
            needPlay = false;
            if (mStickerRedView != null) {
                mStickerRedView.post(() -> showRedView());
            }
            startLatestStickerGuildEffect(mLastUsedSticker);
            mLastUsedSticker = null;
        }
    }

    private void clearRedView() {
        if (mStickerRedView != null) {
            // Cancels any running animation on the red dot before hiding it.
            mStickerRedView.animate().cancel();
            mStickerRedView.setVisibility(View.GONE);
        }
    }

    public void setCallback(RoundRecordView.RecordCallback callback) {
        if (roundRecordView != null) {
            roundRecordView.setCallback(callback);
        }
    }

    /**
     * Types other than 0, 1 and 2 keep the current image.
     */
    public void showDuetTitle(int duetType) {
        if (duetType == 0) {
            mDuetImageView.setImageResource(R.drawable.ic_duet_adjust);
        } else if (duetType == 1) {
            mDuetImageView.setImageResource(R.drawable.ic_duet_combine);
        } else if (duetType == 2) {
            mDuetImageView.setImageResource(R.drawable.ic_duet_speed);
        }
    }


    public void startTakePhotoAnim() {
        if (roundRecordView != null) {
            roundRecordView.startTakePhotoAnim(true);
        }
    }

    /**
     * Enters duet mode: the album button, tabs and makeup icon go away. mMakeUpImageView is set to
     * null, so every later makeup call in this class does nothing.
     */
    public void initDuetView(View guideView) {
        isDuet = true;
        mRecordAlbumView.setVisibility(GONE);
        mDuetImageView.setVisibility(VISIBLE);
        cameraTabView.setVisibility(GONE);
        tabIndicatorView.setVisibility(GONE);
        hideMakeupIcon();
        mMakeUpImageView = null;
    }

    public void hideDuetView() {
        if (mDuetImageView != null) {
            mDuetImageView.setVisibility(GONE);
        }
    }

    public void showDuetView() {
        // The duet button comes back only in duet mode, when not recording, and when the delete
        // view exists and isn't visible.
        if (isDuet && mDuetImageView != null && !recordStart) {
            if (mDeleteIv != null && mDeleteIv.getVisibility() != VISIBLE) {
                mDuetImageView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns null when the round view is missing.
     */
    public EffectItem getFilter(int position) {
        if (roundRecordView != null) {
            return roundRecordView.getFilter(position);
        }
        return null;
    }

    public boolean isMakeupsViewShowing() {
        return mMakeUpImageView != null && mMakeUpImageView.getVisibility() == View.VISIBLE;
    }

    public void setMakeUpIconSelected(boolean isSelected) {
        if (mMakeUpImageView != null) {
            mMakeUpImageView.setSelected(isSelected);
        }
    }

    /**
     * The sticker must not be null. Its icon URL is passed to the String overload.
     */
    public void startLatestStickerGuildEffect(Sticker sticker) {
        startLatestStickerGuildEffect(sticker.getIcon());
    }

    public void showStickerSelView(PageViewConfig pageLogSource) {
        // Stops the guide effect and clears the other controls before the picker takes over the
        // bottom area.
        stopEffect();
        hidePasterGuideRecorder();
        hideDeleteView();
        hideTimeTabView();
        hideMakeupIcon();
        hideDuetView();

        if (getContext() != null && getContext() instanceof MainTabActivity) {
            ((MainTabActivity) getContext()).onStickerSelViewShown();
        }

        // With recorded progress, the right menu is only made invisible. Otherwise it starts
        // transparent, scaled to 0.8 and shifted, then fades in and slides horizontally back to 0
        // with an overshoot over 500 ms.
        if (this.roundRecordView.getProgress() > 0) {
            rightMenuFrameLayout.setVisibility(View.INVISIBLE);
        } else {
            rightMenuFrameLayout.setAlpha(0f);
            rightMenuFrameLayout.setScaleX(0.8f);
            rightMenuFrameLayout.setScaleY(0.8f);
            // Example at density 3 with a 60 px spacer on a 1080 px screen: yOffset = 228 + 60 =
            // 288 px and xOffset = 540 - 210 = 330 px. The sign flips under RTL, so translationX
            // is -330 in LTR and +330 in RTL.
            int yOffset = AndroidUtils.dpToPxInt(getContext(), 76)
                    + mBottomSpace.getHeight();
            rightMenuFrameLayout.setTranslationY(yOffset);
            int screenWidth = AndroidUtils.getScreenWidth(getContext());
            int xOffset = screenWidth / 2
                    - AndroidUtils.dpToPxInt(getContext(), 70);
            if (AndroidUtils.isRtlLayout()) {
                xOffset = -xOffset;
            }
            rightMenuFrameLayout.setTranslationX(-xOffset);
            ViewPropertyAnimator animator = rightMenuFrameLayout.animate();
            animator.alpha(1f);
            animator.translationX(0f);
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(500);
            animator.start();
        }

        // Built once and reused. It is inserted at child index 1, spans the full width and is
        // pinned to the parent's bottom.
        if (recordSelStickerView == null) {
            recordSelStickerView = new RecordSelStickerView(getContext());
            recordSelStickerView.setLogConfig(pageLogSource);
            ConstraintLayout.LayoutParams selStickerLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            selStickerLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            selStickerLP.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            selStickerLP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            addView(recordSelStickerView, 1, selStickerLP);
            recordSelStickerView.setStartRecordClickListener(v -> onRecordButtonClick(v));
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)
                    recordSelStickerView.recyclerView.getLayoutParams();
            // Posted so the spacer has a measured height when it is added to the list's bottom
            // margin. Because the picker is built only once, the margin is adjusted only once.
            mBottomSpace.post(() -> adjustRecyclerBottomMargin(params));
        }
        // The close listener is set on every show and forwards to the shared click listener.
        recordSelStickerView.setCloseOnClickListener(v -> onStickerCloseClick(v));
        recordSelStickerView.setTranslationY(0f);
        recordSelStickerView.setVisibility(View.VISIBLE);
        int screenWidth = AndroidUtils.getScreenWidth(getContext());
        // The list starts a full screen width off the end side (negative under RTL) and slides to
        // 0 over 500 ms.
        recordSelStickerView.recyclerView.setTranslationX(AndroidUtils.isRtlLayout()
                ? -screenWidth : screenWidth);
        ViewPropertyAnimator animator = recordSelStickerView.recyclerView.animate();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(500);
        animator.translationX(0f);
        animator.start();

        // The explore view and the pack-up button show only before any recording progress.
        recordSelStickerView.showExploreView(this.roundRecordView.getProgress() <= 0);
        if (this.roundRecordView.getProgress() <= 0) {
            postShowStickerPackUpView();
        } else {
            hideStickerPackUpView();
        }
        this.roundRecordView.setShowSticker(true);
    }

    /**
     * Also runs on every tab tap.
     */
    public void hideAllGuide() {
        if (recordSelStickerView != null) {
            recordSelStickerView.hideLastGuide();
        }
        hidePasterGuideRecorderForAll();
    }


    private void onStickerCloseClick(View v) {
        // Ignored until setOnItemClickListener has stored a listener.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    private void onRecordButtonClick(View v) {
        // The picker's record button takes a photo when the round view is in mode 1 and starts
        // video recording in any other mode.
        if (roundRecordView.mMode == 1) {
            roundRecordView.takePhoto();
        } else {
            startRecord();
        }
    }

    private boolean shouldInterceptRecordTouch(MotionEvent ev) {
        return isStickerViewShowing();
    }

    private void onStickerVisibilityChanged(int visibility) {
        if (mStickerRedView != null) {
            mStickerRedView.setVisibility(visibility);
        }
    }

    private void showRedView() {
        if (mStickerRedView != null) {
            mStickerRedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted so the pack-up button appears after the current layout work. showStickerPackUpView
     * itself doesn't check for null.
     */
    private void postShowStickerPackUpView() {
        if (mStickerPackUpView != null) {
            mStickerPackUpView.post(() -> showStickerPackUpView());
        }
    }

    /**
     * Shared handler stored by setOnItemClickListener; the picker's close button forwards to it.
     */
    private View.OnClickListener clickListener;

    private void adjustRecyclerBottomMargin(ConstraintLayout.LayoutParams params) {
        // Adds to the existing margin rather than replacing it, so it must run once per picker.
        params.bottomMargin += this.mBottomSpace.getHeight();
        recordSelStickerView.recyclerView.setLayoutParams(params);
    }

    /**
     * Cancels every guide and panel animation. It is synchronized, and a failure only prints a
     * stack trace. Listeners are cleared before canceling, so neither the pulse's cancel callback
     * nor the entrance end callback runs.
     */
    public synchronized void stopEffect() {
        try {
            if (pulseAnimator != null) {
                pulseAnimator.removeAllListeners();
                pulseAnimator.cancel();
                pulseAnimator = null;
            }
            if (sMaseAnimSet != null) {
                sMaseAnimSet.setAnimationListener(null);
                sMaseAnimSet.cancel();
            }
            if (sRedClickAnimSet != null) {
                sRedClickAnimSet.cancel();
            }
            if (mStickerIconIv != null) {
                mStickerIconIv.animate().cancel();
            }
            if (rightMenuFrameLayout != null)
                rightMenuFrameLayout.animate().cancel();
            if (recordSelStickerView != null) {
                if (recordSelStickerView.recyclerView != null) {
                    recordSelStickerView.recyclerView.animate().cancel();
                }
            }
            // Only while attached: restores the button's last icon, removes the guide icon and red
            // dot, marks the effect as used so it never plays again, and shows the sticker button.
            if (!isDetach) {
                if (mStickerIconIv != null) {
                    updateStickerIcon(mStickerIconUrl);
                    mStickerIconIv.setVisibility(View.GONE);
                    removeView(mStickerIconIv);
                    mStickerIconIv = null;
                    mLastUsedStickerFlag = true;
                }
                if (mStickerRedView != null) {
                    mStickerRedView.setVisibility(View.GONE);
                    removeView(mStickerRedView);
                    mStickerRedView = null;
                }
                mStickerBtn.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStickerIcon(String url) {
        // Ignored unless the context is an Activity that isn't destroyed. The URL is stored even
        // when mStickerBtn is null.
        if (getContext() instanceof Activity && !((Activity) getContext()).isDestroyed()) {
            mStickerIconUrl = url;
            if (this.mStickerBtn != null) {
                this.mStickerBtn.setShadowEnable(false);
                this.mStickerBtn.setStickerIcon(url, R.drawable.sticker_normal, null);
            }
        }
    }

    /**
     * Skipped while the picker is open or once the guide has been dismissed. Otherwise it hides
     * the guide layout, loads the guide image from the app's assets with Glide and marks it shown.
     * Load errors are swallowed.
     */
    public void showRecordMasking() {

        if (this.isStickerViewShowing()) return;
        if (mStickerAnimalHide) {
            return;
        }

        mStickerConstraintLayout.setVisibility(View.GONE);

        mStickerGuideLav.setVisibility(View.VISIBLE);

        try {
            if (mStickerGuideLav.getContext() != null) {
                GlideHelper.getRequestManager(mStickerGuideLav)
                        .load("file:///android_asset/camera_record_guide/guide_sticker3.webp").into(mStickerGuideLav);
                AccountManager.getInstance().markMaskingPasterViewShown();
            }
        } catch (Exception e) {
        }
    }

    public void startLatestStickerGuildEffect(String urls) {
        // A ViewStub can be inflated only once. Inflation happens while the icon field is null,
        // and a failure leaves the fields unchanged, so the check below then returns.
        if (mLastUsedStickerFlag) return;
        if (mStickerIconIv == null) {
            try {
                View builderIcon = stickerRedStubPro.inflate();
                mStickerIconIv = (ImageView) builderIcon.findViewById(R.id.builder_icon);
                mStickerRedView = redStub.inflate();
            } catch (Exception e) {
            }
        }
        if (mStickerIconIv == null) {
            return;
        }
        // Fades and shrinks the guide icon out over 416 ms (200 * 2 + 16).
        mStickerIconIv.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f)
                .setDuration(200 * 2 + 16).start();
        float fromScale = 0.2F;
        // The entrance set combines a fade-in with a scale from 0.2 to 1 around the center. The
        // set starts after 166 ms (83 * 2), lasts 416 ms and doesn't keep its end state.
        ScaleAnimation scaleAnimation = new ScaleAnimation(fromScale, 1.0F, fromScale, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        int duration = 250;
        scaleAnimation.setDuration(duration);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(200 * 2 + 16);
        sMaseAnimSet = new AnimationSet(false);
        sMaseAnimSet.addAnimation(animation);
        sMaseAnimSet.addAnimation(scaleAnimation);
        sMaseAnimSet.setStartOffset(83 * 2);
        sMaseAnimSet.setFillAfter(false);
        sMaseAnimSet.setDuration(200 * 2 + 16);

        if (mStickerConstraintLayout != null) {
            sMLayoutWeakReference = new WeakReference<>(mStickerConstraintLayout);
        }
        if (mStickerBtn != null) {
            iconViewWeakReference = new WeakReference<>(mStickerBtn);
        }

        // When the entrance ends, a bounce starts on the guide layout.
        sMaseAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {

                // Example at density 3: max = 6 px and min = -24 px.
                int max = AndroidUtils.dpToPxInt(getContext(), 2);
                int min = -AndroidUtils.dpToPxInt(getContext(), 8);
                pulseAnimator = ValueAnimator.ofFloat(0, 32);

                // bounce the sticker guide layout between min and max, then settle back
                pulseAnimator
                        .addUpdateListener(valueAnimator -> {
                            // Trace with max 6 and min -24: progress 3.5 gives -12, 7 gives -24,
                            // 14 gives 6, 21 gives -24, 28 gives 6, 30 gives 6 - 2/4 * 6 = 3, and
                            // 32 gives 0.
                            float progress = (float) valueAnimator.getAnimatedValue();
                            float translation;
                            if (progress <= 7) {
                                translation = progress / 7 * min;
                            } else if (progress <= 14) {
                                translation = min + ((progress - 7) / 7 * (max - min));
                            } else if (progress <= 21) {
                                translation = max - ((progress - 14) / 7 * (max - min));
                            } else if (progress <= 28) {
                                translation = min + ((progress - 21) / 7 * (max - min));
                            } else {
                                // The last segment is 4 units wide and eases from max to 0, so the
                                // layout ends each cycle at its resting position.
                                translation = max - ((progress - 28) / 4 * max);
                            }
                            if (sMLayoutWeakReference != null) {
                                ConstraintLayout mLayout = sMLayoutWeakReference.get();
                                if (mLayout != null) {
                                    mLayout.setTranslationY(translation);
                                }
                            }
                        });
                // One cycle through progress 0 to 32 takes 1333 ms.
                pulseAnimator.setDuration(1333L);

                pulseAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restarts after a 2 s delay, so the bounce loops until canceled. The null
                        // check stops the chain once the cancel callback has cleared the field.
                        if (pulseAnimator != null) {
                            pulseAnimator.setStartDelay(2000L);
                            pulseAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Runs only if the pulse is canceled with its listeners still attached. It
                        // puts the layout back at zero offset and resets the sticker button's
                        // alpha and scale before hiding it.
                        pulseAnimator = null;
                        if (sMLayoutWeakReference != null) {
                            ConstraintLayout mLayout = sMLayoutWeakReference.get();
                            if (mLayout != null) {
                                mLayout.setTranslationY(0f);
                            }
                        }
                        if (iconViewWeakReference != null) {
                            StickerIconView iconView = iconViewWeakReference.get();
                            if (iconView != null) {
                                iconView.setAlpha(1f);
                                iconView.setScaleX(1f);
                                iconView.setScaleY(1f);
                                iconView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                pulseAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationStart(Animation arg0) {

            }

        });
        // Starts the entrance on the sticker button and switches its icon to the given URL at the
        // same time.
        mStickerBtn.startAnimation(sMaseAnimSet);
        mStickerBtn.setStickerIcon(urls, R.drawable.sticker_normal, null);
        ScaleAnimation scaleAnimationRed = new ScaleAnimation(0.5F, 1.0F, 0.5F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        int durationRed = 250 / 3;
        scaleAnimation.setDuration(durationRed);

        // The red dot's set reuses the button set's fade-in plus a scale from 0.5 to 1, with the
        // same offset and duration. setAnimation only attaches it, so it runs when the red view is
        // next drawn.
        sRedClickAnimSet = new AnimationSet(false);
        sRedClickAnimSet.addAnimation(animation);
        sRedClickAnimSet.addAnimation(scaleAnimationRed);
        sRedClickAnimSet.setStartOffset(83 * 2);
        sRedClickAnimSet.setFillAfter(false);
        sRedClickAnimSet.setDuration(200 * 2 + 16);
        mStickerRedView.setAnimation(sRedClickAnimSet);
    }

    /**
     * Reached only through postShowStickerPackUpView, which checks the view for null first.
     */
    private void showStickerPackUpView() {
        mStickerPackUpView.setVisibility(VISIBLE);
    }

    private void hideStickerPackUpView() {
        if (mStickerPackUpView != null) {
            mStickerPackUpView.setVisibility(GONE);
        }
    }

    public boolean isShowStickerPackUpView() {
        return mStickerPackUpView != null
                && mStickerPackUpView.getVisibility() == VISIBLE;
    }

    public void hideStickerSelView() {
        // Uses a default duration of 500 ms.
        hideStickerSelView(500L);
    }

    public void hideStickerSelView(long duration) {
        // Negative durations fall back to 500 ms; zero is kept. Nothing happens if the picker was
        // never built or isn't visible.
        if (duration < 0) {
            duration = 500L;
        }
        if (recordSelStickerView != null) {
            if (recordSelStickerView.getVisibility() != VISIBLE) {
                return;
            }
            final ViewPropertyAnimator animator;
            int screenWidth = AndroidUtils.getScreenWidth(getContext());
            // Same offset as showStickerSelView, so the menu fades out while sliding back to the
            // shifted position it came in from.
            int xOffset = screenWidth / 2
                    - AndroidUtils.dpToPxInt(getContext(), 70);
            if (AndroidUtils.isRtlLayout()) {
                xOffset = -xOffset;
            }
            // A menu that was hidden because there was progress is simply made visible again,
            // without animation.
            if (rightMenuFrameLayout.getVisibility() == View.VISIBLE) {
                animator = rightMenuFrameLayout.animate();
                animator.alpha(0.0F);
                animator.translationX(-xOffset);
                animator.setDuration(duration);
                animator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the default transform for the next show. The listener is then
                        // cleared, because the view's property animator is shared and would
                        // otherwise keep it for later animations.
                        rightMenuFrameLayout.setScaleX(1.0f);
                        rightMenuFrameLayout.setScaleY(1.0f);
                        rightMenuFrameLayout.setAlpha(1.0f);
                        rightMenuFrameLayout.setTranslationX(0.0f);
                        rightMenuFrameLayout.setTranslationY(0.0f);
                        animator.setListener(null);
                        hideStickerPackUpView();
                        showDuetView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Cancel also hides the pack-up button and gives the duet button a chance
                        // to come back.
                        hideStickerPackUpView();
                        showDuetView();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                animator.start();
            } else {
                rightMenuFrameLayout.setVisibility(View.VISIBLE);
            }

            // The picker itself disappears at once; only the menu animates.
            recordSelStickerView.setVisibility(GONE);
            recordSelStickerView.hideLastGuide();
            this.roundRecordView.setShowSticker(false);
        }
    }

    public void hideTimeTabView() {
        cameraTabView.setVisibility(GONE);
        tabIndicatorView.setVisibility(GONE);
    }

    public void setTimeTabVisibility(int visibility) {
        // Ignored in duet mode or while the speed or filter panel is open. When the strip is shown
        // in mode 0 with tab 0 selected, it moves to tab 1.
        if (isDuet || roundRecordView.isSpeedVisable() || roundRecordView.isFilterVisable()) {
            return;
        }
        mTimeTabFrameLayout.setVisibility(visibility);
        cameraTabView.setVisibility(visibility);
        tabIndicatorView.setVisibility(visibility);
        if (visibility == VISIBLE && cameraTabAdapter.getSelectedPosition() == 0 && mMode == 0) {
            cameraTabView.scrollPositionToCenter(1, null, Integer.MIN_VALUE);
        }
    }

    public void setCameraTabSelectedListener(ProgressListener listener) {
        // The tab progress listener skips forwarding while this is null.
        this.tabProgressListener = listener;
    }

    public void setFixTimeList(List<Integer> fixTimeList) {
        roundRecordView.setFixTimeList(fixTimeList);
    }

    public void clearAllRecordClips() {
        roundRecordView.removeAllClip();
    }

    public void startRecord() {
        // Reached from the picker's record button when the round view isn't in mode 1.
        roundRecordView.startRecord(false);
    }

    public void stopRecord() {
        roundRecordView.stopRecord();
    }

    public void onResume() {
        // Lifecycle calls reach only children that are currently visible; onPause and
        // onConnectivityAvailable follow the same rule.
        if (this.recordSelStickerView != null && recordSelStickerView.getVisibility() == VISIBLE) {
            recordSelStickerView.onResume();
        }
        if (this.roundRecordView != null && this.roundRecordView.getVisibility() == VISIBLE) {
            this.roundRecordView.onResume();
        }
    }

    public void onPause() {
        if (this.recordSelStickerView != null && recordSelStickerView.getVisibility() == VISIBLE) {
            recordSelStickerView.onPause();
        }
        if (this.roundRecordView != null && this.roundRecordView.getVisibility() == VISIBLE) {
            this.roundRecordView.onPause();
        }
    }

    public void onConnectivityAvailable() {
        if (this.roundRecordView != null && this.roundRecordView.getVisibility() == VISIBLE) {
            this.roundRecordView.onConnectivityAvailable();
        }
    }

    private final int hideDelayMillis = 500;
    /**
     * Last value passed to setMode; 0 until then.
     */
    public int mMode = 0;
    /**
     * Set by hidePasterGuideRecorder and never reset here. Once it is true, showRecordMasking no
     * longer shows the guide.
     */
    public volatile boolean mStickerAnimalHide = false;
}
