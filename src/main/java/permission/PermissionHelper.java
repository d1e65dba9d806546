/*
 * requestPermissions checks each permission, asks the system only for those not yet held and keeps
 * the callback in pending. onRequestPermissionsResult matches the request code, takes and clears
 * pending, then sorts the answers into granted or denied.
 */
package permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions on behalf of one page and reports the answer: onGranted when all are held, else
 * onDenied with whether a denied permission can no longer be asked (never ask again) and the denied names joined by
 * commas. The page forwards its onRequestPermissionsResult here.
 */
public class PermissionHelper {

    /**
     * Results carrying any other request code are ignored by onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 0x5151;

    public interface PermissionResultCallback {
        void onDenied(boolean neverAskAgain, String deniedList);

        void onGranted();
    }

    /**
     * Only one callback is kept: a second request made before the first answer arrives replaces
     * it.
     */
    private PermissionResultCallback pending;

    public void requestPermissions(Activity activity, String[] permissions, PermissionResultCallback callback) {
        if (activity == null || permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already held, the callback is answered at once and no system dialog
        // appears.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        PermissionResultCallback callback = pending;
        // Cleared before the callback runs, so a callback that requests again keeps its new
        // pending callback.
        pending = null;
        List<String> denied = new ArrayList<>();
        boolean neverAskAgain = false;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a denial, a false rationale answer means the system will not show the
                // dialog again for that permission.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain = true;
                }
            }
        }
        // An empty grantResults, as from an interrupted request, ends in onDenied with no denied
        // names. Example: CAMERA granted and RECORD_AUDIO denied without rationale gives
        // onDenied(true, "android.permission.RECORD_AUDIO").
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.onGranted();
        } else {
            callback.onDenied(neverAskAgain, TextUtils.join(",", denied));
        }
    }
}
