/*
 * Copies content from a set of Uris into temporary .webp-suffixed files in the app cache on a
 * background thread, then hands a Uri-to-File map to a callback on the main thread. doInBackground
 * gets a Context from a weakly held Fragment and calls copyToTempFile for each Uri. onPostExecute
 * delivers the map only while that Fragment is still reachable. A Uri that fails to copy is left
 * out of the map instead of ending the task.
 */
package com.talriza.chat.me.setting.common;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import networking.ResponseCallback;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.recorder.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebpImageTask extends AsyncTask<Uri, Void, Map<Uri, File>> {
    private static final String TAG = "WebpImageTask";

    /**
     * Held weakly, so a running task doesn't keep the Fragment reachable; a cleared reference
     * makes doInBackground return an empty map.
     */
    private WeakReference<Fragment> fragmentRef;
    private ResponseCallback<Map<Uri, File>> callback;

    public WebpImageTask(Fragment fragment, ResponseCallback<Map<Uri, File>> callback) {
        fragmentRef = new WeakReference<>(fragment);
        this.callback = callback;
    }

    // Copies the content behind the uri into a temporary file in the cache directory.
    private File copyToTempFile(Context context, Uri uri) {
        File file;
        try {
            // Every failure path in this method returns null, and doInBackground then leaves that
            // Uri out of the map.
            file = File.createTempFile("feedback", ".webp", context.getCacheDir());
        } catch (IOException e) {
            LogUtils.reportThrowable(e);
            return null;
        }
        String scheme = uri.getScheme();
        // android.resource Uris are only logged, and yield null.
        if ("android.resource".equals(scheme)) {
            LogUtils.errorWithTag(TAG, "can not resolve Uri " + uri.toString());
            return null;
        } else if ("content".equals(scheme) || "file".equals(scheme)) {
            InputStream stream = null;
            try {
                // content and file Uris go through the ContentResolver. The stream is closed in
                // finally, and a failed close is only logged, so the copied file is still
                // returned.
                stream = context.getContentResolver().openInputStream(uri);
                FileUtil.copyStream(stream, file);
            } catch (Exception e) {
                LogUtils.reportThrowable(e);
                return null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Unable to close content: " + uri, e);
                    }
                }
            }
        } else {
            try {
                // Any other scheme is passed as a string to FileUtil.copyFromUri; a failure here
                // returns null without being reported.
                FileUtil.copyFromUri(uri.toString(), file);
            } catch (Exception e) {
                return null;
            }
        }
        return file;
    }

    @Override
    protected Map<Uri, File> doInBackground(Uri... uris) {
        // Returned as is when the fragment or its context is gone, so the callback can receive an
        // empty map.
        Map<Uri, File> map = new HashMap<>(uris.length);
        Fragment fragment = fragmentRef.get();
        if (fragment == null) {
            LogUtils.infoWithTag(TAG, "fragment is none");
            return map;
        }
        Context context = fragment.getContext();
        if (context == null) {
            LogUtils.infoWithTag(TAG, "context is none");
            return map;
        }
        for (Uri uri : uris) {
            // Cancellation is checked before each Uri, not during a copy in progress.
            if (isCancelled()) {
                LogUtils.infoWithTag(TAG, "task is cancelled.");
                break;
            }
            File file = copyToTempFile(context, uri);
            if (file != null) {
                map.put(uri, file);
            } else {
                LogUtils.infoWithTag(TAG, "none compress file");
            }
        }
        return map;
    }

    @Override
    protected void onPostExecute(Map<Uri, File> map) {
        super.onPostExecute(map);
        // Runs on the main thread. A cancelled task never reaches here, since AsyncTask calls
        // onCancelled instead.
        if (fragmentRef.get() == null) {
            LogUtils.infoWithTag(TAG, "fragment is none");
            return;
        }
        if (callback != null) {
            callback.onResult(map);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(Map<Uri, File> map) {
        super.onCancelled(map);
    }
}
