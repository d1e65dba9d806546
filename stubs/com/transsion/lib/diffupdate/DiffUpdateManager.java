// Stand-in for the Transsion diff-update SDK (vendor, not served): the update engine (check, patch download, merge) is not rebuilt: a check reports the
// CHECK stage, then a cancel (strategy DISABLE or no configuration) or an error (no update service here), on the main thread.
package com.transsion.lib.diffupdate;

import android.os.Handler;
import android.os.Looper;

import com.transsion.lib.diffupdate.exception.CancelReason;
import com.transsion.lib.diffupdate.exception.UpdateException;
import com.transsion.lib.diffupdate.exception.UpdateStage;

public final class DiffUpdateManager {
    private static final DiffUpdateManager INSTANCE = new DiffUpdateManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile DiffUpdateListener listener;

    private DiffUpdateManager() {
    }

    public static DiffUpdateManager getInstance() {
        return INSTANCE;
    }

    public void setDiffUpdateListener(DiffUpdateListener listener) {
        this.listener = listener;
    }

    public void checkUpdate() {
        main.post(new Runnable() {
            @Override
            public void run() {
                DiffUpdateListener l = listener;
                if (l == null) {
                    return;
                }
                l.onUpdateStageChange(UpdateStage.CHECK);
                UpdateConfigProvider config = DiffUpdateSdk.getConfig();
                if (config == null || config.getStrategy() == DownloadStrategy.DISABLE) {
                    l.onCancel(CancelReason.REASON_STRATEGY);
                    return;
                }
                l.onError(new UpdateException(UpdateStage.CHECK, "diff update service not available"));
            }
        });
    }
}
