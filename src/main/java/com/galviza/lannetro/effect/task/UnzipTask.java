/*
 * Copies one named asset folder into the app's external "lannetro" directory on a background
 * thread and reports success as a Boolean.
 */
package com.galviza.lannetro.effect.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.galviza.lannetro.effect.utils.FileUtils;

import java.io.File;

public class UnzipTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The lint warning is suppressed because the task keeps a Context in a field while it runs in
     * the background.
     */
    @SuppressLint("StaticFieldLeak")
    private final Context mContext;

    public UnzipTask(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * params[0] names an asset folder. It is copied to a folder of the same name under the app's
     * external "lannetro" directory.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            String asset = params[0];
            // getExternalFilesDir can return null when external storage is not available, so the
            // task returns false before touching any files.
            File directory = mContext.getExternalFilesDir("lannetro");
            if (directory == null)
                return false;

            File file = new File(directory, asset);
            // The destination folder is passed to clearDir before the copy starts.
            FileUtils.clearDir(file);

            AssetManager assets = mContext.getAssets();
            FileUtils.copyAssets(assets, asset, directory.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


}
