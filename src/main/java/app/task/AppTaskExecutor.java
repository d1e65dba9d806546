/*
 * Provides a single shared TaskExecutor whose disk-IO, main-thread check and main-thread posting
 * all forward to a delegate, which the constructor sets to a DefaultTaskExecutor. getInstance
 * creates that instance lazily on first use. The static Executor wrappers look up the instance on
 * every execute call, so a caller that only needs a plain Executor still goes through the same
 * delegate.
 */
package app.task;

import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

public class AppTaskExecutor extends TaskExecutor {
    private TaskExecutor defaultTaskExecutor;
    private TaskExecutor taskExecutor;
    /**
     * volatile lets the unlocked read in getInstance see a fully constructed instance once another
     * thread has published it.
     */
    private volatile static AppTaskExecutor INSTANCE;

    private AppTaskExecutor() {
        defaultTaskExecutor = new DefaultTaskExecutor();
        taskExecutor = defaultTaskExecutor;
    }

    public static AppTaskExecutor getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (AppTaskExecutor.class) {
            // Checked again under the lock because two threads can both pass the first null check;
            // only the first to get in builds the instance.
            if (INSTANCE == null) {
                INSTANCE = new AppTaskExecutor();
            }
        }
        return INSTANCE;
    }

    private final static Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            AppTaskExecutor.getInstance().postToMainThread(command);
        }
    };

    private final static Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Resolved at run time rather than captured, so it always reaches whatever delegate
            // the instance holds.
            AppTaskExecutor.getInstance().executeOnDiskIO(command);
        }
    };

    public static Executor getDiskIoExecutor() {
        return diskIoExecutor;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        taskExecutor.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return taskExecutor.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        taskExecutor.postToMainThread(runnable);
    }
}
