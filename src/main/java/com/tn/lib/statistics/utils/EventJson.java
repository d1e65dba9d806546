/*
 * Wraps two shared Gson instances and one JsonParser behind static helpers that turn JSON text,
 * readers and trees into objects and back. mGson maps every field, while mAnnotationGson, used by
 * the Annotation methods, maps only @Expose fields. Each call locks the instance it uses. Most
 * failures come back as null, or as a caller default, instead of an exception. Empty text also
 * yields null, and a null object serializes to an empty string.
 */
package com.tn.lib.statistics.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
public class EventJson {

    private static final String TAG = "LannetroJson";

    /**
     * Minimal ParameterizedType that describes ArrayList<T> to Gson at runtime when only a Class
     * is at hand. It has no owner type, and a null argument array becomes an empty one.
     */
    public static class ParameterizedTypeImpl implements ParameterizedType {

        private final Class raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            this.args = args != null ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return raw;
        }
    }

    private static final Gson mGson = new Gson();
    private static final Gson mAnnotationGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    private static final JsonParser mParser = new JsonParser();

    /**
     * Null or empty text returns null before Gson is touched. Only JsonParseException, which
     * covers Gson's syntax errors, is turned into null.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        System.currentTimeMillis();
        try {
            T result;
            synchronized (mGson) {
                result = mGson.fromJson(json, typeOfT);
            }
            return result;
        } catch (JsonParseException ex) {
            return null;
        }
    }

    public static <T> T fromJsonAnnotation(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            synchronized (mAnnotationGson) {
                t = mAnnotationGson.fromJson(json, typeOfT);
            }
        } catch (JsonParseException ex) {
            return null;
        }

        return t;
    }

    /**
     * Goes through the TypeToken overload, so empty or malformed text gives null rather than an
     * empty list.
     */
    public static <T> List<T> fromJsonToList(String json, Class<T> clazz) {
        return fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz));
    }

    public static <T> List<T> fromReaderToList(Reader reader, Class<T> tClass) {
        return fromJson(reader, TypeToken.getParameterized(ArrayList.class, tClass).getType());
    }

    /**
     * Any failure, including valid JSON whose root is not an object such as [1], returns null.
     */
    public static JsonObject parse(String json) {
        System.currentTimeMillis();
        try {
            JsonObject result;
            synchronized (mParser) {
                result = mParser.parse(json).getAsJsonObject();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public static JsonArray parseArray(String json) {
        try {
            JsonArray result;
            synchronized (mParser) {
                result = mParser.parse(json).getAsJsonArray();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Serializes with the given class as the declared type, so the fields written are chosen from
     * that class.
     */
    private static <T> String toJson(Object src, Class<T> typeOfT) {
        synchronized (mGson) {
            return mGson.toJson(src, typeOfT);
        }
    }

    public static <T> String toJsonAnnotation(Object src, Class<T> typeOfT) {

        synchronized (mAnnotationGson) {
            return mAnnotationGson.toJson(src, typeOfT);
        }
    }


    /**
     * Builds ArrayList<typeOfT> with ParameterizedTypeImpl. Unlike the string overloads, it has no
     * null check and no catch.
     */
    public static <T> List<T> fromJsonToList(JsonArray json, Class<T> typeOfT) {
        Type type = new ParameterizedTypeImpl(ArrayList.class, new Class[]{typeOfT});
        synchronized (mGson) {
            return mGson.fromJson(json, type);
        }
    }

    /**
     * Uses the object's runtime class, so subclass fields are included. A null object gives an
     * empty string rather than the text null.
     */
    @Keep
    public static String toJson(Object src) {
        if (src == null) {
            return "";
        }
        System.currentTimeMillis();
        return toJson(src, src.getClass());
    }

    public static String toJsonAnnotation(Object src) {
        if (src == null) {
            return "";
        }
        return toJsonAnnotation(src, src.getClass());
    }

    public static <T> T fromJson(String json, TypeToken<?> typeToken) {
        return fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(Reader json, Type typeOfT) {

        if (json == null) {
            return null;
        }
        try {
            synchronized (mGson) {
                return mGson.fromJson(json, typeOfT);
            }
        } catch (JsonParseException e) {
            return null;
        }

    }

    /**
     * Catches every Exception, not only parse errors, so a value Gson cannot read as clazz returns
     * def.
     */
    public static <T> T fromJson(JsonElement json, Class<T> clazz, T def) {

        if (json == null) {
            return def;
        }
        try {
            synchronized (mGson) {
                return mGson.fromJson(json, clazz);
            }
        } catch (Exception ex) {
            return def;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        return fromJson(json, clazz, null);
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            synchronized (mGson) {
                return mGson.fromJson(json, type);
            }
        } catch (JsonParseException ex) {
            return null;
        }
    }

    /**
     * A missing key makes get return null, and the result is then null. jsonObject itself must not
     * be null.
     */
    public static <T> T fromJson(JsonObject jsonObject, String roomInfo, Class<T> clazz) {
        return fromJson(jsonObject.get(roomInfo), clazz);
    }

    public static <K, V> Map<K, V> fromJsonToMap(String json, Class<K> classOfKey, Class<V> classOfValue) {
        return fromJson(json, TypeToken.getParameterized(Map.class, classOfKey, classOfValue));
    }


    /**
     * A missing key, or a value Gson cannot read as Integer, yields null.
     */
    public static Integer getInt(JsonObject jsonObject, String key) {
        return fromJson(jsonObject.get(key), Integer.class);
    }

    public static Long getLong(JsonObject jsonObject, String key) {
        return fromJson(jsonObject.get(key), Long.class);
    }

    public static String getString(JsonObject jsonObject, String key) {
        return fromJson(jsonObject.get(key), String.class);
    }


}
