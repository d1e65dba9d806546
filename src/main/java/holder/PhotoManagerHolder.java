package holder;

import android.app.Activity;

import com.talriza.chat.me.person.photo.manager.PhotoContentManager;
import com.talriza.chat.me.person.photo.manager.PhotoTopManager;

import lifecycle.ActivityHelper;
import lifecycle.ActivityLifecycleListener;

/**
 * The holder PhotoManagerActivity builds (buildActivityHolder): when the page is created it makes the
 * page's managers, the top bar (PhotoTopManager) and the photo list (PhotoContentManager), which find
 * each other through ActivityHelper, and sets each up (onStop finds its views and loads).
 */
public class PhotoManagerHolder implements ActivityLifecycleListener {

    @Override
    public void onActivityCreated(Activity activity, String activityName) {
        ActivityHelper.Companion.find(activity, PhotoTopManager.class).onStop();
        ActivityHelper.Companion.find(activity, PhotoContentManager.class).onStop();
    }
}
