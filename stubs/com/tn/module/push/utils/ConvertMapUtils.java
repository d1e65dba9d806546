// Stand-in for the vendor push module's utils (com.tn.module.push.utils, not in the tree, not served):
// converts a bean to a field map and back, through Gson (field names as Gson writes them).
package com.tn.module.push.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ConvertMapUtils {
    private static final Gson GSON = new Gson();

    private ConvertMapUtils() {
    }

    public static Map<String, Object> beanToMap(Object bean) {
        if (bean == null) {
            return new LinkedHashMap<>();
        }
        Map<String, Object> map = GSON.fromJson(GSON.toJson(bean), new TypeToken<LinkedHashMap<String, Object>>() {
        }.getType());
        return map == null ? new LinkedHashMap<>() : map;
    }

    public static <T> T mapToBean(Map<String, ?> map, Class<T> clazz) {
        if (map == null) {
            return null;
        }
        return GSON.fromJson(GSON.toJson(map), clazz);
    }
}
