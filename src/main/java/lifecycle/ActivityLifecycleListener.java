package lifecycle;

import android.app.Activity;

/**
 * The holder an activity builds for itself (buildActivityHolder): told when the activity is
 * created, shown, hidden and destroyed. Each callback is optional.
 */
public interface ActivityLifecycleListener {
    default void onActivityCreated(Activity activity, String activityName) {
    }

    default void onActivityShown(Activity activity, String activityName) {
    }

    default void onActivityHidden(Activity activity, String activityName) {
    }

    default void onActivityDestroyed(Activity activity, String activityName) {
    }
}
