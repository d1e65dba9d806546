/*
 * Flattens a JSON request body into a string map used for signing. A top-level object gives one
 * entry per field, and a one-element array is handled as that single object. A longer array is
 * merged so that each key maps to a JSON array of the values it had across the elements. String
 * values are stored without quotes, while numbers, booleans, null, objects and arrays are stored
 * as their JSON text. Unparseable input and top-level primitives give an empty map.
 */
package com.talriza.chat.net.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提供通过 JsonObject 参数转成 map 的所有工具方法
 */
public final class JsonBodyToMapHelper {
    private JsonBodyToMapHelper() {
    }

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * read it without taking the lock.
     */
    private static volatile JsonBodyToMapHelper sInstance;

    public static JsonBodyToMapHelper getInstance() {
        if (sInstance == null) {
            synchronized (JsonBodyToMapHelper.class) {
                if (sInstance == null) {
                    sInstance = new JsonBodyToMapHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 通过JsonObject参数转成Map
     *
     * @param jsonString json string
     * @return Map<String,String>
     */
    public Map<String, String> toMap(String jsonString) {
        Map<String, String> map = new HashMap<>();

        JsonParser parser = new JsonParser();
        JsonElement jsonElement = null;
        try {
            jsonElement = parser.parse(jsonString);
        } catch (Exception e) {
            // A parse failure is only printed; jsonElement stays null and an empty map is
            // returned.
            e.printStackTrace();
        }

        if (jsonElement != null) {
            // Request.body is a JsonArray
            if (jsonElement.isJsonArray()) {
                putArrayToMap((JsonArray) jsonElement, map);
            }
            // Request.body is a JsonObject
            else if (jsonElement.isJsonObject()) {
                putObjectToMap((JsonObject) jsonElement, map);
            }
        }
        return map;
    }

    private void putArrayToMap(JsonArray jsonArray, Map<String, String> map) {
        int length = jsonArray.size();

        if (length == 1) {
            // getAsJsonObject throws if the single element is not a JSON object.
            putObjectToMap(jsonArray.get(0).getAsJsonObject(), map);
        } else if (length > 1) {
            // An empty array adds nothing to the map.
            mergeArrayToMap(jsonArray, map);
        }
    }

    private void putObjectToMap(JsonObject jsonObject, Map<String, String> map) {
        map.putAll(jsonToMap(jsonObject));
    }

    private void mergeArrayToMap(JsonArray jsonArray, Map<String, String> map) {
        int length = jsonArray.size();

        Map<String, List<String>> fromArrayMap = new HashMap<>();
        for (int i = 0; i < length; i++) {
            JsonObject jo = jsonArray.get(i).getAsJsonObject();
            Map<String, String> jom = jsonToMap(jo);
            for (String k : jom.keySet()) {
                List<String> vs = fromArrayMap.get(k);
                if (vs == null) {
                    vs = new ArrayList<>(2);
                    fromArrayMap.put(k, vs);
                }
                // Values are grouped per key in element order, and a key missing from some
                // elements just has fewer values, e.g. [{"a":1,"b":"x"},{"a":2}] gives a ->
                // ["1","2"] and b -> ["x"].
                vs.add(jom.get(k));
            }
        }

        Set<String> keySet = fromArrayMap.keySet();
        Gson gson = new Gson();
        for (String k : keySet) {
            List<String> vs = fromArrayMap.get(k);
            // Even a key seen in only one element is written as a JSON array here, e.g. b becomes
            // the text ["x"].
            String value = gson.toJson(vs);
            map.put(k, value);
        }
    }

    private Map<String, String> jsonToMap(JsonObject jo) {
        Map<String, String> map = new HashMap<>();
        Set<String> jks = jo.keySet();
        for (String k : jks) {
            JsonElement v = jo.get(k);
            if (v instanceof JsonPrimitive) {
                if (((JsonPrimitive) v).isString()) {
                    // getAsString drops a string's quotes while toString keeps JSON form, so the
                    // string "1" and the number 1 both become the text 1.
                    map.put(k, v.getAsString());
                } else {
                    map.put(k, v.toString());
                }
            } else {
                map.put(k, v.toString());
            }
        }
        return map;
    }
}
