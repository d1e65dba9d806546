// Stand-in for the Transsion baselib module (not in the tree, not served): starts a settings screen for a result from the top activity and calls back when
// the user returns (through a headless fragment).
package com.transsion.baselib.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ActivityUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityPermissionUtil {
    private static final String TAG = "ActivityPermissionUtil";

    private ActivityPermissionUtil() {
    }

    public static void startForResult(String action, int requestCode, Function0<Unit> onResult) {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(action, Uri.parse("package:" + activity.getPackageName()));
        ResultFragment fragment = new ResultFragment();
        fragment.intent = intent;
        fragment.requestCode = requestCode;
        fragment.onResult = onResult;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class ResultFragment extends Fragment {
        Intent intent;
        int requestCode;
        Function0<Unit> onResult;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (intent == null) {
                return;
            }
            try {
                startActivityForResult(intent, requestCode);
            } catch (RuntimeException e) {
                finish();
            }
        }

        @Override
        public void onActivityResult(int code, int resultCode, Intent data) {
            if (code == requestCode) {
                finish();
            }
        }

        private void finish() {
            Function0<Unit> callback = onResult;
            onResult = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (callback != null) {
                callback.invoke();
            }
        }
    }
}
