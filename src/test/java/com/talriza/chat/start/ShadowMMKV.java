/*
 * Replaces MMKV's native calls with in-memory maps, so that values written through MMKV under
 * Robolectric read back within a test. An ID opened through getMMKVWithID, getMMKVWithIDAndSize or
 * getDefaultMMKV gets a numeric handle from HANDLES. The encode and decode calls then go through
 * store(), which finds or makes that handle's map in STORES. store() also empties STORES whenever
 * Robolectric's temp directory changes, so values last one test while handles stay fixed for the
 * JVM's life.
 */
package com.talriza.chat.start;

import com.tencent.mmkv.MMKV;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * MMKV's store is a native library built for Android devices, which the JVM host cannot load. Under
 * Robolectric the MMKV class is instrumented (its loadLibrary calls do nothing) and this shadow
 * keeps each instance's values in memory, so the app's settings read back what it wrote.
 */
@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {
    /**
     * Maps each mmapID to its handle and is never cleared, so an ID keeps the same handle across
     * tests.
     */
    private static final Map<String, Long> HANDLES = new ConcurrentHashMap<>();
    private static final Map<Long, Map<String, Object>> STORES = new ConcurrentHashMap<>();
    /**
     * Handles start at 1, and each new ID takes the next one.
     */
    private static final AtomicLong NEXT = new AtomicLong(1);

    /** Each test (its own temp directory, its own application) starts on a fresh install. */
    private static Object owner;

    /**
     * Synchronized so that the owner check, the clear and the lookup happen as one step for every
     * thread. The check is by identity: a different temp-directory object counts as a new test.
     */
    private static synchronized Map<String, Object> store(long handle) {
        if (owner != RuntimeEnvironment.getTempDirectory()) {
            owner = RuntimeEnvironment.getTempDirectory();
            STORES.clear();
        }
        return STORES.computeIfAbsent(handle, h -> new ConcurrentHashMap<>());
    }

    @Implementation
    protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath) {
        // mode, cryptKey and rootPath are ignored, so every ID maps to one plain map whatever its
        // mode or key.
        return HANDLES.computeIfAbsent(mmapID, id -> NEXT.getAndIncrement());
    }

    @Implementation
    protected static long getMMKVWithIDAndSize(String mmapID, int size, int mode, String cryptKey) {
        // size is ignored; the ID alone picks the store.
        return getMMKVWithID(mmapID, mode, cryptKey, null);
    }

    @Implementation
    protected static long getDefaultMMKV(int mode, String cryptKey) {
        // The default instance is an ordinary ID, mmkv.default, so it shares its handle and values
        // with any explicit open of that ID.
        return getMMKVWithID("mmkv.default", mode, cryptKey, null);
    }

    @Implementation
    protected static boolean checkProcessMode(long handle) {
        // Accepts every handle, whatever mode it was opened with.
        return true;
    }

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        store(handle).put(key, value);
        return true;
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        Object value = store(handle).get(key);
        // A key written with another type reads as the default rather than failing.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        store(handle).put(key, value);
        return true;
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        Object value = store(handle).get(key);
        // Any Number converts, so a value stored by encodeLong or encodeFloat also reads through
        // decodeInt with Java's narrowing; for example, 3.9f reads back as 3.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        store(handle).put(key, value);
        return true;
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        Object value = store(handle).get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        store(handle).put(key, value);
        return true;
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        Object value = store(handle).get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        store(handle).put(key, value);
        return true;
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        Object value = store(handle).get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        // ConcurrentHashMap takes no null values, so writing null removes the key, and a later
        // decodeString returns its default.
        if (value == null) {
            store(handle).remove(key);
        } else {
            store(handle).put(key, value);
        }
        return true;
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        Object value = store(handle).get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected boolean encodeSet(long handle, String key, String[] value) {
        if (value == null) {
            store(handle).remove(key);
        } else {
            // The array is copied into a fresh HashSet, so duplicates collapse and later changes
            // to the caller's array stay out of the store.
            store(handle).put(key, new HashSet<>(Arrays.asList(value)));
        }
        return true;
    }

    @Implementation
    protected String[] decodeStringSet(long handle, String key) {
        Object value = store(handle).get(key);
        // Returns null when the key is absent or holds another type; the array's order follows the
        // HashSet, not the order written.
        return value instanceof HashSet ? ((HashSet<?>) value).toArray(new String[0]) : null;
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        if (value == null) {
            store(handle).remove(key);
        } else {
            // Bytes are copied both on write and on read, so neither the caller's array nor one
            // handed out can change the stored value.
            store(handle).put(key, value.clone());
        }
        return true;
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        Object value = store(handle).get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        // Looks only at this handle's map, so keys stored under other IDs never count.
        return store(handle).containsKey(key);
    }

    @Implementation
    protected long count(long handle) {
        // Counts the keys in this handle's map since the last reset at a change of test.
        return store(handle).size();
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        store(handle).remove(key);
    }
}
