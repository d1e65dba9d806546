/*
 * Hosts the gallery picker and hands the chosen media on to EditorActivity. The static starters
 * put "camera_from", "upload_video_param" and a come-from tag into an Intent, and initView reads
 * them back. initData creates the ImageSelectViewModel scoped to this activity, adds
 * VideoPhotoFragment only on a first creation, and loads media once storage permission is held.
 * Each clip list the view model publishes goes to openEditor, and crop results from
 * onActivityResult go into the same view model. The demo-video auto clean is unsuspended in
 * initArguments and suspended again in finish and onDestroy, except in add-media mode.
 */
package com.talriza.chat.camera.upload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.galviza.Clip;
import com.talriza.chat.DebugFlags;
import com.talriza.chat.R;
import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.camera.upload.fragment.VideoPhotoFragment;
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.util.ArrayList;

import app.permission.PermissionHelper;
import app.imageselect.ImageSelectViewModel;
import app.base.page.BaseActivity;
import app.base.page.ComeFromTracker;
import permission.PermissionUtils2;
import app.stack.ActivityStack;
import testing.MonkeyDetector;

/**
 * 相册
 */

public class VideoPhotoActivity extends BaseActivity {

    public long createdTime = 0;

    /**
     * Assigned only when addFragment runs without saved state, so after a recreation it stays null
     * and back presses skip the fragment.
     */
    private VideoPhotoFragment fragment;

    /**
     * Scoped to this activity, so fragments that ask ViewModelProvider for the activity's
     * ImageSelectViewModel share this instance and its LiveData.
     */
    private ImageSelectViewModel viewModel;

    /**
     * Null unless the launching Intent carried "upload_video_param"; openEditor and
     * getUploadInfoOrDefault then fall back to defaultUploadInfo.
     */
    private AfUploadVideoInfo uploadInfo;

    private String cameraFrom;

    /**
     * Built lazily by getDefaultUploadInfo and then reused, so every fallback in this activity
     * hands out the same object.
     */
    private AfUploadVideoInfo defaultUploadInfo;

    /**
     * Adds the fragment only when there is no saved state, because on recreation the fragment
     * manager restores it and adding it again would stack a second copy. The fragment receives
     * this activity's Intent extras as its arguments, and commitNow attaches it synchronously
     * before initData starts observing clips.
     */
    private void addFragment(Bundle bundle) {
        if (null == bundle) {
            fragment = new VideoPhotoFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(com.tornetra.common.R.id.container, fragment)
                    .commitNow();
        }
    }


    /**
     * Guarantees a non-null mCameraEffect list on the upload info before it is sent to the editor.
     * Either argument being null leaves everything untouched, and the clip list is used only for
     * that null check.
     */
    private void ensureCameraEffect(ArrayList<Clip> selectedClips, AfUploadVideoInfo uploadVideoParam) {
        if (selectedClips == null) {
            return;
        }
        if (uploadVideoParam == null) {
            return;
        }
        if (uploadVideoParam.mCameraEffect == null) {
            uploadVideoParam.mCameraEffect = new ArrayList<>();
        }
    }

    private void openEditor(ArrayList<Clip> selectedClips) {

        // A null or empty selection closes the picker through the normal back path instead of
        // opening an empty editor, and any exception from that back press is ignored.
        final boolean isEmpty = selectedClips == null || selectedClips.isEmpty();
        if (isEmpty) {
            try {
                onBackPressed();
            } catch (Exception ignore) {
            }
            return;
        }

        // The clips travel as an array extra under "key_clip_list", sized exactly to the
        // selection.
        final Clip[] array = new Clip[selectedClips.size()];
        selectedClips.toArray(array);

        // In debug builds running under a monkey test the editor is never opened, so automated
        // runs stay on this screen.
        if (MonkeyDetector.isUserMonkey() && DebugFlags.DEBUG) {
            return;
        }

        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("key_clip_list", array);
        intent.putExtra("come_from", "upload_video_param");

        // Uses the caller's upload info when one was passed and the lazily built default
        // otherwise, then makes sure it has a camera-effect list.
        final AfUploadVideoInfo param = getUploadInfo() != null ?
                getUploadInfo() : getDefaultUploadInfo();
        ensureCameraEffect(selectedClips, param);

        intent.putExtra("upload_video_param", param);

        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, logComeFrom());

        startActivity(intent);
    }

    /**
     * Does nothing for a null activity; the result comes back to that activity's onActivityResult
     * under requestCode.
     */
    public static void startForResult(final Activity activity,
                                      final AfUploadVideoInfo param,
                                      final String cameraFrom,
                                      final int requestCode,
                                      ComeFrom comeFrom) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, VideoPhotoActivity.class);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("upload_video_param", param);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity form, but the result goes to the fragment's onActivityResult.
     */
    public static void startForResult(final Fragment fragment,
                                      final AfUploadVideoInfo param,
                                      final String cameraFrom,
                                      ComeFrom comeFrom,
                                      final int requestCode) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(fragment.getContext(), VideoPhotoActivity.class);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("upload_video_param", param);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void start(final Activity activity,
                             final AfUploadVideoInfo param,
                             final String cameraFrom,
                             ComeFrom comeFrom) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, VideoPhotoActivity.class);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("upload_video_param", param);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        activity.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment,
                                         AfUploadVideoInfo param,
                                         String cameraFrom,
                                         ComeFrom comeFrom) {
        // Passing -1 tells startFromFragmentForResult to use a plain startActivity with no result.
        startFromFragmentForResult(fragment, param, cameraFrom, comeFrom, -1);
    }

    public static void startFromFragmentForResult(Fragment fragment,
                                                  AfUploadVideoInfo param,
                                                  String cameraFrom,
                                                  ComeFrom comeFrom,
                                                  int requestCode) {
        // The Intent is built from the fragment's activity, so a fragment that is not attached is
        // ignored.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), VideoPhotoActivity.class);
        intent.putExtra("camera_from", cameraFrom);
        intent.putExtra("upload_video_param", param);
        ComeFromTracker.ComeFromParamWriter.addComeFromToIntent(intent, comeFrom);
        if (requestCode == -1) {
            fragment.startActivity(intent);
        } else {
            fragment.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Opens the picker in add-media mode with camera_from "Editor" and a fresh AfUploadVideoInfo,
     * and adds no come-from tag. Monkey runs are stopped here in any build, not only in debug.
     */
    public static void startForGallery(Activity activity) {
        if (activity == null) {
            return;
        }

        if (MonkeyDetector.isUserMonkey()) {
            return;
        }

        Intent intent = new Intent(activity, VideoPhotoActivity.class);
        intent.putExtra("camera_from", "Editor");
        intent.putExtra("upload_video_param", new AfUploadVideoInfo());
        intent.putExtra("gallery_add_media", true);
        activity.startActivity(intent);
    }

    /**
     * True only for startForGallery launches; it keeps the auto clean from being suspended again
     * on exit.
     */
    private boolean galleryAddMedia;

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // uploadInfo is replaced only when the extra is present, so a missing extra leaves it null
        // for the default fallback.
        if(null != intent.getSerializableExtra("upload_video_param"))
        {
            uploadInfo = (AfUploadVideoInfo)intent.getSerializableExtra("upload_video_param");
        }
        cameraFrom = intent.getStringExtra("camera_from");
        galleryAddMedia = intent.getBooleanExtra("gallery_add_media", false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ImageSelectViewModel.class);
        addFragment(savedInstanceState);
        // Each value the view model emits for clips opens the editor, or goes back when the list
        // is empty.
        viewModel.getClips().observe(this, selectedClips -> openEditor(selectedClips));
        // When storage access is already available, the image, combined and video lists load at
        // once. Otherwise they load from onRequestPermissionsResult under code 1002 or from
        // onResume.
        if (PermissionHelper.requestStorage(this)) {
            viewModel.loadImageMedia(getApplicationContext(), true);
            viewModel.loadAllMedia(getApplicationContext(), true);
            viewModel.loadVideoMedia(getApplicationContext(),true);
        }
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        //Activity界面UI层控制状态栏
        setTranslucentStatus(true, true);
        setContentView(R.layout.activity_video_photo);

        ActivityStack.getInstance().onActivityCreated(this);
        setCameraActivity();

        //关闭用户时手动点击的自动清理开关
        VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(false);
    }

    /**
     * The default copies cameraFrom only if it is non-empty at the first call. Example: cameraFrom
     * "Editor" gives camera_from "Editor", and later calls return that same cached object.
     */
    public AfUploadVideoInfo getDefaultUploadInfo() {
        if (defaultUploadInfo == null) {
            defaultUploadInfo = new AfUploadVideoInfo();
            if(!TextUtils.isEmpty(cameraFrom))
            {
                defaultUploadInfo.camera_from = cameraFrom;
            }
        }
        return defaultUploadInfo;
    }

    public AfUploadVideoInfo getUploadInfo() {
        return uploadInfo;
    }

    /**
     * Same fallback rule as openEditor, so the fragment and the editor launch see one upload info.
     */
    public AfUploadVideoInfo getUploadInfoOrDefault() {
        return getUploadInfo() != null ? getUploadInfo() : getDefaultUploadInfo();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes this activity class from the ActivityStack it joined in initArguments before the
        // auto clean is suspended again.
        ActivityStack.getInstance().clearActivityClass(this.getClass());

        if (!galleryAddMedia) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result must be OK and carry extras. A cropped video under "cropvideo" takes
        // precedence, and a picture under "croppic" is used only when no video is present.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            MediaInfo mInfo = (MediaInfo) bundle.getSerializable("cropvideo");
            if (mInfo != null) {
                viewModel.setMediaInfo(mInfo);
            } else {
                MediaInfo pInfo = (MediaInfo) bundle.getSerializable("croppic");
                if (pInfo != null) {
                    viewModel.setMediaInfo(pInfo);
                }
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The fragment gets the first chance to consume back; only when it declines does the
        // activity close.
        if (fragment != null && fragment.onBackPressedSupport()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!galleryAddMedia) {
            VsAutoCleanManager.Companion.getInstance().getDemoVideo().setCleanSuspended(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each list loads with a flag saying whether every requested permission was granted.
        if (1002 == requestCode) {
            if (viewModel != null) {
                viewModel.loadImageMedia(getApplicationContext(), PermissionUtils2.verifyPermissions(grantResults));
                viewModel.loadAllMedia(getApplicationContext(), PermissionUtils2.verifyPermissions(grantResults));
                viewModel.loadVideoMedia(getApplicationContext(), PermissionUtils2.verifyPermissions(grantResults));

                boolean hasAllPermission = true;
                // A single denied entry is enough to count the request as not fully granted.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        hasAllPermission = false;
                        break;
                    }
                }
                if (!hasAllPermission) {
                    boolean shouldShowRequestPermission;
                    //Should we show an explanation?
                    shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permissions.length > 0 ? permissions[0] : "");

                    // A denial that the system no longer explains is treated as "don't ask again",
                    // and the settings dialog is shown.
                    if (!shouldShowRequestPermission) {
                        //user clicked don't ask again
                        showPermissionDialog(false);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the view model has not loaded yet but storage is now available, for example
        // after returning from system settings.
        if (null != viewModel && !viewModel.isLoaded()) {
            if (PermissionUtils2.hasStoragePermissions(this)) {
                viewModel.loadImageMedia(getApplicationContext(), true);
                viewModel.loadAllMedia(getApplicationContext(), true);
                viewModel.loadVideoMedia(getApplicationContext(),true);
            }
        }
    }

    /**
     * With showApply false, confirming opens the permission settings under request code 14; with
     * true, confirming does nothing. Cancelling only closes the dialog.
     */
    private void showPermissionDialog(boolean showApply) {
        String message = getString(R.string.video_permission_msg_storage,
                "\"" + getString(com.talriza.chat.net.R.string.system_settings) + "\"",
                "\"" + getString(com.aliyun.quview.R.string.app_name) + "\"");

        new AlertDialogBuilder.Builder()
                .setMessage(message)
                .setPositiveText(getString(com.talriza.chat.net.R.string.setting))
                .setNegativeText(getString(com.talriza.chat.net.R.string.cancel))
                .setListener(new DialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (!showApply) {
                            PermissionHelper.openPermissionSettings(VideoPhotoActivity.this, 14);
                        }
                    }
                }).build().show(this, "PermissionDialog");
    }

}
