/*
 * Shows a grid of local media and turns a user's pick into the next step: an image crop, a video
 * crop, the editor, or handing the media back to the host activity. The media kind comes from
 * sortMode, and the count limit from the fragment arguments. Encoding and crop settings come from
 * the host activity's intent. onCreate reads that configuration and onCreateView binds the views.
 * onActivityCreated then gets the activity-scoped ImageSelectViewModel, builds the adapter and
 * subscribes to its LiveData streams, so every later reaction is driven by the view model posting
 * values. A pick can end with the MediaInfo posted on EventBus and the host VideoPhotoActivity
 * finished shortly after.
 */
package imageselect2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.blankj.utilcode.util.SizeUtils;
import com.tn.lib.view.DefaultView;
import com.tn.lib.view.LoadingAnimView;
import com.galviza.Clip;
import com.galviza.LannetroTranscoder;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.R;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.log.PvLogParams;
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager;
import com.talriza.chat.camera.recorder.common.util.ThrottledClickListener;
import com.talriza.chat.camera.recorder.common.util.VideoComposer;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.image.ImageCropActivity;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import app.permission.PermissionHelper;
import app.base.page.BaseFragmentWithActivity;
import app.base.page.ComeFromTracker;
import app.ui.drag.DragCallback;
import app.gallery.ImageSelectAdapter;
import app.gallery.SpacingItemDecoration;
import app.imagepick.SelectedImageItem;
import app.imageselect.ImageSelectViewModel;
import testing.MonkeyDetector;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import permission.PermissionUtils2;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectFragment<T> extends BaseFragmentWithActivity implements DragCallback {

    private int minCount;
    private int maxCount;
    private String desc;
    /**
     * Stays -1 when no arguments are given, and then no media list LiveData is observed and
     * getPageId reports the default id.
     */
    private int sortMode = -1;
    private RecyclerView recyclerView;

    private DefaultView emptyView;
    /**
     * Set while the no-permission empty state is up, so that showEmptyHint leaves the empty view
     * hidden instead of swapping in the no-photo hint.
     */
    private boolean emptyShown;
    private LoadingAnimView loadingView;
    private ImageSelectViewModel viewModel;
    private ImageSelectAdapter adapter;

    //录制相关参数
    private int recordMode = 2;
    private int beautyLevel = 80;
    private boolean beautyStatus = true;
    //相机前后置
    private CameraType cameraType = CameraType.FRONT;
    //闪光灯
    private FlashType flashType = FlashType.ON;
    //相机录制最长时间
    private int maxDuration = 30 * 1000;
    //相机录制最短时间
    private int minDuration = 3 * 1000;
    private boolean needClip = true;
    //视频输出分辨率
    private int videoResolution = 1;
    private MediaInfo selectedMedia;
    private VideoDisplayMode cropMode = VideoDisplayMode.SCALE;
    private VideoQuality videoQuality = VideoQuality.SSD;
    // 获取视频的 I 帧间隔,视频相邻两个关键帧之间的帧数，值越大视频越小
    private int videoGop;
    /**
     * Static, so a value written by one instance is seen by all later instances in the process.
     */
    private static int videoWidth = 480;
    private static int videoHeight = 848;
    // 视频码率
    private int videoBitrate;
    // 视频帧率
    private int videoFramerate;
    private int videoRatio;
    private boolean needRecord;
    private int minVideoDuration;
    private int maxVideoDuration;
    private int minCropDuration;
    /**
     * Created on first use in updateSelection and may hold more than one entry for the same media
     * id.
     */
    private List<ImageSelectInfo> selectedList;
    private String[] filterList;

    /**
     * Last count pushed by the view model's index stream and forwarded to the adapter.
     */
    private int selectCount;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (viewModel != null) {
                    viewModel.setSelectedIndex(1);
                }
            }
        }
    };

    /**
     * sortMode selects the media kind: 1 images, 2 all media, 0 video. The "sortmode" key must match
     * the one read back in onCreate.
     */
    public static ImageSelectFragment newInstance(int minCount, int maxCount, String desc, int sortMode) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("minCount", minCount);
        bundle.putInt("maxCount", maxCount);
        bundle.putString("desc", desc);
        bundle.putInt("sortmode", sortMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The count, description and sort mode come from the arguments, while the video settings
        // come from the host activity's intent. All of them are read only when arguments exist;
        // without arguments the field initializers stay, for example minDuration 3000 and
        // maxDuration 30000 ms.
        final Bundle args = getArguments();
        if (null != args) {
            minCount = args.getInt("minCount");
            maxCount = args.getInt("maxCount");
            sortMode = args.getInt("sortmode");
            desc = args.getString("desc");

            // Assumes the fragment is already attached, since getActivity() is dereferenced
            // directly.
            Intent intent = getActivity().getIntent();
            // Resolution and the static 540x960 size are fixed here whatever the intent carries,
            // replacing the initial 1 and 480x848.
            videoResolution = 2;
            videoWidth = 540;
            videoHeight = 960;
            // cropMode and videoQuality have no fallback, so a missing extra leaves them null, and
            // that value is forwarded unchanged into the crop intent by openCrop.
            cropMode = (VideoDisplayMode) intent.getSerializableExtra("crop_mode");
            videoFramerate = intent.getIntExtra("video_framerate", 15);
            videoGop = intent.getIntExtra("video_gop", 200);
            videoBitrate = intent.getIntExtra("video_bitrate", 0);
            videoQuality = (VideoQuality) intent.getSerializableExtra("video_quality");
            videoRatio = intent.getIntExtra("video_ratio", 2);
            needRecord = intent.getBooleanExtra("need_record", false);
            minVideoDuration = intent.getIntExtra("min_video_duration", 0);
            maxVideoDuration = intent.getIntExtra("max_video_duration", 900000);
            minCropDuration = intent.getIntExtra("min_crop_duration", 5000);
            recordMode = intent.getIntExtra("record_mode", 2);
            filterList = intent.getStringArrayExtra("filter_list");
            beautyLevel = intent.getIntExtra("beauty_level", 80);
            beautyStatus = intent.getBooleanExtra("beauty_status", true);
            cameraType = (CameraType) intent.getSerializableExtra("camera_type");
            if (cameraType == null) {
                cameraType = CameraType.FRONT;
            }
            // The key must match the sender's spelling exactly, otherwise the flash falls back to
            // ON.
            flashType = (FlashType) intent.getSerializableExtra("falsh_type");
            if (flashType == null) {
                flashType = FlashType.ON;
            }
            // The intent default of 2500 ms replaces the 3000 ms initializer. openCrop rejects any
            // video shorter than this value.
            minDuration = intent.getIntExtra("min_duration", 2500);
            maxDuration = intent.getIntExtra("max_duration", 300 * 1000);
            needClip = intent.getBooleanExtra("need_clip", true);
        }
    }

    @Override
    protected void trackPageView() {
        super.reportPageView(new PvLogParams());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_select, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        emptyView = view.findViewById(R.id.dv_empty);
        loadingView = view.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only images, whatever sortMode is, and only when the view model exists, has not
        // loaded yet and storage permission is granted. A list that failed for lack of permission
        // is therefore loaded on a later resume once permission has been given.
        if (viewModel != null && !viewModel.isLoaded() &&
                PermissionUtils2.hasStoragePermissions(getContext())) {
            viewModel.loadImageMedia(getContext(), true);
        }
    }

    /**
     * Linear scan by media id that returns the first match or -1. For example, ids [7, 3, 7]
     * searched for 7 give 0.
     */
    public int indexOfMedia(List<ImageSelectInfo> target, int mediaId) {
        for(int i=0; i<target.size();i++) {
            if (target.get(i).getMediaInfo().id== mediaId){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity()!=null){
            // Scoped to the activity, so this fragment shares one view model instance with
            // anything else that asks the same activity's provider.
            viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);
        } else if (getParentFragment()!=null){
            viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);
        } else {
            viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);
            if (sortMode > -1 && sortMode == 1) {
                viewModel.loadImageMedia(getContext(), true);
            } else if (sortMode > -1 && sortMode == 2) {
                viewModel.loadAllMedia(getContext(), true);
            } else if (sortMode > -1 && sortMode == 0) {
                viewModel.loadVideoMedia(getContext(), true);
            }
            viewModel.getClips().observe(getViewLifecycleOwner(), clips -> {
                openEditor(clips);
            });
            viewModel.getPreviewData().observe(getViewLifecycleOwner(), clips -> {
                cropImage(clips);
            });
        }
        // Must run after viewModel is assigned, because the adapter is built with it and reports
        // clicks back to it.
        initRecycler();

        // sortMode 1 observes images, 2 observes all media and 0 observes video. Any other value
        // observes no list at all.
        if (sortMode > -1 && sortMode == 1) {
            viewModel.getImageList().observe(getViewLifecycleOwner(), medias -> {
                onMediaListUpdated(medias);
            });
        } else if (sortMode > -1 && sortMode == 2) {
            viewModel.getAllMediaList().observe(getViewLifecycleOwner(), medias -> {
                onMediaListUpdated(medias);
            });
        } else if (sortMode > -1 && sortMode == 0) {
            viewModel.getVideoList().observe(getViewLifecycleOwner(), medias -> {
                onMediaListUpdated(medias);
            });
        }
        // In gallery-add mode the first selection is transcoded or handed back and the activity
        // finishes. Otherwise it is only pushed into the adapter as an updated item.
        if (isGalleryAddMode()) {
            viewModel.getFirstSelection().observe(getViewLifecycleOwner(), info -> {
                onImageSelected(info);
            });
        } else {
            viewModel.getFirstSelection().observe(getViewLifecycleOwner(), info -> {
                removeItem(info);
            });
        }

        // A single pick goes through the same selection path as the EventBus handler, but with a
        // full adapter refresh afterwards.
        viewModel.getPickedSelection().observe(getViewLifecycleOwner(), info -> {
            onSingleSelect(info);
        });
        // A current-media value starts the video crop screen, subject to the duration and composer
        // checks in openCrop.
        viewModel.getCurrentMedia().observe(getViewLifecycleOwner(), mediaInfo -> {
            openCrop(mediaInfo);
        });
        viewModel.getPlayingState().observe(getViewLifecycleOwner(), isMax -> {
            showToast(isMax);
        });
        viewModel.getStatus().observe(getViewLifecycleOwner(), status -> {
            onStateChanged(status);
        });
        // Preview data leads to the image crop screen, whichever branch above ran.
        viewModel.getPreviewData().observe(getViewLifecycleOwner(), clips -> {
            cropImage(clips);
        });
        viewModel.getIndex().observe(getViewLifecycleOwner(), status -> {
            updateCount(status);
        });
    }

    /**
     * Read from the host intent on every call, and false when the fragment is detached.
     */
    private boolean isGalleryAddMode() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return activity.getIntent().getBooleanExtra("gallery_add_media", false);
    }

    /**
     * An errorCode of 0 means success. The original path is kept in oldPath, filePath points to
     * the generated MP4, and the start time and duration are reset to describe the new clip, so a
     * 3000 ms conversion yields duration 3000.
     */
    private void onTranscodeDone(MediaInfo mediaInfo, String outPath, long duration, int errorCode, String msg) {
        if (errorCode == 0) {
            mediaInfo.oldPath = mediaInfo.filePath;
            mediaInfo.setFilePath(outPath);
            mediaInfo.startTime = 0L;
            mediaInfo.duration = (int) duration;
            addMediaAndFinish(mediaInfo);
        } else {
            showToastRes(R.string.str_tip_image_trans_error);
        }
    }

    /**
     * Images must pass canReportPv before they are converted into a video clip. Any other mime
     * type is handed back to the host as it is.
     */
    private void onImageSelected(ImageSelectInfo info) {
        if (isGalleryAddMode()) {
            if (info.getMediaInfo().mimeType.startsWith("image")) {
                if (canReportPv()) {
                    convertImageToVideo(info.getMediaInfo());
                }
            } else {
                addMediaAndFinish(info.getMediaInfo());
            }
        }
    }

    private void onSingleSelect(ImageSelectInfo info) {
        selectItem(info, false);
    }

    /**
     * EventBus main-thread handler for posted ImageSelectInfo events. It passes execute true, so
     * no full adapter refresh follows.
     */
    public void onEventMainThread(ImageSelectInfo info) {
        selectItem(info, true);
    }

    private void removeItem(ImageSelectInfo info) {
        if (adapter != null) {
            adapter.updateInfo(info);
        }
    }

    private void selectOrAddMedia(ImageSelectInfo info){
        if (isGalleryAddMode()) {
            addMediaAndFinish(info.getMediaInfo());
        } else {
            updateSelection(info, false);
        }
    }

    /**
     * When info is selected it is appended. If an equal entry is already there, a copy with its
     * own MediaInfo is appended instead, so the same media may occur twice. When info is not
     * selected, only the first equal entry is removed. haveselected then reflects whether any
     * remaining entry shares the media id. For example, selecting id 5 twice and deselecting once
     * leaves one entry, and haveselected stays true. The adapter receives the new list size as the
     * selection position.
     */
    private void updateSelection(ImageSelectInfo info, boolean execute){
        if (info == null || adapter == null) {
            return;
        }
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        if (info.selected) {
            if (selectedList.contains(info)) {
                MediaInfo mediaInfo = new MediaInfo().copy(info.getMediaInfo());
                ImageSelectInfo singleSelectInfo = new ImageSelectInfo(mediaInfo);
                singleSelectInfo.selected = info.selected;
                selectedList.add(singleSelectInfo);
            } else {
                selectedList.add(info);
            }
        } else {
            selectedList.remove(info);
        }
        int index = indexOfMedia(selectedList, info.getMediaInfo().id);
        if (index > -1) {
            info.haveselected = true;
        } else {
            info.haveselected = false;
        }
        adapter.updateItemAt(selectedList.size(), info, execute);
    }

    private void selectItem(ImageSelectInfo info, boolean execute) {
        if (info == null || adapter == null) {
            return;
        }
        updateSelection(info, execute);
        // With execute false the whole grid is redrawn, so the numbering of other items also
        // updates.
        if (!execute) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateCount(Integer index) {
        // A null value is ignored, so the stored count keeps its last value.
        if (index != null) {
            selectCount = index;
            if (adapter != null) {
                adapter.setSelectedCount(selectCount);
            }
        }
    }

    private void convertImageToVideo(MediaInfo info) {
        if (info.mimeType.startsWith("image")) {
            // A file that already ends in .mp4 is not converted again, and no callback fires in
            // that case.
            if (info.filePath.endsWith(".mp4")) {
                return;
            }
            final long durationMills = 3 * 1000L;
            long ts = System.currentTimeMillis();
            // The output name is the current epoch milliseconds plus .mp4 inside the crop
            // directory. The fixed 3000 ms length is also reused as the clip duration in
            // onTranscodeDone.
            String outPath = FileUtils2.cropDir + ts + ".mp4";
            LannetroTranscoder.getInstance().convertToVideo(info.filePath,
                    durationMills, outPath, getContext(), null,
                    (int errorCode, String msg) -> {
                        onTranscodeDone(info, outPath, durationMills, errorCode, msg);
                    });
        }
    }

    private void cropImage(SelectedImageItem item) {
        // Bails out quietly on any missing piece: the page-state check, a null item, an empty
        // path, or a crop size that is not exactly two positive values. No toast is shown in any
        // of these cases.
        if (!canReportPv()) {
            return;
        }
        if (item == null) {
            return;
        }
        MediaInfo media = item.selectInfo == null ? null : item.selectInfo.getMediaInfo();
        String path = media == null ? null : media.filePath;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Uri srcUri = Uri.fromFile(new File(path));
        int width = 0;
        int height = 0;
        int[] size = getCropSize();
        if (size != null && size.length == 2) {
            width = size[0];
            height = size[1];
        }
        if (width <= 0 || height <= 0) {
            return;
        }
        // Request code 12 identifies this crop when its result comes back to the activity.
        ImageCropActivity.startWithDefaults(getActivity(), srcUri,
                12, width, height, media);
    }

    /**
     * Starts from a 540x960 target and lets AndroidUtils fit it to the real screen width and the
     * content height. cropImage accepts the result only if it has exactly two entries.
     */
    public int[] getCropSize() {
        int configWidth = 540;
        int configHeight = 960;
        int realScreenWidth = AndroidUtils.getRealScreenWidth(getActivity());
        int contentTopPoint = AndroidUtils.getContentHeight(getActivity());
        return AndroidUtils.computeDefaultImageSize(configWidth, configHeight,
                realScreenWidth, contentTopPoint);
    }

    private void openCrop(MediaInfo mediaInfo) {
        // Ignores rapid repeated taps before any state is touched.
        if (lifecycleObserver.isRapidClick()) {
            return;
        }
        if (!canReportPv()) {
            return;
        }
        // Assigned before the null check, so a null value clears the remembered media.
        selectedMedia = mediaInfo;
        if (mediaInfo == null) {
            return;
        }
        // Compared in milliseconds. With the default minimum of 2500, a 2000 ms video is refused
        // with a toast.
        if (mediaInfo.duration < minDuration) {
            showToastRes(R.string.str_video_duration_not_valid);
            return;
        }
        // A running composition blocks a new crop, so two encodes never start from this screen.
        if (VideoComposer.getInstance().isComposing()) {
            ToastUtils2.getInstance().show(getContext(), R.string.str_composer_progressing);
            return;
        }
        Intent intent = new Intent(getActivity(), SpeedVideoCropActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args_key_info", mediaInfo);
        intent.putExtras(bundle);
        // Requires the host to be VideoPhotoActivity, or the cast throws. Existing upload info
        // gets its choose_flag refreshed from the cache when it has a badge group id; otherwise
        // the activity's default info is used.
        AfUploadVideoInfo videoInfo = ((VideoPhotoActivity) getActivity()).getUploadInfo();
        if (videoInfo != null) {
            if (!TextUtils.isEmpty(videoInfo.icon_group_id)) {
                videoInfo.choose_flag = CacheManager.getInstance().getSelectBadgeId(videoInfo.icon_group_id);
            }
        } else {
            videoInfo = ((VideoPhotoActivity) getActivity()).getDefaultUploadInfo();
        }
        // CLEAR_TOP with SINGLE_TOP reuses an existing crop activity in the task instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("upload_video_param", videoInfo);
        intent.putExtra("video_path", mediaInfo.filePath);
        intent.putExtra("video_resolution", videoResolution);
        intent.putExtra("crop_mode", cropMode);
        intent.putExtra("video_quality", videoQuality);
        intent.putExtra("video_gop", videoGop);
        intent.putExtra("video_bitrate", videoBitrate);
        intent.putExtra("video_framerate", videoFramerate);
        intent.putExtra("video_ratio", videoRatio);
        intent.putExtra("min_crop_duration", minCropDuration);
        intent.putExtra("action", 0);
        // The GPU flag is passed straight through from the host intent, defaulting to false.
        intent.putExtra("crop_use_gpu",
                getActivity().getIntent().getBooleanExtra("crop_use_gpu", false));
        // Request code 10 marks the video crop result.
        startActivityForResult(intent, 10);
    }

    private void openEditor(ArrayList<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            return;
        }
        // Converted to an array because the editor reads the clips as an array extra.
        Clip[] clipsArray = new Clip[clips.size()];
        clips.toArray(clipsArray);
        // Only debug builds running under a monkey test skip opening the editor.
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }
        Intent intent = new Intent(getContext(), EditorActivity.class);
        intent.putExtra("key_clip_list", clipsArray);
        // The editor always gets a fresh, empty upload info rather than the host's.
        intent.putExtra("upload_video_param", new AfUploadVideoInfo());
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, logComeFrom());
        startActivity(intent);
    }

    private void onStateChanged(Integer status) {
        if (status != null) {
            // Status 0 shows the spinner over the list, and -2 shows the permission empty state
            // with a settings button. Any other value hides the spinner and reveals the list. A
            // null status shows the no-photo hint.
            switch (status) {
                case 0:
                    showLoading();
                    showList();
                    break;
                case -2:
                    hideLoading();
                    showEmptyState();
                    break;
                default:
                    hideLoading();
                    showList();
                    break;
            }
        } else {
            hideLoading();
            showEmptyHint();
        }
    }

    /**
     * Works by appending. Only entries from the adapter's current count onward are wrapped, each
     * keeping its list position, so the list is expected to grow at the end with earlier entries
     * unchanged. For example, an adapter with 40 items and a list of 60 wraps indices 40 to 59,
     * while a list that is not longer adds nothing.
     */
    private void onMediaListUpdated(List<MediaInfo> list) {
        if (list == null) {
            return;
        }
        int deltaSize = 0;
        if (adapter != null) {
            int currentSize = adapter.getItemCount();
            int nextSize = list.size();
            if (nextSize > 0) {
                hideLoading();
            }
            deltaSize = nextSize - currentSize;
            if (deltaSize > 0) {
                ArrayList<ImageSelectInfo> infos = new ArrayList<>();
                ImageSelectInfo defaultSelectInfo = null;
                MediaInfo mediaInfo;
                ImageSelectInfo selectInfo;
                for (int i = currentSize; i < nextSize; i++) {
                    mediaInfo = list.get(i);
                    selectInfo = new ImageSelectInfo(mediaInfo, i);
                    // Default images arrive preselected and stamped with elapsedRealtime. Only the
                    // last one in a batch is passed to selectOrAddMedia.
                    if (mediaInfo.isDefaultImage) {
                        selectInfo.selected = true;
                        selectInfo.selectedTime = SystemClock.elapsedRealtime();
                        defaultSelectInfo = selectInfo;
                    }
                    infos.add(selectInfo);
                }
                adapter.addItems(infos);
                if (defaultSelectInfo != null) {
                    selectOrAddMedia(defaultSelectInfo);
                }
            }
        } else {
            // With no adapter yet, only the grid is built and this list is not added. Items arrive
            // with the next emission.
            initRecycler();
        }
        // Checked after any append, so an empty first emission falls back to the no-photo hint.
        if (adapter != null && adapter.getItemCount() <= 0) {
            showEmptyHint();
        }
    }

    private void initRecycler() {
        int imageSize = AndroidUtils.dpToPxInt(getContext(), 90);
        int margin = AndroidUtils.dpToPxInt(getContext(), 2);
        int screenWidth = AndroidUtils.getScreenWidth(getContext());
        int spanCount = screenWidth / (imageSize + margin);
        // The adapter starts with no data and receives the view model and maxCount, so it can
        // report picks and the selection limit.
        adapter = new ImageSelectAdapter(null, getContext(), viewModel, maxCount);
        SpacingItemDecoration decoration = new SpacingItemDecoration(margin, margin, margin, margin, false);

        recyclerView.addItemDecoration(decoration);
        // The grid always has four columns in vertical orientation, with 2 dp of spacing on every
        // side from the decoration.
        recyclerView.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void showList() {
        emptyShown = false;
        if (emptyView != null) {
            // The list is revealed only when the adapter already holds items; otherwise both views
            // keep their current visibility.
            if (adapter != null && adapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showEmptyState() {
        if (emptyView != null) {
            // Setting the flag stops a later showEmptyHint from replacing this state with the
            // no-photo hint.
            emptyShown = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_TIP);
            emptyView.setPadding(SizeUtils.dp2px(26.0F), SizeUtils.dp2px(96.0F), SizeUtils.dp2px(26.0F), 0);
            emptyView.setDefaultImage(R.drawable.no_local_pre_pic);
            emptyView.setDescText(getString(R.string.no_permission_desc));
            emptyView.setTipOperationText(getString(R.string.no_permission_btn));
            emptyView.setTipOperationClickListener(new ThrottledClickListener(lifecycleObserver) {
                @Override
                protected void onThrottledClick(View view) {
                    // Request code 14 marks the return from the system permission settings.
                    PermissionHelper.openPermissionSettingsForFragment(ImageSelectFragment.this, 14);
                }
            });
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        if (emptyView != null) {
            emptyView.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES);
            emptyView.setPadding(SizeUtils.dp2px(26.0F), SizeUtils.dp2px(96.0F), SizeUtils.dp2px(26.0F), 0);
            emptyView.setDefaultImage(R.drawable.no_selected_image);
            emptyView.setDescText(getString(R.string.tip_no_selected_photo));
            // Hidden while the permission state is flagged, even though the style and text above
            // were already applied.
            emptyView.setVisibility(emptyShown ? View.GONE : View.VISIBLE);
        }
    }

    private void hideLoading() {
        // The visibility checks keep a repeated status from restarting or re-clearing the
        // animation.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.clearAnimation();
        }
    }

    private void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static void finishAfterFirstAdd(Activity activity) {
        activity.finish();
    }

    private static void finishAfterRepeatAdd(Activity activity) {
        activity.finish();
    }

    /**
     * Does nothing unless the host is a live VideoPhotoActivity. The host's createdTime field
     * works as a debounce stamp: an add within 1600 ms of the last accepted one is dropped. For
     * example, adds at t, t+1000 and t+2000 accept the first and the third. An accepted add posts
     * the MediaInfo on EventBus, then finishes the host 800 ms later through the grid's handler.
     */
    private void addMediaAndFinish(MediaInfo mediaInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        if (!(activity instanceof VideoPhotoActivity)) {
            return;
        }
        VideoPhotoActivity videoPhotoActivity = (VideoPhotoActivity) activity;
        if (videoPhotoActivity.createdTime > 0) {
            // 1600 毫秒内重复添加则忽略
            if (System.currentTimeMillis() - videoPhotoActivity.createdTime <= 1600) {
                return;
            } else {
                videoPhotoActivity.createdTime = System.currentTimeMillis();
                EventBus.getDefault().post(mediaInfo);
                // Finishing is scheduled on the grid view, so without a bound RecyclerView the
                // media is posted but the host stays open.
                if (recyclerView != null) {
                    recyclerView.postDelayed(() -> {
                        finishAfterRepeatAdd(activity);
                    }, 800);
                }
            }
        } else {
            videoPhotoActivity.createdTime = System.currentTimeMillis();
            EventBus.getDefault().post(mediaInfo);
            if (recyclerView != null) {
                recyclerView.postDelayed(() -> {
                    finishAfterFirstAdd(activity);
                }, 800);
            }
        }
    }

    private void showToast(Boolean isMax) {
        // Only a true value shows a toast. maxCount 1 selects the singular string, and any other
        // count uses the plural one.
        if (isMax != null && isMax) {
            if (maxCount == 1) {
                this.showToast(getString(R.string.max_total_video_tip1, maxCount));
            } else {
                this.showToast(getString(R.string.max_total_video_tip, maxCount));
            }
        }
    }

    @Override
    public String getClsName() {
        return "ImageSelectFragmentV1";
    }

    @Override
    public int getPageId() {
        int reportId;
        // Sort mode 0 reports page 26 and 2 reports 89. Every other value, including 1 and the
        // unset -1, reports 75.
        switch (sortMode) {
            case 0:
                reportId = 26;
                break;
            case 2:
                reportId = 89;
                break;
            default:
                reportId = 75;
                break;
        }
        return reportId;
    }
}
