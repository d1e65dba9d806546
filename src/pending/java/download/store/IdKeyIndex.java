/*
 * Two-way index between a task key and its numeric id, so a repeated task finds its id again and
 * an id can be unbound later.
 */
package download.store;

import android.util.SparseArray;

import com.liulishuo.okdownload.DownloadTask;

import java.util.HashMap;

public class IdKeyIndex {

    private final HashMap<String, Integer> keyToId;
    private final SparseArray<String> idToKey;

    IdKeyIndex() {
        this(new HashMap<>(), new SparseArray<>());
    }

    /**
     * Binding a key that is already present overwrites its id in keyToId, while the old id's entry
     * in idToKey stays.
     */
    public void bind(DownloadTask task, int id) {
        final String key = keyOf(task);
        keyToId.put(key, id);
        idToKey.put(id, key);
    }

    public void unbind(int id) {
        final String key = idToKey.get(id);
        if (key != null) {
            keyToId.remove(key);
            idToKey.remove(id);
        }
    }

    IdKeyIndex(HashMap<String, Integer> map, SparseArray<String> idToKey) {
        this.keyToId = map;
        this.idToKey = idToKey;
    }

    String keyOf(DownloadTask task) {
        // The key is the URL, parent path and filename joined with no separator.
        return task.getUrl() + task.getParentPath() + task.getFilename();
    }

    public Integer findId(DownloadTask task) {
        final Integer id = keyToId.get(keyOf(task));
        if (id != null) return id;
        return null;
    }
}
