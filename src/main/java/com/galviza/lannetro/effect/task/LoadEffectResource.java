package com.galviza.lannetro.effect.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.effect.utils.ResourceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prepares the effect SDK's resource folder off the main thread: creates the folders that
 * ResourceHelper names, copies the downloaded licence file (when one is given) to the licence
 * path, and reports on the main thread whether the licence and the model folder are in place.
 */
public class LoadEffectResource implements Runnable {

    private static final String TAG = "LoadEffectResource";

    /** Told once, on the main thread, whether the resources are ready. */
    public interface LoadEffectTaskListener {
        void onLoadFinished(boolean success);
    }

    private final Context mContext;
    private final String mLicenseFile;
    private final LoadEffectTaskListener mListener;

    public LoadEffectResource(Context context, String licenseFile, LoadEffectTaskListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLicenseFile = licenseFile;
        mListener = listener;
    }

    public void execute() {
        new Thread(this, TAG).start();
    }

    @Override
    public void run() {
        final boolean success = prepare();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onLoadFinished(success);
            }
        });
    }

    private boolean prepare() {
        File modelDir = new File(ResourceHelper.getModelDir(mContext));
        File license = new File(ResourceHelper.getLicensePath(mContext));
        if (!modelDir.exists() && !modelDir.mkdirs()) {
            LogHelper.e(TAG, "cannot create " + modelDir);
            return false;
        }
        if (!TextUtils.isEmpty(mLicenseFile)) {
            File source = new File(mLicenseFile);
            if (source.isFile()) {
                try {
                    copy(source, license);
                } catch (IOException e) {
                    LogHelper.e(TAG, "copy license failed: " + e.getMessage());
                    return false;
                }
            }
        }
        return license.isFile();
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
