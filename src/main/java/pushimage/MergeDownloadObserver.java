/*
 * Gathers every item an observable emits into one list and, when the stream completes, hands the
 * whole list to a LoadCallback. An error is logged and passed straight through instead. Success is
 * reported only while the context held weakly is still alive.
 */
package pushimage;

import android.content.Context;
import android.util.Log;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MergeDownloadObserver<T> implements Observer<T> {
    private final WeakReference<Context> contextReference;
    private final LoadCallback<List<T>> callback;
    private final List<T> results;

    public MergeDownloadObserver(Context context, LoadCallback<List<T>> callback) {
        this.contextReference = new WeakReference<>(context);
        this.callback = callback;
        results = new ArrayList<>();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Items are appended in arrival order, and nothing is reported until onComplete.
        results.add(t);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("MergeDownloadObserver", "onError:" + e.getMessage());
        if (callback == null) {
            return;
        }
        callback.onError(e);
    }

    @Override
    public void onComplete() {
        if (callback == null) {
            return;
        }
        Context context = contextReference.get();
        // A collected context drops the success silently, whereas onError reports whether or not
        // the context is alive.
        if (context == null) {
            return;
        }
        callback.onSuccess(results);
    }
}
