/*
 * Shows a permission overlay over a host activity's layout while media permissions are missing,
 * and drives the requests made from it. bindView must come first: it stores the root view and,
 * only when permissions are lacking, inflates the overlay from a ViewStub and wires its tiles. A
 * tile click requests that one permission; after a short delay, checkAndRequest either opens the
 * settings screen or shows an explanatory dialog. dismissIfGranted removes the overlay once
 * everything is granted. A non-null overlayView is the shared marker that the overlay is live, and
 * noticeChecked carries the notice checkbox state to markNoticeSeen.
 */
package app.permission;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.mikepenz.iconics.Iconics;
import com.tn.lib.widget.dialog.AlertDialogBuilder;
import com.tn.lib.widget.dialog.DialogListener;
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.main.tab.MainTabActivity;
import com.talriza.chat.main.tab.notification.NoticePermanentControl;
import com.talriza.chat.net.R;

import java.util.List;

import app.util2.AndroidUtils;
import app.util2.ClickGuard;
import permission.PermissionUtils2;

public class PermissionBannerHelper implements View.OnClickListener, View.OnLongClickListener {
    private AppCompatActivity hostActivity;
    private View rootView;
    private View overlayView;
    private View noticeContainer;
    private ClickGuard clickDebouncer;
    private boolean firstVisit = true;
    /**
     * Set true when the settings button is clicked, and reset to false whenever checkAndRequest
     * reaches the denied-permission list.
     */
    public boolean requestedFromSettings;
    /**
     * Mirrors the notice checkbox, starting ticked; markNoticeSeen reads it.
     */
    private boolean noticeChecked = true;
    private CheckBox noticeCheckBox;
    private String pageTag;
    private boolean[] permissionFlags = new boolean[]{true, true, true};
    private View audioButton;
    private View cameraButton;
    private View storageButton;
    private TextView audioStatusText;
    private TextView cameraStatusText;
    private TextView storageStatusText;
    private TextView audioIconText;
    private TextView cameraIconText;
    private TextView storageIconText;
    private TextView settingsButton;
    /**
     * Request code passed to every openPermissionSettings call in this class.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x000E;

    public PermissionBannerHelper(AppCompatActivity activity) {
        this.hostActivity = activity;
        clickDebouncer = new ClickGuard(activity.getLifecycle());
    }

    /**
     * Does nothing until initViews has found the notice container. The notice shows only while
     * scene config 1 is enabled and the permanent setting is off, and visibility is written only
     * when it differs. The checkbox listener is reattached on each call, which relies on
     * noticeCheckBox being looked up together with the container.
     */
    private void refreshNoticeView() {
        if (noticeContainer == null) {
            return;
        }

        if (NoticePermanentControl.getInstance().isSceneConfigEnabled(1)
            && !NoticePermanentControl.getInstance().isPermanentEnabled()) {
            if (noticeContainer.getVisibility() != View.VISIBLE) {
                noticeContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (noticeContainer.getVisibility() != View.GONE) {
                noticeContainer.setVisibility(View.GONE);
            }
        }
        noticeCheckBox.setOnCheckedChangeListener((btn, isChecked) -> this.onNoticeChecked(btn, isChecked));
    }

    private void initViews() {
        // overlayView doubles as the done-once marker, so a second call while the overlay is live
        // returns at once.
        if (overlayView != null) {
            return;
        }
        ViewStub viewStub = rootView.findViewById(R.id.v_support_stub);
        viewStub.setLayoutResource(R.layout.layout_permission_support);
        View inflatedView = viewStub.inflate();
        ImageView backButton = rootView.findViewById(R.id.back_button);
        noticeContainer = rootView.findViewById(R.id.layout_auc_notice);
        noticeCheckBox = rootView.findViewById(R.id.iv_auc_notice);
        // Runs after both notice views are looked up, since it needs the container and the
        // checkbox.
        refreshNoticeView();

        if (hostActivity instanceof MainTabActivity) {
            backButton.setVisibility(View.GONE);
        }

        // Push the back button below the status bar, except on the duet recording screen
        ConstraintLayout.LayoutParams backBtnLayoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        if (!(hostActivity instanceof RecordDuetVideoActivity)) {
            backBtnLayoutParams.topMargin = backBtnLayoutParams.topMargin + AndroidUtils.getStatusBarHeight(hostActivity);
        }

        backButton.setOnClickListener(this::onBackClicked);
        // Must be set before updatePermissionViews at the end of this method, which returns early
        // while overlayView is null.
        overlayView = rootView.findViewById(R.id.cl_permission_root);
        settingsButton = rootView.findViewById(R.id.tv_view_settings);
        settingsButton.setOnClickListener(this);
        audioButton = rootView.findViewById(R.id.v_audio_bg);
        cameraButton = rootView.findViewById(R.id.v_camera_bg);
        storageButton = rootView.findViewById(R.id.v_storage_bg);
        audioIconText = rootView.findViewById(R.id.tv_audio_bg);
        cameraIconText = rootView.findViewById(R.id.tv_camera_bg);
        storageIconText = rootView.findViewById(R.id.tv_storage_bg);
        audioStatusText = rootView.findViewById(R.id.tv_audio_status);
        cameraStatusText = rootView.findViewById(R.id.tv_camera_status);
        storageStatusText = rootView.findViewById(R.id.tv_storage_status);
        new Iconics.Builder().on(audioStatusText).build();
        new Iconics.Builder().on(cameraStatusText).build();
        new Iconics.Builder().on(storageStatusText).build();
        new Iconics.Builder().on(audioIconText).build();
        new Iconics.Builder().on(cameraIconText).build();
        new Iconics.Builder().on(storageIconText).build();
        inflatedView.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        storageButton.setOnClickListener(this);
        updatePermissionViews(hostActivity);

    }

    private void checkAndRequest(String permission) {
        // Runs only while the host is resumed. With a specific permission it stops if that one is
        // granted; with null, as after the settings button, it stops if all media permissions are
        // granted. Otherwise the count of denied permissions picks the route: for example, two
        // denied opens the dialog, while none or five opens the settings screen.
        if (hostActivity == null || !AndroidUtils.isLifecycleResumed(hostActivity.getLifecycle())) {
            return;
        }
        if (permission != null) {
            if (PermissionUtils2.hasPermission(hostActivity, permission)) {
                return;
            }
        }

        if (permission == null) {
            if (PermissionUtils2.hasMediaPermissions(hostActivity)) {
                return;
            }
        }

        List<String> deniedPermissions = PermissionUtils2.getDeniedPermissions(hostActivity);
        requestedFromSettings = false;
        // Explain in a dialog only when one to three permissions are missing
        if (deniedPermissions == null || deniedPermissions.size() <= 0 || deniedPermissions.size() >= 4) {
            PermissionHelper.openPermissionSettings(hostActivity, PERMISSION_REQUEST_CODE);
        } else {
            showPermissionDialog(hostActivity, deniedPermissions);
        }

    }

    /**
     * Acts only when the notice is visible, the same config conditions that show it still hold,
     * and the checkbox is ticked.
     */
    private void markNoticeSeen() {
        if (noticeContainer != null && noticeContainer.getVisibility() == View.VISIBLE
            && NoticePermanentControl.getInstance().isSceneConfigEnabled(1)
            && !NoticePermanentControl.getInstance().isPermanentEnabled()) {
            if (noticeChecked) {
                NoticePermanentControl.getInstance().setPermanentEnabled(4);
            }
        }
    }

    /**
     * Detaches the overlay from its parent and tells a MainTabActivity host that permission was
     * granted. It then clears overlayView so hasOverlay turns false, and reports the three-digit
     * status from buildPermissionStatus.
     */
    private void removeOverlay() {
        if (overlayView == null) {
            return;
        }
        ViewParent parent = overlayView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(overlayView);
        }

        if (hostActivity instanceof MainTabActivity) {
            MainTabActivity activity = (MainTabActivity) hostActivity;
            activity.onPermissionGranted();
        }
        overlayView = null;
        StatisticsManager.reportItemType(100138, buildPermissionStatus());
    }

    private void openAppSettings() {
        // Skips a missing or finishing host, then refreshes the tiles before asking for the
        // default permissions.
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        updatePermissionViews(hostActivity);
        PermissionHelper.requestDefaultPermissions(hostActivity);
    }

    private void updatePermissionViews(AppCompatActivity host) {
        // A tile is selected when its permission is granted, and onClick ignores selected views,
        // so granted tiles stop reacting. Each status icon is shown only for a granted permission.
        // Granted storage also calls onPermissionGranted on a MainTabActivity host, on every
        // refresh while it stays granted.
        if (overlayView == null || host == null || host.isFinishing()) {
            return;
        }
        audioButton.setSelected(PermissionUtils2.hasRecordAudioPermission(host));
        if (PermissionUtils2.hasRecordAudioPermission(host)) {
            audioStatusText.setVisibility(View.VISIBLE);
        } else {
            audioStatusText.setVisibility(View.GONE);
        }

        cameraButton.setSelected(PermissionUtils2.hasCameraPermission(host));
        if (PermissionUtils2.hasCameraPermission(host)) {
            cameraStatusText.setVisibility(View.VISIBLE);
        } else {
            cameraStatusText.setVisibility(View.GONE);
        }

        storageButton.setSelected(PermissionUtils2.hasStoragePermissions(host));
        if (PermissionUtils2.hasStoragePermissions(host)) {
            storageStatusText.setVisibility(View.VISIBLE);
            if (hostActivity instanceof MainTabActivity) {
                MainTabActivity activity = (MainTabActivity) hostActivity;
                activity.onPermissionGranted();
            }
        } else {
            storageStatusText.setVisibility(View.GONE);
        }
    }

    public boolean dismissIfGranted() {
        // When all media permissions are held, this removes the overlay and returns true;
        // otherwise it refreshes the tiles and returns false, leaving the overlay up.
        if (PermissionUtils2.hasMediaPermissions(hostActivity)) {
            removeOverlay();
            return true;
        }
        updatePermissionViews(hostActivity);
        return false;
    }

    // One digit per permission (audio, camera, storage): "1" granted, "0" not
    public String buildPermissionStatus() {
        // Example: audio and storage granted with camera denied gives "101".
        StringBuilder builder = new StringBuilder();
        builder.append(PermissionUtils2.hasRecordAudioPermission(hostActivity) ? "1" : "0");
        builder.append(PermissionUtils2.hasCameraPermission(hostActivity) ? "1" : "0");
        builder.append(PermissionUtils2.hasStoragePermissions(hostActivity) ? "1" : "0");
        return builder.toString();
    }

    public List<String> getPermissionList() {
        // Returns null when there is no host activity.
        if (hostActivity != null) {
            return PermissionUtils2.getDeniedPermissions(hostActivity);
        }
        return null;
    }


    public boolean bindView(String tag, View view) {
        this.pageTag = tag;
        this.rootView = view;
        // Returns false without inflating anything when media permissions are already held; true
        // means the overlay was built. pageTag and rootView are stored either way.
        if (PermissionUtils2.hasMediaPermissions(hostActivity)) {
            return false;
        }
        initViews();
        return true;
    }

    @Override
    public void onClick(View v) {
        // A granted, hence selected, tile is ignored, as is a repeat click that ClickGuard flags
        // with the 300 threshold.
        if (v.isSelected()) {
            return;
        }
        if (clickDebouncer.isRapidClickOn(v, 300)) {
            return;
        }

        String requestedPermission = null;
        // The settings button leaves requestedPermission null, so the later check covers all media
        // permissions. Any other view returns here without the follow-up check.
        switch (v.getId()) {
            case R.id.tv_view_settings:
                openAppSettings();
                requestedFromSettings = true;
                markNoticeSeen();
                break;
            case R.id.v_audio_bg:
                requestedPermission = PermissionHelper.requestRecordAudio(hostActivity);
                markNoticeSeen();
                break;
            case R.id.v_camera_bg:
                requestedPermission = PermissionHelper.requestCamera(hostActivity);
                markNoticeSeen();
                break;
            case R.id.v_storage_bg:
                requestedPermission = PermissionHelper.requestWriteStorage(hostActivity);
                markNoticeSeen();
                break;
            default:
                return;
        }

        firstVisit = false;
        // When the system would show a rationale for the requested permission, the follow-up check
        // is skipped; otherwise checkAndRequest is posted to the view to run 150 ms later.
        if (requestedPermission != null && ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, requestedPermission)) {
            return;
        }
        // A separate copy is needed because requestedPermission is reassigned in the switch, and
        // the lambda can only capture effectively final locals.
        String perm = requestedPermission;
        v.postDelayed(() -> checkAndRequest(perm), 150);
    }

    @Override
    public boolean onLongClick(View v) {
        // Granted tiles pass the long press on; otherwise it opens the settings screen and
        // consumes the event.
        if (v.isSelected()) {
            return false;
        }
        if (hostActivity == null) {
            return false;
        }
        PermissionHelper.openPermissionSettings(hostActivity, PERMISSION_REQUEST_CODE);
        return true;
    }

    public void showPermissionDialog(Activity activity, List<String> denied) {
        String settings = "\"" + activity.getString(R.string.system_settings) + "\"";
        String permissionName = activity.getString(com.aliyun.quview.R.string.app_name);
        String quotedAppName = "\"" + permissionName + "\"";
        String permissionsText = "";
        StringBuilder permissionsBuilder = new StringBuilder();
        boolean isGranted = true;
        // isGranted ends true only if a rationale would be shown for every denied permission, and
        // it stays true for an empty list. The first permission without one sets it false and
        // stops the loop.
        for (int i = 0; i < denied.size(); i++) {
            isGranted = ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, denied.get(i));
            if (!isGranted) {
                isGranted = false;
                break;
            }
        }

        // Builds a comma-separated list of labels. Storage is added at most once, so denied read
        // and write storage permissions alongside audio give the microphone label, a comma, then
        // the storage label.
        for (int i = 0; i < denied.size(); i++) {
            String permission = denied.get(i);
            if (permission.contains("AUDIO")) {
                // A comma is added only once the builder already holds a label.
                if (permissionsBuilder.length() > 0) {
                    permissionsBuilder.append(",");
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_microphone));
                } else {
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_microphone));
                }
            }

            if (permission.contains("CAMERA")) {
                if (permissionsBuilder.length() > 0) {
                    permissionsBuilder.append(",");
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_camera));
                } else {
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_camera));
                }
            }

            if (permission.contains("STORAGE") && !permissionsBuilder.toString().contains(activity.getString(R.string.app_notify_permission_external_storage))) {
                if (permissionsBuilder.length() > 0) {
                    permissionsBuilder.append(",");
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_external_storage));
                } else {
                    permissionsBuilder.append(activity.getString(R.string.app_notify_permission_external_storage));
                }
            }
        }
        permissionsText = permissionsBuilder.toString();

        String msgString;

        // The format string receives the quoted settings name, the quoted app name and the label
        // list, in that order.
        msgString = activity.getString(R.string.permission_denied_dialog_title_text, settings, quotedAppName, permissionsText);

        boolean finalIsGranted = isGranted;
        new AlertDialogBuilder.Builder()
            .setTitle(activity.getString(R.string.permis_title))
            .setMessage(msgString)
            .setNegativeText(activity.getString(R.string.cancel))
            .setPositiveText(activity.getString(R.string.setting))
            .setListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    // If any denied permission lacks a rationale, the settings screen opens
                    // directly. Otherwise the settings-button path of onClick runs, subject to its
                    // repeat-click check.
                    if (!finalIsGranted) {
                        PermissionHelper.openPermissionSettings(activity, PERMISSION_REQUEST_CODE);
                        return;
                    }
                    onClick(settingsButton);
                }

                @Override
                public void onNegativeClick() {

                }
            }).build().showDialog(activity, "NO_PERMISION");
    }

    private void onNoticeChecked(CompoundButton button, boolean isChecked) {
        this.noticeChecked = isChecked;
    }

    private void onBackClicked(View view) {
        hostActivity.onBackPressed();
    }

    /**
     * True from initViews until removeOverlay clears the view.
     */
    public boolean hasOverlay() {
        return overlayView != null;
    }

    /**
     * Re-evaluates only the notice row, and does nothing before the overlay has been built.
     */
    public void refresh() {
        refreshNoticeView();
    }
}
