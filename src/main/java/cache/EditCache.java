package cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values that the editor pages share while a video is being edited (key -> value);
 * cleared when the editor's view model is cleared (app.video.clip.EditorPlayerViewModel).
 */
public final class EditCache {

    public static final EditCache INSTANCE = new EditCache();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private EditCache() {
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void clear() {
        values.clear();
    }
}
