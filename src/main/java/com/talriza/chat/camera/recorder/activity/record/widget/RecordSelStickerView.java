/*
 * Horizontal sticker picker for the camera recording screen: a main carousel of stickers and, for
 * stickers that group others, a second carousel of sub-stickers. It works through a
 * StickerViewModel scoped to the hosting activity: LiveData observers feed it lists, statuses,
 * downloads and selections, and when either carousel settles on an item the chosen sticker goes
 * back through viewModel.selectSticker. selectedPos and selectedSubPos track the centred items,
 * while pendingSticker with savedPos/savedSubPos hold a selection requested from outside, which
 * commitSelection applies when the view is shown or finishes hiding. Item exposures are collected
 * while visible and sent as statistics events on pause or hide.
 */
package com.talriza.chat.camera.recorder.activity.record.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.camera.widget.AdsorptionCenterRecyclerView;
import com.talriza.chat.camera.widget.ProgressListener;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.exposure.ExposureCallback;
import com.talriza.chat.exposure.ExposureScrollListener;
import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.utils.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.base.page.PageViewConfig;

import sticker.StickerRecommendFragment;

import app.sticker5.SmallStickerListAdapter;
import app.sticker5.StickerListAdapter;
import app.sticker5.StickerSpacingDecoration;

import app.sticker4.StickerViewModel;

import testing.MonkeyDetector;

import app.util2.AndroidUtils;

/**
 * The context passed to any constructor must be a FragmentActivity, because initView casts it and
 * the view model and dialog are bound to it.
 */
public class RecordSelStickerView extends ConstraintLayout {

    /**
     * Set in initView and cleared by the first big-item tap or the first reportStickerClick call,
     * so the automatic initial selection is not reported as a click.
     */
    private boolean skipFirstLog;
    private ImageView exploreIv;
    public ImageView mCloseIv;
    /**
     * Main carousel; selectedPos indexes its adapter data.
     */
    public StickerRecyclerView recyclerView;

    private AdsorptionCenterRecyclerView subRecyclerView;
    private View subContainer;

    /**
     * Index in the main list, or -1 before anything is selected.
     */
    private int selectedPos = -1;
    /**
     * Index in the shown sub list, or -1 when the selected sticker has no sub list.
     */
    private int selectedSubPos = -1;

    /**
     * Positions resolved for pendingSticker in selectSticker and applied by commitSelection; a
     * negative savedPos makes commitSelection fall back to the current positions.
     */
    private int savedPos = -1;
    private int savedSubPos = -1;
    /**
     * Latest sticker delivered by the view model's pending LiveData, waiting for commitSelection.
     */
    private Sticker pendingSticker;
    /**
     * Sticker last sent to or received from the view model; compared against to skip repeated
     * selections.
     */
    private Sticker currentSticker;

    private FragmentActivity activity;
    private StickerViewModel viewModel;
    StickerListAdapter stickerAdapter;
    SmallStickerListAdapter subStickerAdapter;

    /**
     * Static so it outlives this view; written on commit and on every observed selection with a
     * positive id, then used in applyStickers as a fallback target and to suppress the guide.
     */
    public static int LAST_SEL_STICKER_ID;

    /**
     * Set by a close-button click and consumed at the end of the hide animation, where it triggers
     * clearing the selection.
     */
    private boolean clickedRecord;
    /**
     * Assigned twice in initView; the main list's decoration receives the first value, before the
     * sub list's value replaces it.
     */
    int edgePadding;
    private View.OnClickListener startRecordListener;
    private int animDuration = 500;

    private PageViewConfig logConfig;
    /**
     * True from the start of the hide animation until it ends; while set, applySelection does not
     * push selections to the view model.
     */
    private boolean hiding;

    /**
     * Ensures the near-end event 100247 is sent at most once per setVisibility call, which resets
     * it.
     */
    private int endLogCount = 0;

    /**
     * When true at the end of the hide animation, the pending selection is committed instead of
     * being cleared.
     */
    private boolean toLastEnabled;
    OnVisibilityChangeListener visibilityListener;

    private View guideView;

    /**
     * Only its size is used, as the insertion index for a selected sticker that is missing from
     * the loaded list.
     */
    List<Sticker> recentStickers;

    String dialogTag = "recordLatestStickerDialog";
    StickerRecommendFragment latestStickerDialog;
    /**
     * Blocks a second show call before the fragment manager registers the first one; reset on
     * dismiss or on a failed show.
     */
    private boolean dialogShowing;

    private ExposureScrollListener mainExposureHelper;
    private ExposureScrollListener subExposureHelper;
    /**
     * Exposures gathered since the last flush, one per item id; while it is non-empty the
     * repeating exposure checks stop reposting.
     */
    private List<CameraEffectTypeId> mStayEffectTypes;
    /**
     * True after tapping a non-centred item, until the next main onProgress callback; it turns off
     * the last-item guard and changes the value reported with event 100244.
     */
    private boolean smoothScrolling;
    /**
     * List last received in applyStickers, with the placeholder removed; selection indices and
     * onStickerUpdated refer to it.
     */
    private List<Sticker> stickers;

    public RecordSelStickerView(Context context) {
        super(context);
        initView(context);
    }

    public RecordSelStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordSelStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Restarts both exposure polling loops with a budget of 100 checks each.
     */
    public void onResume() {
        clickedRecord = false;
        postMainExposure(100);
        postSubExposure(100);
    }

    public void onPause() {
        flushEffectStats();
    }

    /**
     * Runs one last exposure check on both lists so the items on screen are recorded, sends one
     * event 100192 per collected item, then drops the collection so the next visible period starts
     * empty.
     */
    private void flushEffectStats() {
        if (mainExposureHelper != null && recyclerView != null) {
            mainExposureHelper.checkExposure(recyclerView);
        }
        if (subExposureHelper != null && subRecyclerView != null) {
            subExposureHelper.checkExposure(subRecyclerView);
        }
        if (mStayEffectTypes != null && !mStayEffectTypes.isEmpty()) {
            for (CameraEffectTypeId typeId : mStayEffectTypes) {
                Event1Min event1Min = StatisticsManager.getInstance()
                        .createEventWithPlayerDetail(100192, getLogConfig());
                event1Min.item_type = typeId.item_type;
                event1Min.item_id = typeId.item_id;
                event1Min.rec_id = typeId.rec_id;
                event1Min.alg = typeId.alg;
                event1Min.activity_id = typeId.activity_id;
                event1Min.duet_id = typeId.duet_id;
                StatisticsManager.getInstance().sendOrQueue(event1Min, false);
            }
            // Setting the list to null means recordEffectType creates a new list for the next
            // exposure.
            mStayEffectTypes.clear();
            mStayEffectTypes = null;
        }
    }

    /**
     * Passes Integer.MIN_VALUE as the offset, the same value the other centring calls in this
     * class use.
     */
    private void selectPosition(int stickerPos, int subPos) {
        applySelection(stickerPos, subPos, Integer.MIN_VALUE);
    }

    /**
     * No-op for a null list or an out-of-range stickerPos. setSubStickerWhenSel runs first because
     * it fills the sub carousel and may return a child to select in place of the parent.
     */
    private void applySelection(int stickerPos, int subPos, int offset) {
        if (stickers != null && stickerPos >= 0 && stickerPos < stickers.size()) {
            Sticker sticker = stickers.get(stickerPos);

            Sticker selSub = setSubStickerWhenSel(sticker, subPos);
            // An id of Integer.MIN_VALUE marks the entry that opens the recommend dialog instead
            // of being selected.
            if (sticker.getId() == Integer.MIN_VALUE) {
                showLatestStickerDialog();
                // The first value is "0" when a tap started the scroll and "1" when the user
                // scrolled to it.
                StatisticsManager.reportWithPlayer(100244,
                        smoothScrolling ? "0" : "1", "1", getLogConfig());
            } else {
                reportStickerClick(sticker);
                stickerAdapter.setSelectedSticker(sticker);
                if (selSub != null) {
                    subStickerAdapter.setSelectedSticker(selSub);
                    sticker = selSub;
                }

                // While hidden or fading out, only the adapters are updated; the view model keeps
                // its previous selection.
                if (getVisibility() == View.VISIBLE && !hiding) {
                    currentSticker = sticker;
                    viewModel.selectSticker(sticker);
                }
            }

            // The scroll is posted so it runs after the adapter has laid out any new data; an
            // unchanged position is not scrolled again.
            if (stickerPos >= 0 && stickerPos != selectedPos) {
                selectedPos = stickerPos;
                recyclerView.post(() -> scrollMainToCenter(stickerPos, offset));
            }

            // Fires when one of the last three positions is selected, e.g. positions 7, 8 or 9 of
            // a 10-item list, once per setVisibility call.
            if (endLogCount == 0 && stickerPos >= stickers.size() - 3) {
                endLogCount++;
                StatisticsManager.reportWithPlayer(100247, null, "", getLogConfig());
            }
        }
    }

    /**
     * Returns early when nothing is pending or the pending sticker is already current. The view
     * model is only told directly when a sticker was already current; otherwise applySelection
     * pushes the sticker itself, provided the view is visible and not hiding.
     */
    private void commitSelection() {
        if (pendingSticker == null || pendingSticker.equals(currentSticker)) {
            return;
        }
        if (currentSticker != null) {
            viewModel.selectSticker(pendingSticker);
        }
        LAST_SEL_STICKER_ID = pendingSticker.getId();
        // With no resolved position, the pending sticker is re-applied at the current positions.
        if (savedPos < 0) {
            savedPos = selectedPos;
            savedSubPos = selectedSubPos;
        }
        selectPosition(savedPos, savedSubPos);
        currentSticker = pendingSticker;
    }

    /**
     * The main carousel is centred on the next frame and the sub carousel at once; any exception
     * is logged and swallowed.
     */
    private void restoreScrollPosition() {
        try {
            recyclerView.post(() -> centerSelectedItem());
            if (selectedSubPos >= 0) {
                subRecyclerView.scrollPositionToCenter(selectedSubPos, null, Integer.MIN_VALUE);
            }
        } catch (Exception e) {
            LogUtils.error(e.getMessage());
        }
    }

    private void initView(Context context) {

        setBackgroundResource(R.drawable.ic_camera_effect_bottom_bg);

        // Throws ClassCastException for a context that is not a FragmentActivity.
        activity = (FragmentActivity) context;
        View v = LayoutInflater.from(context).inflate(R.layout.layout_record_sel_sticker, this);
        recyclerView = v.findViewById(R.id.recyc_sticks);
        int iDp4 = AndroidUtils.dpToPxInt(context, 4);
        // 为 RecyclerView 设置 LinearLayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // iOffset is half of the width that the usable screen width lacks compared with the real
        // screen width, e.g. 1080 real and 1000 usable give 40; both spacing decorations receive
        // it.
        int iOffset = 0;
        if (AndroidUtils.getRealScreenWidth(activity) - AndroidUtils.getScreenWidth(context) > 0) {
            iOffset = (AndroidUtils.getRealScreenWidth(activity) - AndroidUtils.getScreenWidth(context)) / 2;
        }


        stickerAdapter = new StickerListAdapter();
        stickerAdapter.attachRecyclerView(recyclerView);
        stickerAdapter.setItemClickListener((view, pos) -> onBigItemClick(view, pos));
        // iDp50 holds 60 dp, the main item width given to initConfig, init and the edgePadding
        // formula.
        int iDp50 = AndroidUtils.dpToPxInt(getContext(), 60);
        int iDp5 = AndroidUtils.dpToPxInt(getContext(), 5);
        int iDp13 = AndroidUtils.dpToPx(getContext(), 13f);
        // Worked example at 3x density on a 1080 px screen: (1080 - 180) / 2 + 39 = 489 px.
        edgePadding = (int) ((AndroidUtils.getScreenWidth(getContext()) - iDp50) / 2f + iDp13);

        recyclerView.initConfig(iDp50, iDp13, 0.2f);
        recyclerView.addItemDecoration(new StickerSpacingDecoration(edgePadding, 0, iOffset));
        recyclerView.init(iDp50, 0, true,
                new ProgressListener() {
                    @Override
                    public void onProgress(int pos) {
                        // pos is treated as an index into the main adapter. Callbacks while hidden
                        // or for the already selected position do nothing except clear
                        // smoothScrolling.
                        if (getVisibility() == View.VISIBLE && selectedPos != pos) {
                            // A user scroll that jumps more than one item onto the last entry is
                            // pulled back to the second-to-last, e.g. from 3 to 9 of 10 it
                            // re-centres 8 and returns, and the next callback selects 8.
                            if (!smoothScrolling && pos == stickerAdapter.getItemCount() - 1
                                    && pos - selectedPos > 1) {
                                recyclerView.scrollPositionToCenter(pos - 1, null, Integer.MIN_VALUE);
                                return;
                            }

                            // Set before selectPosition so that applySelection sees no change and
                            // does not scroll again.
                            selectedPos = pos;
                            if (stickerAdapter.getData() != null && stickerAdapter.getData().size() > pos) {
                                Sticker sticker = stickerAdapter.getData().get(pos);
                                selectPosition(selectedPos, 0);
                            }
                        }
                        smoothScrolling = false;
                    }
                });

        subRecyclerView = v.findViewById(R.id.recyc_sticks_sub);
        subContainer = v.findViewById(R.id.sticks_select_container);
        int iDp40 = AndroidUtils.dpToPxInt(context, 44);
        // The sub list's padding uses 44 dp items (iDp40 holds 44 dp), e.g. (1080 - 132) / 2 = 474
        // px at 3x.
        edgePadding = (AndroidUtils.getScreenWidth(getContext()) - iDp40) / 2;

        subRecyclerView.setFlingMultiple(0.5f, 1f);
        subRecyclerView.addItemDecoration(new StickerSpacingDecoration(edgePadding, iDp4, iOffset));
        subRecyclerView.init(iDp40, iDp4 * 2, true,
                new ProgressListener() {
                    @Override
                    public void onProgress(int pos) {

                        // Negative and repeated positions are ignored. selectedSubPos is only
                        // updated while visible, so a sub-scroll that settles during hiding is
                        // dropped.
                        if (selectedSubPos != pos && pos >= 0) {
                            LogUtils.errorWithTag("sticker", "subRecyclerView:" + pos);
                            if (getVisibility() != View.VISIBLE) {
                                return;
                            }
                            selectedSubPos = pos;
                            if (subStickerAdapter.getData() != null && subStickerAdapter.getData().size() > pos) {
                                Sticker sticker = subStickerAdapter.getData().get(pos);
                                reportStickerClick(sticker);
                                // Selects directly, without applySelection, so selectedPos and the
                                // main scroll position stay unchanged.
                                currentSticker = sticker;
                                subStickerAdapter.setSelectedSticker(sticker);
                                stickerAdapter.setSelectedSticker(sticker);
                                viewModel.selectSticker(sticker);
                            }
                        }
                    }
                });

        subRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        subStickerAdapter = new SmallStickerListAdapter();
        // A tap only scrolls the sub item to the centre; the onProgress callback makes the
        // selection once it settles.
        subStickerAdapter.setItemClickListener((view, pos) -> scrollSubToCenter(view, pos));
        subStickerAdapter.attachRecyclerView(subRecyclerView);

        mCloseIv = v.findViewById(R.id.iv_close);
        exploreIv = v.findViewById(R.id.iv_explore_view);
        // The explore icon opens the recommend dialog and reports 100244 with "0", "0".
        exploreIv.setOnClickListener(view -> onCloseClick(view));

        skipFirstLog = true;

        // Called again from onAttachedToWindow; the null check inside means observers are
        // registered only once.
        setStickerViewModel();
        setupExposure();
    }

    /**
     * Creates each helper only once, so repeated calls from setVisibility do nothing once both
     * exist; returns early while the carousels are missing.
     */
    private void setupExposure() {

        if (recyclerView == null || subRecyclerView == null) {
            return;
        }

        if (mainExposureHelper == null) {
            mainExposureHelper = new ExposureScrollListener(0.79f,
                    new ExposureCallback() {
                        @Override
                        public void onItemExposed(int pos, View view) {
                            logBigStickerExposure(pos, view);
                        }
                    });
            // Removing before adding keeps the listener from being registered twice on the main
            // list.
            recyclerView.removeOnScrollListener(mainExposureHelper);
            recyclerView.addOnScrollListener(mainExposureHelper);
        }

        if (subExposureHelper == null) {
            subExposureHelper = new ExposureScrollListener(1f,
                    new ExposureCallback() {
                        @Override
                        public void onItemExposed(int pos, View view) {
                            logSmallStickerExposure(pos, view);
                        }
                    });

            subRecyclerView.addOnScrollListener(subExposureHelper);
        }
    }

    /**
     * count is the remaining budget. Each check reposts itself with count - 1 after 50 ms until
     * the budget runs out, the view is hidden, or an exposure is recorded. Starting at 100 this
     * gives up to 101 checks over about 5 seconds.
     */
    private void checkMainExposure(int count) {
        if (getVisibility() == View.VISIBLE
                && recyclerView != null && mainExposureHelper != null) {
            mainExposureHelper.checkExposure(recyclerView);
            if (mStayEffectTypes == null || mStayEffectTypes.isEmpty()) {
                postMainExposure(count - 1);
            }
        }
    }

    /**
     * Same budgeted loop as checkMainExposure, for the sub carousel.
     */
    private void checkSubExposure(int count) {
        if (getVisibility() == View.VISIBLE
                && subExposureHelper != null && subRecyclerView != null) {
            subExposureHelper.checkExposure(subRecyclerView);
            if (mStayEffectTypes == null || mStayEffectTypes.isEmpty()) {
                postSubExposure(count - 1);
            }
        }
    }

    /**
     * Stickers with an id of zero or less are recorded even if their icon has not loaded.
     */
    private void logBigStickerExposure(int pos, View view) {
        if (stickerAdapter != null && view != null) {
            Sticker sticker = stickerAdapter.getStickerAt(pos);
            if (sticker != null && (sticker.logRecordIconLoadSuccess || sticker.id <= 0)) {
                recordEffectType(sticker, "t_big_sticker");
            }
        }
    }

    /**
     * Sub-stickers are only recorded once their icon has loaded.
     */
    private void logSmallStickerExposure(int pos, View view) {
        if (subStickerAdapter != null && view != null) {
            Sticker sticker = subStickerAdapter.getStickerAt(pos);
            if (sticker != null && sticker.logRecordIconLoadSuccess) {
                recordEffectType(sticker, "t_little_sticker");
            }
        }
    }

    /**
     * The parameter is the remaining check count, not a delay; the delay is always 50 ms.
     */
    private void postMainExposure(int duration) {
        if (recyclerView != null && duration >= 0) {
            recyclerView.postDelayed(() -> checkMainExposure(duration), 50);
        }
    }

    private void postSubExposure(int duration) {
        if (subRecyclerView != null && duration >= 0) {
            subRecyclerView.postDelayed(() -> checkSubExposure(duration), 50);
        }
    }

    /**
     * Tapping the centred item acts on it; tapping another item only scrolls it to the centre, and
     * the selection follows in onProgress.
     */
    private void onBigItemClick(View view, int pos) {
        skipFirstLog = false;
        if (selectedPos == pos) {
            // The last entry is tested first and always opens the recommend dialog.
            if (pos == stickerAdapter.getData().size() - 1) {
                showLatestStickerDialog();
                StatisticsManager.reportWithPlayer(100244, "0", "1", getLogConfig());
            } else if (pos < stickerAdapter.getData().size()) {

                Sticker sticker = stickerAdapter.getStickerAt(pos);
                // Starts recording when the sticker, or any of its sub-stickers, has a non-empty
                // path; otherwise the tap does nothing.
                if (sticker != null && !TextUtils.isEmpty(sticker.getPath())) {
                    if (startRecordListener != null) {
                        startRecordListener.onClick(view);
                    }
                } else if (sticker != null && sticker.getSubStickerBeanList() != null && !sticker.getSubStickerBeanList().isEmpty()) {
                    for (Sticker subSticker : sticker.getSubStickerBeanList()) {
                        if (subSticker != null && !TextUtils.isEmpty(subSticker.getPath())) {
                            if (startRecordListener != null) {
                                startRecordListener.onClick(view);
                            }
                            break;
                        }
                    }
                }
            }
        } else {
            // Marks the scroll as tap-driven so the last-item guard in onProgress does not
            // redirect it.
            smoothScrolling = true;

            stickerAdapter.setSelectedSticker(stickerAdapter.getStickerAt(pos));
            recyclerView.scrollPositionToCenter(pos, null, Integer.MIN_VALUE);
        }
    }

    private void scrollMainToCenter(int stickerPos, int offset) {
        recyclerView.scrollPositionToCenter(stickerPos, null, offset);
    }

    private void onCloseClick(View view) {
        showLatestStickerDialog();
        StatisticsManager.reportWithPlayer(100244, "0", "0", getLogConfig());
    }

    /**
     * Skips the scroll when the carousel already reports the selected position as current.
     */
    private void centerSelectedItem() {
        if (selectedPos >= 0 && selectedPos != recyclerView.getCurrentPosition()) {
            recyclerView.scrollPositionToCenter(selectedPos, null, Integer.MIN_VALUE);
        }
    }

    private void scrollSubToCenter(View v, int subPos) {
        subRecyclerView.scrollPositionToCenter(subPos, null, Integer.MIN_VALUE);
    }

    /**
     * Marks the click so the end of the hide animation clears the selection, then forwards it to
     * the caller's listener.
     */
    private void dispatchCloseClick(View.OnClickListener listener, View v) {
        clickedRecord = true;
        listener.onClick(v);
    }

    public void setCloseOnClickListener(OnClickListener listener) {
        mCloseIv.setOnClickListener(v -> dispatchCloseClick(listener, v));
    }

    /**
     * The listener is notified first on every call, even when the value does not change. The
     * offset is half the screen width minus 70 dp, negated for RTL, e.g. 540 - 210 = 330 px at 3x
     * on a 1080 px screen; the explore icon slides in from it and out to it.
     */
    @Override
    public void setVisibility(final int visibility) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }

        int offset = AndroidUtils.getScreenWidth(getContext()) / 2 - AndroidUtils.dpToPxInt(getContext(), 70);
        if (AndroidUtils.isRtlLayout()) {
            offset = -offset;
        }

        // Stops running animations so each new one starts from the current alpha, rotation and
        // translation.
        endLogCount = 0;
        exploreIv.animate().cancel();
        mCloseIv.animate().cancel();
        subRecyclerView.animate().cancel();
        recyclerView.animate().cancel();
        if (visibility == View.VISIBLE) {
            // The super call comes first so that getVisibility() reports VISIBLE during
            // commitSelection, which lets applySelection push the selection.
            super.setVisibility(visibility);
            toLastEnabled = false;

            commitSelection();
            Sticker selSticker = getLastSeLSticker();
            // After committing, the last selected sticker is re-selected in the view model unless
            // it is the pending one, and the carousels are re-centred when selectSticker returns
            // true.
            if (pendingSticker == null || !pendingSticker.equals(selSticker)) {
                if (viewModel.selectSticker(selSticker)) {
                    restoreScrollPosition();
                }
            }
            exploreIv.setAlpha(0f);
            exploreIv.setTranslationX(offset);
            exploreIv.animate().alpha(1f).translationX(0).setDuration(animDuration)
                    .setInterpolator(new OvershootInterpolator()).start();

            mCloseIv.setAlpha(0f);
            mCloseIv.setRotation(-45f);
            // setListener(null) removes the hide listener set on the close icon's animator, so its
            // end logic does not run after this show animation.
            mCloseIv.animate().rotation(0f).alpha(1f).setDuration(animDuration / 2).setListener(null).start();
            subRecyclerView.animate().alpha(1f).setDuration(animDuration).start();
            recyclerView.animate().alpha(1f).setDuration(animDuration).start();
            subContainer.animate().alpha(1f).setDuration(animDuration).start();

            setupExposure();
        } else {
            // The real visibility change is deferred to the end of the close icon's animation, so
            // the view stays visible while it fades out.
            hiding = true;
            exploreIv.animate().alpha(0f).translationX(offset).setDuration(animDuration).start();
            subRecyclerView.animate().alpha(0f).setDuration(animDuration).start();
            recyclerView.animate().alpha(0f).setDuration(animDuration).start();
            subContainer.animate().alpha(0f).setDuration(animDuration).start();

            mCloseIv.animate().alpha(0f).rotation(-45f).setDuration(animDuration).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end, either the pending selection is committed
                    // (setToLastEnableSticker), or after a close click the selection is cleared:
                    // after 500 ms normally, immediately when MonkeyDetector.isUserMonkey() is
                    // true.
                    RecordSelStickerView.super.setVisibility(visibility);
                    hiding = false;
                    if (toLastEnabled) {
                        commitSelection();
                    } else if (clickedRecord) {
                        clickedRecord = false;
                        if (!MonkeyDetector.isUserMonkey()) {
                            postDelayed(() -> clearSelection(), 500);
                        } else {
                            viewModel.selectSticker(null);
                        }
                    }
                }

                private void clearSelection() {
                    viewModel.selectSticker(null);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
            // Exposures are flushed when hiding starts. Resetting the source type to -1 lets
            // reportStickerClick report the same sticker again next time.
            flushEffectStats();
            if (viewModel != null) {
                viewModel.setSourceType(-1);
            }
        }
    }

    /**
     * For a grouped sticker, fills and shows the sub carousel and copies the parent's download
     * state, paths and progress onto the child equal to it. An out-of-range newPos falls back to
     * 0. Returns null when no sub list is shown.
     */
    public Sticker setSubStickerWhenSel(Sticker sticker, int newPos) {
        if (sticker == null) {
            selectedSubPos = -1;
            return null;
        }
        if (sticker.isStickerList()) {
            List<Sticker> subList = sticker.getSubStickerBeanList();
            if (subList != null && !subList.isEmpty()) {
                for (Sticker subSticker : subList) {
                    if (sticker.equals(subSticker)) {
                        subSticker.setDownStatus(sticker.getDownStatus());
                        subSticker.setPath(sticker.getPath());
                        subSticker.setProgress(sticker.getProgress());
                        subSticker.setMusicPath(sticker.getMusicPath());
                        subSticker.setConfigpath(sticker.getConfigpath());
                        break;
                    }
                }
                if (newPos < subList.size() && newPos >= 0) {
                    selectedSubPos = newPos;
                } else {
                    selectedSubPos = 0;
                }
                subRecyclerView.setVisibility(View.VISIBLE);
                subContainer.setVisibility(View.VISIBLE);
                subContainer.setAlpha(1f);
                // When the adapter still holds an earlier sub list, it is rewound to the start
                // before the new data goes in.
                if (subStickerAdapter.getItemCount() > 0) {
                    subRecyclerView.scrollToPosition(0);
                    subRecyclerView.reset();
                }
                subStickerAdapter.setData(sticker.getSubStickerBeanList());
                subRecyclerView.scrollPositionToCenter(selectedSubPos, null, Integer.MIN_VALUE);
                postSubExposure(100);

                // Index 0 returns the parent rather than the first child, e.g. newPos 2 with five
                // children returns child 2, and newPos 7 falls back to 0 and returns the parent.
                if (selectedSubPos == 0) {
                    return sticker;
                } else {
                    return subList.get(selectedSubPos > subList.size() ? subList.size() - 1 : selectedSubPos);
                }
            } else {
                subRecyclerView.setVisibility(View.GONE);
                subContainer.setVisibility(View.GONE);
                selectedSubPos = -1;
                return null;
            }
        } else {
            subRecyclerView.setVisibility(View.GONE);
            subContainer.setVisibility(View.GONE);
            return null;
        }
    }

    /**
     * When the old selection would fall past the end of the new list, the carousel is rewound to
     * the start. Statuses are applied before the data, and exposure polling restarts with a budget
     * of 100.
     */
    public void updateAdapter(List<? extends Sticker> stickers) {
        if (stickerAdapter.getItemCount() > 0) {
            if (selectedPos > stickers.size() - 1) {
                recyclerView.scrollToPosition(0);
                recyclerView.reset();
            }
        }
        stickerAdapter.setStickerInfos(viewModel.getSparseStickers().getValue());
        stickerAdapter.setData(stickers);
        postMainExposure(100);
    }

    /**
     * Prefers the view model's selection; otherwise rebuilds it from selectedPos and
     * selectedSubPos in the adapter's data, choosing the child when the sub index is valid.
     */
    public Sticker getLastSeLSticker() {
        Sticker lastSel = viewModel.getSelectedSticker().getValue();
        if (lastSel == null && selectedPos >= 0) {
            List<? extends Sticker> list = stickerAdapter.getData();
            if (list == null) {
                return null;
            }
            if (list.size() > selectedPos) {
                Sticker parent = list.get(selectedPos);
                lastSel = parent;
                if (selectedSubPos >= 0) {
                    List<Sticker> subList = parent.getSubStickerBeanList();
                    if (subList != null && subList.size() > selectedSubPos) {
                        lastSel = subList.get(selectedSubPos);
                    }
                }
            }
        }
        return lastSel;
    }

    public void handleDownloadCallback(Sticker sticker) {
        if (stickerAdapter != null) {
            stickerAdapter.refreshSticker(sticker);
        }
        if (subStickerAdapter != null) {
            subStickerAdapter.refreshSticker(sticker);
        }
    }

    /**
     * Observer of the pending sticker. It only records the sticker and resolves its positions,
     * searching from selectedPos first; nothing is selected until commitSelection. With no list
     * loaded yet, the saved positions stay as they were.
     */
    private void selectSticker(Sticker sticker) {
        if (sticker == null) {
            return;
        }
        pendingSticker = sticker;
        if (sticker.equals(currentSticker)) {
            savedPos = selectedPos;
            savedSubPos = selectedSubPos;
        } else if (stickers != null) {
            StickerIndex selected = findStickerPosition(sticker, stickers, selectedPos);
            savedPos = selected.stickerPos;
            savedSubPos = selected.subPos;
        }

        if (stickerAdapter != null) {
            stickerAdapter.refreshSticker(sticker);
        }

        if (subStickerAdapter != null) {
            subStickerAdapter.refreshSticker(sticker);
        }

    }

    /**
     * Runs on every list update. It drops the first placeholder and a placeholder selection, and
     * also discards a selection with no URL and a negative id. The target is then the selection,
     * else the view model's default sticker (consumed here and saved in AccountManager), else a
     * stub Sticker holding only LAST_SEL_STICKER_ID.
     */
    private void applyStickers(Sticker lastSel, List<Sticker> list) {

        if (viewModel.isPlaceholder(lastSel)) {
            lastSel = null;
        }

        Sticker placeHolder = null;
        for (Sticker sticker : list) {
            if (viewModel.isPlaceholder(sticker)) {
                placeHolder = sticker;
                break;
            }
        }
        if (placeHolder != null) {
            list.remove(placeHolder);
        }

        stickers = list;
        if (list.isEmpty()) {
            return;
        }

        int recentCount = recentStickers == null ? 0 : recentStickers.size();
        if (lastSel != null && TextUtils.isEmpty(lastSel.getUrl()) && lastSel.getId() < 0) {
            lastSel = null;
        }

        StickerIndex selectedSticker = null;
        if (lastSel != null) {
            selectedSticker = findStickerPositionFromStart(lastSel, list);
        } else {
            Sticker defSelect = viewModel.getDefaultSticker().getValue();
            if (defSelect != null) {
                selectedSticker = findStickerPositionFromStart(defSelect, list);
                lastSel = defSelect;
                AccountManager.getInstance().setCameraLatestSticker(defSelect.getId());
                viewModel.clearDefaultSticker();
            } else if (LAST_SEL_STICKER_ID > 0) {
                Sticker selSticker = new Sticker();
                selSticker.setId(LAST_SEL_STICKER_ID);
                selectedSticker = findStickerPositionFromStart(selSticker, list);
            }
        }

        int sel = -1;
        int subSel = -1;
        if (selectedSticker != null) {
            sel = selectedSticker.stickerPos;
            subSel = selectedSticker.subPos;
        }
        int size = list.size();

        // A target missing from the list is inserted after the recent entries, e.g. with three
        // recent stickers and 20 items it goes to index 3 and becomes the selection.
        if (lastSel != null && sel == -1 && size >= recentCount) {
            list.add(recentCount, lastSel);
            sel = recentCount;
        }

        boolean noGuide = AccountManager.getInstance().getBoolean("CAMERA_LAST_STICKER", false);
        if (LAST_SEL_STICKER_ID > 0) {
            noGuide = true;
        }
        // Caps the selection at size - 2 so the final entry is never auto-selected, e.g. 19 in a
        // 20-item list becomes 18, and no match with three recent stickers becomes 3. A one-item
        // list gives -1, which turns off the guide and selects 0.
        int lastPos = Math.min(sel < 0 ? recentCount : sel, list.size() - 2);
        if (lastPos < 0 || list.get(lastPos).getId() < 0) {
            noGuide = true;
        }
        sel = Math.max(lastPos, 0);
        updateAdapter(list);
        // Uses offset 0 here, unlike the Integer.MIN_VALUE used by user-driven selections.
        applySelection(sel, subSel, 0);
        // The guide is inflated once from its ViewStub and the stored flag stops it on later
        // loads; it is skipped when the only recent sticker is the one selected at index 0.
        if (!noGuide && recentCount > 0) {
            if (recentCount == 1 && sel == 0) {
                LogUtils.errorWithTag("sticker", "选中第一个，历史记录只有一个，不显示最近的引导");
            } else {
                if (guideView == null) {
                    ViewStub stub = findViewById(R.id.cl_last_guide_v);
                    View v = stub.inflate();
                    guideView = v.findViewById(R.id.v_arrow);
                    guideView.setVisibility(View.VISIBLE);
                    guideView.setOnClickListener(v1 -> onGuideClick(v1));
                }
                AccountManager.getInstance().putBoolean("CAMERA_LAST_STICKER", true);
            }
        }
    }

    /**
     * -1 means not found; a set stickerPos with subPos -1 means the parent itself matched.
     */
    private static final class StickerIndex {
        int stickerPos = -1;
        int subPos = -1;
    }

    private StickerIndex findStickerPositionFromStart(Sticker sticker, List<Sticker> list) {
        return findStickerPosition(sticker, list, 0);
    }

    /**
     * Checks the preferred index first, then scans every other index from 0; returns an empty
     * index when nothing matches.
     */
    private StickerIndex findStickerPosition(Sticker sticker, List<Sticker> list, int prefer) {
        int size = list.size();
        if (prefer >= 0 && prefer < size) {
            StickerIndex preferred = findStickerIndex(sticker, list, prefer);
            if (preferred.stickerPos != -1) {
                return preferred;
            }
        }
        for (int i = 0; i < size; i++) {
            if (i == prefer) {
                continue;
            }
            StickerIndex stickerIndex = findStickerIndex(sticker, list, i);
            if (stickerIndex.stickerPos != -1) {
                return stickerIndex;
            }
        }
        return new StickerIndex();
    }

    /**
     * A child match overrides a parent match and sets subPos to the child's index.
     */
    private StickerIndex findStickerIndex(Sticker sticker, List<Sticker> list, int pos) {
        StickerIndex index = new StickerIndex();
        Sticker parent = list.get(pos);
        if (parent.equals(sticker)) {
            index.stickerPos = pos;
        }
        List<Sticker> subList = parent.getSubStickerBeanList();
        if (subList == null || subList.isEmpty()) {
            return index;
        }
        for (int j = 0; j < subList.size(); j++) {
            Sticker child = subList.get(j);
            if (child.equals(sticker)) {
                index.stickerPos = pos;
                index.subPos = j;
                return index;
            }
        }
        return index;
    }

    private void setRecentStickers(List list) {
        recentStickers = list;
    }

    /**
     * Null or empty status arrays are ignored, which keeps the adapter's earlier statuses.
     */
    private void updateStatuses(SparseArray statuses) {
        if (stickerAdapter != null && statuses != null && statuses.size() > 0) {
            stickerAdapter.setStickerInfos(statuses);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null result triggers loadAllStickers; any list, even an empty one, triggers
     * loadStickerEntries.
     */
    private void onLoadResult(List list) {
        if (list == null) {
            viewModel.loadAllStickers();
        } else {
            viewModel.loadStickerEntries();
        }
    }

    /**
     * A null update removes the first entry with no URL and a non-negative id; otherwise the first
     * equal entry is replaced in place. Both paths notify only that one adapter item.
     */
    private void onStickerUpdated(Sticker data) {
        if (stickers == null || stickers.isEmpty()) {
            return;
        }
        int size = stickers.size();
        if (data == null) {
            int removePos = -1;
            for (int i = 0; i < size; i++) {
                Sticker item = stickers.get(i);
                if (TextUtils.isEmpty(item.getUrl()) && item.getId() >= 0) {
                    removePos = i;
                    break;
                }
            }
            if (removePos >= 0) {
                stickers.remove(removePos);
                stickerAdapter.notifyItemRemoved(removePos);
            }

        } else {
            for (int i = 0; i < size; i++) {
                Sticker current = stickers.get(i);
                if (current.equals(data)) {
                    stickers.set(i, data);
                    stickerAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }

    }

    /**
     * Also skips a sticker whose id equals the view model's source type, so a sticker is reported
     * once until setVisibility resets the source type. item_type is "1" when the sticker has a
     * local path and extra_2 is "4" when its icon has loaded.
     */
    private void reportStickerClick(Sticker sticker) {
        if (skipFirstLog) {
            skipFirstLog = false;
            return;
        }
        if (sticker == null || (viewModel != null && viewModel.getSourceType() == sticker.id)) {
            return;
        }
        if (viewModel != null) {
            viewModel.setSourceType(sticker.id);
        }

        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100166);
        event1Min.item_id = "" + sticker.id;
        event1Min.item_type = TextUtils.isEmpty(sticker.getPath()) ? "0" : "1";
        event1Min.extra_1 = "0";
        event1Min.extra_2 = sticker.logRecordIconLoadSuccess ? "4" : "5";
        event1Min.rec_id = sticker.rec_id;
        event1Min.alg = sticker.alg;
        if (viewModel != null) {
            event1Min.activity_id = viewModel.getChannelTitle(sticker.id);
            event1Min.duet_id = viewModel.getChannelIcon(sticker.id);
        }
        StatisticsManager.getInstance().sendOrQueue(event1Min, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setStickerViewModel();
    }

    /**
     * Only the first non-null config is kept; later calls are ignored.
     */
    public void setLogConfig(PageViewConfig logConfig) {
        if (logConfig != null && this.logConfig == null) {
            this.logConfig = logConfig;
            if (latestStickerDialog != null) {
                latestStickerDialog.setEventSource(getLogConfig());
            }
        }
    }

    private PageViewConfig getLogConfig() {
        return logConfig;
    }

    /**
     * The view model is scoped to the activity, so views in the same activity share it, and its
     * observers follow the activity's lifecycle, not this view's.
     */
    public void setStickerViewModel() {
        if (viewModel == null) {
            viewModel = new ViewModelProvider(activity).get(StickerViewModel.class);
            viewModel.getStickerList().observe(activity, list -> applyStickers(viewModel.getSelectedSticker().getValue(), list));
            viewModel.getSparseStickers().observe(activity, statuses -> updateStatuses(statuses));
            viewModel.getShootStickers().observe(activity, list -> onLoadResult(list));
            viewModel.getDownloadedSticker().observe(activity, data -> onStickerUpdated(data));
            viewModel.getRecommendedStickers().observe(activity, list -> setRecentStickers(list));
            viewModel.getUpdatedSticker().observe(activity, sticker -> handleDownloadCallback(sticker));
            viewModel.getSelectedSticker().observe(activity, sticker -> onSelectedStickerChanged(sticker));
            viewModel.getPendingSticker().observe(activity, pending -> selectSticker(pending));
        }
    }

    /**
     * Positive ids are remembered even for placeholders. The identity check against currentSticker
     * skips a re-sent object; for a new one the lists are searched and the first match is
     * selected, and a sticker found nowhere makes the view model reload entries.
     */
    private void onSelectedStickerChanged(Sticker sticker) {
        if (sticker != null && sticker.getId() > 0) {
            LAST_SEL_STICKER_ID = sticker.getId();
        }

        if (sticker == null || viewModel == null || viewModel.isPlaceholder(sticker)) {
            currentSticker = null;
            return;
        }

        if (currentSticker != sticker) {
            currentSticker = sticker;
        } else {
            return;
        }

        if (stickers != null && !stickers.isEmpty()) {
            int size = stickers.size();
            for (int i = 0; i < size; i++) {
                Sticker parent = stickers.get(i);
                if (currentSticker.equals(parent)) {
                    selectPosition(i, 0);
                    return;
                }
                List<Sticker> subList = parent.getSubStickerBeanList();
                if (subList != null) {
                    int subSize = subList.size();
                    for (int j = 0; j < subSize; j++) {
                        Sticker child = subList.get(j);
                        if (currentSticker.equals(child)) {
                            selectPosition(i, j);
                            return;
                        }
                    }
                }
            }
            viewModel.loadStickerEntries();
        }
    }

    /**
     * Reuses one fragment instance and refuses to show it while its tag is registered, it is
     * added, or a show is already in progress; a failed show clears the flag so later attempts can
     * run.
     */
    private void showLatestStickerDialog() {
        Context context = getContext();
        if (context instanceof FragmentActivity) {
            if (latestStickerDialog == null) {
                latestStickerDialog = StickerRecommendFragment.newInstance();
                latestStickerDialog.setEventSource(getLogConfig());
            }

            if (((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(dialogTag) != null
                    || latestStickerDialog.isAdded()) {
                return;
            }
            if (dialogShowing) {
                return;
            }
            dialogShowing = true;
            latestStickerDialog.setDismissListener(dialog -> onDialogDismiss(dialog));
            try {
                latestStickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), dialogTag);
            } catch (Exception e) {
                dialogShowing = false;
                LogUtils.error(e.getMessage());
            }
        }
    }

    private void onDialogDismiss(DialogInterface dialog) {
        dialogShowing = false;
    }

    private void onGuideClick(View v) {
        hideLastGuide();
    }

    public void hideLastGuide() {
        if (guideView != null) {
            guideView.setVisibility(GONE);
        }
    }

    /**
     * Deduplicated by item id string, so the first exposure type recorded for an id is the one
     * that is sent.
     */
    private void recordEffectType(Sticker effect, String type) {
        if (mStayEffectTypes == null) {
            mStayEffectTypes = new ArrayList<>();
        }
        for (CameraEffectTypeId effectTypeId : mStayEffectTypes) {
            if (TextUtils.equals("" + effect.id, effectTypeId.item_id)) {
                return;
            }
        }
        CameraEffectTypeId typeId = new CameraEffectTypeId();
        typeId.item_id = "" + effect.id;
        typeId.item_type = type;
        typeId.rec_id = effect.rec_id;
        typeId.alg = effect.alg;
        if (viewModel != null) {
            typeId.activity_id = viewModel.getChannelTitle(effect.getId());
            typeId.duet_id = viewModel.getChannelIcon(effect.getId());
        }
        mStayEffectTypes.add(typeId);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener visibilityChangeListener) {
        this.visibilityListener = visibilityChangeListener;
    }

    /**
     * Only consulted at the end of a hide animation, and reset to false each time the view is
     * shown.
     */
    public void setToLastEnableSticker(boolean enable) {
        toLastEnabled = enable;
    }

    public void setStartRecordClickListener(OnClickListener startRecordListener) {
        this.startRecordListener = startRecordListener;
    }

    public void showExploreView(boolean show) {
        exploreIv.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Invoked at the start of every setVisibility call, before any animation runs.
     */
    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }
}
