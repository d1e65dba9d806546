package com.talriza.chat.net.dns.database;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.List;

/**
 * Stores a list of strings in one TEXT column as a JSON array.
 */
public class StringTypeConverter {
    private static final Gson GSON = new Gson();

    public String someObjectListToString(List<String> list) {
        return list == null ? null : GSON.toJson(list);
    }

    public List<String> stringToSomeObjectList(String data) {
        if (data == null) {
            return Collections.emptyList();
        }
        return GSON.fromJson(data, new TypeToken<List<String>>() {}.getType());
    }
}
