/*
 * Wraps one shared Gson instance in helpers that return null instead of throwing. Each string
 * reader rejects empty text first, then catches Gson's runtime failures. The many alias methods
 * forward to a few core readers: fromJson by class or type, fromJsonElement, parseJson,
 * parseArray, parseList and toMap. List parsing builds on parseArray and fromJsonElement.
 */
package json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson helpers shared by the app: object to JSON text and back, trees, lists and maps.
 * Text that does not parse gives null (an empty list for the list helpers).
 */
public final class JsonUtils {

    /**
     * Gson can be used from several threads at once, so one instance serves every call.
     */
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    /**
     * A null object gives the text null.
     */
    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Takes a Type from TypeToken for generic targets such as List<Foo>, and the caller's T is not
     * checked against that type.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement element, Class<T> clazz) {
        return fromJsonElement(element, clazz);
    }

    /** Like fromJson, but gives defaultValue where that would give null. */
    public static <T> T fromJson(JsonElement element, Class<T> clazz, T defaultValue) {
        // fromJson(JsonNull.INSTANCE, Foo.class, fallback) returns fallback, because
        // fromJsonElement gives null for a JSON null.
        T value = fromJsonElement(element, clazz);
        return value != null ? value : defaultValue;
    }

    /**
     * fromJsonType, fromJsonByType and fromJsonToken all end in fromJson(String, Type).
     */
    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonByType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonToken(String json, TypeToken<T> token) {
        // token.getType() keeps the generic arguments that a plain Class would lose.
        return fromJson(json, token.getType());
    }

    public static <T> T fromJsonElement(JsonElement element, Class<T> clazz) {
        // A missing element and a JSON null both give null.
        if (element == null || element.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(element, clazz);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromElement(JsonElement element, Class<T> clazz) {
        return fromJsonElement(element, clazz);
    }

    /** Parses the text as a JSON object; null when it is not one. */
    public static JsonObject parseJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // Valid JSON that is not an object, such as "[1]" or "5", also gives null.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * parseJsonObject, parse and parseObject(String) all forward to parseJson.
     */
    public static JsonObject parseJsonObject(String json) {
        return parseJson(json);
    }

    public static JsonObject parseObject(String json) {
        return parseJson(json);
    }

    public static JsonObject parse(String json) {
        return parseJson(json);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static JsonArray parseArray(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonArray() ? element.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        return parseList(parseArray(json), clazz);
    }

    public static <T> List<T> parseList(JsonArray array, Class<T> clazz) {
        // Returns a new mutable list, which is empty, never null, for null or unparsable input.
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (JsonElement element : array) {
            T item = fromJsonElement(element, clazz);
            // Elements that are JSON null or fail to bind are skipped. For example, [{"a":1},
            // null] yields a list of one item.
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        return parseList(json, clazz);
    }

    public static <T> List<T> fromJsonArray(JsonArray array, Class<T> clazz) {
        return parseList(array, clazz);
    }

    public static <K, V> Map<K, V> toMap(String json, Class<K> keyClass, Class<V> valueClass) {
        // getParameterized builds the Map<K, V> type at run time from the two classes, because a
        // Class literal cannot carry type arguments.
        return fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

    public static <K, V> Map<K, V> parseMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return toMap(json, keyClass, valueClass);
    }

    public static <K, V> Map<K, V> fromJsonMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return toMap(json, keyClass, valueClass);
    }

    public static <K, V> Map<K, V> fromJsonToMap(String json, Class<K> keyClass, Class<V> valueClass) {
        return toMap(json, keyClass, valueClass);
    }

    public static Integer getInteger(JsonObject object, String key) {
        // An absent key and an explicit JSON null both give null, not 0.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return null;
        }
        try {
            // getAsInt also parses numeric strings, so "7" gives 7. An object, an array or
            // non-numeric text throws, which gives null.
            return object.get(key).getAsInt();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
