/*
 * Runs editing work on one lazily started background HandlerThread and keeps an IEditor and an
 * engine of type T paired. postToThread cancels anything still queued before it posts, so only the
 * latest task waits to run. onCleared empties the handler, quits the thread and releases the
 * engine.
 */
package app.video.clip;

import android.os.Handler;
import android.os.HandlerThread;

import com.galviza.IEditor;

import app.editor.EditorBinding;
import app.retry.LoopViewModel;

public class BaseEditThread<T extends EditorBinding> extends LoopViewModel {

    protected Handler handler;
    private HandlerThread handlerThread;
    protected IEditor editor;
    protected T engine;

    @Override
    protected void onCleared() {
        super.onCleared();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (engine != null) {
            engine.release();
        }
    }

    protected Handler getHandler() {
        if (handler == null) {
            handlerThread = new HandlerThread(getThreadName());
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    public synchronized void postToThread(Runnable run) {
        // Dropping queued messages first collapses a burst of posts into the last one. A task
        // already running on the thread is not interrupted.
        getHandler().removeCallbacksAndMessages(null);
        getHandler().post(run);
    }

    public void setEditor(IEditor editor) {
        this.editor = editor;
        if (engine != null) {
            engine.setEditor(editor);
        }
    }

    public void setEngine(T engine) {
        this.engine = engine;
        // setEditor and setEngine may be called in either order, because whichever arrives second
        // hands the editor to the engine.
        if (editor != null) {
            engine.setEditor(editor);
        }
    }

    public IEditor getEditor() {
        return editor;
    }

    protected String getThreadName() {
        return "VideoEditThread";
    }
}
