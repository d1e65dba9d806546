/*
 * Converts the four-argument taskEnd into one outcome hook per end cause, and converts connected
 * into onStart. Subclasses implement the five hooks instead of the raw callbacks.
 */
package app.download.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import download.breakpoint.BreakpointListener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.EndCause;

public abstract class DownloadTaskListener extends BaseDownloadListener {
    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause, @NonNull BreakpointListener.Info info) {
        // ERROR and PRE_ALLOCATE_FAILED both go to onError, whose exception may be null; FILE_BUSY
        // and SAME_TASK_BUSY both go to onBusy. Any other cause only logs a warning and calls no
        // hook.
        switch (cause) {
            case COMPLETED:
                onCompleted(task);
                break;
            case CANCELED:
                onCanceled(task);
                break;
            case ERROR:
            case PRE_ALLOCATE_FAILED:
                onError(task, realCause);
                break;
            case FILE_BUSY:
            case SAME_TASK_BUSY:
                onBusy(task);
                break;
            default:
                Util.w("DownloadListener3", "Don't support " + cause);
        }
    }

    /**
     * It is final, so subclasses cannot override it and must react through onStart instead.
     */
    @Override
    public final void connected(@NonNull DownloadTask task, @NonNull BreakpointListener.Info info) {
        onStart(task);
    }

    protected abstract void onStart(@NonNull DownloadTask task);

    protected abstract void onError(@NonNull DownloadTask task, @Nullable Exception e);

    protected abstract void onCompleted(@NonNull DownloadTask task);

    protected abstract void onCanceled(@NonNull DownloadTask task);

    protected abstract void onBusy(@NonNull DownloadTask task);
}
