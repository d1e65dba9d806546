package holder;

import android.app.Activity;

import com.talriza.chat.me.person.photo.manager.PhotoDetailContentManager;

import lifecycle.ActivityHelper;
import lifecycle.ActivityLifecycleListener;

/**
 * The holder PhotoDetailActivity builds (buildActivityHolder): when the page is created it makes the
 * page's content manager (PhotoDetailContentManager), which the activity then reaches through
 * ActivityHelper; its onStop finds its views and shows the photos.
 */
public class PhotoDetailHolder implements ActivityLifecycleListener {

    @Override
    public void onActivityCreated(Activity activity, String activityName) {
        ActivityHelper.Companion.find(activity, PhotoDetailContentManager.class).onStop();
    }
}
