/*
 * Keeps a list of VideoEditorBean records, keyed by their JSON path, in an ACache store. The list
 * is loaded from disk on a background executor when the singleton is built and changed in memory
 * under the instance lock. Every mutation submits a background save of a copy. Until the load
 * finishes, editors is null, so the mutators do nothing and findByPath returns null.
 */
package com.talriza.chat.camera.edit.helper;

import android.text.TextUtils;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.edit.bean.VideoEditorBean;
import com.talriza.chat.utils.ACache;

import executor.AppExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoEditorCache {
    /**
     * Serializes disk reads and writes, so a save and the initial load never touch the ACache
     * entry at the same time. The instance monitor separately guards changes to the list itself.
     */
    private static final Object LOCK = new Object();
    private final ACache cache;
    private static volatile VideoEditorCache instance;

    private VideoEditorCache() {
        cache = ACache.get(
                VshowApplication.getInstance(), "video_editor_info"
        );
        loadAsync();
    }

    public static VideoEditorCache getInstance() {
        if (instance == null) {
            synchronized (VideoEditorCache.class) {
                if (instance == null) {
                    instance = new VideoEditorCache();
                }
            }
        }
        return instance;
    }

    /**
     * Null until loadFromDisk finishes. It is volatile so that the list assigned on the executor
     * thread is visible to callers.
     */
    private volatile ArrayList<VideoEditorBean> editors;

    private void loadFromDisk() {
        synchronized (LOCK) {
            // When getAsObject returns null, an empty list is used instead.
            editors = (ArrayList<VideoEditorBean>) cache.getAsObject("video_editor_key");
            if (editors == null) {
                editors = new ArrayList<>();
            }
        }
    }

    private void saveToDisk() {
        synchronized (LOCK) {
            ArrayList<VideoEditorBean> snapshot;
            // Copies the list under the instance monitor so that a mutator cannot change it
            // mid-copy. The copy is then written outside that monitor.
            synchronized (this) {
                snapshot = new ArrayList<>(editors);
            }
            cache.put("video_editor_key", snapshot);
        }
    }

    private synchronized void persistAsync() {
        if (editors == null) {
           return;
        }
        AppExecutors.getInstance().getExecutor().submit(this::saveToDisk);
    }

    /**
     * Removes every record with the same JSON path and appends the new one, so a re-added edit
     * moves to the end. For example, with [a, b] and a new a, the list becomes [b, a'].
     */
    public synchronized void addEditor(VideoEditorBean editor) {
        if (editors == null) {
            return;
        }
        Iterator<VideoEditorBean> iterator = editors.iterator();
        while (iterator.hasNext()) {
            VideoEditorBean record = iterator.next();
            if (record.getJsonPath().equals(editor.getJsonPath())) {
                iterator.remove();
            }
        }
        editors.add(editor);
        persistAsync();
    }

    public synchronized void clearEditors() {
        if (editors == null) {
            return;
        }
        editors.clear();
        persistAsync();
    }
    /**
     * Keeps only records whose path equals jsonPath. TextUtils.equals treats two nulls as equal,
     * and a path that matches nothing empties the list.
     */
    public synchronized void keepOnly(String jsonPath) {
        if (editors == null) {
            return;
        }
        Iterator<VideoEditorBean> iterator = editors.iterator();
        while (iterator.hasNext()) {
            VideoEditorBean next = iterator.next();
            if (!TextUtils.equals(jsonPath, next.getJsonPath())) {
                iterator.remove();
            }
        }
        persistAsync();
    }


    /**
     * A null list leaves everything as it is, while an empty list removes every record.
     */
    public synchronized void keepOnlyPaths(List<String> jsonPath) {
        if (jsonPath == null || editors == null) {
            return;
        }
        Iterator<VideoEditorBean> iterator = editors.iterator();
        while (iterator.hasNext()) {
            VideoEditorBean next = iterator.next();
            if (!jsonPath.contains(next.getJsonPath())) {
                iterator.remove();
            }
        }
        persistAsync();
    }

    /**
     * Reads without the instance monitor and returns the first record whose path matches.
     */
    public VideoEditorBean findByPath(String jsonPath) {
        if (editors == null) {
            return null;
        }
        for (VideoEditorBean edit: editors){
            if (edit.getJsonPath().equals(jsonPath)) {
                return edit;
            }
        }
        return null;
    }

    public synchronized void removeByPath(String jsonPath) {
        if (editors == null) {
            return;
        }
        final Iterator<VideoEditorBean> iterator = editors.iterator();
        while (iterator.hasNext()) {
            VideoEditorBean next = iterator.next();
            if (next.getJsonPath().equals(jsonPath)) {
                iterator.remove();
            }
        }
        persistAsync();
    }

    public void loadAsync(){
        AppExecutors.getInstance().getExecutor().submit(this::loadFromDisk);
    }
}
