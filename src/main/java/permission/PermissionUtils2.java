/*
 * Static helpers that check Android runtime permissions against fixed groups for network, media,
 * camera, storage and contacts, and that read grant results from a permission request. On Android
 * 13 and later, the static initializer replaces the storage entries of three groups in place with
 * the media-read permissions. Every check that uses those arrays therefore follows the device's
 * version.
 */
package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils2 {

    public static final String[] networkStatePermissions = {Manifest.permission.CHANGE_NETWORK_STATE};

    /**
     * Public and mutable: the static block rewrites indexes 2 and 3, so the order of entries
     * matters, and writes by callers affect every check.
     */
    public static final String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] contactsPermissions = {Manifest.permission.READ_CONTACTS};

    /**
     * An empty array passes because no permission is found missing; a null context or a null array
     * fails.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null only for a null context. Otherwise it returns the ungranted media permissions
     * in array order, or an empty list when all are granted.
     */
    public static List<String> getDeniedPermissions(Context context) {
        List<String> permissions = new ArrayList<>();
        if (context == null) {
            return null;
        }
        for (String p : mediaPermissions) {
            if (ContextCompat.checkSelfPermission(context, p) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                permissions.add(p);
            }
        }
        return permissions;
    }

    public static boolean hasRecordAudioPermission(Context context) {
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasCameraPermission(Context context) {
        return hasPermission(context, Manifest.permission.CAMERA);
    }

    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the version-adjusted media group, so on API 33 and later the storage part of this check
     * means image and video reads.
     */
    public static boolean hasMediaPermissions(Context context) {
        return hasAllPermissions(context, mediaPermissions);
    }

    public static boolean hasStoragePermissions(Context context) {
        return hasAllPermissions(context, storagePermissions);
    }

    /**
     * -1 is PackageManager.PERMISSION_DENIED, and any other value is treated as granted. An empty
     * result array also counts as granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result == -1) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGranted(int[] grantResults) {
        return verifyPermissions(grantResults);
    }

    /** Whether local media (music, videos) can be read. */
    public static boolean getPermissionState(Context context) {
        return hasStoragePermissions(context);
    }

    static {
        // Example: on API 33 the media group becomes CAMERA, RECORD_AUDIO, READ_MEDIA_IMAGES,
        // READ_MEDIA_VIDEO; below 33 every array keeps its declared entries.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 媒体文件权限
            storagePermissions[0] = Manifest.permission.READ_MEDIA_IMAGES;
            storagePermissions[1] = Manifest.permission.READ_MEDIA_VIDEO;

            mediaPermissions[2] = Manifest.permission.READ_MEDIA_IMAGES;
            mediaPermissions[3] = Manifest.permission.READ_MEDIA_VIDEO;

            cameraPermissions[1] = Manifest.permission.READ_MEDIA_IMAGES;
            cameraPermissions[2] = Manifest.permission.READ_MEDIA_VIDEO;
        }
    }
}
