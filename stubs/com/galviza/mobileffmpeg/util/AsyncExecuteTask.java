// Stand-in for mobile-ffmpeg (the app ships a renamed copy under com.galviza.mobileffmpeg; not served by any
// registry). The native engine is not rebuilt: each command is handed to the machine's `ffmpeg` program (Debian's
// package) and answers its real return code; media is probed with `ffprobe`.
// AsyncExecuteTask runs one command off the main thread and hands its return code and output to the callback.
package com.galviza.mobileffmpeg.util;

import android.os.AsyncTask;

import com.galviza.mobileffmpeg.Config;
import com.galviza.mobileffmpeg.FFmpeg;

public class AsyncExecuteTask extends AsyncTask<String, Integer, Integer> {
    private final ExecuteCallback executeCallback;

    public AsyncExecuteTask(ExecuteCallback executeCallback) {
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(String... arguments) {
        return FFmpeg.execute(arguments);
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (executeCallback != null) {
            // the command's output, on success too (the app's Kotlin callers take it as a non-null String)
            executeCallback.apply(returnCode, Config.getLastCommandOutput());
        }
    }
}
