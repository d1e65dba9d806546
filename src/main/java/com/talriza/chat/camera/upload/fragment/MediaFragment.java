/*
 * Shows the device's media grid and turns taps into either a multi-selection or an immediate
 * handoff to the editor. onCreateView reads launch extras and then builds the loader, thumbnail
 * generator, directory chooser and list controller. Loader callbacks are pushed into the
 * ImageSelectViewModel shared with the host activity, and this fragment observes them back. A
 * selection toggle reaches onMediaPicked, which either posts the item on EventBus and closes the
 * activity in add-media mode, or rebuilds the ordered selection and the bottom bar. A click
 * reaches onMediaCropped, which checks the duration, writes a one-clip project JSON and opens
 * EditorActivity. The guard mediaLoaded makes media load only once, after storage permission is
 * held.
 */
package com.talriza.chat.camera.upload.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galviza.utils.JSONSupportImpl;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.galviza.Clip;
import com.galviza.LannetroEditorConfig;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.R;
import com.galviza.lannetro.effect.utils.CommonUtils;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.common.media.GalleryDirChooser;
import com.talriza.chat.camera.recorder.media.MediaDir;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.MediaListController;
import com.talriza.chat.camera.recorder.common.media.MediaLoader;
import com.talriza.chat.camera.recorder.common.media.ThumbnailGenerator;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import com.talriza.chat.utils.VideoFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;
import de.greenrobot.event.EventBus;
import app.ui.drag.DragCallback;
import app.ui.drag.SwipeDragCallback;
import app.gallery.MediaSelectAdapter;
import app.gallery.SpacingItemDecoration;
import app.imageselect.ImageSelectViewModel;
import app.base.page.BaseFragmentWithActivity;
import permission.PermissionUtils2;
import testing.MonkeyDetector;

public class MediaFragment extends BaseFragmentWithActivity implements View.OnClickListener, DragCallback {

    /**
     * Static fields, so the 540x960 written in initArguments applies to every instance of this
     * class.
     */
    private static int videoWidth = 480, videoHeight = 848;
    private int videoFramerate, videoGop, videoBitrate;
    private VideoQuality videoQuality = VideoQuality.SSD;
    private int videoRatio;
    private boolean needRecord;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int minCropDuration;
    private VideoDisplayMode cropMode = VideoDisplayMode.SCALE;
    private int recordMode = 2;
    private int beautyLevel = 80;
    private boolean beautyEnabled = true;
    private String[] filterList;
    private View rootView;
    private int sourceType = 1;
    private CameraType cameraType = CameraType.FRONT;
    private FlashType flashType = FlashType.ON;
    /**
     * Upper and lower bounds in milliseconds read from "max_duration" and "min_duration";
     * onMediaCropped rejects clips shorter than minDuration.
     */
    private int maxDuration = 30000;
    private int minDuration = 5000;
    private boolean needClip = true;
    private ImageSelectViewModel viewModel;
    private RecyclerView mediaRecycler;
    private View bottomBar;
    private TextView titleText;
    private TextView sizeText;
    private RecyclerView selectedRecycler;
    private Button confirmButton;
    private String titleString;
    private List<MediaInfo> mediaList;
    /**
     * Created on the first toggle and kept sorted by selectedTime, so an entry's position in it is
     * its on-screen order number.
     */
    private List<ImageSelectInfo> selectedList;
    private MediaSelectAdapter selectedAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set just before the first loadMedia call so that initViews and onResume together start
     * loading at most once.
     */
    private boolean mediaLoaded = false;
    private MediaListController mediaListController;
    private GalleryDirChooser dirChooser;
    private MediaLoader mediaManager;
    private ThumbnailGenerator thumbnailGenerator;
    /**
     * Passed unchanged to the loader in initViews.
     */
    private int mediaType = 0;
    /**
     * Keeps the two LiveData observers from being registered twice on the same fragment instance.
     */
    private boolean observersAdded = false;

    private void initArguments() {
        Intent intent = getActivity().getIntent();
        intent.getIntExtra("video_resolution", 1);

        // Source type and output size are fixed here whatever the Intent carries.
        sourceType = 2;
        videoWidth = 540;
        videoHeight = 960;

        // cropMode and videoQuality become null when their extras are absent, unlike cameraType
        // and flashType below, which fall back to FRONT and ON.
        cropMode = (VideoDisplayMode) intent.getSerializableExtra("crop_mode");
        videoFramerate = intent.getIntExtra("video_framerate", 15);
        videoGop = intent.getIntExtra("video_gop", 200);
        videoBitrate = intent.getIntExtra("video_bitrate", 0);
        videoQuality = (VideoQuality) intent.getSerializableExtra("video_quality");
        videoRatio = intent.getIntExtra("video_ratio", 2);
        needRecord = intent.getBooleanExtra("need_record", false);
        minVideoDuration = intent.getIntExtra("min_video_duration", 0);
        // The default upper bound of 15 * 60 * 1000 is 900000 ms, or 15 minutes; the loader uses
        // it through setDurationLimit.
        maxVideoDuration = intent.getIntExtra("max_video_duration", 15 * 60 * 1000);
        minCropDuration = intent.getIntExtra("min_crop_duration",5000);
        recordMode = intent.getIntExtra("record_mode", 2);
        filterList = intent.getStringArrayExtra("filter_list");
        beautyLevel = intent.getIntExtra("beauty_level", 80);
        beautyEnabled = intent.getBooleanExtra("beauty_status", true);
        cameraType = (CameraType) intent.getSerializableExtra("camera_type");
        if (cameraType == null) {
            cameraType = CameraType.FRONT;
        }
        flashType = (FlashType) intent.getSerializableExtra("falsh_type");
        if (flashType == null) {
            flashType = FlashType.ON;
        }
        minDuration = intent.getIntExtra("min_duration", 5000);
        maxDuration = intent.getIntExtra("max_duration", 30000);
        needClip = intent.getBooleanExtra("need_clip", true);

        // The activity scope is preferred so this fragment shares the view model that
        // VideoPhotoActivity observes. The parent fragment and then the fragment itself are used
        // only when no activity is attached.
        if (getActivity() != null)
            viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);
        else if (getParentFragment() != null)
            viewModel = new ViewModelProvider(getParentFragment()).get(ImageSelectViewModel.class);
        else
            viewModel = new ViewModelProvider(this).get(ImageSelectViewModel.class);

        // Observers live on the fragment lifecycle, so they are added once per fragment instance.
        if (!observersAdded) {
            observersAdded = true;
            // Both observers use this fragment as lifecycle owner, so they stop when it is
            // destroyed.
            viewModel.getLastSelection().observe(this, this::onMediaPicked);
            viewModel.getCurrentMedia().observe(this, this::onMediaCropped);
        }
    }

    /**
     * Orders by the time of selection, earliest first. Example: selectedTime 1000 against 2500
     * gives -1500, so the first item sorts ahead. The long difference is cast to int.
     */
    private static int compareBySelectedTime(ImageSelectInfo lhs, ImageSelectInfo rhs) {
        return (int) (lhs.selectedTime - rhs.selectedTime);
    }

    private void onMediaCropped(MediaInfo mediaInfo) {

        // Repeated fast taps are dropped before any work is done.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (mediaInfo == null) {
            return;
        }

        // Example: with minDuration 5000, a 3200 ms clip only shows the too-short toast.
        if (mediaInfo.duration < minDuration) {
            showToastRes(R.string.upload_video_duration_too_short);
            return;
        }

        String projectJsonPath = exportProjectJson(mediaInfo);

        if (projectJsonPath == null) {
            return;
        }

        // Monkey runs in debug builds stop before the editor opens, after the project JSON has
        // already been written.
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }

        Intent intent = new Intent(getActivity(), EditorActivity.class);

        // Casts the host to VideoPhotoActivity, so this fragment must live in that activity. A
        // caller-supplied upload info gets choose_flag refreshed from the cached badge for its
        // icon_group_id; otherwise the activity's shared default is used.
        AfUploadVideoInfo oldParam = ((VideoPhotoActivity) getActivity()).getUploadInfo();
        AfUploadVideoInfo param = null;
        if (oldParam != null) {
            param = oldParam;
            if (!TextUtils.isEmpty(oldParam.icon_group_id)) {
                String badgeId = CacheManager.getInstance().getSelectBadgeId(param.icon_group_id);
                oldParam.choose_flag = badgeId;
            }
        } else {
            param = ((VideoPhotoActivity) getActivity()).getDefaultUploadInfo();
        }

        intent.putExtra("upload_video_param", param);
        intent.putExtra("video_path", mediaInfo.filePath);
        intent.putExtra("project_json_path", projectJsonPath);
        // The editor gets the source path and the new project file, tagged with come_from
        // "media_crop".
        intent.putExtra("come_from", "media_crop");

        startActivity(intent);
    }

    /**
     * Returns null, and nothing is written, when the path is null, the file is missing, or the
     * media is longer than 30 * 60 * 1000 = 1800000 ms. In the last case a toast is shown as well.
     */
    @Nullable
    private String exportProjectJson(MediaInfo mediaInfo) {

        if (mediaInfo.filePath == null || !new File(mediaInfo.filePath).exists()) {
            return null;
        }

        final long duration = mediaInfo.duration;

        boolean isMediaTooLong = duration > 30 * 60 * 1000;
        if (isMediaTooLong) {
            ToastUtils2.getInstance().show(getLifecycle(), getContext(), getString(R.string.ff_unsupport_play));
            return null;
        }

        // The whole file becomes a single clip spanning its reported duration.
        Clip clip = new Clip.Builder()
                .setSource(mediaInfo.filePath)
                .setDuration(duration).build();

        // Import scene from local json file.
        LannetroEditorConfig config = new LannetroEditorConfig(null, new Clip[]{clip});
        // A fresh file path is created for each export, and the config with that one clip is
        // written into it.
        String projectJsonPath = VideoFileUtils.createProjectJsonFile();

        config.exportToJsonFile(projectJsonPath);

        return projectJsonPath;
    }

    private void initViews(@NonNull View rootView) {
        mediaRecycler = rootView.findViewById(R.id.recycler);
        ViewStub imageLoadingStub = rootView.findViewById(R.id.img_loading_stub);
        ViewStub noMediaStub = rootView.findViewById(R.id.no_media_stub);
        bottomBar = rootView.findViewById(R.id.gallery_bottom);
        titleText = rootView.findViewById(R.id.gallery_title);
        sizeText = rootView.findViewById(R.id.gallery_size);
        confirmButton = rootView.findViewById(R.id.gallery_send_btn);
        selectedRecycler = rootView.findViewById(R.id.gallery_recyclerView);

        mediaManager = new MediaLoader(getActivity(), new JSONSupportImpl());
        mediaList = mediaManager.getMediaList();
        thumbnailGenerator = new ThumbnailGenerator(getActivity());
        dirChooser = new GalleryDirChooser(getActivity(), null, thumbnailGenerator, mediaManager);
        // The controller receives the grid, chooser, loader and generator together, plus
        // needRecord, which initArguments must already have set.
        mediaListController = new MediaListController(
                mediaRecycler,
                dirChooser,
                mediaManager,
                thumbnailGenerator,
                needRecord,
                imageLoadingStub,
                noMediaStub);

        mediaManager.setMediaType(mediaType);
        // Restricts loaded videos to the range read from "min_video_duration" and
        // "max_video_duration".
        mediaManager.setDurationLimit(minVideoDuration, maxVideoDuration);
        mediaManager.setOnDirChangedListener(this::onDirChanged);
        // Selection toggles and plain clicks are not handled here. They are wrapped and pushed
        // into the view model, and the observers from initArguments handle them.
        mediaManager.setOnMediaSelectListener(new MediaLoader.MediaSelectListener() {

            @Override
            public void onSelectChanged(MediaInfo mediaInfo) {
                if (mediaInfo != null) {
                    // Copies selected, itemPosition and selectedTime so updateSelection can
                    // rebuild order and adapter state from the wrapper alone.
                    ImageSelectInfo imageSelectInfo = new ImageSelectInfo(mediaInfo);

                    imageSelectInfo.selected = mediaInfo.selected;
                    imageSelectInfo.itemPosition = mediaInfo.itemPosition;
                    imageSelectInfo.selectedTime = mediaInfo.selectedTime;
                    viewModel.setLastSelection(imageSelectInfo);
                }
            }

            @Override
            public void onMediaClicked(MediaInfo mediaInfo) {
                viewModel.setCurrentMedia(mediaInfo);
            }
        });

        if (PermissionUtils2.hasStoragePermissions(getContext()) && !mediaLoaded) {
            mediaLoaded = true;
            mediaManager.loadMedia();
        }
    }

    /**
     * Reads the same "gallery_add_media" extra that VideoPhotoActivity.startForGallery sets, and
     * reports false when there is no activity.
     */
    private boolean isAddMediaMode() {
        Activity activity = getActivity();

        if (activity == null) {
            return false;
        }

        return activity.getIntent().getBooleanExtra("gallery_add_media", false);
    }

    private void onDirChanged() {
        MediaDir dir = mediaManager.getCurrentDir();
        mediaListController.showDir(dir);
    }

    private void sendSelectedMedia(MediaInfo mediaInfo) {
        LogUtils.errorWithTag("MediaFragment", "sendSelectedMedia " + mediaInfo.filePath);


        Activity activity = getActivity();
        // Nothing is posted once the activity is gone or already finishing, so one tap cannot send
        // the same media twice.
        if(activity == null || activity.isFinishing()) {
            return;
        }

        //无论发送成功与否，都关闭
        EventBus.getDefault().post(mediaInfo);
        activity.finish();
    }

    /**
     * In add-media mode the first toggle sends that item and closes the screen; otherwise it joins
     * the multi-selection.
     */
    private void onMediaPicked(ImageSelectInfo info) {

        boolean isAddMediaMode = isAddMediaMode();
        if (isAddMediaMode) {

            //选择一项后自动返回上层界面。
            sendSelectedMedia(info.getMediaInfo());
            return;
        }

        updateSelection(info, false);
    }

    /**
     * Applies one toggle to selectedList, renumbers all entries and redraws the bottom bar.
     * Nothing happens for a null info or before the list controller and its adapter exist.
     */
    private void updateSelection(ImageSelectInfo info, boolean isFirstLoad) {

        if (info == null) {
            return;
        }

        if (mediaListController == null || mediaListController.getAdapter() == null) {
            return;
        }

        if (selectedList == null) selectedList = new ArrayList<>();

        if (info.selected)
            selectedList.add(info);
        else
            selectedList.remove(info);

        // The flag is reset from whether any remaining entry has the same media id, so it follows
        // the list rather than the raw toggle.
        int idx = indexOfMedia(selectedList, info.getMediaInfo().id);
        boolean isInclude = idx > -1;
        if (isInclude) {
            info.selected = true;
        } else {
            info.selected = false;
        }


        // Entries are numbered 1..n in selection order while their durations are summed. Example:
        // items of 4000, 10000 and 50000 ms give order 3 and chosenDuration 64000.
        Collections.sort(selectedList, MediaFragment::compareBySelectedTime);
        int order = 0, chosenDuration = 0;
        for (ImageSelectInfo imageSelectInfo : selectedList) {
            order++;
            imageSelectInfo.orderPosition = order;

            MediaInfo mediaInfo = imageSelectInfo.getMediaInfo();
            chosenDuration += mediaInfo.duration;

        }

        // The grid adapter gets the new count together with the toggled item's grid position, and
        // the view model stores the same count.
        mediaListController.getAdapter().updateSelectInfo(order, info.itemPosition, info);
        if (null != viewModel) {
            viewModel.setIndex(order);
        }

        if (order > 0) {
            new StringBuilder().append("info.add").append(order);

            confirmButton.setBackgroundResource(R.drawable.upload_gallery_btn_blue_shape);

            // Rounds to whole seconds and then to whole minutes. Example: 64000 ms gives 64 s and
            // 1 minute, so the normal title is shown; 45000 ms gives 0 minutes and the not-enough
            // title. The zero case covers selections whose durations are all 0.
            float dur = Math.round(chosenDuration / 1000.0f);
            long leftMinute = (long) dur / 60;
            if (chosenDuration == 0) {
                //未选择视频，文案显示：视频时长(提示选择)
                titleString = getString(R.string.chosen_time_title);
            } else if (chosenDuration > 0 && leftMinute < 1) {
                //时长不足1分钟，文案显示：视频时长(不足)
                titleString = getString(R.string.chosen_time_not_enough_title);
            } else {
                //默认按正常显示，文案显示：视频时长(选中)
                titleString = getString(R.string.chosen_time_not_zero_title);
            }

            bottomBar.setVisibility(View.VISIBLE);
            titleText.setText(titleString);

            AndroidUtils.setDurationText(sizeText, chosenDuration);
            // The button text is filled with the number of selected items.
            confirmButton.setText(getString(R.string.apply_images, order));

            // The horizontal strip is built on the first non-empty selection, with 77x74 dp items
            // and drag support through SwipeDragCallback. Later updates only replace its items.
            if (selectedAdapter == null) {
                int itemWidth = AndroidUtils.dpToPx(getContext(), 77);
                int itemHeight = AndroidUtils.dpToPx(getContext(), 74);
                int horizontalSpacing = AndroidUtils.dpToPx(getContext(), 10);
                int verticalSpacing = AndroidUtils.dpToPx(getContext(), 2);
                selectedAdapter = new MediaSelectAdapter(getContext(), selectedList, itemWidth, itemHeight,viewModel, this);
                selectedRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
                selectedRecycler.addItemDecoration(new SpacingItemDecoration(horizontalSpacing,verticalSpacing,
                        0, 0, true));
                selectedRecycler.setAdapter(selectedAdapter);
                final SwipeDragCallback callback = new SwipeDragCallback(selectedAdapter);
                itemTouchHelper = new ItemTouchHelper(callback);
                itemTouchHelper.attachToRecyclerView(selectedRecycler);

            } else {
                selectedAdapter.setItems(selectedList);
            }

            // The strip scrolls to its newest entry only when it holds at least two items.
            int lastPosition = selectedAdapter.getItemCount() - 1;
            if(lastPosition > 0)
                selectedRecycler.scrollToPosition(selectedAdapter.getItemCount()-1);
        } else {
            bottomBar.setVisibility(View.GONE);
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle args) {
        // Keeps the screen on while this view exists. initArguments must run before initViews,
        // because the loader setup reads needRecord, the duration limits and the view model it
        // assigns.
        rootView = inflater.inflate(R.layout.layout_media_fragment, container, false);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initArguments();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onClick(View v) {

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees the loader and thumbnail workers created in initViews, which assumes
        // onCreateView has run.
        mediaManager.cancelLoading();
        mediaManager.release();
        thumbnailGenerator.shutdown();
    }

    @Override
    public String getClsName() {
        return "MediaFragment";
    }

    @Override
    public int getPageId() {
        return 26;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Linear scan by media id that returns the first matching index, or -1 when no entry has that
     * id, including for an empty list.
     */
    public int indexOfMedia(List<ImageSelectInfo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            ImageSelectInfo it = list.get(i);
            if (it.getMediaInfo().id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Covers permission granted after the view was built. Unlike initViews, it also tells the
        // controller to show its loading state.
        if (!mediaLoaded && PermissionUtils2.hasStoragePermissions(getContext())) {
            mediaLoaded = true;
            mediaManager.loadMedia();
            mediaListController.startLoading();
        }
    }

    /**
     * Does nothing before initViews has created the controller.
     */
    public void refreshMediaList() {
        if (mediaListController != null) {
            mediaListController.refresh(this);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }

}
