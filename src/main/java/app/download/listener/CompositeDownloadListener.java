/*
 * Fans every okdownload callback out to a fixed array of listeners, calling them in array order
 * with the same arguments. The array comes from Builder, which skips nulls and duplicates. The
 * package-private constructor leaves Builder as the way to create one from outside this package.
 * The listeners share nothing except the arguments they receive. If one listener throws, the
 * exception leaves the loop, and the listeners after it do not see that event.
 */
package app.download.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

public class CompositeDownloadListener implements DownloadListener {

    /**
     * Kept in the order listeners were added to the Builder; an empty array turns every callback
     * into a no-op.
     */
    final DownloadListener[] listeners;

    /**
     * Stores the caller's array itself, without a copy.
     */
    CompositeDownloadListener(DownloadListener[] listeners) {
        this.listeners = listeners;
    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        for (DownloadListener listener : listeners) {
            listener.connectEnd(task, blockIndex, responseCode, responseHeaderFields);
        }
    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        for (DownloadListener listener : listeners) {
            listener.connectStart(task, blockIndex, requestHeaderFields);
        }
    }

    @Override
    public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        for (DownloadListener listener : listeners) {
            listener.connectTrialEnd(task, responseCode, responseHeaderFields);
        }
    }

    @Override
    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {
        for (DownloadListener listener : listeners) {
            listener.connectTrialStart(task, requestHeaderFields);
        }
    }

    @Override
    public void downloadFromBeginning(@NonNull DownloadTask task,
                                      @NonNull BreakpointInfo info,
                                      @NonNull ResumeFailedCause cause) {
        for (DownloadListener listener : listeners) {
            listener.downloadFromBeginning(task, info, cause);
        }
    }

    @Override
    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {
        for (DownloadListener listener : listeners) {
            listener.downloadFromBreakpoint(task, info);
        }
    }

    @Override
    public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        for (DownloadListener listener : listeners) {
            listener.fetchEnd(task, blockIndex, contentLength);
        }
    }

    @Override
    public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
        for (DownloadListener listener : listeners) {
            listener.fetchProgress(task, blockIndex, increaseBytes);
        }
    }

    @Override
    public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
        for (DownloadListener listener : listeners) {
            listener.fetchStart(task, blockIndex, contentLength);
        }
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                        @Nullable Exception realCause) {
        for (DownloadListener listener : listeners) {
            listener.taskEnd(task, cause, realCause);
        }
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        for (DownloadListener listener : listeners) {
            listener.taskStart(task);
        }
    }

    /**
     * Collects listeners in insertion order, then freezes them into an array with build.
     */
    public static class Builder {
        private List<DownloadListener> listeners = new ArrayList<>();

        /**
         * Null is ignored, and a listener already present (by equals, via contains) is not added
         * twice; returns this so calls can be chained.
         */
        public Builder addListener(DownloadListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }

            return this;
        }

        /**
         * toArray copies the current list, so adding to this builder later does not change a
         * composite that was already built.
         */
        public CompositeDownloadListener build() {
            return new CompositeDownloadListener(listeners.toArray(new DownloadListener[listeners.size()]));
        }
    }
}
