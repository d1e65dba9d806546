/*
 * Has no layout of its own: on creation it reports launch statistic 100065 and runs the permission
 * check, and when that check returns true it stops and leaves the rest to
 * onRequestPermissionsResult. Once past the check, it makes sure the cache directory exists and
 * then finishes itself.
 */
package com.talriza.chat.camera.router;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.net.R;

import java.io.File;

import app.permission.PermissionHelper;
import app.util2.FileUtils2;
import app.util2.ToastUtils2;
import permission.PermissionUtils2;

@Deprecated
public class CameraLauncherActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes true so the first run goes through the permission check; only the permission
        // callback reruns the setup without it, which also reports the statistic a second time.
        prepareAppDirectory(true);
    }

    private void prepareAppDirectory(boolean needCheckPermission) {
        StatisticsManager.reportSimpleLaunch(100065);
        if (needCheckPermission && PermissionHelper.checkPermissions(this)) {
            return;
        }
        String dir = FileUtils2.lannetroCacheDir;
        // The path is joined by plain concatenation, so lannetroCacheDir must end with a separator
        // for the marker file to sit inside that directory.
        File fileVsSdk = new File(dir + "app_set.txt");
        if (!fileVsSdk.exists()) {
            new File(dir).mkdirs();
        }
        finish();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Only request code 1001 is handled here; any other code goes to the superclass.
        if (requestCode == 1001) {
            if (PermissionUtils2.verifyPermissions(grantResults)) {
                prepareAppDirectory(false);
            } else {// Permission request was denied.
                ToastUtils2.getInstance().show(getApplicationContext(), getString(R.string.permission_tips));
                finish();
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
