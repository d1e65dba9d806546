/*
 * Receives an image shared into the app through an ACTION_SEND intent and hands it straight on to
 * LaunchActivity, then finishes itself. onCreate first turns away launches whose referrer is the
 * Google keyboard or any installed input method, with a toast. Otherwise it takes the image Uri
 * from the intent, or from saved state after recreation, and calls launchCropWithImage.
 * getImagePath turns that Uri into a path: first the resolved real file, then a cached copy from
 * MediaFileUtils, and last the Uri string itself. imageUri is the only state; readIntent or the
 * restore branch sets it, and onSaveInstanceState stores it under "ImageUri".
 */
package com.talriza.chat.system.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.rentevo.mvlibrary.utils.MediaFileUtils;
import com.talriza.chat.ui.activity.LaunchActivity;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.PresetMvHelper;

import java.io.File;
import java.util.List;

import app.base.page.BasePageActivity;
import app.util2.ToastUtils2;
import permission.PermissionUtils2;

public class SystemImageUI extends BasePageActivity {

    /**
     * Set from EXTRA_STREAM of an ACTION_SEND intent, or restored from the bundle; stays null when
     * neither supplies one.
     */
    private Uri imageUri;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTranslucentStatus(false);
        String packageName = null;
        // getReferrer() can return null (no referrer known), so packageName stays null and both
        // rejection checks are skipped.
        Uri uri = getReferrer();
        if (uri != null) {
            packageName = uri.toString();
        }
        if (packageName != null && (packageName.contains("com.google.android.inputmethod.latin") || isInputMethodPackage(packageName))) {
            ToastUtils2.getInstance().show(VshowApplication.getInstance(),getString(R.string.not_support_gesture_input_hint));
            finish();
        } else {
            // A null bundle means a fresh start, so the intent is read. After recreation the saved
            // string is used instead, where "" means no Uri was saved.
            if (bundle == null) {
                readIntent(getIntent());
            } else {
                String string = bundle.getString("ImageUri", "");
                if (!TextUtils.isEmpty(string)) {
                    imageUri = Uri.parse(string);
                }
            }
            // Runs in both branches. With no Uri, LaunchActivity still starts, and
            // key_default_image is "" because getImagePath returns "" for null.
            launchCropWithImage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isLogEnabled() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces imageUri; launchCropWithImage is not called again here.
        readIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the value is in the bundle the framework saves.
        saveImageUri(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns whether the referrer belongs to one of the installed input methods.
     */
    private boolean isInputMethodPackage(String pkgName){
        // Any exception from the service lookup or the list is swallowed, and the method then
        // reports false.
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            List<InputMethodInfo> infoList = manager.getInputMethodList();
            for (InputMethodInfo info : infoList) {
                // Matches when the referrer string contains an input method's package name
                // anywhere in it.
                if (info != null && pkgName.contains(info.getPackageName())) {
                    return true;
                }
            }
        }catch (Exception e){

        }
        return false;
    }

    private void readIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        // Intents with any other action, or with no extras, leave imageUri unchanged.
        if (extras != null && (Intent.ACTION_SEND.equals(action))) {
            imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
        }
    }

    private void saveImageUri(Bundle outState) {
        if (outState != null) {
            // A null Uri is stored as "", which onCreate's restore branch treats as "no Uri".
            outState.putString("ImageUri", imageUri == null ? "" : imageUri.toString());
        }
    }

    private void launchCropWithImage() {
        // LaunchActivity receives a source tag, a preset MV id, the resolved image path and launch
        // type 3.
        Intent intent = new Intent(SystemImageUI.this, LaunchActivity.class);
        intent.putExtra("camera_from", "play_mv_share_image");
        intent.putExtra("key_camera_mv_id", PresetMvHelper.getPresetMvId());
        intent.putExtra("key_default_image", getImagePath(imageUri));
        intent.putExtra("intent_launch_type",3);
        // With CLEAR_TOP plus SINGLE_TOP, an existing LaunchActivity in the task is reused and the
        // activities above it are cleared, instead of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing right after the start keeps this pass-through screen out of the back stack.
        finish();
    }

    private String getImagePath(Uri uri) {
        // Returns "" for a missing Uri; every other path below returns a non-empty string.
        if (uri == null){
            return "";
        }
        File file = null;
        String realPath = CommonUtils.getRealPathFromUri(VshowApplication.getInstance().getApplicationContext(), uri);
        if (realPath != null){
            file = new File(realPath);
        }
        String path = null;
        // The direct file is used only if it exists and is readable, and either the device is
        // below Android Q or storage permission is held. On Q and later without permission, the
        // code falls through to the cached copy.
        if (file != null && file.exists() && file.canRead() && (
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        || PermissionUtils2.hasStoragePermissions(getApplicationContext()))) {
            path = file.getAbsolutePath();
        } else {
            // Fallback when no real path was resolved or it was not usable: the Uri content is
            // turned into a local File by MediaFileUtils.
            File cacheFile = MediaFileUtils.getFileFromUri(VshowApplication.getInstance().getApplicationContext(), uri, true);
            if (cacheFile != null
                    && cacheFile.exists()
                    && cacheFile.canRead()) {
                path = cacheFile.getAbsolutePath();
            }
        }
        if (TextUtils.isEmpty(path)) {
            return uri.toString();
        }
        return path;
    }
}
