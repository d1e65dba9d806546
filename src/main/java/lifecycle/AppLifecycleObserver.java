/*
 * Declares lifecycle callbacks bound through OnLifecycleEvent: one for every event, plus one each
 * for create and destroy.
 */
package lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

public interface AppLifecycleObserver extends LifecycleObserver {

    /**
     * ON_ANY also fires on create and destroy, so an implementer gets two calls for those events.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_ANY)
    void onLifecycleChanged(LifecycleOwner owner, Lifecycle.Event event);

    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    void onCreate(LifecycleOwner owner);

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    void onDestroy(LifecycleOwner owner);
}
