/*
 * Lets the signed-in user edit their avatar, name, gender, birthday and bio. The form is filled
 * from UserCache in initData and sent with editProfile when done is tapped. A new avatar comes
 * through a chain of activity results: request code 1 (camera) or 2 (gallery) yields a local file
 * path, and cropImage maps it to a MediaStore URI and starts a square crop with code 3. The crop
 * result is uploaded, the value read from the response is stored in avatarRemoteUrl, and the image
 * is decoded, downscaled and rotated into the view. Gender and avatar choices go through
 * EditDialogManager as modes 10 and 20 and return through onOptionSelected.
 */
package com.talriza.chat.ui.activity.me;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.common.utils.ToastUtil;
import com.talriza.chat.R;
import com.talriza.chat.camera.recorder.util.CoverImageUtils;
import com.talriza.chat.util.ClickAnimator;
import com.talriza.chat.util.FileUtils2;
import com.talriza.chat.util.KeyboardUtils;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.util.ToastHelper;
import com.talriza.chat.data.UserCache;
import com.talriza.chat.glide.ImageLoader;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.ui.activity.BaseActivity;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.customview.CircleImageView;
import com.talriza.chat.ui.customview.KeyboardHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click, touch and dialog-action listener, so the dialog manager calls back into
 * onOptionSelected, onSave, onRetry and onDiscard on this instance.
 */
public class ProfileEditorActivity extends BaseActivity
        implements View.OnClickListener, View.OnTouchListener, EditDialogManager.ActionListener {

    private ImageView backButton;
    private TextView doneButton;
    private CircleImageView avatarView;
    private ImageView vipIcon;
    private EditText nameInput;
    private TextView genderView;
    private TextView birthdayView;
    private EditText bioInput;
    private TextView bioLengthView;
    private ScrollView scrollView;
    /**
     * Built once in initData; the callback supplied there writes each chosen date into
     * birthdayView using the yyyy-MM-dd pattern.
     */
    private com.bigkoo.pickerview.f.b_2 datePicker;

    /**
     * Registered as a lifecycle observer in initEditDialog, so it receives this activity's
     * lifecycle events.
     */
    private EditDialogManager dialogManager = null;

    private AfUserInfo userInfo;
    /**
     * Holds the decoded, downscaled and rotated avatar shown in avatarView; onDestroy recycles it.
     */
    private Bitmap bitmap;
    /**
     * Holds the path of the image as it moves through the avatar flow: first the camera temp file
     * or gallery file, then the saved crop JPEG.
     */
    private String imagePath;

    /**
     * Holds the file URI the crop activity writes to; it is read back when request code 3 returns.
     */
    private Uri cropUri;
    /**
     * Stays null when external storage isn't mounted, so the camera intent then carries no output
     * and the result branch skips cropping.
     */
    private File tempImageFile;
    /**
     * These fields hold the form snapshot from readInputs: trimmed text, with gender mapped to F
     * or M where the label matches.
     */
    private String newName;
    private String newBio;
    private String newGender;
    private String newBirthday;
    /**
     * Starts equal to avatarUrl and changes only after an upload succeeds; editProfile sends it
     * and hasChanges compares it with avatarUrl.
     */
    private String avatarRemoteUrl;
    private String avatarUrl;

    /**
     * Values loaded in initData that hasChanges compares against; originalGender stays null unless
     * the cached user is female or male.
     */
    private String originalName;
    private String originalGender;
    private String originalBirthday;
    private String originalBio;
    /**
     * Updated by onTouch on each ACTION_DOWN, so it is true only when the bio field was the last
     * one pressed; scrollToBottom scrolls only then.
     */
    private boolean bioFocused;
    private UseOkHttp httpClient;

    /**
     * Used in initData and the name watcher; for example, a 35-character cached name puts the
     * cursor at index 30, while a 12-character name puts it at the end.
     */
    final int maxNameLength = 30;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit);
        enableTranslucentBar(true);
        // One helper serves both the profile save and the avatar upload.
        httpClient = new UseOkHttp();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backButton = findViewById(R.id.iv_back);
        doneButton = findViewById(R.id.tv_done);
        avatarView = findViewById(R.id.civ_user_head);
        vipIcon = findViewById(R.id.iv_vip);
        nameInput = findViewById(R.id.et_name);
        genderView = findViewById(R.id.tv_gender);
        birthdayView = findViewById(R.id.tv_brith);
        bioInput = findViewById(R.id.et_bio);
        bioLengthView = findViewById(R.id.tv_bio_length);
        scrollView = findViewById(R.id.scrollview);

        // Name and bio get both click and touch listeners; onTouch returns false, so the touch
        // still reaches the field and focus and typing work as usual.
        bindClickListener(backButton);
        bindClickListener(doneButton);
        bindClickListener(avatarView);
        bindClickListener(nameInput);
        bindClickListener(genderView);
        bindClickListener(birthdayView);
        bindClickListener(bioInput);
        nameInput.setOnTouchListener(this);
        bioInput.setOnTouchListener(this);
        initEditDialog();
    }

    private void initEditDialog() {
        dialogManager = new EditDialogManager(this, this);
        getLifecycle().addObserver(dialogManager);
    }

    private void scrollToBottom() {
        // Posting defers the scroll until after the pending layout pass, so the height reflects
        // the new text or keyboard; bioFocused is read when the runnable runs, not when it is
        // posted.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (bioFocused) {
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                }
            }
        });
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // originalName and originalBio have their length read below, so the cache must supply a
        // user with non-null name and bio.
        userInfo = UserCache.getInstance().getUserInfo();
        avatarUrl = userInfo.getAvatarUrl();
        // Both start equal, so hasChanges reports no avatar change until an upload replaces
        // avatarRemoteUrl.
        avatarRemoteUrl = avatarUrl;
        originalName = userInfo.getName();
        originalBirthday = userInfo.getBirthday();
        originalBio = userInfo.getUser_bio();

        ImageLoader.loadImage(avatarView, avatarUrl);
        if (userInfo.isVIP()) {
            vipIcon.setBackgroundResource(R.drawable.ic_v);
        }
        nameInput.setText(originalName);
        // Places the cursor at the end of the text, but never past index 30.
        if (originalName.length() > maxNameLength) {
            nameInput.setSelection(maxNameLength);
        } else {
            nameInput.setSelection(originalName.length());
        }
        // If the user is neither female nor male, the gender label keeps its layout text and
        // originalGender stays null.
        if (userInfo.isFemale()) {
            genderView.setText(R.string.female);
            originalGender = "F";
        } else if (userInfo.isMale()) {
            genderView.setText(R.string.male);
            originalGender = "M";
        }
        birthdayView.setText(originalBirthday);
        bioInput.setText(originalBio);
        bioInput.setSelection(originalBio.length());

        Calendar minDate = Calendar.getInstance();
        // Month index 0 is January, because Calendar months start at zero.
        minDate.set(1900, 0, 1);
        datePicker = new com.bigkoo.pickerview.b.a_2(this, new com.bigkoo.pickerview.d.e_2() {
            @Override public void a(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Uses the same pattern as the parse of originalBirthday below, so a saved
                // birthday and a newly picked one share one format.
                SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");

                String birthdayStr = birthdayFormat.format(calendar.getTime());
                birthdayView.setText(birthdayStr);
            }
        })
                .a(minDate, Calendar.getInstance())
                .a(getResources().getColor(R.color.black_20_p)).a("", "", "", "", "", "").a();

        // With no saved birthday, datePicker.a receives the current calendar. Otherwise the saved
        // text is parsed with the same pattern and passed in, and a parse failure is only printed,
        // so no calendar is passed.
        if (TextUtils.isEmpty(originalBirthday)) {
            datePicker.a(Calendar.getInstance());
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date dt = formatter.parse(originalBirthday);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                datePicker.a(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when the length lands exactly on 30, such as when the 30th character
                // is typed; a paste that jumps from 25 to 35 characters skips it.
                if (s.length() == maxNameLength) {
                    ToastHelper.getInstance().show(getBaseContext(), R.string.edit_toast_name);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        bioInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is hidden until the first change and then tracks the trimmed-or-not
                // raw length; 45 characters show as 45/120.
                bioLengthView.setVisibility(View.VISIBLE);
                scrollToBottom();
                bioLengthView.setText(s.length() + "/120");
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });

        KeyboardHelper.addKeyboardListener(this, new KeyboardHelper.KeyboardListener() {
            @Override public void onKeyboardShown(int keyboardHeight) {
                // This acts only when the bio was the last field touched, because scrollToBottom
                // checks bioFocused.
                scrollToBottom();
            }

            @Override public void onKeyboardHidden(int keyboardHeight) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // After the click animation ends, the back arrow runs the same unsaved-changes
                // check as the system back.
                ClickAnimator.animateClick(backButton, new ClickAnimator.AnimationEndListener() {
                    @Override public void onEndListener(View view, Animator animation) {
                        onBackPressedSupport();
                    }
                });
                break;
            case R.id.tv_done:
                saveProfile();
                break;
            case R.id.civ_user_head:
                showAvatarDialog();
                break;
            case R.id.et_name:
                onNameClicked();
                break;
            case R.id.et_bio:
                onBioClicked();
                break;
            case R.id.tv_gender:
                showGenderDialog();
                break;
            case R.id.tv_brith:
                showDatePicker();
                break;
        }
    }

    private void showDatePicker() {
        KeyboardUtils.hideKeyboard(nameInput);
        KeyboardUtils.hideKeyboard(bioInput);
        // The keyboard is closed for both fields first, so it doesn't stay open over what
        // datePicker.c brings up.
        datePicker.c();
    }

    private void showGenderDialog() {
        // Mode 10 marks a gender choice; onOptionSelected gets the same mode back and writes the
        // chosen text into genderView.
        dialogManager.showDialogForType(10);
    }

    private void showAvatarDialog() {
        // Mode 20 marks the avatar source choice; in onOptionSelected, option 0 is the gallery and
        // option 1 is the camera.
        dialogManager.showDialogForType(20);
    }

    private void onBioClicked() {

    }

    private void onNameClicked() {

    }

    private void saveProfile() {
        readInputs();
        // An empty trimmed name stops the save, shows a toast and restores the original name;
        // nothing is sent.
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showToast(getBaseContext(), getString(R.string.edit_toast_name_null));
            nameInput.setText(originalName);
            return;
        }
        String updateBio = newBio;
        // The default bio replaces an empty one only in what is sent; the field itself stays
        // empty.
        if (TextUtils.isEmpty(newBio)) {
            updateBio = getResources().getString(R.string.bio_default);
        }
        showLoading();
        // On success the editor closes. On error the save-failed dialog is shown and the editor
        // stays open, so the form can be sent again.
        httpClient.editProfile(avatarRemoteUrl, newName, newGender, newBirthday, updateBio, new HttpUtils.HttpCallback() {
            @Override public void onSuccess(String data, double progress) {
                super.onSuccess(data, progress);
                finish();
                hideLoading();

            }

            @Override public void onError(int code, String message) {
                super.onError(code, message);
                dialogManager.showSaveFailedDialog();
                hideLoading();
            }
        });
    }

    private void readInputs() {
        // Gender is read back from its label, so only the exact texts Female and Male become F and
        // M; any other label is kept as shown.
        newName = nameInput.getText().toString().trim();
        newGender = genderView.getText().toString().trim();
        newBirthday = birthdayView.getText().toString().trim();
        newBio = bioInput.getText().toString().trim();
        if ("Female".equals(newGender)) {
            newGender = "F";
        } else if ("Male".equals(newGender)) {
            newGender = "M";
        }
    }

    private boolean hasChanges() {
        // Reads the fields set by readInputs, so readInputs must run first. For example, editing
        // only the bio makes the second test true.
        return !originalName.equals(newName) || !newBio.equals(originalBio) || !newBirthday.equals(originalBirthday) || !newGender.equals(originalGender) || !avatarUrl.equals(avatarRemoteUrl);
    }

    @Override
    public void onOptionSelected(int mode, int which, String text) {
        if (mode == 20) {
            if (which == 1) {
                // Both branches check permissions first; the chosen path continues in
                // onRequestPermissionsResult or directly in onActivityResult.
                requestCameraPermission();
            } else if (which == 0) {
                pickFromGalleryWithPermission();
            }
        } else if (mode == 10) {
            genderView.setText(text);
        }

    }
    @Override
    public void onBackPressedSupport() {
        // Refreshes the snapshot so hasChanges sees the current form, not a stale one from an
        // earlier save attempt.
        readInputs();
        if (hasChanges()) {
            // Keeps the activity open; what happens next depends on which dialog action the user
            // takes.
            dialogManager.showUnsavedDialog();
        } else {
            super.onBackPressedSupport();
        }
    }
    @Override
    public void onSave() {
        // Called by the dialog manager; it closes the editor without running saveProfile.
        finish();
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onDiscard() {
    }

    private void requestCameraPermission() {
        // Three permissions are requested together, but only camera and write are checked before
        // the camera opens. Request code 1 sends the answer to openCamera in
        // onRequestPermissionsResult.
        String[] perms = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, perms, 1);
            } else {
                ActivityCompat.requestPermissions(this, perms, 1);
            }
        }
    }

    public void openCamera() {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileUtils2.initDirs();
        if (ProfileEditorActivity.isSdCardMounted()) {
            // The same temp.jpg is used for every capture, so each photo overwrites the previous
            // one.
            tempImageFile = new File(FileUtils2.imageDir, "temp" + ".jpg");
            // Below API 24 a file URI is passed as the capture output. From 24 on, a raw file URI
            // can't be shared with another app, so the file is passed through a FileProvider
            // content URI with read access granted.
            if (currentAPIVersion < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImageFile));
            } else {
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempImageFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
        }
        // Request code 1 sends the result to the camera branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    public void pickFromGalleryWithPermission() {
        // Only write permission is checked; once it is granted, request code 2 opens the picker.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 2);
        } else {
            openGalleryIntent();
        }
    }

    private void openGalleryIntent() {
        FileUtils2.initDirs();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Request code 2 makes onActivityResult resolve the picked item to a file path.
        startActivityForResult(intent, 2);
    }

    private void readImagePathLegacy(Intent intent) {
        // Reads the DATA column of the returned URI directly; before API 19 the picker returns no
        // document URIs to unpack.
        imagePath = queryDataColumn(intent.getData(), null);
    }

    /**
     * Media documents carry ids such as "image:42", so the part after the colon is queried by _ID.
     * A download document with a non-numeric id leaves imagePath null. Any other
     * document authority leaves imagePath null.
     */
    @TargetApi(19) private void readImagePath(Intent intent) {
        Uri uri = intent.getData();
        Logger.print("uri=intent.getData :", "" + uri);
        String path = null;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(this, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            Logger.print("getDocumentId(uri) :", "" + docId);
            Logger.print("uri.getAuthority() :", "" + uri.getAuthority());
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                path = queryDataColumn(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    // A numeric id such as 17 becomes the public_downloads URI with 17 appended; a
                    // non-numeric id throws here and is only logged.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    path = queryDataColumn(contentUri, null);
                } catch (NumberFormatException e) {
                    Logger.error("unsupported download id " + docId);
                }
            } else {
                Logger.error("unknown intent " + intent.toString());
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // MediaStore (and general)
            path = queryDataColumn(uri, null);
        }

        // Any URI not handled above, such as one with the file scheme, leaves imagePath null, and
        // onActivityResult then logs instead of cropping.
        imagePath = path;
    }

    private String queryDataColumn(Uri uri, String selection) {
        // Returns the DATA column of the first row, or null when there is no cursor or no row. An
        // IllegalStateException during the read is logged and null is returned.
        Cursor cursor = this.getContentResolver().query(uri, null, selection, null, null);
        String filePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(column_index);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
            cursor.close();
        }
        return filePath;
    }

    private void loadAvatarFromPath(String path) {
        // The bitmap is decoded and downscaled before the EXIF step, which reads orientation from
        // the same path and then sets the view.
        if (!TextUtils.isEmpty(path)) {
            bitmap = compressBitmap(BitmapFactory.decodeFile(path));
            fixImageOrientation(path);
        } else {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The captured photo is first registered with MediaStore so the crop activity
                    // can open it by content URI.
                    if (tempImageFile != null && !TextUtils.isEmpty(tempImageFile.getPath())) {
                        imagePath = tempImageFile.getPath();
                        cropImage(getMediaUriForFile(tempImageFile));
                    }
                    Logger.debug("tag", "拍照图片路径>>>>" + tempImageFile);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // API 19 and above read document URIs through readImagePath.
                    if (Build.VERSION.SDK_INT >= 19) {
                        readImagePath(data);
                    } else {
                        readImagePathLegacy(data);
                    }
                    if (imagePath != null) {
                        // The gallery file is mapped to a MediaStore URI; cropImage returns
                        // without action if no URI could be made.
                        cropImage(getMediaUriForFile(new File(imagePath)));
                    } else {
                        Logger.error("head image path is null");
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    try {
                        InputStream cropStream = getContentResolver().openInputStream(cropUri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(cropStream);
                        } finally {
                            if (cropStream != null) {
                                cropStream.close();
                            }
                        }
                        if (bitmap != null) {
                            // The crop output is saved again as crop.jpg, and that path becomes
                            // imagePath for the avatar view and EXIF rotation; the file passed to
                            // compressToWebp is the one uploaded.
                            imagePath = CoverImageUtils.saveBitmapAsJpg(bitmap, FileUtils2.imageDir + "crop.jpg");
                            File jpgFile = new File(FileUtils2.imageDir + "crop" + ".webp");
                            showLoading();
                            CoverImageUtils.compressToWebp(imagePath, jpgFile);
                            httpClient.uploadImage(jpgFile, new HttpUtils.HttpCallback() {
                                @Override public void onSuccess(String data, double progress) {
                                    super.onSuccess(data, progress);
                                    com.alibaba.a.e_2 object = com.alibaba.a.e_2.b(data);
                                    // avatarRemoteUrl changes only on success, so a failed upload
                                    // leaves the earlier value for editProfile and hasChanges.
                                    avatarRemoteUrl = object.f("data");
                                    // The local avatar view changes only after the upload
                                    // succeeds, so the screen never shows an image the server
                                    // lacks.
                                    loadAvatarFromPath(imagePath);
                                    hideLoading();
                                }

                                @Override public void onError(int code, String message) {
                                    super.onError(code, message);
                                    ToastUtil.showToast(getBaseContext(), R.string.upload_fail);
                                    hideLoading();
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Covers failures in opening, decoding, saving or compressing the crop
                        // output; hiding the loader is harmless even if it was never shown.
                        e.printStackTrace();
                        hideLoading();
                        ToastUtil.showToast(getBaseContext(), R.string.upload_fail);
                    }

                }
                break;
        }

    }

    /**
     * getMediaUriForFile 函数是为了copy 在外部存储权限拍照的时候生成 照片的uri 使uri整个路径是在mediastore 中显示
     */
    private Uri getMediaUriForFile(File targetFile) {
        Uri mediaUri = null;
        String filePath = targetFile.getAbsolutePath();
        // Looks the file up by its DATA path. A found row gives the media URI with that id
        // appended, so id 42 gives the images media URI ending in 42. Otherwise an existing file
        // is inserted and the new row's URI is returned, and a missing file gives null.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (null != cursor && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int id = cursor.getInt(index);
            mediaUri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), id + "");
        } else {
            if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return mediaUri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and stays true only if each result is granted; an empty result array, as
        // from a cancelled request, counts as refused through the length check.
        boolean deined = true;
        for (int i = 0; i < grantResults.length; i++) {
            deined = deined && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (grantResults.length > 0 && deined) {
            // The request code links each answer to the action that asked for it: 1 for the camera
            // and 2 for the gallery.
            if (requestCode == 1) {
                openCamera();
            } else if (requestCode == 2) {
                openGalleryIntent();
            }
        } else {
            Toast.makeText(this, R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private void cropImage(Uri uri) {
        // Null arrives when getMediaUriForFile found neither a row nor a file.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        // With return-data false, the crop writes to the EXTRA_OUTPUT file instead of putting the
        // bitmap in the result intent.
        intent.putExtra("return-data", false);

        String path = FileUtils2.imageDir + "temp_crop" + ".jpg";
        // Each crop writes to the same temp_crop.jpg, which is read back through cropUri when
        // request code 3 returns.
        cropUri = Uri.fromFile(new File(path));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        startActivityForResult(intent, 3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the avatar pixels as soon as the screen is destroyed, instead of waiting for
        // garbage collection.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 进行压缩
     *
     * @param bitmap 要进行压缩的图片
     * @return 返回压缩后的图片
     */
    private Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The first encode is at quality 100; if that exceeds 1024 KB, it is encoded again at 50.
        // For example, 1,200,000 bytes divided by 1024 is 1171, which is over the limit.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        if (os.toByteArray().length / 1024 > 1024) {
            os.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the width and height from the JPEG bytes, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        InputStream input = new ByteArrayInputStream(os.toByteArray());
        BitmapFactory.decodeStream(input, null, options);

        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // 这里设置高度为800f
        float hh = 800f;
        // 这里设置宽度为480f
        float ww = 480f;
        int be = 1;
        // Landscape images are scaled by width over 480 and portrait images by height over 800,
        // with the ratio truncated; a square image keeps 1. For example, 3000x2000 gives 6.25,
        // truncated to 6, and 1080x1920 gives 2.4, truncated to 2.
        if (w > h && w > ww) {
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (options.outHeight / hh);
        }
        // Keeps the sample size at least 1.
        if (be <= 0) be = 1;
        options.inSampleSize = be;
        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha, which an opaque
        // photo doesn't need.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, options);
    }

    /**
     * Orientation is read from the file on disk, because the in-memory bitmap carries no EXIF. Any
     * orientation code other than 90, 180 or 270, including mirrored values or a missing tag,
     * leaves the bitmap unrotated.
     */
    private void fixImageOrientation(String imagePath) {

        Logger.debug("tag", ">>>>>>>>>>>>>开始");

        Logger.debug("tag", "》》》》》》》》》》》》》》》" + imagePath);

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            Logger.debug("tag", "exif》》》》》》》》》》》》》》》" + exif);
            int rotateSet = 0;
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotateSet = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateSet = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateSet = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateSet = 270;
                    break;
            }
            if (rotateSet != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateSet);// 旋转matrix,
                // createBitmap computes the rotated bounds, so a 90-degree turn of a 480x640
                // bitmap gives a 640x480 one.
                this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            }

            // A null bitmap from a failed decode leaves the avatar view as it was.
            if (this.bitmap != null) {
                avatarView.setImageBitmap(this.bitmap);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    public static boolean isSdCardMounted() {
        // True only for the read-write mounted state; read-only media counts as not mounted.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press-down event updates the flag, so moves and releases within a field don't
        // change it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.et_bio) {
                bioFocused = true;
            } else {
                bioFocused = false;
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still takes focus and the
        // click listener still fires.
        return false;
    }
}
