package com.galviza.lannetro.mv.utils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Static facade over one shared Gson instance; every overload below delegates to it, so they all
 * share the same default configuration.
 */
public class Convert
{
    /**
     * 将json转为泛型T
     *
     * @param json  json字符串
     * @param clazz 要转换的泛型T
     * @param <T>   泛型参数
     * @return 传入的泛型T的实例
     * @throws JsonIOException     json异常
     * @throws JsonSyntaxException json异常
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws JsonIOException, JsonSyntaxException
    {
        return create().fromJson(json,  clazz);
    }

    /**
     * 将对象转为字符串
     *
     * @param object 待转对象
     * @return 对象对应的字符串
     */
    public static String toJson(Object object)
    {
        // Gson writes a null object as the text "null", not an empty string.
        return create().toJson(object);
    }

    /**
     * Pass a Type, for example one from a TypeToken, for generic targets such as List<Foo>. A
     * Class literal would lose the element type.
     */
    public static <T> T fromJson(String jsonString, Type typeOfT)
    {
        return create().fromJson(jsonString, typeOfT);
    }

    /**
     * typeOfSrc makes Gson serialise by the declared generic type instead of the runtime class of
     * src.
     */
    public static String toJson(Object src, Type typeOfSrc)
    {
        return create().toJson(src, typeOfSrc);
    }

    /**
     * Deserializes the Json from the given {@link JsonReader} into an object of the specified type.
     *
     * @param json      the Json source to read from
     * @param typeOfCon the type of the desired object
     * @param <T>       the type of the desired object
     * @return an object of type T from the json
     * @throws JsonIOException     if there was a problem reading the Json
     * @throws JsonSyntaxException if json is not a valid representation for an object of type typeOfCon
     */
    public static <T> T fromJson(JsonReader json, Type typeOfCon) throws JsonIOException, JsonSyntaxException
    {
        return create().fromJson(json, typeOfCon);
    }

    /**
     * Deserializes the Json read from the specified reader into an object of the specified class.
     * For generic types use {@link #fromJson(Reader, Type)} instead. If you have the Json in a
     * String form instead of a {@link Reader}, use {@link #fromJson(String, Class)} instead.
     *
     * @param json     the reader producing the Json from which the object is to be deserialized.
     * @param classOfT The type of the desired object.
     * @param <T>      the type of the desired object
     * @return an object of type T from the json
     * @throws JsonIOException     if there was a problem reading from the Reader
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T fromJson(Reader json, Class<T> classOfT)
            throws JsonSyntaxException, JsonIOException
    {
        return create().fromJson(json, classOfT);
    }

    /**
     * Deserializes the Json read from the specified reader into an object of the specified type.
     * For non-generic objects, use {@link #fromJson(Reader, Class)} instead. If you have the Json
     * in a String form instead of a {@link Reader}, use {@link #fromJson(String, Type)} instead.
     *
     * @param json    the reader producing Json from which the object is to be deserialized
     * @param typeOfT the type of the desired object
     * @param <T>     the type of the desired object
     * @return an object of type T from the json
     * @throws JsonIOException     if there was a problem reading from the Reader
     * @throws JsonSyntaxException if json is not a valid representation for an object of type
     */
    public static <T> T fromJson(Reader json, Type typeOfT)
            throws JsonIOException, JsonSyntaxException
    {
        return create().fromJson(json, typeOfT);
    }

    private static Gson create()
    {
        return GsonHolder.gson;
    }

    /**
     * Holder idiom: the JVM initialises this class on first use of GsonHolder.gson, so the Gson is
     * built lazily, exactly once, and thread-safely without locking.
     */
    private static class GsonHolder
    {
        private static Gson gson = new Gson();
    }
}
