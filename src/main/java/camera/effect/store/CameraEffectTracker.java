/*
 * Collects camera effect ids into one process-wide tracker that is created on first request.
 * addEffect appends to a list it creates on first use. reportAndReset sends a non-empty list as
 * one JSON statistics event, then calls reset, which empties the list and nulls the instance so
 * the next getInstance builds a fresh tracker.
 */
package camera.effect.store;

import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraEffectTracker {
    private static volatile CameraEffectTracker instance = null;
    private static final Object lock = new Object();
    private List<CameraEffectTypeId> effectIds = null;

    private CameraEffectTracker(){
    }

    /**
     * Double-checked locking: because the field is volatile, the first, unsynchronized check only
     * ever sees a fully built instance.
     */
    public static CameraEffectTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CameraEffectTracker();
                }
            }
        }
        return instance;
    }

    public void addEffect(CameraEffectTypeId effect) {
        if (effectIds == null) {
            effectIds = new ArrayList<>();
        }
        effectIds.add(effect);
    }

    public void reset() {
        if (effectIds != null && effectIds.size() > 0) {
            effectIds.clear();
            effectIds = null;
        }
        instance = null;
    }

    public void reportAndReset() {
        if (effectIds != null && effectIds.size() > 0) {
            final Event1Min event = StatisticsManager.getInstance().createEventForType(100190);
            event.extra = JsonUtils.toJson(effectIds);
            StatisticsManager.getInstance().sendOrQueue(event, true);
            effectIds.clear();
            effectIds = null;
        }

        reset();
    }
}
