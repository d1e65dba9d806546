/*
 * Static helpers that check and request Android runtime permissions for an Activity or a Fragment,
 * and open the system's per-app permission settings with fallbacks. Most request methods pass a
 * permission array inherited from the superclass to the private requestPermissions, which asks
 * only for the permissions not yet granted. It returns true only when nothing needed asking. The
 * single-permission helpers ask without checking first. Answers arrive later in the host's
 * permission-result callback under the request code used here: 1001 default set, 1002 storage,
 * 1003 camera and write storage, 1004 audio, 1005 camera set.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talriza.chat.utils.AppLifecycleMonitor;
import com.talriza.chat.utils.AppPreferences;

import permission.PermissionUtils2;

import app.util2.PermissionCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限辅助类
 */
public class PermissionHelper extends PermissionUtils2 {
    /**
     * 申请尚未获得的权限
     * @param activity 申请权限时依赖的activity
     * @param permissions 需要申请的权限
     * @return 是否已获得全部权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean requestPermissions(Activity activity,Fragment fragment, String[] permissions, int requestCode) {
        // No host or no array returns false, the same value as "a request was sent", so callers
        // cannot tell the two apart.
        if ((activity == null && fragment == null) || permissions == null) {
            return false;
        }
        // An activity wins if both are given; a detached fragment has a null context, which also
        // ends in false.
        Context context = activity != null ? activity : fragment.getContext();
        if (context == null) {
            return false;
        }
        // Only missing permissions are collected, so the system dialog lists just those; an empty
        // array collects nothing and returns true.
        List<String> requestWhat = new ArrayList<>();
        for (String p : permissions) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                requestWhat.add(p);
            }
        }
        if (requestWhat.size() > 0) {
            // The fragment path notifies the lifecycle monitor and the compat hook, then requests
            // through the fragment so the result reaches the fragment's own callback, not the
            // activity's.
            if(fragment != null){
                AppLifecycleMonitor.getInstance().onPermissionRequested();
                PermissionCompat.hook.onRequestPermissions(fragment,
                        requestWhat.toArray(new String[0]),
                        requestCode);
                fragment.requestPermissions(requestWhat.toArray(new String[0]), requestCode);
            } else {
                ActivityCompat.requestPermissions(activity, requestWhat.toArray(new String[0]), requestCode);
            }
            // False here means a request is pending and its outcome arrives asynchronously with
            // requestCode.
            return false;
        }

        return true;
    }

    /**
     * 获取存储权限
     */
    public static boolean requestStorageForFragment(Fragment fragment) {
        // Returns false without requesting anything when isAdded() is false.
        if (!fragment.isAdded()) return false;

        // True only when every storage permission is already granted; otherwise a request with
        // code 1002 has been sent to the fragment.
        boolean isValidUI = requestPermissions(null,fragment, storagePermissions, 1002);
        return isValidUI;
    }

    /**
     * 获取系统权限
     */
    public static boolean checkPermissions(Activity activity) {
        // Once the launch-grant flag is set the media set is checked; before that only the
        // network-state set is checked.
        String[] permissions = AppPreferences.getInstance().isLaunchGrantShown()?mediaPermissions:networkStatePermissions;
        // The result is negated: true means a request was sent or no activity was given, false
        // means every permission in the set is already granted.
        boolean isValidUI = !requestPermissionsArray(activity, permissions, 1001);
        return isValidUI;
    }

    /**
     * 跳转到系统权限设置界面
     */
    public static void openPermissionSettings(Activity activity,int requestCode){
        // The first attempt uses a custom permission-details action with the package name as an
        // extra; devices without a handler throw ActivityNotFoundException and fall through to the
        // next attempt.
        Intent appDetailIntent = new Intent(
                "com.android.setting.ACTION_GET_PERMISSION_DETAILS");
        appDetailIntent.putExtra("packagename", "com.talriza.chat");
        // A positive requestCode launches for result so the answer comes back under that code;
        // otherwise a plain launch with FLAG_ACTIVITY_NEW_TASK is used.
        if(requestCode<=0) appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if(requestCode>0)
                activity.startActivityForResult(appDetailIntent,requestCode);
            else
                activity.startActivity(appDetailIntent);
        }catch(ActivityNotFoundException e1){
            // Second attempt: the standard app-details settings screen, addressed by a package:
            // URI.
            try {
                appDetailIntent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + "com.talriza.chat");
                appDetailIntent.setData(uri);
                if(requestCode<=0) appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(requestCode>0)
                    activity.startActivityForResult(appDetailIntent,requestCode);
                else
                    activity.startActivity(appDetailIntent);
            } catch (ActivityNotFoundException e2) {
                // Last attempt: the general list of installed applications, with no package data.
                try {
                    appDetailIntent = new Intent(
                            Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    if(requestCode<=0) appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(requestCode>0)
                        activity.startActivityForResult(appDetailIntent,requestCode);
                    else
                        activity.startActivity(appDetailIntent);
                }catch(Exception e3){
                    // If all three launches fail, the error is only printed and nothing is shown
                    // to the user.
                    e3.printStackTrace();
                }
            }
        }catch(Exception e0){
            // Any other exception from the first launch is printed and no fallback is tried.
            e0.printStackTrace();
        }
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    public static void openPermissionSettingsForFragment(Fragment fragment,int requestCode){
        FragmentActivity activity = fragment.getActivity();
        if(activity != null){
            openPermissionSettings(activity,requestCode);
        }
    }

    /**
     * 获取录音权限
     */
    public static String requestRecordAudio(Activity activity) {
        // Requests without checking the grant and returns the permission name so the caller can
        // match it in the result callback under code 1004.
        requestPermission(activity, Manifest.permission.RECORD_AUDIO, 1004);
        return Manifest.permission.RECORD_AUDIO;
    }

    public static String requestCamera(Activity activity) {
        // Code 1003 is also used by requestWriteStorage, so result handling must check the
        // permission name, not only the code.
        requestPermission(activity, Manifest.permission.CAMERA, 1003);
        return Manifest.permission.CAMERA;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        // A null activity or permission silently sends no request.
        if (activity == null || permission == null) return;
        ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
    }

    public static boolean requestPermissionsArray(Activity activity,String[] pers,int requestCode) {
        // Activity-only entry to the core; true only when every permission in pers is already
        // granted.
        return requestPermissions(activity, null, pers, requestCode);
    }

    /**
     * 获取系统权限
     */
    public static boolean requestDefaultPermissions(Activity activity){
        // Same set and code as checkPermissions after the launch grant, but the result is not
        // negated.
        boolean isValidUI = requestPermissionsArray(activity, mediaPermissions, 1001);
        return isValidUI;
    }

    /**
     * 获取存储权限
     *
     * @param activity may be null
     */
    public static boolean requestStorage(Activity activity) {
        // A null activity returns false without any request.
        boolean isValidUI = requestPermissionsArray(activity, storagePermissions, 1002);
        return isValidUI;
    }
    public static String requestWriteStorage(Activity activity) {
        requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1003);
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }
    public static boolean requestPermissionsC(Activity activity) {
        // Asks for the camera set under code 1005; true only if all were already granted.
        boolean isValidUI = requestPermissionsArray(activity, cameraPermissions, 1005);
        return isValidUI;
    }
}
