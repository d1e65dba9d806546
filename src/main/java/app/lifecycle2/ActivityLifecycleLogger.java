package app.lifecycle2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Base of the per-activity managers that ActivityHelper makes with a (Context) constructor. The
 * activity's holder calls onStop/onDestroy on them; the manager reaches its views through
 * getActivity().
 */
public class ActivityLifecycleLogger {

    private final Context context;

    public ActivityLifecycleLogger(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The activity behind the context, unwrapping ContextWrappers; null when there is none. */
    public Activity getActivity() {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
