/*
 * Base for tasks that publish one data object to Firebase App Indexing. runAsync hands
 * enqueueCache to a background executor to write the index entry. startTracking and stopTracking
 * wrap the subclass's Action in FirebaseUserActions start and end calls, and do nothing when
 * buildAction returns null.
 */
package app.indexing;

import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Action;

import com.talriza.chat.base.app.BaseApp;

import executor.AppExecutors;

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
        Action action = buildAction("onStop");
        if (action != null) {
            FirebaseUserActions.getInstance(BaseApp.getInstance()).end(action);
        }
    }

    abstract Action buildAction(String name);

    /**
     * Each tracking call builds a fresh Action from the current data rather than reusing one.
     */
    public void startTracking() {
        Action action = buildAction("onStart");
        if (action != null) {
            FirebaseUserActions.getInstance(BaseApp.getInstance()).start(action);
        }
    }
}
