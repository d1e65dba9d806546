/*
 * Lets the user replace their profile cover image and shows the current one at the top of the
 * page. Tapping edit opens an option dialog. Its camera or gallery choice passes a permission
 * check, launches an external screen and comes back through onActivityResult. The picked or
 * captured image then goes to a crop screen, and the cropped file is uploaded. The returned URL is
 * sent as the new background, after which a MeChangeInfo event is posted and the new image is
 * loaded. The fields cameraImageFile, cameraImageUri and selectedImagePath carry data from each
 * launch to its result, and launchingExternal marks when another screen is on top.
 */
package com.talriza.chat.me.edit.cover;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.glide.GlideHelper;
import com.talriza.chat.me.edit.dialog.EditDialogManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.net.response.BaseResponse;
import com.talriza.chat.ui.activity.image.CoverImageCropActivity;
import com.talriza.chat.utils.CommonUtils;

import app.permission.PermissionHelper;
import app.base.page.BaseActivity;
import app.util2.FileUtils2;
import de.greenrobot.event.EventBus;
import executor.AppExecutors;
import java.io.File;
import permission.PermissionUtils2;
import testing.MonkeyDetector;

public class CoverEditorActivity extends BaseActivity {
    private static final String TAG = CoverEditorActivity.class.getSimpleName();
    private ImageView coverImage;
    private RelativeLayout backLayout;
    private TextView editText;
    private ImageView closeIcon;
    private Toolbar toolbar;
    private EditDialogManager dialogManager;
    /**
     * File the camera writes into when the FileProvider route works. It is deleted before the next
     * capture and set to null when the MediaStore route is used instead.
     */
    private File cameraImageFile;
    /**
     * Set only when takePhoto falls back to a MediaStore insert. It is reset to null at the start
     * of every capture, so it never points at an older shot.
     */
    private Uri cameraImageUri;
    /**
     * Written by resolveIntentImagePath and cleared before each gallery result, so a failed
     * resolution cannot reuse the path from an earlier pick.
     */
    private String selectedImagePath;
    private UseOkHttp httpClient;
    /**
     * Read from the "current_url" extra that start() puts. It may be null if the page is opened
     * another way.
     */
    private String currentUrl;
    /**
     * True from the moment camera, gallery or crop is launched until its result arrives. Each
     * onActivityResult case clears it first and sets it again only when chaining to the crop
     * screen.
     */
    private boolean launchingExternal;

    EditDialogManager.EditCallback dialogListener = new EditDialogManager.EditCallback() {

        @Override
        public void onConfirm() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDelete() {
        }

        // Only dialog type 20, the type onEditClick sets, is handled here. Select 1 goes to the
        // camera, select 0 to the gallery, and any other value does nothing.
        @Override
        public void onOptionSelected(int type, int select, String itemName) {
            if (type == 20 ) {
                if (select == 1) {
                    takePhotoIfPermitted();
                } else if (select == 0) {
                    pickImageIfPermitted();
                }
            }
        }
    };

    /**
     * The crop screen answers with CROP_CODE, and onActivityResult reads its result data URI as a
     * local file path to upload.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent(this, CoverImageCropActivity.class);
        intent.setData(uri);
        startActivityForResult(intent, CROP_CODE);
    }

    /**
     * A progress dialog opens here and stays open through the upload and the background update. It
     * is closed on an upload error, on an update error in onCoverUpdated, or when loadCoverImage
     * finishes either way.
     */
    private void uploadCover(File file) {
        showLoading();
        httpClient.uploadImage(file, new HttpUtils.HttpCallback<BaseResponse>() {
            @Override
            public void onError(int errorCode, String message) {
                super.onError(errorCode, message);
                showUploadResult(false);
                dismissDialogs();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject obj = JSON.parseObject(response);
                // The "data" field of the JSON response is taken as the uploaded image URL and
                // passed on to the background update request.
                String url = obj.getString("data");
                updateBackground(url);
            }
        });
    }

    @Override
    protected boolean isPageLogEnabled() {
        return true;
    }

    // Skipped while the camera, gallery or crop screen is open on top of this page
    @Override
    public void exitActivity() {
        if (!launchingExternal) {
            super.exitActivity();
        }
    }

    @Override
    public int getPageId() {
        return 81;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        setContentView(2131558931);
        currentUrl = getIntent().getStringExtra("current_url");
        setTranslucentStatus(true);
    }

    @Override
    protected void initView(Bundle bundle) {
        dialogManager = new EditDialogManager(this, dialogListener);
        dialogManager.onResume(this);
        httpClient = new UseOkHttp();
        bindClickListeners();
    }

    @Override
    protected void initData(Bundle bundle) {
        coverImage = findViewById(R.id.cover_image);
        backLayout = findViewById(R.id.back_layout);
        // An empty URL loads with a fallback resource as the third argument, while a non-empty one
        // passes 0 for that argument.
        if (TextUtils.isEmpty(currentUrl)) {
            GlideUtil.load(coverImage, currentUrl, 2131689829);
        } else {
            GlideUtil.load(coverImage, currentUrl, 0);
        }
        editText = findViewById(R.id.tv_edit);
        closeIcon = findViewById(R.id.close_icon);
        toolbar = findViewById(R.id.toolbar);
    }

    private void bindClickListeners() {
        closeIcon.setOnClickListener((v)-> onCloseClick(v));
        editText.setOnClickListener((v) -> onEditClick(v));
        backLayout.setOnClickListener((v) -> onBackClick(v));
        toolbar.setOnClickListener((v) -> onToolbarClick(v));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.cover_editor_exit);
    }


    /**
     * Entry point for other screens; the URL passed here becomes currentUrl through the
     * "current_url" extra.
     */
    public static void start(Activity activity, String backgroundUrl) {
        Intent intent = new Intent(activity, CoverEditorActivity.class);
        intent.putExtra("current_url", backgroundUrl);
        activity.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each case clears launchingExternal because the screen that answered has closed, so
        // exitActivity works again unless a crop is launched next.
        switch (requestCode) {
            case TAKE_PHOTO:
                launchingExternal = false;
                if (resultCode == RESULT_OK) {
                    // At most one of the two crop launches below runs. The MediaStore route nulls
                    // cameraImageFile and the FileProvider route leaves cameraImageUri null. If
                    // both routes failed, cameraImageFile is still set and its path is cropped.
                    if (cameraImageFile != null && !TextUtils.isEmpty(cameraImageFile.getPath())) {
                        File imageFile = new File(cameraImageFile.getPath());
                        launchingExternal = true;
                        startCrop(Uri.fromFile(imageFile));
                    }
                    if (null != cameraImageUri) {
                        try {
                            launchingExternal = true;
                            startCrop(cameraImageUri);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    LogUtils.infoWithTag(TAG, "拍照图片路径 >>>>" + cameraImageFile);
                }
                break;
            case PICK_IMAGE:
                launchingExternal = false;
                if (resultCode == RESULT_OK && intent != null) {
                    // Cleared first so that if resolution throws or yields nothing, the null check
                    // below logs an error instead of cropping a stale image.
                    selectedImagePath = null;
                    try {
                        resolveIntentImagePath(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (selectedImagePath != null) {
                        File file = new File(selectedImagePath);
                        launchingExternal = true;
                        startCrop(Uri.fromFile(file));
                    } else {
                        LogUtils.error("head image path is null");
                    }
                }
                break;
            case CROP_CODE:
                launchingExternal = false;
                // Nothing is uploaded if the crop was cancelled, returned no URI or path, or the
                // file at that path does not exist.
                if (resultCode != RESULT_OK || intent == null) {
                    break;
                }
                Uri uri = intent.getData();
                if (uri == null) {
                    break;
                }
                String path = uri.getPath();
                if (path == null) {
                    break;
                }
                File cropfile = new File(path);
                if (cropfile.exists()) {
                    uploadCover(cropfile);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is chosen before super.onCreate. MonkeyDetector.isSupported decides
        // between the slide-in animation and none.
        if (MonkeyDetector.isSupported()) {
            overridePendingTransition(R.anim.cover_editor_enter, 0);
        } else {
            overridePendingTransition(0, 0);
        }
        super.onCreate(savedInstanceState);
        // Window-level animations are switched off here, so only the transitions set through
        // overridePendingTransition in onCreate and finish take effect.
        disableWindowAnimation();
    }

    /**
     * Request codes shared by the three startActivityForResult calls and the switch in
     * onActivityResult, so they must stay distinct.
     */
    private static final int TAKE_PHOTO = 1;

    private static final int PICK_IMAGE = 2;
    private static final int CROP_CODE = 3;

    public void takePhoto() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // 跳转相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtils2.initCacheDirs();
        // 图片路径
        Uri uri = null;
        cameraImageUri = null;
        // If external storage is not mounted, the camera is launched with no EXTRA_OUTPUT at all.
        if (isExternalStorageMounted()) {
            if (cameraImageFile != null) {
                // The previous capture file is removed before a new name is made, so repeated
                // captures do not pile up temp files.
                deleteRecursively(cameraImageFile);
            }
            // The name is "temp" plus the current time in milliseconds, so each capture gets a new
            // name. The same base name is reused as the MediaStore display name in the fallback.
            String fileName = "temp" + System.currentTimeMillis();
            cameraImageFile = new File(
                    FileUtils2.imageDir,
                    fileName + ".jpg");
            try {
                uri = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileprovider", cameraImageFile);
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            }
            // Fallback used only above API 28 when FileProvider gave no URI. A MediaStore image
            // row is inserted and its URI becomes the output, and cameraImageFile is nulled so the
            // result is read from cameraImageUri.
            if (uri == null && sdkVersion > 28) {
                try {
                    cameraImageFile = null;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    cameraImageUri = uri;
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                } catch (Exception ex) {
                    //nothing to do
                }
            }

            // The output extra is set again with whichever URI ended up in uri, which is null when
            // both routes failed.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, TAKE_PHOTO);
        // Set after the launch call, so exitActivity is skipped until the camera result arrives.
        launchingExternal = true;
    }

    /**
     * Walks depth first, so a directory's children are deleted before the directory itself. A file
     * that does not exist is left alone, and a directory whose listing returns null is deleted
     * without recursion.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        deleteRecursively(f);
                    }
                }
            }
            file.delete();
        }
    }

    /**
     * Returns null when PermissionHelper.requestStorage returns false, when the query gives no
     * cursor or no row, or when reading the column throws. Otherwise it returns the DATA column of
     * the first row.
     */
    private String queryImagePath(Uri imageUri, String selection) {
        String path = null;
        if (!PermissionHelper.requestStorage(this)) {
            return path;
        }
        Cursor cursor = getContentResolver().query(imageUri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                } catch (IllegalStateException ex) {
                    // The exception is reported and path stays null, so the caller falls through
                    // to its other handling.
                    LogUtils.reportThrowable(ex);
                }
            }
            cursor.close();
        }
        return path;
    }


    /**
     * Turns the picked URI into a local file path in selectedImagePath. Media and download
     * documents go through a MediaStore query, external storage documents through CommonUtils, and
     * two cloud authorities through a copy into a local file. Any exception it throws is caught by
     * onActivityResult.
     */
    @TargetApi(19)
    private void resolveIntentImagePath(Intent intent) throws Exception {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        LogUtils.debugWithTag("uri=intent.getData :", "" + uri);
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(this, uri)) {
            // 如果是document类型的uri,则通过document id处理
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // A media document id has the form "image:42": the part after the colon, 42, gives
                // the selection "_id=42" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The download document id is parsed as a long. A non-numeric id throws here, and
                // the exception reaches the catch in onActivityResult.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                imagePath = queryImagePath(contentUri, null);
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                imagePath = CommonUtils.getRealPathFromUri(this, uri);
                if (TextUtils.isEmpty(imagePath)) {
                    LogUtils.error("unknown intent " + intent.toString());
                }
            } else if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                // These cloud documents have no usable file path, so the content is copied through
                // FileUtils2.copyUriToFile and the copy's absolute path is used.
                imagePath = FileUtils2.copyUriToFile(VshowApplication.getInstance(), uri).getAbsolutePath();
            } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                imagePath = FileUtils2.copyUriToFile(VshowApplication.getInstance(), uri).getAbsolutePath();
            } else {
                LogUtils.error("unknown intent " + intent.toString());
            }

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri,则普通方式处理
            imagePath = queryImagePath(uri, null);
            if (TextUtils.isEmpty(imagePath)) {
                if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                    imagePath = FileUtils2.copyUriToFile(VshowApplication.getInstance(), uri).getAbsolutePath();
                } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                    imagePath = FileUtils2.copyUriToFile(VshowApplication.getInstance(), uri).getAbsolutePath();
                }
            }
        }
        // File-scheme URIs and unmatched authorities leave imagePath null, which onActivityResult
        // logs as an error.
        selectedImagePath = imagePath;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After a permission prompt, a grant for 1002 goes on to the gallery and a grant for 1005
        // to the camera. A denial does nothing.
        if (1002 == requestCode) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                pickImageFromGallery();
            }
        } else if (1005 == requestCode) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                // The camera launch runs on the app executor here, as it does in
                // takePhotoIfPermitted.
                AppExecutors.getInstance().getVsExecutor().submit(
                        ()-> takePhoto());
            }
        }
    }

    /**
     * Stops when PermissionHelper.requestStorage returns false; the gallery is then opened from
     * onRequestPermissionsResult on a later grant.
     */
    public void pickImageIfPermitted() {
        if (!PermissionHelper.requestStorage(this)) {
            return;
        }
        pickImageFromGallery();
    }

    private void takePhotoIfPermitted() {
        // The camera is launched only when requestPermissionsC returns true; otherwise
        // onRequestPermissionsResult handles a later grant.
        if (PermissionHelper.requestPermissionsC(this)) {
            AppExecutors.getInstance().getVsExecutor().submit(
                    ()-> takePhoto());
        }
    }

    private void pickImageFromGallery() {
        // 调用系统图库
        FileUtils2.initCacheDirs();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");

        startActivityForResult(intent, PICK_IMAGE);
        launchingExternal = true;
    }

    private void onCoverUpdated(String fileUrl, int urlcode, int errorCode,  String response, Object obj, Object oriData) {
        // An errorCode of 0 is treated as success. The posted event with UPDATE_COVER and the URL
        // lets other screens refresh, and the progress dialog stays open until loadCoverImage
        // finishes.
        if (errorCode == 0) {
            MeChangeInfo changeInfo = new MeChangeInfo();
            changeInfo.action = MeChangeInfo.Action.UPDATE_COVER;
            changeInfo.extraInfo = fileUrl;
            EventBus.getDefault().post(changeInfo);
            loadCoverImage(fileUrl);
        } else {
            showUploadResult(false);
            dismissDialogs();
        }
    }

    /**
     * The current drawable is the placeholder, so the old cover stays visible until the new one
     * arrives.
     */
    private void loadCoverImage(String fileUrl) {
        GlideHelper.getRequestManager(this).load(fileUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(coverImage.getDrawable())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The server already holds the new cover, so a failed image load still
                        // closes the dialogs and shows the success toast. Returning false leaves
                        // Glide's normal handling in place.
                        dismissDialogs();
                        showUploadResult(true);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        dismissDialogs();
                        showUploadResult(true);
                        return false;
                    }
                }).into(coverImage);
    }

    private void showLoading() {

        showProgressDialog();
    }
    private void showUploadResult(boolean success) {
        // Picks the success or failure string resource for the toast.
        int id = success?2131886904:2131886903;
        showToast(id);
    }

    private void updateBackground(String fileUrl) {
        // The callback does not carry the URL, so the lambda captures fileUrl for onCoverUpdated
        // to post and load.
        httpClient.updateBackground(fileUrl, (urlCode, errorCode, response, obj, oriData) -> onCoverUpdated(fileUrl, urlCode, errorCode, response, obj, oriData));
    }

    private void disableWindowAnimation() {
        getWindow().setWindowAnimations(0);
    }

    private void dismissDialogs() {
        dismissAllDialog();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void onEditClick(View view) {
        // Sets dialog type 20, the only type dialogListener acts on when an option is chosen.
        dialogManager.setType(20);
    }

    /**
     * The back area, the close icon and the toolbar each close the page through finish, which adds
     * the exit animation.
     */
    private void onBackClick(View view) {
        finish();
    }

    private void onToolbarClick(View view) {
        finish();
    }
}
