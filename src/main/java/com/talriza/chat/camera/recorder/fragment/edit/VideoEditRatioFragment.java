/*
 * Shows the video editor's aspect-ratio and canvas-background panel: a row of ratio buttons plus
 * two tabs, one listing solid colors and one listing patterns. Each choice is forwarded to
 * activity-scoped view models: RatioCanvasViewModel holds ratio and canvas, StickerViewModel holds
 * the pattern and color lists, and EditorPlayerViewModel holds playback and canvas height. After
 * the first layout the fragment sizes the canvas to its own height and re-selects the background
 * the current model holds. On teardown it puts back the earlier height and, unless a side
 * operation button was handled, calls restoreCanvas(false). LiveData observers use the activity as
 * owner and are removed by hand.
 */
package com.talriza.chat.camera.recorder.fragment.edit;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.Keep;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.R;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.edit.bean.VideoCanvasBean;
import com.talriza.chat.camera.edit.bean.VideoCanvasRatioModel;
import com.talriza.chat.camera.edit.cut.ratio.CanvasColorRecyclerView;
import com.talriza.chat.camera.edit.cut.ratio.CanvasPatternRecyclerView;
import com.talriza.chat.camera.edit.widget.ElasticScrollLayout;
import com.talriza.chat.camera.edit.widget.operate.EditOperationView;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.ui.activity.home.bean.VideoCanvasPattern;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import app.editor2.EffectInfo;

import app.video.clip.StickerViewModel;
import app.video.clip.EditorPlayerViewModel;
import app.video.clip.RatioCanvasViewModel;

import app.base.page.BaseFragmentWithActivity;

public class VideoEditRatioFragment extends BaseFragmentWithActivity implements View.OnClickListener {

    private static final String TAG = "VideoEditRatioFragment";

    private EditorPlayerViewModel playViewModel;
    private StickerViewModel patternViewModel;
    private RatioCanvasViewModel ratioViewModel;

    private EditOperationView operationView;
    private CanvasColorRecyclerView colorRecyclerView;
    private CanvasPatternRecyclerView patternRecyclerView;
    private ElasticScrollLayout colorContainer;
    private ElasticScrollLayout patternContainer;

    private View colorTabView;
    private View patternTabView;

    /**
     * When non-zero, the next onOperationButton call resets this to 0 and does nothing else.
     */
    private int ignoreClickState = 0;
    /**
     * Set once a side operation button is handled; while still false, onDestroyView calls
     * restoreCanvas(false).
     */
    private boolean userChangedRatio = false;
    /**
     * Item whose icon is shown selected; stays null if no item's ratioType equals the view model's
     * stored ratio type.
     */
    private RatioItem selectedRatioItem = null;
    /**
     * Value of the track-count LiveData captured just before this panel changes the canvas height;
     * 0 means nothing was captured.
     */
    private int lastViewHeight = 0;

    /**
     * Filled in onCreateView; onClick matches a clicked view against these items' icon views.
     */
    private final List<RatioItem> ratioItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three view models are scoped to the activity, so any fragment of the same activity
        // obtains the same instances and their state outlives this fragment.
        playViewModel = new ViewModelProvider(requireActivity()).get(EditorPlayerViewModel.class);
        patternViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        ratioViewModel = new ViewModelProvider(requireActivity()).get(RatioCanvasViewModel.class);
        ((EditorActivity) requireActivity()).showCoverHint();
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    protected void trackPageView() {
        super.trackPageView();
        // For each visible panel, exposure is initialised when canReportPv() is true and reported
        // directly otherwise; a hidden or not yet inflated panel is skipped.
        if (patternRecyclerView != null
                && patternContainer != null && patternContainer.getVisibility() == View.VISIBLE) {
            if (canReportPv()) {
                patternRecyclerView.initExposure();
            } else {
                patternRecyclerView.reportExposure();
            }
        }
        if (colorRecyclerView != null
                && colorContainer != null && colorContainer.getVisibility() == View.VISIBLE) {
            if (canReportPv()) {
                colorRecyclerView.initExposure();
            } else {
                colorRecyclerView.reportExposure();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_edit_ratio, container, false);
        operationView = view.findViewById(R.id.view_operation);
        operationView.setOnOperationListener(operationListener);
        colorRecyclerView = view.findViewById(R.id.rv_video_canvas);
        patternRecyclerView = view.findViewById(R.id.rv_video_canvas_pattern);
        colorContainer = view.findViewById(R.id.ll_effect_container);
        patternContainer = view.findViewById(R.id.canvas_container_pattern);

        colorContainer.setOrientation(true);
        patternContainer.setOrientation(true);

        colorTabView = view.findViewById(R.id.tv_canvas_tab_solid_color);
        patternTabView = view.findViewById(R.id.tv_canvas_tab_pattern);
        view.setClickable(true);

        // Arguments are ratioType, width part, height part, icon id and panel id; the first item,
        // for example, has type 5 and reports as 16:9. The origin item gets type 0 and -1 for both
        // parts.
        ratioItems.add(new RatioItem(5, 16, 9, R.id.iv_ratio_16_9, R.id.v_ratio_panel_16_9));
        ratioItems.add(new RatioItem(4, 5, 4, R.id.iv_ratio_5_4, R.id.v_ratio_panel_5_4));
        ratioItems.add(new RatioItem(3, 4, 5, R.id.iv_ratio_4_5, R.id.v_ratio_panel_4_5));
        ratioItems.add(new RatioItem(2, 1, 1, R.id.iv_ratio_1_1, R.id.v_ratio_panel_1_1));
        ratioItems.add(new RatioItem(1, 9, 16, R.id.iv_ratio_9_16, R.id.v_ratio_panel_9_16));
        ratioItems.add(new RatioItem(R.id.iv_ratio_origin, R.id.v_ratio_panel_origin));

        // Only the item whose type equals the stored ratio type is checked here; if none match, no
        // item is checked and selectedRatioItem stays null.
        int ratio = ratioViewModel.getRatioType();
        for (RatioItem ratioItem: ratioItems) {
            ratioItem.bindViews(view);
            ratioItem.setClickListener(this);
            if (ratio == ratioItem.ratioType) {
                selectedRatioItem = ratioItem;
                selectedRatioItem.setChecked(true);
            }
        }
        // Picks from the color list are handled by onPatternSelected.
        colorRecyclerView.initView(bean -> onPatternSelected(bean));

        colorTabView.setOnClickListener(v -> {
            showPanel(true);
        });

        patternTabView.setOnClickListener(v -> {
            showPanel(false);
            // The pattern list and error observers are attached only when initView returns true.
            // restoreSelection also reaches this path, through callOnClick.
            if (patternRecyclerView.initView(patternCallback)) {
                patternViewModel.getPatterns().observe(requireActivity(), patternsObserver);
                patternViewModel.getErrorCode().observe(requireActivity(), networkErrorObserver);
            }
        });

        // onOnlineColorsChanged reads this selected state to choose between restoring the model's
        // selection and selecting black.
        colorTabView.setSelected(true);

        // Runs once, because the listener removes itself on the first layout pass. The work is
        // posted so root.getHeight() is read after that pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Saves the panel height held before this panel opens (what setCanvasType last posted),
            // then switches the canvas to this panel's root height. onDestroy puts the saved value back.
            private void updateHeight(View root) {
                LiveData<Integer> live = playViewModel.getTrackCountLive();
                if (live != null && live.getValue() != null) {
                    lastViewHeight = live.getValue();
                }
                playViewModel.setCanvasType(root.getHeight());
                restoreSelection();
            }

            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                view.post(() -> updateHeight(view));
            }
        });
        // Filter and transition LiveData both drive the play/pause icon. With the activity as
        // owner, these observers stay registered past this view's lifetime until unobserveLiveData
        // removes them.
        playViewModel.getFilterLive().observe(requireActivity(), playStatusObserver);
        playViewModel.getTransitionLive().observe(requireActivity(), playStatusObserver);

        patternViewModel.getPureColorPatterns().observe(requireActivity(), onlineColorsObserver);
        patternViewModel.getLoopRetryData().observe(requireActivity(), retryObserver);
        // Starts loading canvas patterns. Results arrive through the pure-color and retry
        // observers above, and through the pattern observer once the pattern tab has been opened.
        patternViewModel.loadCanvasPatterns();

        return view;
    }

    @Override
    public void onDestroy() {
        if (patternRecyclerView != null) {
            patternRecyclerView.onDestroy();
        }
        // Restores only when a positive value was captured. If the height LiveData had no value,
        // the canvas keeps the height set by this panel.
        if (lastViewHeight > 0) {
            playViewModel.setCanvasType(lastViewHeight);
        }
        ((EditorActivity) requireActivity()).hideCoverHint();
        // Also called from onDestroyView; LiveData ignores removal of an observer that is no
        // longer registered, so the second call is harmless.
        unobserveLiveData();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopObservingConnectivity();
        // Pairs with the EventBus registration in onViewCreated.
        EventBus.getDefault().unregister(this);
        // Resetting the counter makes the first onPatternsLoaded delivery for the next view pass
        // true again.
        patternLoadCount = 0;
        unobserveLiveData();
        // If no side button ran onOperationButton, the view model gets the same
        // restoreCanvas(false) call the left button makes.
        if (!userChangedRatio) {
            ratioViewModel.restoreCanvas(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Keep
    @SuppressWarnings("unused")
    public void onEventMainThread(EffectInfo effectInfo) {

    }

    @Override
    public void retryRequest(LoopRetryBean retryBean) {
        // Reloads patterns only for a retry whose flag is set and whose type is 109; other retry
        // types are ignored.
        if (retryBean != null && retryBean.getRetry() && patternViewModel != null &&
                retryBean.getType() == 109) {
            patternViewModel.loadCanvasPatterns();
        }
    }

    @Override
    public String getClsName() {
        return TAG;
    }

    /**
     * Handler for the color list, as wired in onCreateView. If the model currently uses a pattern
     * background, the pattern list selection is cleared first so it no longer shows the old pick.
     * A blur entry turns on the blur background; any other entry is applied with true as the
     * second applyCanvasAsync argument.
     */
    private boolean onPatternSelected(VideoCanvasBean canvasBean) {
        if (ratioViewModel.getCurrentModel().getBackgroundPatternId() != null) {
            if (patternRecyclerView != null) {
                patternRecyclerView.clearSelected();
            }
        }
        if (canvasBean.isBlurCanvas()) {
            ratioViewModel.setBlurBackground(true, false);
        } else {
            ratioViewModel.applyCanvasAsync(canvasBean, true);
        }
        return true;
    }

    /**
     * Picks from the pattern list are handled by onColorSelected.
     */
    private final CanvasPatternRecyclerView.SelectListener patternCallback =
            bean -> onColorSelected(bean);

    /**
     * Counts non-null pattern deliveries that reached the pattern list for the current view.
     */
    private int patternLoadCount = 0;

    private final Observer<LoopRetryBean> retryObserver = this::retryRequest;

    private final Observer<List<VideoCanvasPattern>> onlineColorsObserver = patterns ->
            onOnlineColorsChanged(patterns);

    private final Observer<List<VideoCanvasPattern>> patternsObserver = patterns ->
            onPatternsLoaded(patterns);

    private final Observer<Integer> networkErrorObserver = integer ->
            onNetworkError(integer);

    private final Observer<Boolean> playStatusObserver = isPlaying ->
            onPlayStatusChanged(isPlaying);

    /**
     * The left button passes false to restoreCanvas and the right button passes true.
     */
    private final EditOperationView.OperationListener operationListener = new EditOperationView.OperationListener() {
        @Override
        public void onLeftButtonClick() {
            LogUtils.debugWithTag(TAG, "click button 1");
            onOperationButton(false);
        }

        @Override
        public void onRightButtonClick() {
            LogUtils.debugWithTag(TAG, "click button 2");
            onOperationButton(true);
        }

        @Override
        public void onMiddleButtonClick() {
            LogUtils.debugWithTag(TAG, "click button 3");
            // The middle button only calls prepare; its icon follows the play state through
            // onPlayStatusChanged.
            playViewModel.prepare();
        }
    };

    /**
     * Re-selects the UI for the model's background in priority order: blur first, then a pattern
     * id, then a solid color. When none of these is set, nothing changes. The pattern branch goes
     * through the tab's click handler, so the pattern list is initialised before selectPattern
     * runs.
     */
    private void restoreSelection() {
        VideoCanvasRatioModel model = ratioViewModel.getCurrentModel();
        if (model.isBlurCanvas()) {
            showPanel(true);
            colorRecyclerView.selectColor(Color.BLACK, true);
        } else if (model.getBackgroundPatternId() != null) {
            patternTabView.callOnClick();
            patternRecyclerView.selectPattern(model.getBackgroundPatternId());
        } else if (model.getBackgroundColor() != null) {
            showPanel(true);
            colorRecyclerView.selectColor(model.getBackgroundColor(), false);
        }
    }

    /**
     * Keeps the tabs and containers in step, with one tab selected and the matching container
     * visible. Each view is null-checked, so a call before onCreateView does nothing.
     */
    private void showPanel(boolean isColor) {
        if (colorTabView != null) {
            colorTabView.setSelected(isColor);
        }
        if (patternTabView != null) {
            patternTabView.setSelected(!isColor);
        }
        if (colorContainer != null) {
            colorContainer.setVisibility(isColor ? View.VISIBLE : View.GONE);
        }
        if (patternContainer != null) {
            patternContainer.setVisibility(isColor ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handler for the pattern list. It clears the color list's selection when the model holds a
     * blur or solid-color background, then applies the bean with false as the second argument. It
     * does nothing while the ratio view model is null.
     */
    private boolean onColorSelected(VideoCanvasBean canvasBean) {
        if (ratioViewModel != null) {
            VideoCanvasRatioModel model = ratioViewModel.getCurrentModel();
            if (model.isBlurCanvas() || model.getBackgroundColor() != null) {
                if (colorRecyclerView != null) {
                    colorRecyclerView.clearSelected();
                }
            }
            ratioViewModel.applyCanvasAsync(canvasBean, false);
        }
        return true;
    }

    /**
     * Binds one ratio option to its icon, which is clickable and shows the selected state, and to
     * its panel, which is visible only while checked.
     */
    private static class RatioItem {
        View iconView;
        View panelView;
        int ratioType;
        int widthRatio;
        int heightRatio;
        int iconId;
        int panelId;
        float scale = 0;

        RatioItem(int ratioType, int widthRatio, int heightRatio, int iconId, int panelId) {
            this.ratioType = ratioType;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
            this.iconId = iconId;
            this.panelId = panelId;
        }

        RatioItem(int iconId, int panelId) {
            // Origin item: type 0 and -1 for both parts, which reportRatioClick treats as the
            // origin marker.
            this(0, -1, -1, iconId, panelId);
        }

        View getIconView() {
            return iconView;
        }

        void bindViews(View view) {
            iconView = view.findViewById(iconId);
            panelView = view.findViewById(panelId);
        }

        /**
         * Selection is read from the icon view itself, so it is false before bindViews runs or
         * when the id is absent from the layout.
         */
        boolean isSelected() {
            if (iconView != null) {
                return iconView.isSelected();
            }
            return false;
        }

        void setChecked(boolean checked) {
            if (iconView != null) {
                iconView.setSelected(checked);
            }
            if (panelView != null) {
                panelView.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        }

        public void setClickListener(View.OnClickListener listener) {
            if (iconView != null) {
                iconView.setOnClickListener(listener);
            }
        }
    }

    /**
     * Consumes a non-zero ignoreClickState and returns without effect. Otherwise it restores the
     * canvas, marks the player dirty and sets userChangedRatio, so onDestroyView skips its own
     * restoreCanvas call.
     */
    private void onOperationButton(boolean reset) {
        if (ignoreClickState != 0) {
            ignoreClickState = 0;
            return;
        }
        ratioViewModel.restoreCanvas(reset);
        playViewModel.setDirty(true);
        userChangedRatio = true;
    }

    /**
     * Ignores a null list. After loading the online colors, it re-applies the model's selection
     * when the color tab is showing. Otherwise it selects black with true, the same call
     * restoreSelection uses for a blur canvas.
     */
    private void onOnlineColorsChanged(List<VideoCanvasPattern> patterns) {
        if (patterns != null && colorRecyclerView != null) {
            colorRecyclerView.setOnlineColor(patterns);
            if (colorTabView != null && colorTabView.isSelected()) {
                restoreSelection();
            } else {
                colorRecyclerView.selectColor(Color.BLACK, true);
            }
        }
    }

    /**
     * A null list is only logged. The last argument compares the counter's old value, so the first
     * delivery after view creation passes true (0 <= 0) and later ones pass false (1 <= 0).
     */
    private void onPatternsLoaded(List<VideoCanvasPattern> patterns) {
        if (patterns == null) {
            LogUtils.errorWithTag(TAG, "can not get patterns from server");
        } else {
            if (patternRecyclerView != null) {
                patternRecyclerView.setPatterns(patterns, ratioViewModel.getCurrentModel().getBackgroundPatternId(), patternLoadCount++ <= 0);
            }
        }
    }

    /**
     * Runs the base class network check, then shows the error state in the pattern list.
     */
    private void onNetworkError(Integer errorCode) {
        checkNetworkOnLoad();
        if (patternRecyclerView != null) {
            patternRecyclerView.showNetworkError();
        }
    }

    /**
     * The observer fields are final, so the instances passed here are the same ones passed to
     * observe in onCreateView. Called from both onDestroy and onDestroyView.
     */
    private void unobserveLiveData() {
        if (patternViewModel != null) {
            patternViewModel.getLoopRetryData().removeObserver(retryObserver);
            patternViewModel.getPatterns().removeObserver(patternsObserver);
            patternViewModel.getErrorCode().removeObserver(networkErrorObserver);
            patternViewModel.getPureColorPatterns().removeObserver(onlineColorsObserver);
        }
        if (playViewModel != null) {
            playViewModel.getFilterLive().removeObserver(playStatusObserver);
            playViewModel.getTransitionLive().removeObserver(playStatusObserver);
        }
    }

    @Override
    public void onVisible() {
        // Reloads patterns each time the fragment becomes visible and stops watching connectivity.
        patternViewModel.loadCanvasPatterns();
        stopObservingConnectivity();
    }

    private void onPlayStatusChanged(boolean isPlaying) {
        LogUtils.errorWithTag(TAG, "play status " + isPlaying);
        if (operationView != null) {
            // Shows the pause icon while playing and the play icon otherwise.
            operationView.setMiddleItemDrawable(isPlaying ?
                    R.mipmap.ic_edit_player_pause : R.mipmap.ic_edit_player_play);
        }
    }

    @Override
    public void onClick(View v) {
        // Finds the item that owns the clicked icon. Clicking the already selected ratio skips the
        // statistics event but still writes the same ratio type to the view model.
        for (RatioItem item : ratioItems) {
            if (v != item.getIconView()) {
                continue;
            }
            if (!item.isSelected()) {
                reportRatioClick(item);
            }
            // The previous item is unchecked before the new one is checked, so only one panel
            // stays visible even when both are the same item.
            if (selectedRatioItem != null) {
                selectedRatioItem.setChecked(false);
            }
            selectedRatioItem = item;
            item.setChecked(true);
            ratioViewModel.setRatioType(selectedRatioItem.ratioType);
            break;
        }
    }

    private void reportRatioClick(RatioItem item) {
        Event1Min event1Min = StatisticsManager.getInstance().createEventForType(100217);
        // item_id is "origin" for the origin item and width:height otherwise; the 4:5 item, for
        // example, sends "4:5".
        if (item.widthRatio == -1 && item.heightRatio == -1) {
            event1Min.item_id = "origin";
        } else {
            event1Min.item_id = item.widthRatio + ":" + item.heightRatio;
        }
        StatisticsManager.getInstance().sendOrQueue(event1Min, false);
    }
}
