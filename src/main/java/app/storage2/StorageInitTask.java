/*
 * Runs storage setup on a background thread: it creates cache directories, sets the paster paths
 * from the given context and installs resources only when write-external-storage permission is
 * held. The result is always true.
 */
package app.storage2;

import android.Manifest;
import android.content.Context;
import android.os.AsyncTask;

import com.talriza.chat.camera.recorder.common.util.LannetroResourceInstaller;
import com.talriza.chat.utils.CommonUtils;

import app.util2.FileUtils2;

public class StorageInitTask extends AsyncTask<Context, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Context[] contexts) {
        // With no context nothing is initialized, but the task still reports true.
        if (contexts != null && contexts.length > 0) {
            Context context = contexts[0];
            FileUtils2.initCacheDirs();
            PasterStorage.initPaths(context);
            if (CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LannetroResourceInstaller.init(context);
            }
        }
        return true;
    }

    /**
     * Uses the shared thread pool instead of AsyncTask's default serial executor, so this task
     * need not wait behind other AsyncTasks.
     */
    public AsyncTask<Context, Void, Boolean> executeOnPool(Context... context) {
        return super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }
}
