/*
 * Lets the user fill a fixed number of media slots for a music-video template, previews the result
 * in a GL surface and submits the chosen file paths once at least the template's minimum is
 * filled. Arguments give the template (mvInfo) and a source type, and onCreateView builds one
 * placeholder slot per allowed picture. Added media arrives through MediaPickViewModel LiveData,
 * fills the adapter and moves selection to the next empty slot. The path list is then posted back
 * to that view model, and the observed selected-paths stream is fed to renderPreview, which
 * prepares the renderer once and only updates its contents after that. A second, share-oriented
 * view model drives a blinking guide icon, and the renderer's pause, resume, stop and destroy
 * follow the fragment lifecycle.
 */
package com.talriza.chat.camera.mv.fragment;

import android.animation.Animator;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.AnimatorController;

import com.talriza.chat.camera.recorder.fragment.effects.makeups.adapter.CenterLayoutManager;
import com.talriza.chat.R;
import com.talriza.chat.base.ui.BaseFragment;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.ViewUtils;

import mv.creation.IconCycler;
import mv.creation.MvCreateHelper;

import app.viewmodel.MediaPickViewModel;

import picker.MediaSelectAdapter;

import music.download.MediaAddEvent;

import common.objectinfo.ObjectInfo;

import kp.MvStateEvent;

import app.share.ShareViewModel;

import app.norvolin.NorvoLinMapping;

import app.dialog3.RoundedOutlineProvider;

import app.gallery.SpacingItemDecoration;

import app.util2.AndroidUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MvMakeFragment extends BaseFragment {

    private GLSurfaceView previewView;
    private RecyclerView recyclerView;
    private CenterLayoutManager layoutManager;
    private MediaSelectAdapter adapter;
    private Button confirmButton;
    private MediaPickViewModel mvMakeViewModel;
    private ShareViewModel mvEditViewModel;

    private MvDetailInfo mvInfo;
    private String fromType;

    /**
     * Created with the fragment, not the view, so it outlives view recreation; it is destroyed
     * only in onDestroy.
     */
    private final MvCreateHelper renderManager = MvCreateHelper.newInstance();
    private ImageView guideImage;
    /**
     * Frames passed to IconCycler starting at index 0; index 0 is also shown alone before blinking
     * starts.
     */
    private static final int[] iconResIds = new int[]{
            R.mipmap.ic_mv_edit_guide_1,
            R.mipmap.ic_mv_edit_guide_2,
    };
    /**
     * Both controllers are created lazily in startBlink, reused on later calls and released in
     * onDestroyView.
     */
    private AnimatorController firstTimer;
    private AnimatorController secondTimer;

    /**
     * Chooses between prepare (first call) and updateContents (all later calls) in renderPreview.
     */
    private boolean renderStarted;

    private void onPreviewClick(View v) {
        // Clicks closer together than 1500 ms on the same view are ignored.
        if (AndroidUtils.isRepeatedClick(v,1500L)){
            return;
        }
        try {
            if (mvEditViewModel == null || mvInfo == null) {
                return;
            }
            String shareInfoPrefix = mvEditViewModel.getShareTemplate();
            // No share template: hide the guide icon
            if (TextUtils.isEmpty(shareInfoPrefix)) {
                if (guideImage != null && guideImage.getVisibility() != View.GONE) {
                    guideImage.setVisibility(View.GONE);
                }
                return;
            }
            // The share text is the template with the template's mv id appended directly, with no
            // separator.
            String shareInfo = shareInfoPrefix + mvInfo.getMv_id();
            mvEditViewModel.showShare(getActivity(), shareInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null or empty source type; otherwise the mapped numeric code, used only as a
     * report parameter.
     */
    private int getFromTypeId() {
        if (TextUtils.isEmpty(fromType)) {
            return 0;
        }
        return NorvoLinMapping.MvFromTypeMapper.toFromCode(fromType);
    }

    /**
     * Walks every slot in adapter order and keeps only slots holding a non-empty file path, so 5
     * slots with 2 filled give a 2-element list. Returns null, not an empty list, when there is no
     * adapter.
     */
    private List<String> collectFilePaths() {
        if (adapter == null) {
            return null;
        }
        int size = adapter.getItemCount();
        List<String> filePaths = new java.util.ArrayList<>();
        for (int i = 0; i < size; i++) {
            ImageSelectInfo imageSelectInfo = adapter.getItem(i);
            if (imageSelectInfo != null && imageSelectInfo.getMediaInfo() != null
                    && !TextUtils.isEmpty(imageSelectInfo.getMediaInfo().filePath)) {
                filePaths.add(imageSelectInfo.getMediaInfo().filePath);
            }
        }
        return filePaths;
    }

    /**
     * Uses the same filter as collectFilePaths, so the count always equals that list's size; the
     * two must change together.
     */
    private int countSelectedItems() {
        if (adapter == null) {
            return 0;
        }

        int size = adapter.getItemCount();
        int count = 0;
        for (int i = 0; i < size; i++) {
            ImageSelectInfo imageSelectInfo = adapter.getItem(i);
            if (imageSelectInfo != null && imageSelectInfo.getMediaInfo() != null
                    && !TextUtils.isEmpty(imageSelectInfo.getMediaInfo().filePath)) {
                count++;
            }
        }

        return count;
    }

    private void updateCountText(TextView textView, int size) {
        // A count of exactly 1 picks the singular string; 0 and everything above 1 use the plural
        // one.
        if (size == 1) {
            textView.setText(getString(R.string.picture_slide_select_count_desc, size));
        } else {
            textView.setText(getString(R.string.picture_slide_select_count_desc2, size));
        }
    }

    /**
     * Placeholder items carry null media and their slot index, so they count as unfilled. The
     * adapter is built only once, so a recreated view reuses the existing slots and selections; on
     * first creation mvMakeViewModel is still null here and is attached later in
     * onActivityCreated.
     */
    private void initAdapter(int size) {
        if (adapter == null) {
            List<ImageSelectInfo> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                ImageSelectInfo info = new ImageSelectInfo(null, i);
                list.add(info);
            }
            // Fixed slot width of 69 dp; slots are separated by a 10 dp decoration added to the
            // new RecyclerView.
            int width = AndroidUtils.dpToPxInt(getContext(),69);
            adapter = new MediaSelectAdapter(getContext(), list, width, mvMakeViewModel);
        }
        int margin = AndroidUtils.dpToPxInt(getContext(),10);
        layoutManager = new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(margin,0,0,0,false));
        recyclerView.setAdapter(adapter);
    }

    private void updateAspectRatio() {
        // Falls back to a square 544:544 when the view model is not ready, which is the case on
        // the first call from initViews.
        int width = mvMakeViewModel == null ? 544 : mvMakeViewModel.getDefaultWidth();
        int height = mvMakeViewModel == null ? 544 : mvMakeViewModel.getDefaultHeight();

        ViewGroup.LayoutParams layoutParams = previewView == null ? null : previewView.getLayoutParams();
        // The ratio string looks like "720:1280"; it only takes effect when the preview sits in a
        // ConstraintLayout.
        if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).dimensionRatio = width + ":" + height;
        }
    }

    private void initToolbar(View view) {
        // The toolbar action plays a click animation and then asks the view model to reset.
        ViewUtils.setViewActionClick(view, this::setupPreviewClick);
        ViewUtils.setViewLabelText(view,mvInfo == null ? "" : mvInfo.getTitle());
        ViewUtils.setViewActionVisibility(view,View.GONE);
        ViewUtils.setContainerBackground(view,R.drawable.bg_titlebar_back);
        ViewUtils.clearContainerView(view);
    }

    private void initViews(View view) {
        initToolbar(view);
        guideImage = view.findViewById(R.id.guide_img);
        if (guideImage != null) {
            guideImage.setVisibility(View.GONE);
        }

        confirmButton = view.findViewById(R.id.confirm_text_btn);
        confirmButton.setOnClickListener(this::onConfirmClick);
        previewView = view.findViewById(R.id.preview_render_view);

        TextView countText = view.findViewById(R.id.count_desc_text);
        recyclerView = view.findViewById(R.id.elements_recycler_view);

        // Rounds the GL surface corners with a 30 px outline and clips drawing to it.
        previewView.setOutlineProvider(new RoundedOutlineProvider(30f));
        previewView.setClipToOutline(true);

        // Without template info no adapter is created and the RecyclerView stays empty.
        if (mvInfo != null) {
            int size = mvInfo.getMax_picture_num();
            // Update count text
            updateCountText(countText, size);

            // Init
            initAdapter(size);
            updateAspectRatio();
        }
    }

    private void onPreviewAnimEnd(View v, Animator anim) {
        if (mvMakeViewModel != null) {
            mvMakeViewModel.postReset();
        }
    }

    /**
     * Runs when the confirm click animation ends. Report 100132 is sent on every attempt,
     * including those below the minimum.
     */
    private void submitSelection(View v, Animator anim) {
        if (mvMakeViewModel != null && mvInfo != null) {
            List<String> filePaths = collectFilePaths();
            int selectCount = filePaths == null ? 0 : filePaths.size();
            int minCount = mvInfo.getMin_picture_num();

            String videoFromType = String.valueOf(getFromTypeId());
            StatisticsManager.reportFlagged(100132, String.valueOf(selectCount),
                    mvInfo.getMv_id(), videoFromType, false);

            // With a minimum of 3 and 2 filled slots, 2 < 3 shows the tip and nothing is posted.
            if (selectCount < minCount) {
                showToast(getString(R.string.mv_min_select_tip,minCount));
            } else {
                mvMakeViewModel.postImagePaths(filePaths);
            }
        }
    }

    private void onConfirmClick(View v) {
        if (AndroidUtils.isRepeatedClick(v,1500L)){
            return;
        }
        AnimUtils.playClickAnim(v, this::submitSelection);
    }

    public MvMakeFragment() {
    }

    public static MvMakeFragment newInstance(MvDetailInfo info,String fromType) {
        MvMakeFragment fragment = new MvMakeFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putSerializable("mvInfo",info);
        args.putString("fromType", fromType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tapping a slot is only allowed up to the first empty one, since selectCount is also the
     * index just past the filled ones. With slots 0 and 1 filled, tapping 2 moves the preview
     * there; tapping 4 shows a tip and snaps selection back to 2 without moving the preview.
     */
    private void onItemSelectEvent(ObjectInfo u) {
        if (u == null || !(u.object instanceof ImageSelectInfo)) {
            return;
        }
        int pos = u.position;
        int selectCount = countSelectedItems();

        if (pos > selectCount) { // 避免选中未选择元素
            showToastRes(R.string.mv_select_not_allow_desc);
            pos = selectCount;
        } else {
            // 更新预览引擎
            mvMakeViewModel.postPosition(pos);
        }

        // 更新选中
        if (adapter != null) {
            adapter.setSelectedPosition(pos);
        }
    }

    /**
     * Handles a newly added media item: stores it, refreshes the confirm label, scrolls and
     * selects the next empty slot and posts the updated path list.
     */
    private void onMediaAdded(MediaAddEvent event) {
        if (event == null) {
            return;
        }

        if (adapter != null) {
            adapter.addMedia(event.media);

            int total = adapter.getItemCount();
            int selectCount = countSelectedItems();

            // Zero filled slots shows the plain label; otherwise the count is part of the text.
            if (selectCount <= 0) {
                confirmButton.setText(R.string.picture_complete);
            } else {
                confirmButton.setText(getString(R.string.picture_complete_count, selectCount));
            }

            // 默认居中
            if (recyclerView != null
                    && selectCount > 1
                    && layoutManager != null && selectCount < total) {
                layoutManager.smoothScrollToPosition(recyclerView, null, selectCount);
            }

            // 标记是否截取分享图
            ImageSelectInfo lastItem = adapter.getCurrentItem();
            if (lastItem != null) {
                lastItem.isShareImage = event.flag;
            }

            syncSelectedPaths();

            // With every slot filled, selection is left where the adapter put it.
            if (selectCount < total) {
                if (adapter != null) {
                    adapter.setSelectedPosition(selectCount);
                }
            }
        }
    }

    /**
     * Starts the renderer with no sources; in onCreate previewView is still null, so on first
     * creation this only acts when called from onCreateView.
     */
    private void startRender() {
        if (previewView != null && mvInfo != null) {
            renderPreview(new ArrayList<>());
        }
    }

    /**
     * Also the observer of the selected-paths LiveData, so list updates after the first call go
     * through updateContents.
     */
    private void renderPreview(List<String> paths) {
        if (renderStarted) {
            // update source
            renderManager.updateContents(paths);
        } else {
            // init render
            renderStarted = true;
            // prepare receives the template's resource path alongside the template itself and does
            // not autostart (false).
            renderManager.prepare(mvInfo, mvInfo.resPath, previewView, paths, false);
        }
    }

    private void onLoadingChanged(Boolean closeSignal) {
        // Only an explicit true starts the network check on load; false and null both stop
        // connectivity observation.
        if (closeSignal != null && closeSignal) {
            checkNetworkOnLoad();
        } else {
            stopObservingConnectivity();
        }
    }

    private void startBlink() {
        if (firstTimer == null) {
            firstTimer = new AnimatorController();
        }

        if (secondTimer == null) {
            secondTimer = new AnimatorController();
        }

        // Alternates the guide frames using the two controllers, starting from the first icon.
        IconCycler.Companion.cycleIcons(guideImage, firstTimer, secondTimer, iconResIds, 0);
    }

    private void onStatusChanged(MvStateEvent stateEvent) {
        if (stateEvent == null || stateEvent.getMode() == null || stateEvent.getState() == null) {
            return;
        }

        // Only mode 1 is handled here
        if (stateEvent.getMode().intValue() == 1) {
            if (stateEvent.getState().intValue() == 1) {
                if (guideImage != null) {
                    // The click listener is attached only on the transition to visible, so
                    // repeated state-1 events do not re-register it.
                    if (guideImage.getVisibility() != View.VISIBLE) {
                        guideImage.setVisibility(View.VISIBLE);
                        guideImage.setOnClickListener(this::onPreviewClick);
                    }
                    guideImage.setImageResource(iconResIds[0]);
                    // Each state-1 event schedules another blink start 3 seconds later, after
                    // resetting to the first frame.
                    guideImage.postDelayed(this::startBlink, 3000L);
                }
            } else if (stateEvent.getState().intValue() == 0) {
                if (guideImage != null && guideImage.getVisibility() != View.GONE) {
                    guideImage.setVisibility(View.GONE);
                    guideImage.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * Posts the current path list, or null when there is no adapter.
     */
    private void syncSelectedPaths() {
        if (mvMakeViewModel != null) {
            List<String> filePaths = collectFilePaths();
            mvMakeViewModel.postSelectedPaths(filePaths);
        }
    }

    @Override
    public String getClsName() {
        return "MvMakeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing source type becomes the empty string, which getFromTypeId maps to 0.
            fromType = bundle.getString("fromType","");
            Serializable obj = bundle.getSerializable("mvInfo");
            if (obj instanceof MvDetailInfo) {
                mvInfo = (MvDetailInfo) obj;

                startRender();
                // Marks the template's resources as used in the space manager.
                VsSpaceManager.Companion.getInstance().touchMvResource(mvInfo);
            }
        }
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mv_make, container, false);
        initViews(view);
        // This is the call that normally reaches prepare, because previewView has just been set by
        // initViews.
        startRender();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The renderer is released with the fragment, not with its view.
        renderManager.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (firstTimer != null) {
            firstTimer.release();
        }
        if (secondTimer != null) {
            secondTimer.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, resume and stop are forwarded one-to-one to the renderer.
        renderManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        renderManager.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        renderManager.stop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            mvMakeViewModel = new ViewModelProvider(getActivity()).get(MediaPickViewModel.class);
        } else {
            mvMakeViewModel = new ViewModelProvider(this).get(MediaPickViewModel.class); // for error case
            Log.e("MvMakeFragment", "exception, onActivityCreated.");
        }
        // Observers use the view lifecycle, so they are dropped with the view and registered again
        // each time the view is recreated.
        mvMakeViewModel.getSelectedPathsLiveData().observe(getViewLifecycleOwner(), this::renderPreview);
        mvMakeViewModel.getImageSelectLiveData().observe(getViewLifecycleOwner(), this::onItemSelectEvent);
        mvMakeViewModel.getClipLiveData().observe(getViewLifecycleOwner(), this::onMediaAdded);

        // The adapter may have been built before the view model existed, so it is attached here,
        // and the aspect ratio is recomputed now that real dimensions are available.
        if (adapter != null) {
            adapter.setViewModel(mvMakeViewModel);
            updateAspectRatio();
        }

        // init mv edit viewmodel
        if (mvEditViewModel == null) {
            ViewModelStoreOwner parentActivity = getActivity();
            ViewModelStoreOwner viewOwner = this;
            if (parentActivity != null) {
                viewOwner = parentActivity;
            }
            mvEditViewModel = new ViewModelProvider(viewOwner).get(ShareViewModel.class);
            mvEditViewModel.loadEntranceForShare();
        }
        mvEditViewModel.getEntranceData().observe(getViewLifecycleOwner(), this::onStatusChanged);
        mvEditViewModel.getCloseSignal().observe(getViewLifecycleOwner(), this::onLoadingChanged);
    }

    /**
     * Each time the fragment becomes visible it stops connectivity observation and reloads the
     * share entrance, which can show or hide the guide icon again.
     */
    @Override
    public void onVisible() {
        stopObservingConnectivity();
        if (mvEditViewModel != null) {
            mvEditViewModel.loadEntranceForShare();
        }
    }

    private void setupPreviewClick(View view) {
        AnimUtils.playClickAnim(view, this::onPreviewAnimEnd);
    }

    /**
     * Exposes the fragment-owned renderer to callers; it is the same instance for the fragment's
     * whole life.
     */
    public MvCreateHelper getRenderManager() {
        return renderManager;
    }
}
