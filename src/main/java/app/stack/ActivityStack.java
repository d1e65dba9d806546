/*
 * Keeps a process-wide record of BaseActivity instances in push order, with the oldest at the
 * bottom and the newest on top. pushActivity adds an activity and then finishes the oldest
 * instance of the same class once too many are held. The finish methods walk the stack from the
 * top or the bottom, finishing entries and removing them. destroy finishes every tracked activity
 * and drops the singleton, so the next getInstance call starts an empty stack.
 */
package app.stack;

import android.app.ActivityManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.base.page.BaseActivity;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;

import java.util.Stack;

public class ActivityStack {
    /**
     * Lazily created without synchronization; destroy sets it back to null.
     */
    private static ActivityStack instance = null;
    private Stack<BaseActivity> activityStack = new Stack<>();
    private Stack<Fragment> fragmentStack;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Finishes activities without removing them; destroy clears the stack right afterwards.
     */
    private void finishAll() {
        if (activityStack != null) {
            for (int i = 0; i < activityStack.size(); i++) {
                BaseActivity activity = activityStack.get(i);
                activity.finish();
            }
        }
    }

    /**
     * Top means the most recently pushed activity; the result is null when nothing is tracked.
     */
    public BaseActivity getTopActivity() {
        if (activityStack.empty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    public void destroy() {
        finishAll();
        if (activityStack != null) {
            activityStack.clear();
        }
        activityStack = null;
        if (fragmentStack != null) {
            fragmentStack.clear();
        }
        fragmentStack = null;
        instance = null;
    }

    /**
     * Matches the exact runtime class only, so subclasses of cls do not match; the oldest matching
     * entry is returned.
     */
    public BaseActivity findActivity(Class<?> cls) {
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity activity = activityStack.get(i);
            if (cls.equals(activity.getClass())) {
                return activity;
            }
        }
        return null;
    }


    public void onActivityCreated(AppCompatActivity activity) {
    }



    /**
     * Finishes the activity and stops tracking it; a null argument is ignored.
     */
    public void finishActivity(BaseActivity activity) {
        if (null != activity) {
            activity.finish();
            activityStack.remove(activity);
            LogUtils.info(activity.toString());
        }
    }


    /**
     * Pops from the top until the stack is empty: entries of cls and of the starting top's class
     * are removed but left running, and all others are finished. Example: stack [A, B, C] with cls
     * A: C is removed, B is finished, A is removed, leaving an empty stack.
     */
    public void finishOthers(Class<?> cls) {
        BaseActivity firstActivity = getTopActivity();
        if (firstActivity == null) {
            return;
        }
        while (true) {
            BaseActivity activity = getTopActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
            } else if (activity.getClass().equals(firstActivity.getClass())) {
                if (findActivity(firstActivity.getClass()) != null) {
                    activityStack.remove(activity);
                }
            } else {
                finishActivity(activity);
            }
        }
    }

    @Deprecated
    public void finishUntil(Class<?> cls) {
        // Every entry is removed: instances of cls stay running while all others are finished, so
        // the stack always ends empty.
        while (true) {
            BaseActivity activity = getTopActivity();
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
            } else {
                finishActivity(activity);
            }
        }
    }


    public void finishFirst(Class<?> cls) {

        // Scans from the bottom, so only the oldest instance of cls is finished.
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity activity = activityStack.get(i);
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
                break;
            }
        }
    }

    public void clearActivityClass(Class<?> cls) {

    }

    public void pushActivity(BaseActivity activity) {
        activityStack.add(activity);
        int count = 0;
        for (int i = 0; i < activityStack.size(); i++) {
            BaseActivity stacked = activityStack.get(i);
            if (activity.getClass().equals(stacked.getClass())) {
                count++;
            }
        }
        // Limit how many instances of the same activity class are kept; the limit depends on the app scale value
        if (BaseApp.getInstance().scale > 0.8) {
            // Only one instance is finished per push. Example: with scale at 0.8 or below and no
            // monkey, pushing a fourth instance gives count 4 > 3, so the oldest instance is
            // finished and 3 remain; under a monkey run the limit is 1.
            if (ActivityManager.isUserAMonkey() ? count > 1 : count > 6) {
                finishFirst(activity.getClass());
            }
        } else {
            if (ActivityManager.isUserAMonkey() ? count > 1 : count > 3) {
                finishFirst(activity.getClass());
            }
        }

    }

    /**
     * Returns the live stack itself, so changes made by callers change what is tracked.
     */
    public static Stack<BaseActivity> getActivityStack() {
        return getInstance().activityStack;
    }

}
