package app.indexing;

import com.talriza.chat.base.app.BaseApp;

import executor.AppExecutors;

/**
 * Base for one indexed item: runAsync calls enqueueCache on the VS executor. Subclasses return
 * null from buildAction when data is unusable.
 */
public abstract class IndexTask<T> {
    protected T data;

    public IndexTask(T data) {
        this.data = data;
    }

    private void runTask() {
        enqueueCache();
    }

    public void runAsync() {
        AppExecutors.getInstance().getVsExecutor().execute(this::runTask);
    }

    abstract void enqueueCache();

    public void stopTracking() {
        lc.d_2.b(BaseApp.getInstance()).a(buildAction("onStop"));
    }

    abstract lc.a_2 buildAction(String name);

    public void startTracking() {
        lc.d_2.b(BaseApp.getInstance()).c(buildAction("onStart"));
    }
}
