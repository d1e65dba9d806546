/*
 * Lets the user pick an image from device media, crops it to a size given by the caller and
 * returns the crop to that caller. ImageSelectFragment shows media loaded by ImageSelectViewModel
 * once storage access is granted. A preview item from the view model opens ImageCropActivity with
 * request code 12, and an OK result carrying a Uri is passed straight back. A default image from
 * the intent skips picking and goes to cropping at once, and a clips result from the view model
 * also ends the page, cancelled when empty.
 */
package com.talriza.chat.ui.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import com.galviza.Clip;
import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.common.media.MediaInfo;
import com.talriza.chat.ui.activity.image.entry.ImageSelectInfo;
import com.talriza.chat.utils.ConfirmDialog;

import app.base.page.BasePageActivity;
import app.norvolin.ShareConfig;
import app.imagepick.SelectedImageItem;
import app.imageselect.ImageSelectFragment;
import app.imageselect.ImageSelectViewModel;
import app.permission.PermissionHelper;
import permission.PermissionUtils2;

import java.io.File;
import java.util.ArrayList;

public class ImageSelectActivity extends BasePageActivity {
    private ImageSelectViewModel viewModel;
    /**
     * Crop size passed on to every ImageCropActivity launch; it defaults to 544 by 960, as the
     * crop page does.
     */
    private int cropWidth;
    private int cropHeight;
    private int mvPicPos = -1;

    /**
     * Events without a usable file path are ignored, so an item whose MediaInfo or path is missing
     * opens nothing; otherwise the path becomes a file Uri for cropping.
     */
    private void onImageSelected(SelectedImageItem e) {
        if (e == null) {
            return;
        }

        final ImageSelectInfo selectInfo = e.selectInfo;
        final MediaInfo mediaInfo = selectInfo == null ? null : selectInfo.getMediaInfo();
        final String realFilePath = mediaInfo == null ? null : mediaInfo.filePath;
        if (TextUtils.isEmpty(realFilePath)) {
            return;
        }

        ImageCropActivity.start(
                this,
                Uri.fromFile(new File(realFilePath)),
                12,
                cropWidth,
                cropHeight
        );
    }

    /**
     * Any non-empty list finishes with OK and an empty intent; the clips themselves are not put in
     * the result.
     */
    private void onClipsResult(ArrayList<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * templateIndex is used as the request code for the caller's onActivityResult. String extras
     * are added only when non-null, so onCreate otherwise reads them as null.
     */
    public static void start(Activity activity, int intCropWidth, int intCropHeight, int templateIndex, String paramMvId, String paramMvFrom, String paramDefaultImage, int pos) {
        Intent intent = new Intent(activity, ImageSelectActivity.class);
        intent.putExtra("cropWidth", intCropWidth);
        intent.putExtra("cropHeight", intCropHeight);
        intent.putExtra("mvPicPos", pos);
        if (paramMvId != null) {
            intent.putExtra("mvId", paramMvId);
        }
        if (paramMvFrom != null) {
            intent.putExtra("mvFrom", paramMvFrom);
        }
        if (paramDefaultImage != null) {
            intent.putExtra("key_default_image", paramDefaultImage);
        }
        activity.startActivityForResult(intent, templateIndex);
    }

    /**
     * The only caller passes false, so the right button opens the app's permission settings with
     * request code 14. On return, onActivityResult reloads media if storage access is now granted.
     */
    private void showPermissionDialog(boolean neverAsk){
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.showWithText(this, 0,
                getString(R.string.permission_denied_init,
                        "\"" + getString(com.talriza.chat.net.R.string.system_settings) + "\"",
                        "\"" + getString(com.aliyun.quview.R.string.app_name) + "\""),
                com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.setting,
                ShareConfig.confirmDialogOption, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight() {
                //setting
                if (!neverAsk) {
                    PermissionHelper.openPermissionSettings(ImageSelectActivity.this, 14);
                }
                confirmDialog.dismiss();
            }

            @Override
            public void onLeft() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.styleRightButton();
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop result counts only when it is OK and carries a data Uri; it is then forwarded
        // whole, crop size extras included. A cancelled crop leaves this page open for another
        // pick.
        if (resultCode == Activity.RESULT_OK && requestCode == 12 && data != null) {
            Uri uri = data.getData();
            if(uri != null) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 14) {
            if(PermissionUtils2.hasStoragePermissions(this)) {
                viewModel.loadImageMedia(getApplicationContext(), true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus(false);
        setContentView(R.layout.activity_image_select);
        viewModel = new ViewModelProvider(this).get(ImageSelectViewModel.class);
        // The crop size is read on every creation, as the intent outlives a recreation.
        final Intent intent = getIntent();
        cropWidth = intent.getIntExtra("cropWidth", 544);
        cropHeight = intent.getIntExtra("cropHeight", 960);
        mvPicPos = intent.getIntExtra("mvPicPos", -1);
        // Runs only on first creation: after a recreation the fragment manager restores the
        // fragment, and the default image is not sent to cropping again. commitNow attaches the
        // fragment before the observers below are set.
        if (savedInstanceState == null) {
            final String mvId = intent.getStringExtra("mvId");
            final String defaultImage = intent.getStringExtra("key_default_image");

            getSupportFragmentManager().beginTransaction()
                    .replace(
                            com.tornetra.common.R.id.container,
                            ImageSelectFragment.newInstance(mvId)
                    )
                    .commitNow();

            // 给定的默认图片，需要进入裁剪页
            if (!TextUtils.isEmpty(defaultImage)) {
                Uri imageUri = Uri.parse(defaultImage);
                // An absolute path that exists and is readable becomes a file Uri; anything else,
                // including an unreadable path, stays as Uri.parse returns it.
                if (defaultImage.startsWith("/")) {
                    File file = new File(defaultImage);
                    if (file.exists() && file.canRead()) {
                        imageUri = Uri.fromFile(file);
                    }
                }
                ImageCropActivity.start(
                        this,
                        imageUri,
                        12,
                        cropWidth,
                        cropHeight
                );
            }
        }

        viewModel.getClips().observe(this, clips -> onClipsResult(clips));
        viewModel.getPreviewData().observe(this, e -> onImageSelected(e));

        // When storage access is already available, media loads at once; otherwise loading happens
        // only through the 1002 or 14 result paths.
        final boolean p = PermissionHelper.requestStorage(this);
        if (p) {
            viewModel.loadImageMedia(getApplicationContext(), true);
        }
        setCameraActivity();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Media is reloaded whatever the outcome, with the verified grant state as the second
        // argument. The loop stops at the first denied grant, and if the system would no longer
        // show a rationale for the first requested permission, the settings dialog opens.
        if (requestCode == 1002) {
            if (viewModel != null) {
                viewModel.loadImageMedia(getApplicationContext(), PermissionUtils2.verifyPermissions(grantResults));
            }

            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    // 是否勾选了不再提示
                    boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions.length > 0 ? permissions[0] : "");
                    if (neverAsk) {
                        showPermissionDialog(false);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
