/*
 * Lets the signed-in user edit their profile (avatar, name, gender, birthday, bio, lannetro id)
 * and bind a phone number, starting from the user cached in CacheManager. initArguments sets the
 * layout and reads the profile type, initData finds the views and wires listeners, and initView
 * fills the fields and snapshots the original* values that later comparisons rely on. Birthday
 * changes are sent at once through updateBirthday, and a new avatar is cropped and uploaded to get
 * avatarUrl. Every other field is read back from the views by readInputs and sent in one request
 * by saveProfile. A successful save writes the changed fields into the cached AfUserInfo, posts
 * MeChangeInfo on EventBus and closes the screen, while back navigation compares working and
 * original values to warn about unsaved edits.
 */
package com.talriza.chat.me.edit;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.view.TimePickerView;
import com.tn.lib.view.ToolBar;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.tn.lib.widget.toast.core.ToastController;
import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.me.edit.dialog.EditDialogManager;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.net.glide.GlideUtil;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.KeyboardHeightObserver;
import com.talriza.chat.utils.AnimUtils;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.CommonUtils;
import com.talriza.chat.utils.ConfirmDialog;
import com.talriza.chat.utils.ImageCropPopup;
import com.talriza.chat.utils.KeyboadUtils;
import de.greenrobot.event.EventBus;
import app.feed4.ExposureBatch;
import app.base.page.BaseActivity;
import permission.PermissionUtils2;
import app.permission.PermissionHelper;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import app.norvolin.ShareConfig;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import testing.MonkeyDetector;
import app.util2.AndroidUtils;
import app.util2.FileUtils2;
import app.util2.NetworkUtils2;
import app.video.detail.PermissionViewModel;

/**
 * Acts as the click listener for every tappable row, as the EditDialogManager callback for the
 * gender and avatar dialogs, and as the touch listener that tracks whether the bio field was the
 * last one touched.
 */
public class ProfileEditorActivity extends BaseActivity implements View.OnClickListener, EditDialogManager.EditCallback, View.OnTouchListener {

    private ToolBar toolBar;
    private CircleImageView avatarView;
    private ImageView vipBadge;
    private EditText nameInput;
    private TextView genderText;
    private ImageView genderArrow;
    private TextView birthdayText;
    private ImageView birthdayArrow;
    private EditText bioInput;
    private TextView bioCounter;
    private TextView phoneText;
    private TextView bindPhoneText;
    private View phoneRow;
    private View lannetroIdRow;
    private EditText lannetroIdInput;
    private View lannetroIdLock;
    private TextView lannetroIdHint;
    private EditDialogManager dialogManager;
    private TimePickerView datePicker;
    private ScrollView scrollView;
    private TextView phoneHeader;
    private View phoneDivider;

    /**
     * Working values: readInputs refreshes them from the views before a save or a back-press
     * check. avatarUrl is the exception, because only a successful upload in uploadAvatar changes
     * it.
     */
    private String avatarUrl;
    private String name;
    private String gender;
    private String birthday;
    private String bio;
    private String lannetroId;
    /**
     * Snapshot taken in initView. hasUnsavedChanges and the save callback compare against these,
     * so they must be set before either one runs.
     */
    private String originalAvatarUrl;
    private String originalName;
    private String originalGender;
    private String originalBirthday;
    private String originalBio;
    private String originalLannetroId;
    /**
     * Local path of the newest avatar image, from the camera, the gallery or the cropped upload.
     * It is sent with MeChangeInfo after a successful save.
     */
    private String avatarPath;
    private UseOkHttp httpClient;
    private AfUserInfo userInfo;
    private Bitmap avatarBitmap;
    private File cacheFile;
    private PermissionViewModel permissionModel;

    /**
     * Upper bounds that the name InputFilter and the name and lannetro id watchers use to show
     * their limit toasts.
     */
    final int maxNameLength = 30;
    final int maxLannetroIdLength = 24;

    /**
     * Intent extra read by readProfileType. Its values pick the screen mode: the full editor, the
     * nickname-only layout, or the full editor with the lannetro id focused first.
     */
    private static final String EXTRA_PROFILE_TYPE = "PROFILE_TYPE";
    private static final int TYPE_FULL_PROFILE = 0;
    private static final int TYPE_NICKNAME_SET = 1;
    private static final int TYPE_VSKITID_FOCUS = 2;
    /**
     * Request code for PhoneCheckActivity, matched in onActivityResult. Codes 1 and 2 are used
     * directly for the camera and gallery, both as activity request codes and as permission
     * request codes.
     */
    private static final int REQUEST_PHONE_BIND = 10;

    /**
     * True when the last ACTION_DOWN was on the bio field. scrollToInput scrolls only in that
     * case.
     */
    private boolean bioFocused;
    private int profileType = TYPE_FULL_PROFILE;
    /**
     * Only one of these normally points at the camera output. openCamera sets cameraFile for the
     * FileProvider route, or clears it and sets photoUri for the MediaStore route, and
     * onActivityResult uploads whichever is present.
     */
    private File cameraFile;
    private Uri photoUri;
    /**
     * Holds the first positive height reported by KeyboardHeightObserver. Later reports don't
     * replace it.
     */
    private int keyboardHeight = 0;
    private boolean firstLoad = true;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press updates the flag, so moves and releases don't change which field
        // counts as focused. In TYPE_VSKITID_FOCUS mode initView replaces the name field's touch
        // listener, so there only bio touches arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_bio) {
                bioFocused = true;
            } else {
                bioFocused = false;
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still places the cursor and
        // opens the keyboard.
        return false;
    }

    @Override
    public int getPageId() {
        return 17;
    }

    /**
     * Handles the result of the phone binding screen. A null Intent, such as from a cancelled
     * screen, leaves the row as it was. Otherwise the phone is read from the user that
     * CacheManager now holds, not from the result Intent.
     */
    private void onPhoneBound(Intent data) {
        if (data != null) {
            Toast.makeText(getApplicationContext(), R.string.text_phone_bind_success, Toast.LENGTH_SHORT).show();
            userInfo = CacheManager.getInstance().getUserInfo();
            phoneText.setText(getPhoneWithCode());
            phoneText.setVisibility(View.VISIBLE);
            bindPhoneText.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
        }
    }

    private void checkCameraAccess() {
        // When MonkeyDetector.isUserMonkey() reports true and the camera permissions aren't all
        // held, it returns without asking for them.
        if (MonkeyDetector.isUserMonkey() && !PermissionUtils2.hasAllPermissions(getApplicationContext(), PermissionUtils2.cameraPermissions)) {
            return;
        }
        // If the helper returns true the camera opens right away. Otherwise a grant arrives in
        // onRequestPermissionsResult with code 1, which also calls openCamera.
        if (PermissionHelper.requestPermissionsArray(this, PermissionUtils2.cameraPermissions, 1)) {
            openCamera();
        }
    }

    /**
     * Depth-first delete. Children go before their directory because File.delete can't remove a
     * directory that still has entries. A path that doesn't exist is ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    private void onSaveClicked() {
        // In nickname mode the toolbar save is ignored. That layout hides it and saves through
        // btn_confirm instead, which calls saveProfile without this network check.
        if (profileType == TYPE_NICKNAME_SET) return;
        // When offline, no request is made. The dialog's positive button opens settings and the
        // negative one only closes it.
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            new AlertDialogBuilder.Builder()
                    .setMessage(getString(R.string.me_profile_editor_picture_updata_tip))
                    .setNegativeText(getString(com.talriza.chat.net.R.string.cancel))
                    .setPositiveText(getString(R.string._desc_m1))
                    .setCancelable(false)
                    .setListener(new DialogListener() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            CommonUtils.openSettings(getApplicationContext());
                        }
                    })
                    .create()
                    .show(this, "ProfileEditorActivity");
            return;
        }
        saveProfile();
    }

    private void showBirthdayPicker() {
        // All three inputs are hidden because any of them may own the keyboard. Otherwise the
        // keyboard could cover the picker.
        KeyboadUtils.hideSoftInput(nameInput);
        KeyboadUtils.hideSoftInput(bioInput);
        KeyboadUtils.hideSoftInput(lannetroIdInput);
        datePicker.show();
    }

    private void showGenderDialog() {
        KeyboadUtils.hideSoftInput(nameInput);
        KeyboadUtils.hideSoftInput(bioInput);
        KeyboadUtils.hideSoftInput(lannetroIdInput);
        // Type 10 is the gender chooser. onOptionSelected handles it under the same case value and
        // receives the chosen label.
        dialogManager.setType(10);
    }

    private void showAvatarDialog() {
        KeyboadUtils.hideSoftInput(nameInput);
        KeyboadUtils.hideSoftInput(bioInput);
        KeyboadUtils.hideSoftInput(lannetroIdInput);
        // Type 20 is the avatar source chooser. In onOptionSelected, option 0 opens the gallery
        // and option 1 the camera.
        dialogManager.setType(20);
    }

    private String getPhoneWithCode() {
        // Joins country code and number and adds a leading "+" only when missing. For example, pcc
        // "44" and phone "7000" give "+447000", and pcc "+44" gives the same result.
        String fullPhone = userInfo.pcc + userInfo.phone;
        if (!fullPhone.startsWith("+")) {
            fullPhone = "+" + fullPhone;
        }
        return fullPhone;
    }

    /**
     * Prefers the provider's DISPLAY_NAME for content URIs and otherwise uses the last path
     * segment. For example, a path "/external/images/42" yields "42". Query errors are swallowed,
     * so the fallback also covers providers that reject the query.
     */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                // fall back to the path segment below
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    private String queryDataColumn(Uri uri, String selection) {
        String value = null;
        // Asks for storage permission first. Without it, no query is made and null is returned,
        // which the callers treat as "no path found".
        boolean hasPermission = PermissionHelper.requestStorage(this);
        if (hasPermission) {
            Cursor cursor = null;
            cursor = getContentResolver().query(uri, null, selection, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        // Reads the legacy DATA file path column. An IllegalStateException raised
                        // while reading it is reported and leaves the value null.
                        value = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    } catch (IllegalStateException e) {
                        LogUtils.reportThrowable(e);
                    }
                }
                cursor.close();
            }
        }
        return value;
    }

    private void readInputs() {
        name = nameInput.getText().toString().trim();
        // The gender row shows the same placeholder string as an empty birthday (see initView), so
        // matching it means no gender was chosen, and an empty string is sent.
        if (genderText.getText().toString().trim().equals(getResources().getString(R.string.me_profile_editor_birthday_null))) {
            gender = "";
        } else {
            gender = genderText.getText().toString().trim();
        }
        if (birthdayText.getText().toString().trim().equals(getResources().getString(R.string.me_profile_editor_birthday_null))) {
            birthday = "";
        } else {
            birthday = birthdayText.getText().toString().trim();
        }
        bio = bioInput.getText().toString().trim();
        lannetroId = lannetroIdInput.getText().toString().trim();
        // Turns the localized labels shown in the row back into the "F"/"M" codes used in
        // originalGender and sent to the server. Any other text passes through unchanged.
        if (getResources().getString(R.string.femal_presu).equals(gender)) {
            gender = "F";
        } else if (getResources().getString(R.string.mal_presu).equals(gender)) {
            gender = "M";
        }
    }

    /**
     * Starts the full editor with gotoBioEdit set, so handleBioEditIntent focuses the bio and
     * opens the keyboard. No profile type extra is added, so readProfileType falls back to the
     * full profile.
     */
    public static void launch(Context context) {
        if (MonkeyDetector.isUserMonkey()) return;
        Intent intent = new Intent(context, ProfileEditorActivity.class);
        intent.putExtra("gotoBioEdit", true);
        context.startActivity(intent);
    }

    @TargetApi(19)
    private void resolvePickedImagePath(Intent data) throws Exception {
        String imagePath = null;
        Uri uri = data.getData();
        LogUtils.debugWithTag("uri=intent.getData :", uri + "");
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            LogUtils.debugWithTag("getDocumentId(uri) :", docId + "");
            LogUtils.debugWithTag("uri.getAuthority() :", uri.getAuthority() + "");
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form "type:rowId". For example, "image:42" gives the
                // selection "_id=42" against the external images table.
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Download document ids are parsed as a numeric row id, so a non-numeric id throws
                // NumberFormatException.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = queryDataColumn(contentUri, null);
            } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                imagePath = CommonUtils.getRealPathFromUri(this, uri);
                if (TextUtils.isEmpty(imagePath)) {
                    LogUtils.error("unknown intent " + data.toString());
                }
            } else if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                // These providers are copied into the app's image directory so the later size
                // check and upload have a real file path.
                File file = copyUriToFile(VshowApplication.getInstance(), uri);
                imagePath = file.getAbsolutePath();
            } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                File file = copyUriToFile(VshowApplication.getInstance(), uri);
                imagePath = file.getAbsolutePath();
            } else {
                LogUtils.error("unknown intent " + data.toString());
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = queryDataColumn(uri, null);
            if (TextUtils.isEmpty(imagePath)) {
                if (uri.getAuthority().startsWith("com.google.android.apps.docs.storage")) {
                    File file = copyUriToFile(VshowApplication.getInstance(), uri);
                    imagePath = file.getAbsolutePath();
                } else if (uri.getAuthority().startsWith("com.google.android.apps.photos")) {
                    File file = copyUriToFile(VshowApplication.getInstance(), uri);
                    imagePath = file.getAbsolutePath();
                }
            }
        }
        avatarPath = imagePath;
    }

    private void initDialogManager() {
        dialogManager = new EditDialogManager(this, this);
        // As a lifecycle observer, the dialog manager follows the activity's lifecycle events.
        getLifecycle().addObserver(dialogManager);
    }

    private void applyProfileTypeLayout() {
        // The nickname layout hides the phone row and the toolbar save action, and shows a confirm
        // button routed through onClick to the animated save path.
        if (profileType == TYPE_NICKNAME_SET) {
            scrollView.setBackgroundResource(R.drawable.nickname_set_bg);
            ((TextView) findViewById(com.talriza.chat.net.R.id.tv_title)).setText(R.string.set_nickname);
            findViewById(R.id.v_separator).setVisibility(View.GONE);
            phoneRow.setVisibility(View.GONE);

            View confirmButton = findViewById(R.id.btn_confirm);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(this);

            toolBar.setRightActionVisible(View.GONE);
        }
    }

    private void onBirthdaySelected(Date date, View v) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The Calendar round trip yields the same instant, formatted as yyyy-MM-dd. For example, 5
        // March 1990 becomes "1990-03-05", and updateBirthday sends it immediately rather than
        // waiting for the main save.
        updateBirthday(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
    }

    // Sends a synthetic tap so the bio field opens the soft keyboard
    private void simulateBioTap() {
        // Both events are dispatched through the view, so onTouch also sees the ACTION_DOWN and
        // sets bioFocused. Keyboard events after that scroll to the bio.
        bioInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        bioInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void scrollToInput() {
        // Scrolls only when the bio was last touched. Name and lannetro id edits never move the
        // view.
        if (bioFocused) {
            if (profileType == TYPE_NICKNAME_SET) {
                // Nickname layout: the target is the keyboard height minus a 210dp offset, plus
                // any content overflow beyond the viewport. For example, at 3x density with an
                // 800px keyboard, an offset of 630px, content of 1500px plus 81px and a 1400px
                // viewport, the overflow is 181 and the scroll goes to 351.
                int offset = VshowApplication.getInstance().dpToPx(210.0F);
                int static_view = VshowApplication.getInstance().dpToPx(27.0F);
                int scroll_h_flag = scrollView.getHeight();
                if (scrollView.getChildAt(0) != null) {
                    static_view += scrollView.getChildAt(0).getHeight();
                }
                if (static_view > scroll_h_flag) {
                    scrollView.smoothScrollTo(0, keyboardHeight - offset + (static_view - scroll_h_flag));
                } else {
                    scrollView.smoothScrollTo(0, keyboardHeight - offset);
                }
            } else {
                // Asks for a position equal to the viewport height, which ScrollView clamps to its
                // maximum scroll, moving toward the bio at the bottom.
                scrollView.smoothScrollTo(0, scrollView.getHeight());
            }
        }
    }

    private void openGallery() {
        // Prepares the cache directories that a later copyUriToFile may write into. If no app can
        // handle GET_CONTENT, the exception is swallowed and nothing opens.
        FileUtils2.initCacheDirs();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 2);
        } catch (Exception e) {
        }
    }

    private void handleBioEditIntent() {
        // Uses the extra set by launch. requestFocus alone doesn't open the keyboard, so a
        // synthetic tap follows after a 50 ms delay.
        if (getIntent().hasExtra("gotoBioEdit") && getIntent().getBooleanExtra("gotoBioEdit", false)) {
            bioInput.requestFocus();
            bioInput.postDelayed(() -> simulateBioTap(), 50);
        }
    }

    /**
     * Observer of permissionModel, which receives only denied results from
     * onRequestPermissionsResult. A null batch is ignored.
     */
    private void onPermissionState(ExposureBatch batch) {
        if (batch == null) {
            return;
        }
        if (!PermissionUtils2.verifyPermissions(batch.positions)) {
            // The rationale flag is checked for the first permission only, using an empty name
            // when the list is empty. Both branches show the same dialog, and the flag decides
            // inside it whether Settings opens or the request repeats.
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, batch.ids.length > 0 ? batch.ids[0] : "");
            if (!shouldShowRequestPermissionRationale) {
                showPermissionDeniedDialog(ProfileEditorActivity.this, batch.size, shouldShowRequestPermissionRationale);
            } else {
                showPermissionDeniedDialog(ProfileEditorActivity.this, batch.size, shouldShowRequestPermissionRationale);
            }
        }
    }

    /**
     * Copies the provider's stream into FileUtils2.imageDir under the provider's file name,
     * replacing any file of that name, since the stream is opened without append.
     */
    public static File copyUriToFile(Context context, Uri uri) throws Exception {
        InputStream fin = context.getContentResolver().openInputStream(uri);
        int available = fin.available();
        File file = createCacheFile(getFileName(context, uri));
        BufferedInputStream bis = new BufferedInputStream(fin);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file, false));
        // The buffer is at least 8 KB and grows to the stream's estimate. For example, available()
        // of 0 gives 8192 bytes, and 2 MB gives one 2 MB buffer.
        byte[] buf = new byte[Math.max(available, 8192)];
        int len;
        while ((len = bis.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        bos.flush();
        bos.close();
        bis.close();
        return file;
    }

    /**
     * The type is the permission request code. 1 selects the camera text and 2 the storage text,
     * and any other value leaves the message empty.
     */
    private void showPermissionDeniedDialog(final Activity activity, final int type, final boolean shouldShowRequestPermissionRationale) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        String notice = "\"" + activity.getString(com.talriza.chat.net.R.string.system_settings) + "\"";
        String key = "\"" + activity.getString(com.aliyun.quview.R.string.app_name) + "\"";
        String content = "";
        if (type == 1) {
            content = activity.getString(R.string.perm_tip_picture, notice, key);
        } else if (type == 2) {
            content = activity.getString(R.string.perm_tip_storage, notice, key);
        }
        dialog.showWithText(activity, 0, content, com.talriza.chat.net.R.string.cancel, com.talriza.chat.net.R.string.setting, ShareConfig.dialogStyle, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight() {
                // When the system won't show the prompt again, only the settings screen can grant
                // the permission. Otherwise the same group is requested again with the type as its
                // code, which leads back to onRequestPermissionsResult.
                if (!shouldShowRequestPermissionRationale) {
                    PermissionHelper.openPermissionSettings(activity, 14);
                } else {
                    if (type == 1) {
                        PermissionHelper.requestPermissionsArray(activity, PermissionUtils2.cameraPermissions, type);
                    } else if (type == 2) {
                        PermissionHelper.requestPermissionsArray(activity, PermissionUtils2.storagePermissions, type);
                    }
                }
                dialog.dismiss();
            }

            @Override
            public void onLeft() {
                dialog.dismiss();
            }
        });
        dialog.styleRightButton();
        dialog.show();
    }

    /**
     * Validation runs in this order: name, then lannetro id length, then lannetro id characters. Only
     * the first failure is reported, and nothing is sent. In nickname mode an empty name passes.
     */
    private void saveProfile() {
        // The keyboards are hidden and readInputs runs before validation, so the checks and the
        // request use the current field text.
        KeyboadUtils.hideSoftInput(nameInput);
        KeyboadUtils.hideSoftInput(bioInput);
        KeyboadUtils.hideSoftInput(lannetroIdInput);
        readInputs();
        if (profileType != TYPE_NICKNAME_SET && TextUtils.isEmpty(name)) {
            showToast(R.string.null_name_error);
            // An empty name is replaced by the original so the field isn't left blank after the
            // toast.
            nameInput.setText(originalName);
        } else if (TextUtils.isEmpty(lannetroId) || lannetroId.length() < 2) {
            showToast(R.string.alias_limit_2);
            lannetroIdInput.setText(lannetroId);
        } else if (!lannetroId.matches("^[0-9a-zA-Z_/./]*$")) {
            showToast(R.string.al_and_num);
        } else {
            showProgressDialog();
            // The stored head and name are read before the request, and onSuccess compares against
            // them to decide whether to update the preferences.
            final String tmp_head = AppPreferences.getInstance().getString("login_head", "");
            final String tmp_name = AppPreferences.getInstance().getString("login_name", "");
            // avatarUrl is still the original unless uploadAvatar replaced it, so an untouched
            // avatar is sent as it was. A null or empty bio is sent as "".
            httpClient.editProfile(avatarUrl, name, gender, birthday, TextUtils.isEmpty(bio) ? "" : bio, lannetroId,
                    new HttpUtils.HttpCallback() {
                        @Override
                        public void onError(final int code, final String reason) {
                            super.onError(code, reason);
                            // 210211 is reported as an id already in use and -99 as no network.
                            // Any other code opens a dialog with the server reason, or a default
                            // text when the reason is empty.
                            if (code == 210211) {
                                showToast(R.string.alias_was_occupied);
                            } else if (code == -99) {
                                showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                            } else {
                                new AlertDialogBuilder.Builder()
                                        .setTitle(getString(R.string.me_prof_edit_save_error_title))
                                        .setMessage(TextUtils.isEmpty(reason) || code == -99 ? getString(R.string.me_profile_editor_default_save_error_tip) : reason)
                                        .setNegativeText(getString(com.talriza.chat.net.R.string._ok))
                                        .setCancelable(false)
                                        .setCancelableOnTouchOutside(false)
                                        .setListener(new DialogListener() {
                                            @Override
                                            public void onNegative() {

                                            }

                                            @Override
                                            public void onPositive() {

                                            }
                                        })
                                        .create()
                                        .show(ProfileEditorActivity.this, "ProfileEditorActivity");
                            }
                            // Runs after every error branch so the progress dialog from the save
                            // is always closed.
                            dismissAllDialog();
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // Each cache field is written only when it differs from its snapshot.
                            // For the birthday, this is also the point where a date already sent
                            // by updateBirthday reaches the cached user.
                            if (!TextUtils.equals(tmp_head, avatarUrl)) {
                                AppPreferences.getInstance().putString("login_head", avatarUrl);
                                userInfo.setAvatarUrl(avatarUrl);
                                userInfo.setSmallAvatarUrl(avatarUrl);
                            }
                            if (!TextUtils.equals(tmp_name, name)) {
                                AppPreferences.getInstance().putString("login_name", name);
                                userInfo.name = name;
                            }
                            if (!TextUtils.equals(originalBio, bio))
                                userInfo.setUser_bio(bio);
                            if (!TextUtils.equals(originalBirthday, birthday))
                                userInfo.setBirthday(birthday);
                            if (!TextUtils.equals(originalGender, gender))
                                userInfo.setGender(gender);
                            // A changed id sets edit status 1. On the next visit initView treats
                            // any non-zero status as locked, disables the id field and shows the
                            // lock.
                            if (!originalLannetroId.equals(lannetroId)) {
                                userInfo.lannetro_id = lannetroId;
                                userInfo.setEdit_status(1);
                            }
                            // The cache is saved before the event is posted, so listeners that
                            // reread CacheManager see the new values.
                            CacheManager.getInstance().saveUserInfo(userInfo);
                            EventBus.getDefault().post(MeChangeInfo.updateProfile(avatarPath));
                            finish();
                            dismissAllDialog();
                        }
                    });
        }
    }

    /**
     * Snapshots the cached user into the original* fields before any listener can run. avatarUrl
     * and lannetroId start equal to their originals, so untouched fields are sent unchanged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The user is loaded from the cache here, and the same object is edited in place and saved
        // back in onSuccess.
        userInfo = CacheManager.getInstance().getUserInfo();
        originalAvatarUrl = avatarUrl = userInfo.getAvatarUrl();
        originalName = userInfo.getName();
        originalBirthday = userInfo.getBirthday();
        originalBio = userInfo.getUser_bio();
        originalLannetroId = lannetroId = userInfo.lannetro_id;

        GlideUtil.loadAvatar(avatarView, originalAvatarUrl);
        if (userInfo.isVIP()) {
            vipBadge.setBackgroundResource(R.drawable.badge_vip);
        }
        // Tabs and line breaks are shown as spaces. The name watcher later strips them entirely
        // from any edits.
        nameInput.setText(originalName.replaceAll("[\\t\\n\\r]", " "));
        // Edit status 0 means the id is still editable. The hint shows the number of days from
        // getEditDays and is laid out at wrap-content height (-2).
        if (userInfo.getEdit_status() == 0) {
            lannetroIdRow.setVisibility(View.VISIBLE);
            if (lannetroIdLock != null) {
                lannetroIdLock.setVisibility(View.GONE);
            }
            lannetroIdInput.setText(originalLannetroId);
            int days = userInfo.getEditDays();
            String hint = String.format(getString(R.string.profile_tips_lannetroId), days + "");
            lannetroIdHint.setText(hint);
            ViewGroup.LayoutParams params = lannetroIdHint.getLayoutParams();
            params.height = -2;
            lannetroIdHint.setLayoutParams(params);
        } else {
            // A locked id is shown read-only. Tapping the lock shows a toast with the day count,
            // and the hint is collapsed to 1px instead of hidden.
            lannetroIdInput.setText(originalLannetroId);
            lannetroIdInput.setEnabled(false);
            if (lannetroIdLock != null) {
                lannetroIdLock.setVisibility(View.VISIBLE);
                lannetroIdLock.setOnClickListener((v) -> {
                    showLockedLannetroHint(v);
                });
            }
            lannetroIdHint.setText(R.string.profile_tips_lannetroId_done);
            ViewGroup.LayoutParams params = lannetroIdHint.getLayoutParams();
            params.height = 1;
            lannetroIdHint.setLayoutParams(params);
        }
        // Places the cursor at the end but no further than position 30. The length filter is
        // installed later, so a longer stored name isn't cut here.
        if (originalName.length() > 30) {
            nameInput.setSelection(30);
        } else {
            nameInput.setSelection(originalName.length());
        }
        // originalGender is derived from the flags, not from the displayed label, so it uses the
        // same "F"/"M"/"" codes that readInputs produces.
        if (userInfo.isFemale()) {
            genderText.setText(R.string.femal_presu);
            genderText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl33));
            genderArrow.setAlpha(1.0f);
            originalGender = "F";
        } else if (userInfo.isMale()) {
            genderText.setText(R.string.mal_presu);
            genderText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl33));
            genderArrow.setAlpha(1.0f);
            originalGender = "M";
        } else {
            genderText.setText(R.string.me_profile_editor_birthday_null);
            genderText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl35));
            genderArrow.setAlpha(0.6f);
            originalGender = "";
        }
        // With a bound number, the row just shows it. Without one, the bind prompt shows and the
        // row gets the click listener that opens PhoneCheckActivity.
        if (!TextUtils.isEmpty(userInfo.phone)) {
            bindPhoneText.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
            phoneText.setText(getPhoneWithCode());
            phoneHeader.setText(R.string.personal_information_mobile_phone_number);
        } else {
            phoneHeader.setText(R.string.personal_information_mobile_phone_number);
            phoneText.setVisibility(View.GONE);
            bindPhoneText.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
            bindClickListener(phoneRow);
        }
        if (TextUtils.isEmpty(originalBirthday)) {
            birthdayText.setText(R.string.me_profile_editor_birthday_null);
            birthdayText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl35));
            birthdayArrow.setAlpha(0.6f);
        } else {
            birthdayText.setText(originalBirthday);
            birthdayText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl33));
            birthdayArrow.setAlpha(1.0f);
        }
        // The cursor is moved to the end only for bios of 120 characters or fewer, the limit shown
        // by the counter.
        bioInput.setText(originalBio);
        if (originalBio.length() <= 120)
            bioInput.setSelection(originalBio.length());

        Calendar startDate = Calendar.getInstance();
        // Dates can be picked from 1 January 1900 through today. Month 0 is January in Calendar.
        startDate.set(1900, 0, 1);
        datePicker = new TimePickerBuilder(this, (date, v) -> {
            onBirthdaySelected(date, v);
        })
                .setRangeDate(startDate, Calendar.getInstance())
                .setDividerColor(getResources().getColor(com.talriza.chat.net.R.color.cl36))
                .setLabel("", "", "", "", "", "")
                .build();
        // The picker opens on the stored birthday, or on today when none is set. An unparseable
        // stored value leaves the picker's default date.
        if (TextUtils.isEmpty(originalBirthday)) {
            datePicker.setDate(Calendar.getInstance());
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date currentDate = sdf.parse(originalBirthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                datePicker.setDate(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        InputFilter[] inputFilterLt = new InputFilter[1];
        inputFilterLt[0] = new InputFilter.LengthFilter(maxNameLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The toast fires when a single insertion is longer than 30 characters, such as a
                // 40-character paste. LengthFilter then keeps only what fits.
                if (source.length() > maxNameLength) {
                    showToast(R.string.me_prof_nick_limit);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        nameInput.setFilters(inputFilterLt);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing up to exactly 30 characters also shows the limit toast, which the filter
                // above doesn't do for single keystrokes.
                if (s.length() == maxNameLength) {
                    showToast(R.string.me_prof_nick_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.length() > 0) {
                        // setText re-enters this watcher, but the second pass finds nothing to
                        // strip, so the recursion stops after one round.
                        String string = s.toString().replaceAll("[\\t\\n\\r]", "");
                        if (!TextUtils.equals(string, s.toString())) {
                            nameInput.setText(string);
                        }
                    }
                }
            }
        });
        bioInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The counter appears only while the bio is focused and shows the current length
                // against 120, for example "37/120".
                if (hasFocus) {
                    bioCounter.setVisibility(View.VISIBLE);
                    bioCounter.setText(bioInput.length() + "/120");
                } else {
                    bioCounter.setVisibility(View.GONE);
                }
            }
        });
        bioInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                bioCounter.setVisibility(View.VISIBLE);
                // In nickname mode typing scrolls only once a keyboard height is known, because
                // scrollToInput subtracts its offset from that height there.
                if (keyboardHeight > 0 || profileType != TYPE_NICKNAME_SET) {
                    scheduleScroll();
                }
                bioCounter.setText(s.length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lannetroIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows a toast when the id reaches exactly 24 characters.
                if (s.length() == maxLannetroIdLength) {
                    showToast(R.string.me_prof_vs_limit);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        KeyboardHeightObserver.register(this, new KeyboardHeightObserver.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeightParam) {
                // Only the first positive height is kept. Each show event still schedules a
                // scroll.
                if (keyboardHeight <= 0) {
                    keyboardHeight = keyboardHeightParam;
                }
                scheduleScroll();
            }

            @Override
            public void onKeyboardHidden(int keyboardHeightParam) {

            }
        });

        // The name field stays unfocusable by touch until first touched, so the initial focus and
        // keyboard go to the lannetro id. onNameTouch restores focusability and returns false, so the
        // touch still reaches the field.
        if (profileType == TYPE_VSKITID_FOCUS) {
            nameInput.setFocusableInTouchMode(false);
            nameInput.setOnTouchListener((v, event) -> {
                return onNameTouch(v, event);
            });
            lannetroIdInput.requestFocus();
            // The cursor goes to the end of the id, capped at 24.
            lannetroIdInput.setSelection(Math.min(lannetroIdInput.length(), maxLannetroIdLength));
            // The 50 ms delay lets the focus request take effect before the keyboard is asked for.
            lannetroIdInput.postDelayed(() -> {
                showLannetroIdKeyboard();
            }, 50);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views are looked up here and used by initView, so initView depends on this method having
        // run, and the lookups depend on the layout set in initArguments.
        toolBar = (ToolBar) findViewById(R.id.toolbar);
        avatarView = (CircleImageView) findViewById(R.id.civ_avatar);
        vipBadge = (ImageView) findViewById(R.id.iv_user_vip);
        nameInput = (EditText) findViewById(R.id.et_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        bioInput = (EditText) findViewById(R.id.et_bio);
        bioCounter = (TextView) findViewById(R.id.tv_bio_count);
        scrollView = findViewById(R.id.sv_scroll);
        phoneHeader = findViewById(R.id.tv_header_phone);
        phoneDivider = findViewById(R.id.v_phone_divider);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneRow = (View) findViewById(R.id.rl_phone_row);
        lannetroIdRow = (View) findViewById(R.id.rl_lannetroId);
        lannetroIdInput = (EditText) findViewById(R.id.et_lannetroId);
        lannetroIdHint = (TextView) findViewById(R.id.tv_hint_lannetroId);
        genderArrow = (ImageView) findViewById(R.id.arrow_gender);
        birthdayArrow = (ImageView) findViewById(R.id.arrow_birthday);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        lannetroIdLock = (View) findViewById(R.id.iv_lock_lannetroId);
        toolBar.setTitleText(R.string.me_prof_editor_title);
        toolBar.setRightActionText(R.string.save);
        toolBar.setRightActionVisible(View.VISIBLE);
        toolBar.setRightActionTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl01));
        toolBar.setIvBackOnClickListener(this);
        toolBar.setTvRightActionOnClickListener(this);

        bindClickListener(avatarView);
        bindClickListener(nameInput);
        bindClickListener(genderText);
        bindClickListener(birthdayText);
        bindClickListener(bioInput);
        bindClickListener(lannetroIdInput);
        bindClickListener(genderArrow);
        bindClickListener(birthdayArrow);

        // Both fields report touches to onTouch so bioFocused follows the last field touched.
        nameInput.setOnTouchListener(this);
        bioInput.setOnTouchListener(this);

        initDialogManager();
        // Depends on profileType, which initArguments has already read from the launch Intent.
        applyProfileTypeLayout();

        handleBioEditIntent();
    }

    @Override
    protected boolean shouldTranslucentStatus() {
        return true;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // The content view is set here so the findViewById calls in initData find the layout's
        // views.
        setContentView(R.layout.activity_profile_editor);
        setTranslucentStatus(true, true);
        httpClient = new UseOkHttp();
        readProfileType(getIntent());
        permissionModel = new ViewModelProvider(this).get(PermissionViewModel.class);
        // Denied permission results posted by onRequestPermissionsResult come back here and lead
        // to the explanation dialog.
        permissionModel.getResultState().observe(this, (batch) -> onPermissionState(batch));
    }

    private void onBioClick() {
    }

    private void updateBirthday(final String newBirthday) {
        // Sends only the birthday, independent of the main save. The row's text changes only after
        // success, and readInputs later picks that text up as the birthday.
        httpClient.editBirthday(newBirthday, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int code, final String reason) {
                super.onError(code, reason);
                // On failure the row goes back to the stored date when there is one. Code -99
                // shows the network toast, code 0 shows nothing, and any other code shows the
                // server reason.
                if (!TextUtils.isEmpty(originalBirthday))
                    birthdayText.setText(originalBirthday);
                if (code == -99) {
                    showToast(com.talriza.chat.net.R.string.base_network_unavailable);
                } else if (code != 0) {
                    showToast(reason);
                }
                dismissAllDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                birthdayText.setText(newBirthday);
                birthdayText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl33));
                birthdayArrow.setAlpha(1.0f);
                dismissAllDialog();
            }
        });
    }

    @Override
    public void onOptionSelected(int dialogType, int optionIndex, String selectedGender) {
        // Case values match the types set by showGenderDialog (10) and showAvatarDialog (20).
        switch (dialogType) {
            case 20:
                if (optionIndex == 1) {
                    checkCameraAccess();
                } else if (optionIndex == 0) {
                    openAlbumOrStorage();
                }
                break;
            case 10:
                // Only the label is shown here. readInputs maps it back to "F" or "M" when saving.
                genderText.setText(selectedGender);
                genderText.setTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl33));
                genderArrow.setAlpha(1.0f);
                break;
        }
    }

    private void readProfileType(Intent intent) {
        if (intent != null) {
            // A missing extra keeps the full profile mode.
            profileType = intent.getIntExtra(EXTRA_PROFILE_TYPE, TYPE_FULL_PROFILE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // Camera result via FileProvider: cameraFile holds the capture path, which is
                    // uploaded through the crop popup.
                    if (cameraFile != null && !TextUtils.isEmpty(cameraFile.getPath())) {
                        avatarPath = cameraFile.getPath();
                        File file = new File(avatarPath);
                        try {
                            uploadAvatar(Uri.fromFile(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Camera result via MediaStore: openCamera left cameraFile null in that case,
                    // so the inserted content URI is used instead.
                    if (photoUri != null) {
                        try {
                            uploadAvatar(photoUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.infoWithTag("tag", "拍照图片路径>>>>" + cameraFile);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    try {
                        resolvePickedImagePath(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        avatarPath = null;
                    }
                    // A null path means no file could be resolved, so nothing is uploaded.
                    if (avatarPath != null) {
                        int[] sizes = BitmapFileUtils.getImageSize(avatarPath);
                        // Images under 250px on either side are rejected. For example, 300x200
                        // fails because its height is below 250.
                        if (sizes[0] < 250 || sizes[1] < 250) {
                            ToastController.INSTANCE.show(R.string.me_prof_gallery_error_tip);
                            // Returns from the whole method, skipping the upload.
                            return;
                        }
                        File file = new File(avatarPath);
                        try {
                            uploadAvatar(Uri.fromFile(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.error("head image path is null");
                    }
                }
                break;
            case REQUEST_PHONE_BIND:
                onPhoneBound(data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Fields are read before the comparison so hasUnsavedChanges sees the current text.
        readInputs();
        // Nickname mode never prompts. With changes, the negative button quits without saving and
        // the positive one keeps the editor open.
        if (hasUnsavedChanges() && profileType != TYPE_NICKNAME_SET) {
            new AlertDialogBuilder.Builder()
                    .setMessage(getString(R.string.me_prof_save_hint))
                    .setNegativeText(getString(R.string.str_quit))
                    .setPositiveText(getString(com.talriza.chat.net.R.string.no))
                    .setPositiveBackground(com.talriza.chat.net.R.drawable.libui_sub_btn2_selector)
                    .setPositiveTextColor(getResources().getColor(com.talriza.chat.net.R.color.cl32))
                    .setCancelable(false)
                    .setListener(new DialogListener() {
                        @Override
                        public void onNegative() {
                            finish();
                        }

                        @Override
                        public void onPositive() {
                        }
                    })
                    .create()
                    .show(this, "ProfileEditorActivity");
        } else {
            KeyboadUtils.hideSoftInput(nameInput);
            KeyboadUtils.hideSoftInput(bioInput);
            KeyboadUtils.hideSoftInput(lannetroIdInput);
            // The close is delayed 50 ms after the keyboards are hidden.
            new Handler().postDelayed(() -> finishActivity(), 50);
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onConfirm() {
    }

    private void showLockedLannetroHint(View v) {
        // Fills the day count from getEditDays into the string shown when the locked id's lock is
        // tapped.
        showToast(getResources().getString(R.string.profile_toolstc_noedit, userInfo.getEditDays()));
    }

    @Override
    public void onClick(View v) {
        // A second click on the same view within 1800 ms is ignored.
        if (AndroidUtils.isRepeatedClick(v, 1800L)) return;
        switch (v.getId()) {
            case com.talriza.chat.net.R.id.iv_back: {
                // The back arrow plays its animation first, then runs the normal back handling,
                // including the unsaved-changes check.
                AnimUtils.animateThen(v, getLifecycle(),
                        (view, anim) -> onBackAnimationEnd(view, anim));
                break;
            }
            case R.id.civ_avatar:
                showAvatarDialog();
                break;
            case R.id.et_name:
                onNameClick();
                break;
            case R.id.tv_gender:
            case R.id.arrow_gender:
                showGenderDialog();
                break;
            case R.id.tv_birthday:
            case R.id.arrow_birthday:
                showBirthdayPicker();
                break;
            case R.id.et_bio:
                onBioClick();
                break;
            case R.id.rl_phone_row:
                // Only a user without a phone can start binding. The result returns under
                // REQUEST_PHONE_BIND.
                if (userInfo != null && TextUtils.isEmpty(userInfo.phone)) {
                    PhoneCheckActivity.start(this, REQUEST_PHONE_BIND, 2);
                }
                break;
            case com.talriza.chat.net.R.id.tv_right_action: {
                onSaveClicked();
                break;
            }
            case R.id.btn_confirm: {
                // The nickname confirm button saves after its animation through saveProfile
                // directly, skipping the network dialog in onSaveClicked.
                AnimUtils.animateThen(v, getLifecycle(),
                        (view, anim) -> onSaveAnimationEnd(view, anim));
                break;
            }
            default:
                break;
        }
    }

    private void onBackAnimationEnd(View v, Animator anim) {
        onBackPressed();
    }

    private void onSaveAnimationEnd(View v, Animator anim) {
        saveFromAnimation();
    }

    private void saveFromAnimation() {
        saveProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the editor's bitmap, cache files and avatar image load, and releases the shared
        // crop popup.
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        if (cacheFile != null) {
            deleteRecursively(cacheFile);
        }
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
            GlideUtil.clear(avatarView);
        }
        ImageCropPopup.getInstance().release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the mode is updated. The layout from applyProfileTypeLayout stays as it is.
        readProfileType(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With every permission granted, code 1 opens the camera and code 2 the gallery. Any
        // denial goes to the ViewModel and then to onPermissionState.
        if (PermissionUtils2.verifyPermissions(grantResults)) {
            if (requestCode == 1) {
                openCamera();
            } else if (requestCode == 2) {
                openGallery();
            }
        } else {
            if (permissionModel != null) {
                permissionModel.postPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void onNameClick() {
    }

    private boolean hasUnsavedChanges() {
        // True when any working value differs from its snapshot. For example, a bio changed from
        // "hi" to "hello" counts even if nothing else changed.
        return !originalName.equals(name) || !bio.equals(originalBio) || !birthday.equals(originalBirthday)
                || !gender.equals(originalGender) || !originalAvatarUrl.equals(avatarUrl) || !originalLannetroId.equals(lannetroId);
    }

    private boolean onNameTouch(View view, MotionEvent event) {
        // Lets the name field take focus again after the TYPE_VSKITID_FOCUS setup disabled it.
        // Returning false keeps the touch going to the field.
        nameInput.setFocusableInTouchMode(true);
        return false;
    }

    private void showLannetroIdKeyboard() {
        KeyboadUtils.showSoftInput(lannetroIdInput);
    }

    private void uploadAvatar(Uri imageUri) {
        // The image first goes through the crop popup. A null cropped file leaves everything
        // unchanged and sends nothing.
        ImageCropPopup.getInstance().showCropPopup(imageUri, avatarView, getApplicationContext(), new ImageCropPopup.CropCallback() {
            @Override
            public void onCropped(final File croppedFile, Bitmap bitmap) {
                if (croppedFile != null) {
                    showProgressDialog();
                    httpClient.uploadImage(croppedFile, new HttpUtils.HttpCallback() {
                        @Override
                        public void onError(int code, String reason) {
                            super.onError(code, reason);
                            showToast(R.string.avatar_upload_failure);
                            dismissAllDialog();
                            // The popup is released after both failure and success so the next
                            // pick starts fresh.
                            ImageCropPopup.getInstance().release();
                        }

                        @Override
                        public void onSuccess(String response) {
                            super.onSuccess(response);
                            // The response's "data" string becomes avatarUrl. It is sent with the
                            // next saveProfile call, so the profile change isn't stored until
                            // then.
                            JSONObject jsonObject = JSON.parseObject(response);
                            avatarUrl = jsonObject.getString("data");
                            avatarPath = croppedFile.getAbsolutePath();
                            AndroidUtils.showLocalImage(avatarPath, ProfileEditorActivity.this, avatarView);
                            dismissAllDialog();
                            ImageCropPopup.getInstance().release();
                        }
                    });
                }
            }
        });
    }

    public void openAlbumOrStorage() {
        // The early return depends on the camera permission group, while the request below is for
        // storage. Code 2 routes a later grant to openGallery.
        if (MonkeyDetector.isUserMonkey() && !PermissionUtils2.hasAllPermissions(getApplicationContext(), PermissionUtils2.cameraPermissions))
            return;
        if (PermissionHelper.requestPermissionsArray(this, PermissionUtils2.storagePermissions, 2)) {
            openGallery();
        }
    }

    public void openCamera() {
        int sdk = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtils2.initCacheDirs();
        // Cleared each time, so a stale MediaStore URI from an earlier capture isn't uploaded.
        photoUri = null;
        // Only with mounted external storage is an output target set. Otherwise the capture Intent
        // has no EXTRA_OUTPUT.
        if (isSdCardMounted()) {
            if (cameraFile != null) {
                // The previous temporary capture is deleted before a new name is made from the
                // current time in milliseconds.
                deleteRecursively(cameraFile);
            }
            String fileName = "temp" + System.currentTimeMillis();
            cameraFile = new File(FileUtils2.imageDir, fileName + ".jpg");
            Uri uri = null;
            try {
                // A failure to get a FileProvider URI is swallowed and leaves uri null for the
                // branch below.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
            } catch (Exception e) {
            }
            // Without a FileProvider uri, newer systems get a MediaStore entry to write into
            if (uri == null && sdk > 28) {
                try {
                    // cameraFile is cleared so onActivityResult uploads photoUri rather than a
                    // file that was never written.
                    cameraFile = null;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    photoUri = uri;
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                } catch (Exception e) {
                }
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output is set again with the same uri, which is still null if both routes
            // failed.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        try {
            // If no camera app handles the Intent, the exception is swallowed and nothing opens.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
        }
    }

    public static boolean isSdCardMounted() {
        // A read-only mount doesn't count as mounted, because only the exact MEDIA_MOUNTED state
        // passes.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Keeps only the last name component, so a name with directory parts still lands directly in
     * FileUtils2.imageDir. For example, "a/b/../x.jpg" becomes "x.jpg". Empty, "." and ".." are
     * rejected because they would name the directory itself or its parent.
     */
    public static File createCacheFile(String key) {
        String name = new File(key).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            throw new IllegalArgumentException("Invalid file name: " + key);
        }
        return new File(FileUtils2.imageDir, name);
    }

    private void scheduleScroll() {
        // Posting defers the scroll until after the current layout work, so it uses the heights
        // after the keyboard or text change.
        scrollView.post(() -> scrollToInput());
    }

    private void bindClickListener(View v) {
        v.setOnClickListener(this);
    }
}
