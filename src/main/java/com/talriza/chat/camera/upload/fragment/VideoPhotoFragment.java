/*
 * Runs a media picker screen: a three-page pager of ImageSelectFragment pages tied to three tabs,
 * plus a bottom strip of chosen items, and turns the choice into either clips for the editor or a
 * photo upload. Picks arrive through the shared ImageSelectViewModel's first-selection LiveData in
 * onItemSelected. That method keeps fragment-owned copies in selectedItems, renumbers them, totals
 * their durations and shows the strip. On Next with the checkbox checked, convertAndAddClip walks
 * selectedItems in order, turning still images into 5000 ms mp4 files, and posts the finished clip
 * list through setClips. With the checkbox cleared, the items are packed into an AfUploadPhotoInfo
 * and passed to uploadPhoto, and the result opens the photo preview. transcodeSelected asks for
 * confirmation, then crops a chosen video to 540x960 before it becomes the default selection.
 */
package com.talriza.chat.camera.upload.fragment;

import android.app.Activity;
import app.util2.ClickGuard;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import adapter.FragmentListAdapter;

import app.base.page.BaseFragmentWithActivity;
import app.base.page.ComeFromTracker;
import app.gallery.MediaSelectAdapter;
import app.gallery.SpacingItemDecoration;
import app.imagepick.SelectedImageItem;
import app.imageselect.ImageSelectViewModel;
import app.storage2.MediaProbe;
import app.ui.drag.DragCallback;
import app.ui.drag.SwipeDragCallback;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.tabs.TabLayout;
import com.tn.lib.view.LoadingAnimView;
import com.tn.lib.view.ToolBar;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.tn.lib.widget.dialog.ProgressDialogHelper;
import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.galviza.Clip;
import com.galviza.LannetroTranscoder;
import com.galviza.mobileffmpeg.Transcoder;
import com.talriza.chat.GlobalFlags;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.upload.VideoPhotoActivity;
import com.talriza.chat.camera.upload.photo.PhotoPreViewActivity;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;

import imageselect2.ImageSelectFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tabs.TabPagerMediator;

import testing.MonkeyDetector;

public class VideoPhotoFragment extends BaseFragmentWithActivity implements View.OnClickListener, DragCallback {
    /**
     * Bound to the fragment lifecycle; onNextClick asks it to drop a second tap that comes too
     * soon after the first.
     */
    private final ClickGuard clickGuard = new ClickGuard(getLifecycle());

    /**
     * Last count posted to the view model's index LiveData; updatePagerScroll compares it with
     * visibleTabCount to decide whether the pager may be swiped.
     */
    private Integer mediaCount = 0;
    private ToolBar toolBar;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private TabPagerMediator tabMediator;
    private ImageSelectViewModel viewModel;
    private FragmentListAdapter pagerAdapter;
    private TextView nextButton;
    private LoadingAnimView loadingView;
    private FrameLayout loadingLayout;
    private View bottomLayout;
    private ImageView selectIcon;
    private CheckBox checkBox;
    private ViewStub emptyStub;
    /**
     * Set by whichever branch updateDurationText takes, then shown in durationText.
     */
    private String durationHint;
    /**
     * Created in initPagerAdapter; handleSpecialState asks it to refresh its media list when the
     * status is -2.
     */
    private MediaFragment pageFragment;
    /**
     * Fragment-owned ImageSelectInfo copies in selection order, null until the first pick.
     * onItemSelected renumbers them from 1 after each change and refuses a new pick once there are
     * 20.
     */
    private ArrayList<ImageSelectInfo> selectedItems;
    /**
     * A new list is made on each checked Next and filled in selection order by convertAndAddClip
     * and onVideoConverted.
     */
    private ArrayList<Clip> clipList;
    private RecyclerView selectedList;
    private TextView durationText;
    private MediaSelectAdapter selectedAdapter;
    private ProgressDialogHelper progressDialog;
    /**
     * Static, so they are shared by every instance; together they time a crop from confirm to
     * result for reportCropEvent.
     */
    private static long startTime, endTime;
    /**
     * Fewest items Next accepts. It also decides whether Next is enabled while the strip is shown.
     */
    private int minClipCount = 1;
    private ItemTouchHelper dragHelper;
    /**
     * Recomputed in onCreateView as screen width divided by 77 dp; the value 5 holds only until
     * then.
     */
    private int visibleTabCount = 5;
    private String cameraFrom;
    // 相册添加媒体模式
    private boolean galleryAddMedia;
    /**
     * True only when updateDurationText takes its last branch; the strip's scroll listener
     * reapplies it to the adapter's checkboxes.
     */
    private boolean durationValid;
    /**
     * Number of selected items whose mime type does not start with "image". While it is above zero
     * the checkbox cannot be cleared.
     */
    private int videoCount = 0;
    /**
     * Replaced with an AfUploadPhotoInfo on the first photo upload and reused after that, so
     * AfUploadPhotoInfo must be a subtype of AfUploadVideoInfo for the assignment to compile.
     */
    private AfUploadVideoInfo uploadInfo = null;

    public boolean isBottomBarHidden() {
        return false;
    }

    @Override
    protected boolean shouldTrackPv() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_container_page, container, false);
        // Views and the pager are built before the intent extras are read, so viewPager exists
        // when the camera_from check below moves it.
        initViews(view);
        int itemWidth = AndroidUtils.dpToPxInt(getContext(), 77);
        // Integer division counts whole 77 dp tabs. For example, a 1080 px wide screen at density
        // 3 gives 77 dp = 231 px, and 1080 / 231 = 4.
        visibleTabCount = AndroidUtils.getScreenWidth(getContext()) / itemWidth;
        readIntentExtras();
        // When the screen is opened with camera_from "photoRecordActivity", it opens on the second
        // page (index 1) with no scroll animation.
        if (null != cameraFrom && TextUtils.equals(cameraFrom, "photoRecordActivity")) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1, false);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the attach made in initTabs, so the tab layout and pager of the destroyed view
        // are no longer linked.
        if (tabMediator != null) {
            tabMediator.detach();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public String getClsName() {
        return "VideoPhotoFragment";
    }

    private void initViews(View root) {
        if (root instanceof ViewGroup) {
            // Only a ViewGroup root can take the status bar padding.
            AndroidUtils.addStatusBarPadding((ViewGroup) root);
        }
        emptyStub = root.findViewById(R.id.video_empty_stub);
        toolBar = root.findViewById(R.id.tool_bar);
        toolBar.setTitleText(R.string.upload_video);
        toolBar.setIvBackOnClickListener(this::onBackIconClick);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        bottomLayout = root.findViewById(R.id.bottom_layout);
        durationText = root.findViewById(R.id.duration_text);
        nextButton = root.findViewById(R.id.next_btn);
        checkBox = root.findViewById(R.id.select_check);
        selectIcon = root.findViewById(R.id.select_icon);
        selectIcon.setOnClickListener(this::onSelectIconClick);
        selectedList = root.findViewById(R.id.select_list);
        nextButton.setOnClickListener(this::onNextClick);
        // Observers are registered before the pager exists, so a value the view model already
        // holds is delivered to them once the view lifecycle starts.
        initViewModel();
        setupPager(viewPager);
        loadingView = root.findViewById(R.id.next_step_loading_view);
        loadingLayout = root.findViewById(R.id.layout_loading);
        // A no-op listener consumes taps on the loading cover so they do not reach the views
        // beneath while work is running.
        loadingLayout.setOnClickListener(VideoPhotoFragment::onLoadingClick);
        // The loading animation starts stopped; showLoading plays it.
        loadingView.cancelAnimation();
        // Runs after setupPager, so the pager already has its adapter when the tab mediator
        // attaches to it.
        initTabs();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        // The pager starts flush with the bottom; onItemSelected raises the margin to 145 dp while
        // the strip of picks is visible.
        params.bottomMargin = SizeUtils.dp2px(0);
        viewPager.setLayoutParams(params);
        // Checked means Next builds clips for the editor; cleared means Next uploads photos.
        // Clearing is refused while any video is selected.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && videoCount > 0) {
                    showToastRes(R.string.upload_video_hint);
                    // Re-checking from inside the listener calls it again with isChecked true,
                    // which takes the else branch, so it does not loop.
                    buttonView.setChecked(true);
                    selectIcon.setSelected(true);
                } else {
                    selectIcon.setSelected(isChecked);
                }
            }
        });
    }

    private void initViewModel() {
        if (getActivity() != null) {
            // With a host activity, the model is activity-scoped and shared with the pages. Only
            // the branch without an activity loads media itself and observes getClips into
            // openEditor.
            viewModel = new ViewModelProvider(getActivity()).get(ImageSelectViewModel.class);
        } else {
            viewModel = new ViewModelProvider(VideoPhotoFragment.this).get(ImageSelectViewModel.class);
            viewModel.loadImageMedia(getContext(), true);
            viewModel.getClips().observe(getViewLifecycleOwner(), this::openEditor);
        }
        viewModel.getPreviewData().observe(getViewLifecycleOwner(), this::onDataChanged);
        viewModel.getIndex().observe(getViewLifecycleOwner(), this::onSelectCountChanged);
        viewModel.getSelectedIndex().observe(getViewLifecycleOwner(), this::updatePagerScroll);
        viewModel.getStatus().observe(getViewLifecycleOwner(), this::handleSpecialState);
        viewModel.getFirstSelection().observe(getViewLifecycleOwner(), this::onItemSelected);
        viewModel.getMediaData().observe(getViewLifecycleOwner(), this::onMediaEdited);
        viewModel.getImageSelectInfo().observe(getViewLifecycleOwner(), this::transcodeSelected);
        // Clears any loading flag left set when the view is created again.
        viewModel.setLoading(false);
        viewModel.getUploadInfo().observe(getViewLifecycleOwner(), new Observer<AfUploadPhotoInfo>() {
            @Override
            public void onChanged(AfUploadPhotoInfo info) {
                // Arrives after uploadPhoto from onNextClick. It undoes the disabled button and
                // loading cover, then opens the preview with the info under "upload_video_param".
                nextButton.setEnabled(true);
                hideLoading();
                Intent intent = new Intent(getContext(), PhotoPreViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("upload_video_param", info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies the clips into an array for the "key_clip_list" extra and opens the editor. A null or
     * empty list finishes the host activity instead, which is what onBackClick's setClips(null)
     * leads to when this observer is registered.
     */
    private void openEditor(ArrayList<Clip> clips) {
        if (clips != null && !clips.isEmpty()) {
            Clip[] clipArray = new Clip[clips.size()];
            clips.toArray(clipArray);
            // Under a detected monkey run with the monkeyTest flag set, nothing is launched.
            if (MonkeyDetector.isUserMonkey() && GlobalFlags.monkeyTest) {
                return;
            }
            Intent intent = new Intent(getContext(), EditorActivity.class);
            intent.putExtra("key_clip_list", clipArray);
            // The editor gets a fresh AfUploadVideoInfo, not the uploadInfo field.
            intent.putExtra("upload_video_param", new AfUploadVideoInfo());
            ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, logComeFrom());
            startActivity(intent);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows a confirm dialog for one chosen video and sends event type 100229 when it appears. On
     * confirm, it sends 100230 with item_type 0, reads metadata, then crops to 540x960 with a
     * progress dialog. On cancel, it sends 100230 with item_type 1.
     */
    private void transcodeSelected(ImageSelectInfo info) {
        // getActivity() is dereferenced without a check, so this needs an attached fragment.
        if (!getActivity().isFinishing()) {
            DialogListener listener = new DialogListener() {
                @Override
                public void onConfirm() {
                    startTime = System.currentTimeMillis();
                    //埋点
                    Event1Min event = StatisticsManager.getInstance().createEventForType(100230);
                    event.item_type = String.valueOf(0);
                    StatisticsManager.getInstance().sendOrQueue(event, true);
                    //获取比特率，视频分辨率
                    String frameRate = "";
                    String resolution = "";
                    String bitrate = "";
                    // Values that fail to be read keep their empty-string defaults; resolution is
                    // built from whatever width and height returned.
                    MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
                    try {
                        mediaMeta.setDataSource(info.getMediaInfo().filePath);
                        String width = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String height = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        frameRate = mediaMeta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
                        // A missing width or height is concatenated as the text "null", giving for
                        // example "null*null".
                        resolution = width + "*" + height;
                        // Size divided by 1024, times 8, then divided by the duration in seconds.
                        // For example, a size of 2,048,000 and a duration of 16,000 ms give 2000 ×
                        // 8 / 16 = 1000. A zero duration gives float infinity, which the int cast
                        // turns into Integer.MAX_VALUE.
                        bitrate = (int) ((long) FileUtils2.getFileSize(info.getMediaInfo().filePath, 1) * 1f / 1024 * 8 / (info.getMediaInfo().duration * 1f / 1000)) + "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Release has its own try so a failure there cannot hide the metadata
                            // result.
                            mediaMeta.release();
                        } catch (Exception e) {
                            ;
                        }
                    }

                    // extractMetadata returns null for an absent key. In that case the frame rate
                    // is probed from the file, and a probed 0 leaves it null.
                    if (frameRate == null) {
                        int probedRate = MediaProbe.getVideoFrameRate(info.getMediaInfo().filePath);
                        if (probedRate != 0) {
                            frameRate = String.valueOf(probedRate);
                        }
                    }
                    // Effectively final copies, so the transcoder's result lambda can capture
                    // them.
                    final String frameRate1 = frameRate;
                    final String resolution1 = resolution;
                    final String bitrate1 = bitrate;

                    // The dialog's cancel button calls Transcoder.cancel, which ends the crop
                    // through the result callback below.
                    progressDialog = new ProgressDialogHelper(getActivity());
                    progressDialog.setMessage(R.string.loading);
                    progressDialog.setCancelVisibility(true);
                    progressDialog.show();
                    progressDialog.setProgress(0);
                    progressDialog.setCancelClickListener(v -> {
                        Transcoder.cancel();
                    });
                    // A timestamp-named mp4 under work dir/image/crop. A failed mkdirs is only
                    // logged, and the crop is still attempted.
                    String fileName = System.currentTimeMillis() + ".mp4";
                    File parentFile = new File(MediaFileUtils.getWorkDir(VshowApplication.getInstance()), "image");
                    if (!parentFile.exists()) {
                        if (!parentFile.mkdirs()) {
                            Log.e("VideoPhotoFragment", "cropImage, mkdirs failed, file is " + parentFile.getAbsolutePath());
                        }
                    }
                    File fileDestination = new File(parentFile, "crop");
                    if (!fileDestination.exists()) {
                        if (!fileDestination.mkdirs()) {
                            Log.e("VideoPhotoFragment", "cropImage, mkdirs failed, file is " + fileDestination.getAbsolutePath());
                        }
                    }
                    String crop = fileDestination.getAbsolutePath() + File.separator + fileName;
                    // Crops to 540x960 from start 0 through the whole source duration, writing to
                    // the crop path.
                    Transcoder.cropVideo(info.getMediaInfo().filePath, 540, 960, 0, 1f, 0, info.getMediaInfo().duration, crop,
                            statistics -> {
                                // Progress is transcoded time over source duration. For example,
                                // 7,500 of 30,000 ms gives 25. The update is posted to the main
                                // thread.
                                int percent = (int) ((float) statistics.getTime() / info.getMediaInfo().duration * 100f);
                                runOnMainThread(() -> progressDialog.setProgress(percent));
                            }, (result, description) -> {
                                // On success, the cache maps the source path to the crop, and the
                                // media info is rewritten to the 540x960 unrotated file before it
                                // becomes the default selection.
                                if (result == 0) {
                                    CacheManager.getInstance().putKeyValue(info.getMediaInfo().filePath, crop);
                                    info.getMediaInfo().setFilePath(crop);
                                    info.getMediaInfo().width = 540;
                                    info.getMediaInfo().height = 960;
                                    info.getMediaInfo().rotation = 0;
                                    progressDialog.dismiss();
                                    viewModel.setDefaultSelection(info);
                                    endTime = System.currentTimeMillis();
                                    long buffer = endTime - startTime;
                                    reportCropEvent(info, resolution1, bitrate1, frameRate1, buffer, 0, result);
                                } else if (result == 255) {// cancelled
                                    endTime = System.currentTimeMillis();
                                    long buffer = endTime - startTime;
                                    reportCropEvent(info, resolution1, bitrate1, frameRate1, buffer, 1, result);
                                    progressDialog.dismiss();
                                } else {
                                    endTime = System.currentTimeMillis();
                                    long buffer = endTime - startTime;
                                    reportCropEvent(info, resolution1, bitrate1, frameRate1, buffer, 2, result);

                                    progressDialog.dismiss();
                                    showToastRes(R.string.photo_select_tip_limiting_5min);
                                }
                            });
                }

                @Override
                public void onCancel() {
                    //埋点
                    Event1Min event = StatisticsManager.getInstance().createEventForType(100230);
                    event.item_type = String.valueOf(1);
                    StatisticsManager.getInstance().sendOrQueue(event, true);
                }
            };
            AlertDialogBuilder.Builder mBuilder = new AlertDialogBuilder.Builder()
                    .setTitle(getString(R.string.select_tips))
                    .setNegativeText(getString(com.talriza.chat.net.R.string.cancel))
                    .setPositiveText(getString(com.talriza.chat.net.R.string.confirm))
                    .setListener(listener);
            mBuilder.build().show(hostActivity, "videoProcessing");

            Event1Min event = StatisticsManager.getInstance().createEventForType(100229);
            StatisticsManager.getInstance().sendOrQueue(event, true);
        }
    }

    /**
     * Fills event type 100228: resolution in item_type, bitrate in item_id, source duration, frame
     * rate in extra_2 and elapsed ms in buffer_time. userStatus is 0 for success, 1 for code 255
     * and 2 otherwise; extra_1 carries the raw code.
     */
    private void reportCropEvent(ImageSelectInfo info, String resolution, String bitrate, String frameRate, long buffer, int userStatus, int resultCode) {
        Event1Min event = StatisticsManager.getInstance().createEventForType(100228);
        event.item_type = resolution;
        event.item_id = bitrate;
        event.play_duration = new Long(info.getMediaInfo().duration);
        event.extra_2 = frameRate;
        event.buffer_time = buffer;
        event.user_status = String.valueOf(userStatus);
        event.extra_1 = String.valueOf(resultCode);
        StatisticsManager.getInstance().sendOrQueue(event, true);
    }

    private void setupPager(ViewPager2 pager) {
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps one neighbouring page on each side alive while offscreen.
        pager.setOffscreenPageLimit(1);
        // The adapter is built once, so recreating the view reuses the same page list.
        if (pagerAdapter == null) {
            initPagerAdapter();
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Pager-to-tab sync; the reverse direction goes through selectPage in the tab
                // listener.
                syncTabSelection(position);
            }
        });
        pager.setAdapter(pagerAdapter);
    }

    private void initPagerAdapter() {
        if (pagerAdapter != null) {
            return;
        }
        pagerAdapter = new FragmentListAdapter(this);
        pageFragment = new MediaFragment();
        // Three picker pages, one per tab, in tab order. They differ only in the last argument (0,
        // 1, 2); the 20 matches the selection cap in onItemSelected.
        pagerAdapter.addFragment(ImageSelectFragment.newInstance(1, 20, getResources().getString(R.string.select_video_title_right), 0));
        pagerAdapter.addFragment(ImageSelectFragment.newInstance(1, 20, getResources().getString(R.string.select_video_title_right), 1));
        pagerAdapter.addFragment(ImageSelectFragment.newInstance(1, 20, getResources().getString(R.string.select_video_title_right), 2));
    }

    private void handleSpecialState(Integer status) {
        // Only status -2 does anything; null and other values are ignored.
        if (status != null) {
            if (status == -2) {
                if (pageFragment != null) {
                    pageFragment.refreshMediaList();
                }
            }
        }
    }

    private void updatePagerScroll(Integer status) {
        if (status == null) {
            return;
        }
        // Status 0 locks swiping when more media are counted than tabs fit. For example,
        // mediaCount 6 with visibleTabCount 4 locks it; status 1, posted when the strip stops
        // scrolling, unlocks it.
        if (status == 0) {
            if (viewPager != null) {
                viewPager.setUserInputEnabled(!(mediaCount > visibleTabCount));
            }
        } else if (viewPager != null && status == 1) {
            viewPager.setUserInputEnabled(true);
        }
    }

    private void initTabs() {
        // Tabs are added in the same order as the pages, so tab position equals page index.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.album));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.camera));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.facebook));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectPage(tab.getPosition());
                updateTabStyle(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                updateTabStyle(tab);
            }
        });
        // The mediator is created after the tabs and listener exist and is detached in
        // onDestroyView.
        tabMediator = new TabPagerMediator(tabLayout, viewPager, true);
        tabMediator.attach();
    }

    /**
     * Rewrites the tab text as a trimmed SpannableString, bold when selected and normal otherwise.
     * A tab without text is left as is.
     */
    private void updateTabStyle(TabLayout.Tab downTab) {
        if (downTab == null) {
            return;
        }
        if (downTab.getText() == null) {
            return;
        }
        if (downTab.isSelected()) {
            String title = downTab.getText().toString().trim();
            SpannableString word = new SpannableString(title);
            word.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            downTab.setText(word);
        } else {
            String title = downTab.getText().toString().trim();
            SpannableString word = new SpannableString(title);
            word.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            downTab.setText(word);
        }
    }

    private void onBackClick(View v) {
        if (viewModel != null) {
            // Posting null clips makes openEditor, where it observes, take its finish branch.
            viewModel.setClips(null);
        }
        onBackPressedSupport();
    }

    private void syncTabSelection(int position) {
        // The range check keeps getTabAt from returning null for a page index that has no tab.
        if (tabLayout != null && position >= 0 && position < tabLayout.getTabCount()) {
            tabLayout.getTabAt(position).select();
        }
    }

    private void selectPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, true);
        }
    }

    private void onSelectCountChanged(Integer count) {
        if (count != null) {
            // Fed by setIndex in onItemSelected, which passes the number of selected items.
            mediaCount = count;
        }
    }

    private void onDataChanged(SelectedImageItem info) {
    }

    private void showLoading() {
        // Skips when loadingView already reports VISIBLE; otherwise plays the animation and shows
        // the blocking layout.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.playAnimation();
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        // Counterpart of showLoading: stops the animation and hides the blocking layout unless
        // loadingView reports GONE.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.cancelAnimation();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoadingDelayed() {
        // Target of the one-second postDelayed in onVideoConverted, so the cover stays up briefly
        // after the clips are posted.
        hideLoading();
    }

    private static void onLoadingClick(View view) {
        // nothing, just block event
    }

    private void readIntentExtras() {
        Activity activity = getActivity();
        if (activity != null) {
            // Missing extras leave galleryAddMedia false and cameraFrom null.
            Intent intent = activity.getIntent();
            galleryAddMedia = intent.getBooleanExtra("gallery_add_media", false);
            cameraFrom = intent.getStringExtra("camera_from");
        }
    }

    private void onBackIconClick(View v) {
        onBackClick(v);
    }

    private void onSelectIconClick(View v) {
        // Toggles through the checkbox so its listener's rule against clearing it while videos are
        // selected still applies.
        boolean selected = !checkBox.isChecked();
        checkBox.setChecked(selected);
    }

    private void onNextClick(View view) {
        if (checkBox.isChecked()) {
            if (viewModel == null || clickGuard.isFastClick(view)) {
                return;
            }

            // A null list counts as zero, so Next with nothing picked shows the at-least-n toast.
            int count = selectedItems == null ? 0 : selectedItems.size();
            if (count < minClipCount) {
                showToast(getString(R.string.select_tip_least_n, minClipCount));
                return;
            }
            // Next is disabled and loading shown before the chain starts, so a second tap cannot
            // start a second chain.
            clipList = new ArrayList<>();
            showLoading();
            nextButton.setEnabled(false);
            viewModel.setLoading(true);
            convertAndAddClip(0, false);
        } else {
            if (selectedItems != null && !selectedItems.isEmpty()) {
                final List<MediaInfo> mediaList = new ArrayList<>();
                for(ImageSelectInfo selectInfo: selectedItems){
                    MediaInfo mediaInfo = selectInfo.getMediaInfo();
                    // Items whose path ends in .mp4, such as images converted on an earlier Next,
                    // get their path set back to originFilePath before upload.
                    if(null != mediaInfo.filePath && mediaInfo.filePath.endsWith(".mp4")){
                        mediaInfo.setFilePath(mediaInfo.originFilePath);
                    }
                    mediaList.add(mediaInfo);
                }

                // Built once, wrapping the host activity's upload info, or null when the host is
                // not VideoPhotoActivity; later uploads only replace its media list.
                if (!(uploadInfo instanceof AfUploadPhotoInfo)) {
                    AfUploadVideoInfo info = null;
                    if (getActivity() instanceof VideoPhotoActivity) {
                        info = ((VideoPhotoActivity) getActivity()).getUploadInfoOrDefault();
                    }
                    uploadInfo = new AfUploadPhotoInfo(info);
                }

                ((AfUploadPhotoInfo) uploadInfo).setMediaList(mediaList);
                showLoading();
                nextButton.setEnabled(false);
                // The result comes back through the getUploadInfo observer set up in
                // initViewModel.
                viewModel.uploadPhoto((AfUploadPhotoInfo)uploadInfo);
            }
        }
    }

    /**
     * One step of a chain over selectedItems. Non-image items become a Clip at once and recurse
     * synchronously; images are converted asynchronously and continue in onVideoConverted. For
     * example, [video, image, video] adds clip 0, converts item 1, then onVideoConverted adds it
     * and calls back for item 2, which posts the list.
     */
    private void convertAndAddClip(int index, boolean add) {
        if (index >= selectedItems.size()) return;
        ImageSelectInfo info = selectedItems.get(index);
        final MediaInfo mediaInfo = info.getMediaInfo();//选择的实际文件
        // An image whose copy already points at a converted .mp4 is treated like a video and not
        // converted again.
        if (mediaInfo.mimeType.startsWith("image") && !mediaInfo.filePath.endsWith(".mp4")) {
            // Each still image becomes a 5000 ms video.
            final long duration = 5000;
            String fileName = System.currentTimeMillis() + ".mp4";
            File parentFile = new File(MediaFileUtils.getWorkDir(VshowApplication.getInstance()), "image");
            if (!parentFile.exists()) {
                if (!parentFile.mkdirs()) {
                    Log.e("VideoPhotoFragment", "cropImage, mkdirs failed, file is " + parentFile.getAbsolutePath());
                }
            }
            File fileDestination = new File(parentFile, "crop");
            if (!fileDestination.exists()) {
                if (!fileDestination.mkdirs()) {
                    Log.e("VideoPhotoFragment", "cropImage, mkdirs failed, file is " + fileDestination.getAbsolutePath());
                }
            }
            String imagePath = fileDestination.getAbsolutePath() + File.separator + fileName;
            final int clipIndex = index;
            LannetroTranscoder.getInstance().convertToVideo(mediaInfo.filePath, duration, imagePath,
                    getContext(), null, (result, description) -> {
                        onVideoConverted(mediaInfo, imagePath, duration, clipIndex, add, result, description);
                    });
        } else {
            // The clip's index is the item's position in the selection.
            Clip clip = new Clip(mediaInfo.filePath, index);
            clip.setStartTime(mediaInfo.startTime);
            clip.setDuration(mediaInfo.duration);
            clip.setMimeType(mediaInfo.mimeType);
            clip.setWidth(mediaInfo.width);
            clip.setHeight(mediaInfo.height);
            clip.setRotation(mediaInfo.rotation);

            clipList.add(clip);
            index++;
            if (index < selectedItems.size()) {
                convertAndAddClip(index, false);
            } else {
                    // The last item posts the full list, and the UI is restored at once on this
                    // synchronous path.
                    viewModel.setClips(clipList);
                    hideLoading();
                    nextButton.setEnabled(true);
                    viewModel.setLoading(false);
            }
        }
    }

    /**
     * On success, the copy keeps its previous path in oldPath, points at the new mp4 and gets
     * start 0 and the 5000 ms duration before its clip is added and the chain continues. On
     * failure, the chain stops, the UI is restored and a toast is shown; clips gathered so far are
     * not posted.
     */
    private void onVideoConverted(MediaInfo info, String imagePath, long duration, int index, boolean add, int result, String description) {
        if (result == 0) {
            info.oldPath = info.filePath;
            info.setFilePath(imagePath);
            info.startTime = 0;
            info.duration = (int) duration;
            Clip clip = new Clip(info.filePath, index);
            clip.setStartTime(info.startTime);
            clip.setDuration(info.duration);
            clip.setMimeType(info.mimeType);
            if (add) {
                clipList.size();
            }
            clipList.add(clip);
            index++;
            if (index < selectedItems.size()) {
                convertAndAddClip(index, true);
            } else {
                    viewModel.setClips(clipList);
                    nextButton.setEnabled(true);
                    viewModel.setLoading(false);
                    nextButton.postDelayed(this::hideLoadingDelayed, 1000);
            }
        } else {
            hideLoading();
            nextButton.setEnabled(true);
            viewModel.setLoading(false);
            showToastRes(R.string.photo_select_tip_limiting_5min);
        }
    }

    /**
     * Linear search for the first entry with the given media id; returns -1 when none matches,
     * including for an empty list.
     */
    public int indexOfMedia(List<ImageSelectInfo> selectedList, int mediaId) {
        for (int i = 0; i < selectedList.size(); i++) {
            MediaInfo media = selectedList.get(i).getMediaInfo();
            if (media.id == mediaId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies one pick or unpick to selectedItems, then refreshes numbering, totals, the strip and
     * the Next button. A 21st pick is refused through onPlayStarted, and an unpick is ignored
     * while Next is disabled.
     */
    private void onItemSelected(ImageSelectInfo item) {
        if (item == null || pagerAdapter == null) {
            return;
        }
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        if (selectedItems.size() == 20 && item.selected) {
            viewModel.onPlayStarted();
            return;
        }
        if (!nextButton.isEnabled() && !item.selected) {
            return;
        }

        if (item.selected) {
            // The list stores a copy of the media info, so path rewrites during conversion or
            // cropping touch only the fragment's entry.
            MediaInfo mediaInfo = new MediaInfo().copy(item.getMediaInfo());
            ImageSelectInfo info = new ImageSelectInfo(mediaInfo);
            info.selected = item.selected;
            selectedItems.add(info);
        } else {
            selectedItems.remove(item);
        }
        // True when any entry still carries this media id.
        item.haveselected = indexOfMedia(selectedItems, item.getMediaInfo().id) > -1;

        // The pages refresh the item from this selection; one that came from it is not posted back.
        if (viewModel != null && viewModel.getFirstSelection().getValue() != item) {
            viewModel.setFirstSelection(item);
        }
        // In gallery add-media mode, handling stops after the list update: no renumbering, totals
        // or strip.
        if (galleryAddMedia) return;
        int durationTotal = 0;
        int index = 0;
        int count = 0;
        // Renumbers from 1 in list order, sums only positive durations and counts non-image items.
        // For example, [image 0 ms, video 30,000 ms, video 45,000 ms] gives positions 1 to 3, a
        // total of 75,000 and a count of 2.
        for (ImageSelectInfo info : selectedItems) {
            info.orderPosition = ++index;
            info.getMediaInfo().index = info.orderPosition;
            if (info.getMediaInfo().duration > 0) {
                durationTotal += info.getMediaInfo().duration;
            }
            if(!info.getMediaInfo().mimeType.startsWith("image")){
                count++;
            }
        }
        if (viewModel != null) {
            viewModel.setIndex(index);
        }
        videoCount = count;
        if (index > 0) {
            nextButton.setEnabled(index >= minClipCount);
            // Any video forces the checkbox on, and its listener then refuses to clear it.
            if(videoCount > 0) {
                checkBox.setChecked(true);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
            // Makes room above the 145 dp bottom strip.
            params.bottomMargin = SizeUtils.dp2px(145);
            viewPager.setLayoutParams(params);
            viewPager.setPadding(0, 0, 0, 6);
            nextButton.setText(getString(R.string.btn_next_step, index));

            // The strip is built on the first non-empty selection, with 80 dp items, 16 dp spacing
            // and drag reordering. Later changes hand the same list back through setItems.
            if (selectedAdapter == null) {
                int itemWidth = AndroidUtils.dpToPxInt(getContext(), 80);
                int itemHeight = AndroidUtils.dpToPxInt(getContext(), 80);
                int spacing = AndroidUtils.dpToPxInt(getContext(), 16);
                int bottom = AndroidUtils.dpToPxInt(getContext(), 4);
                selectedAdapter = new MediaSelectAdapter(getContext(), selectedItems, itemWidth, itemHeight, viewModel, this);
                selectedList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
                selectedList.addItemDecoration(new SpacingItemDecoration(spacing, 0, bottom, 0, true));
                SwipeDragCallback callback = new SwipeDragCallback(selectedAdapter);
                dragHelper = new ItemTouchHelper(callback);
                dragHelper.attachToRecyclerView(selectedList);
                selectedList.setAdapter(selectedAdapter);
                selectedList.addOnScrollListener(scrollListener);
            } else {
                selectedAdapter.setItems(selectedItems);
            }

            // With more than one item, the strip scrolls to the newest pick at the end.
            if (selectedAdapter.getItemCount() - 1 > 0) {
                selectedList.scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateDurationText(durationTotal);

        } else {
            bottomLayout.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
            params.bottomMargin = SizeUtils.dp2px(0);
            viewPager.setLayoutParams(params);
        }

        // A pick longer than 600,000 ms is sent to setCurrentMedia with editFrom 0; the edited
        // result returns through onMediaEdited's first branch.
        if (item.selected && item.getMediaInfo().duration > 600000) {
            item.getMediaInfo().editFrom = 0;
            viewModel.setCurrentMedia(item.getMediaInfo());
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (viewModel != null) {
                    viewModel.setSelectedIndex(1);
                }
                if (selectedList != null && selectedAdapter != null) {
                    selectedList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedAdapter.setShowCheckboxes(durationValid);
                        }
                    }, 200);
                }
            }
        }
    };

    /**
     * editFrom 0 writes the edited path, start and duration into the entry with the same id and
     * order index, then re-sums every entry's duration. editFrom 1 turns the media into a new
     * pick; an image gets 3000 ms.
     */
    private void onMediaEdited(MediaInfo item) {
        if (selectedItems != null && selectedItems.size() > 0 && item.editFrom == 0) {
            int duration = 0;
            for (int i = 0; i < selectedItems.size(); i++) {
                MediaInfo info = selectedItems.get(i).getMediaInfo();
                if (info.id == item.id && info.index == item.index) {
                    info.setFilePath(item.filePath);
                    info.startTime = item.startTime;
                    info.duration = item.duration;
                }
                duration += info.duration;
            }
            if (selectedAdapter != null) {
                selectedAdapter.setItems(selectedItems);
            }
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                updateDurationText(duration);
            }
        } else if (item.editFrom == 1) {
            if (item.mimeType.startsWith("image")) {
                item.duration = 3000;
            }
            ImageSelectInfo newItem = new ImageSelectInfo(item);
            newItem.selected = true;
            // The selection observer adds it once and the pages refresh from it.
            viewModel.setFirstSelection(newItem);
        }
    }

    private void updateDurationText(int duration) {
        // Milliseconds are rounded to whole seconds, then cut to minutes. For example, 60,400 ms
        // gives 60 s and minute 1, while 61,000 ms gives 61 s with minute still 1.
        int durationNum = Math.round(duration * 1.0f / 1000);
        int minute = durationNum / 60;
        // A single item with a positive duration under one minute (45,000 ms gives minute 0) is
        // not valid.
        if (selectedItems.size() == 1 && duration > 0 && minute < 1) {
            durationHint = getString(R.string.photo_select_tip_1_image);
            durationText.setTextColor(ContextCompat.getColor(hostActivity, com.talriza.chat.net.R.color.cl34));
            if (selectedAdapter != null) {
                durationValid = false;
                selectedAdapter.setShowCheckboxes(durationValid);
            }
        } else if (duration > 0 && (minute < 1 || minute == 1 && durationNum == 60)) {
            durationText.setTextColor(ContextCompat.getColor(hostActivity, com.talriza.chat.net.R.color.cl34));

            // Screens whose smallest width is 320 or 360 dp get the alternate form of the hint.
            if (AndroidUtils.getSmallestScreenWidthDp(getContext()) == 320 || AndroidUtils.getSmallestScreenWidthDp(getContext()) == 360) {
                durationHint = getString(R.string.select_tip_least_1_min_1);
            } else {
                durationHint = getString(R.string.select_tip_least_1_min);
            }
            if (selectedAdapter != null) {
                durationValid = false;
                selectedAdapter.setShowCheckboxes(durationValid);
            }
        } else {
            durationText.setTextColor(ContextCompat.getColor(hostActivity, com.talriza.chat.net.R.color.cl22));
            durationHint = getString(R.string.select_tip_requirement);
            if (selectedAdapter != null) {
                durationValid = true;
                selectedAdapter.setShowCheckboxes(durationValid);
            }
        }
        // The hint of the branch taken is what the duration line shows, in the colour chosen above.
        durationText.setText(durationHint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
