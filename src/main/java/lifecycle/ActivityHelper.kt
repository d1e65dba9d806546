package lifecycle

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps one instance of each helper class (managers, dialogs) per activity. A helper is made on
 * first lookup, with a (Context) constructor when it has one, and lives until the activity is
 * detached.
 */
class ActivityHelper {
    companion object {
        private val registry = ConcurrentHashMap<Int, ConcurrentHashMap<Class<*>, Any>>()

        /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
        fun getActivity(context: Context?): Activity? {
            var current = context
            while (current != null) {
                if (current is Activity) return current
                current = (current as? ContextWrapper)?.baseContext ?: return null
            }
            return null
        }

        /** The activity's instance of clazz, made on first use; null without an activity. */
        fun <T> find(context: Context?, clazz: Class<T>): T? {
            val activity = getActivity(context) ?: return null
            val helpers = registry.getOrPut(activity.hashCode()) { ConcurrentHashMap() }
            @Suppress("UNCHECKED_CAST")
            return helpers.getOrPut(clazz) { create(activity, clazz) as Any } as T
        }

        fun <T> register(context: Context?, clazz: Class<T>): T? = find(context, clazz)

        fun <T> getManager(context: Context?, clazz: Class<T>): T? = find(context, clazz)

        fun <T> getActivityModel(context: Context?, clazz: Class<T>): T? = find(context, clazz)

        fun <T> getDialog(context: Context?, clazz: Class<T>): T? = find(context, clazz)

        fun <T> findController(context: Context?, clazz: Class<T>): T? = find(context, clazz)

        /** Drops the activity's instance of clazz, so the next lookup makes a new one. */
        fun finishActivity(activity: Activity, clazz: Class<*>) {
            registry[activity.hashCode()]?.remove(clazz)
        }

        /** Drops all helpers of the activity; called when it finishes. */
        fun detach(activity: Activity) {
            registry.remove(activity.hashCode())
        }

        private fun <T> create(activity: Activity, clazz: Class<T>): T {
            val withContext = clazz.constructors.firstOrNull {
                it.parameterTypes.size == 1 && it.parameterTypes[0].isAssignableFrom(activity.javaClass)
            }
            @Suppress("UNCHECKED_CAST")
            return (withContext?.newInstance(activity) ?: clazz.getDeclaredConstructor().newInstance()) as T
        }
    }
}
