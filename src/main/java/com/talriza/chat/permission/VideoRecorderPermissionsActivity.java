/*
 * Shows camera, microphone and storage option views, each marked selected when its permission is
 * already held. A tap on a missing option asks for it, a long tap opens the permission settings,
 * and a title tap requests the default set. Every resume calls finishIfAllGranted. Once the media
 * permissions are held, it reports a three-digit state code and, if the launching intent carried
 * "key_target_intent", starts that intent and finishes. Otherwise it refreshes the option states.
 * updateOptionStates reads the option views found in initData, so it needs them to be set first.
 */
package com.talriza.chat.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.talriza.chat.R;
import com.talriza.chat.data.StatisticsManager;
import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import app.permission.PermissionHelper;
import app.base.page.BaseActivity;
import permission.PermissionUtils2;

public class VideoRecorderPermissionsActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Option views whose selected state mirrors whether the matching permission is held; onClick
     * and onLongClick ignore a selected view.
     */
    private View cameraButton;
    private View microphoneButton;
    private View storageButton;
    private ClickGuard clickGuard;
    /**
     * Set to this activity in initView; the methods that check it return early while it is still
     * null.
     */
    private Activity hostActivity;

    /**
     * Runs 200 ms after a tap and does nothing unless the lifecycle is resumed at that moment. A
     * null name (title tap) checks the whole media set, any other name checks only that
     * permission, and if it is still missing the settings screen is opened with request code 14.
     */
    private void requestPermission(String permissionName) {
        if (this.hostActivity == null) {
            return;
        }
        if (!AndroidUtils.isLifecycleResumed(getLifecycle())) {
            return;
        }

        boolean hasPermission;
        if (permissionName != null) {
            hasPermission = PermissionUtils2.hasPermission(hostActivity, permissionName);
        } else {
            hasPermission = PermissionUtils2.hasMediaPermissions(hostActivity);
        }
        if (!hasPermission) {
            PermissionHelper.openPermissionSettings(hostActivity, 14);
        }
    }

    /**
     * Reached only from a title tap: refreshes the option views, then asks PermissionHelper to
     * request its default permission set.
     */
    private void openPermissionSettings() {
        if (this.hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        updateOptionStates(this.hostActivity);

        PermissionHelper.requestDefaultPermissions(this.hostActivity);
    }

    /**
     * Skipped while the activity is finishing; otherwise each option is selected exactly when its
     * permission is held.
     */
    private void updateOptionStates(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        cameraButton.setSelected(PermissionUtils2.hasCameraPermission(activity));
        microphoneButton.setSelected(PermissionUtils2.hasRecordAudioPermission(activity));
        storageButton.setSelected(PermissionUtils2.hasStoragePermissions(activity));
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        this.hostActivity = this;
        updateOptionStates(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Bound to this lifecycle; onClick uses it to drop repeat taps on the same view within 300
        // ms.
        clickGuard = new ClickGuard(getLifecycle());

        setContentView(R.layout.activity_permission_manager);

        View title = findViewById(R.id.perm_title);
        title.setOnClickListener(this);

        cameraButton = findViewById(R.id.perm_camera);
        microphoneButton = findViewById(R.id.perm_microphone);
        storageButton = findViewById(R.id.perm_storage);
        cameraButton.setOnClickListener(this);
        microphoneButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        cameraButton.setOnLongClickListener(this);
        microphoneButton.setOnLongClickListener(this);
        storageButton.setOnLongClickListener(this);

        View navigation = findViewById(R.id.perm_nav);
        navigation.setOnClickListener(this::closeOnClick);

        // The cast requires perm_nav to sit directly in a ConstraintLayout, otherwise it throws
        // ClassCastException. The top margin is set to the status bar height.
        ConstraintLayout.LayoutParams navigationLayoutParams = (ConstraintLayout.LayoutParams) navigation.getLayoutParams();
        navigationLayoutParams.topMargin = AndroidUtils.getStatusBarHeight(this);
    }

    /**
     * Returns true whenever the media permissions are held, even with no target intent, in which
     * case the page stays open. Event 100138 is reported with the state code each time this holds.
     */
    public boolean finishIfAllGranted() {
        if (PermissionUtils2.hasMediaPermissions(hostActivity)) {
            StatisticsManager.reportItemType(100138, buildStateCode());

            Intent intent = getIntent();
            if (intent != null) {
                Intent target = intent.getParcelableExtra("key_target_intent");
                if (target != null) {
                    startActivity(target);
                    finish();
                }
            }
            return true;
        }

        updateOptionStates(hostActivity);

        return false;
    }

    /**
     * Three characters in camera, microphone, storage order, "1" for held; e.g. camera and storage
     * held without microphone gives "101".
     */
    public String buildStateCode() {
        String status = (PermissionUtils2.hasCameraPermission(hostActivity) ? "1" : "0")
                + (PermissionUtils2.hasRecordAudioPermission(hostActivity) ? "1" : "0")
                + (PermissionUtils2.hasStoragePermissions(hostActivity) ? "1" : "0");
        return status;
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();

        // Reports the same event and state code as finishIfAllGranted, after the default back
        // handling.
        StatisticsManager.reportItemType(100138, buildStateCode());
    }

    @Override
    public void onClick(View v) {
        if (v.isSelected()) {
            return;
        }
        if (clickGuard.isRapidClickOn(v, 300)) {
            return;
        }
        String permission;

        // Each request helper returns the permission name used below; the title tap leaves it null
        // after calling openPermissionSettings.
        switch (v.getId()) {
            case R.id.perm_camera:
                permission = PermissionHelper.requestCamera(this.hostActivity);
                break;
            case R.id.perm_microphone:
                permission = PermissionHelper.requestRecordAudio(this.hostActivity);
                break;
            case R.id.perm_storage:
                permission = PermissionHelper.requestWriteStorage(this.hostActivity);
                break;
            case R.id.perm_title:
                permission = null;
                openPermissionSettings();
                break;
            default:
                return;
        }

        // When the platform says a rationale should be shown, no settings fallback is scheduled; a
        // null name always schedules it.
        if (permission != null && ActivityCompat.shouldShowRequestPermissionRationale(this.hostActivity, permission)) {
            return;
        }

        // After 200 ms requestPermission rechecks the grant and opens settings only if it is still
        // missing.
        v.postDelayed(() -> requestPermission(permission), 200L);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.isSelected()) {
            return false;
        }
        if (this.hostActivity == null) {
            return false;
        }

        // Returning true consumes the long press, so no click is delivered for the same touch.
        PermissionHelper.openPermissionSettings(this.hostActivity, 14);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the settings screen, so the page closes
        // or refreshes from the latest grants.
        finishIfAllGranted();
    }

    private void closeOnClick(View view) {
        onBackPressed();
    }

    @Override
    protected boolean isPageLogEnabled() {
        return false;
    }
}
