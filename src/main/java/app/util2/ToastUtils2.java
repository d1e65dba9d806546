/*
 * Every public show variant funnels into the private showToast. That method drops null or empty
 * text, switches to the application context and does the rest on the main thread. The singleton
 * tracks the toast on screen and, when a lifecycle was given, that lifecycle and its observer. A
 * new show cancels the old toast and detaches the old observer before attaching its own, so at
 * most one observer is tracked. Durations in milliseconds collapse to the two Toast lengths
 * through toLength.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Shows one toast at a time on the main thread. A new toast replaces the one on screen.
 * The lifecycle variants show nothing once the lifecycle is destroyed and take the toast
 * down when it is.
 */
public final class ToastUtils2 {

    /**
     * Created eagerly; getInstance and instance both return this same object.
     */
    private static final ToastUtils2 INSTANCE = new ToastUtils2();

    /** Toasts longer than this (in ms) use Toast.LENGTH_LONG. */
    private static final int LONG_THRESHOLD_MS = 2000;

    /**
     * Bound to the main looper, so posted and delayed work runs on the UI thread whichever thread
     * calls.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are only touched inside runOnMain or lifecycle callbacks, both on the main
     * thread, so no locking is used.
     */
    private Toast current;
    private Lifecycle currentLifecycle;
    private LifecycleEventObserver currentObserver;

    private ToastUtils2() {
    }

    public static ToastUtils2 getInstance() {
        return INSTANCE;
    }

    public static ToastUtils2 instance() {
        return INSTANCE;
    }

    /**
     * Only cancels the toast; an attached lifecycle observer stays registered until the next show
     * or ON_DESTROY.
     */
    public void cancel() {
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    public void clear() {
        cancel();
    }

    // ---- plain context ----

    public void show(Context context, int resId) {
        show(context, text(context, resId));
    }

    public void show(Context context, CharSequence text) {
        showToast(null, context, text, Toast.LENGTH_SHORT, false, 0, 0);
    }

    public void showRes(Context context, int resId) {
        show(context, resId);
    }

    public void showResToast(Context context, int resId) {
        show(context, resId);
    }

    public void showShort(Context context, int resId) {
        show(context, resId);
    }

    public void showTextRes(Context context, int resId) {
        show(context, resId);
    }

    public void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public void showToast(Context context, int resId) {
        show(context, resId);
    }

    public void showInActivity(Activity activity, int resId) {
        show(activity, resId);
    }

    public void showOnActivity(Activity activity, int resId) {
        show(activity, resId);
    }

    public void showInFragment(Fragment fragment, int resId) {
        // A fragment not attached to a context shows nothing.
        Context context = fragment.getContext();
        if (context != null) {
            show(context, resId);
        }
    }

    /** Shows the text for about durationMs. */
    public void showWithDuration(Context context, int resId, int durationMs) {
        showToast(null, context, text(context, resId), toLength(durationMs), false, 0, 0);
    }

    /** Shows the text near the top, offset by xOffset/yOffset pixels. */
    public void show(Context context, CharSequence text, int durationMs, int xOffset, int yOffset) {
        showToast(null, context, text, toLength(durationMs), true, xOffset, yOffset);
    }

    // ---- tied to a lifecycle ----

    public void show(Lifecycle lifecycle, Context context, CharSequence text) {
        showToast(lifecycle, context, text, Toast.LENGTH_SHORT, false, 0, 0);
    }

    /** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
    public void show(Lifecycle lifecycle, Context context, CharSequence text, int duration) {
        showToast(lifecycle, context, text, duration, false, 0, 0);
    }

    public void showLifecycleToast(Lifecycle lifecycle, Context context, CharSequence text) {
        show(lifecycle, context, text);
    }

    public void showMessage(Lifecycle lifecycle, Context context, CharSequence text) {
        show(lifecycle, context, text);
    }

    public void showToast(Lifecycle lifecycle, Context context, int resId) {
        show(lifecycle, context, text(context, resId));
    }

    public void showToast(Lifecycle lifecycle, Context context, CharSequence text) {
        show(lifecycle, context, text);
    }

    public void showToastWithLifecycle(Lifecycle lifecycle, Context context, int resId) {
        show(lifecycle, context, text(context, resId));
    }

    public void showWithLifecycle(Lifecycle lifecycle, Context context, int resId) {
        show(lifecycle, context, text(context, resId));
    }

    public void showWithLifecycle(Lifecycle lifecycle, Context context, CharSequence text) {
        show(lifecycle, context, text);
    }

    /** Shows the text after delayMs, unless the lifecycle is destroyed by then. */
    public void showDelayed(Lifecycle lifecycle, Context context, CharSequence text, long delayMs) {
        // The destroyed check runs only when the runnable fires, inside showToast. The posted
        // runnable is not removed on destroy and holds its arguments until it runs.
        mainHandler.postDelayed(() -> show(lifecycle, context, text), delayMs);
    }

    /** Shows the text near the top for about durationMs, offset by xOffset/yOffset pixels. */
    public void showTopToast(Lifecycle lifecycle, Context context, CharSequence text, int durationMs,
                             int xOffset, int yOffset) {
        showToast(lifecycle, context, text, toLength(durationMs), true, xOffset, yOffset);
    }

    // ---- core ----

    private static CharSequence text(Context context, int resId) {
        // A null context gives null text, which showToast then ignores; an unknown resId throws
        // Resources.NotFoundException from getText.
        return context == null ? null : context.getText(resId);
    }

    private static int toLength(int durationMs) {
        // The comparison is strict: 3000 ms gives LENGTH_LONG, while exactly 2000 ms stays
        // LENGTH_SHORT.
        return durationMs > LONG_THRESHOLD_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    private void showToast(Lifecycle lifecycle, Context context, CharSequence text, int length,
                           boolean top, int xOffset, int yOffset) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        // Using the application context means the toast does not keep the passed activity
        // referenced.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(() -> {
            // Checked on the main thread, so a lifecycle destroyed between the call and the post
            // shows nothing.
            if (lifecycle != null && lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            if (current != null) {
                current.cancel();
            }
            // Removes the previous observer so the singleton stops referencing the previous
            // lifecycle.
            if (currentObserver != null) {
                currentLifecycle.removeObserver(currentObserver);
                currentObserver = null;
                currentLifecycle = null;
            }
            // Any length other than LENGTH_LONG becomes LENGTH_SHORT, including a raw millisecond
            // value passed as duration.
            Toast toast = Toast.makeText(app, text, length == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (top) {
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, xOffset, yOffset);
            }
            current = toast;
            toast.show();
            if (lifecycle != null) {
                LifecycleEventObserver observer = (source, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        toast.cancel();
                        // Fields are cleared only if this toast is still the current one, so a
                        // newer toast keeps its own state.
                        if (current == toast) {
                            current = null;
                            currentObserver = null;
                            currentLifecycle = null;
                        }
                    }
                };
                currentLifecycle = lifecycle;
                currentObserver = observer;
                lifecycle.addObserver(observer);
            }
        });
    }

    private void runOnMain(Runnable action) {
        // Runs inline when already on the main thread, so a show from the UI thread takes effect
        // before the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
