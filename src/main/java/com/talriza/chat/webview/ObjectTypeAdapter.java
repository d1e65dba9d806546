/*
 * Gson adapter that turns any JSON value into plain Java values: arrays become ArrayList, objects
 * become insertion-ordered maps, and numbers become Integer, Long or Double according to their
 * text, not Gson's default double. Writing is left to Gson's own Object adapter.
 */
package com.talriza.chat.webview;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ObjectTypeAdapter extends TypeAdapter<Object> {

    private static final Gson gson = new Gson();

    private final TypeAdapter objectAdapter = gson.getAdapter(Object.class);

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<Object>();
                in.beginArray();
                while (in.hasNext()) {
                    // Recursion handles nesting, so [1,[2]] reads as a list holding 1 and a list
                    // holding 2.
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedTreeMap<String, Object>();
                in.beginObject();
                while (in.hasNext()) {
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                /**
                 * 改写数字的处理逻辑，将数字值分为整型与浮点型。
                 */
                String jsonValue = in.nextString();
                // A decimal point or an exponent makes a Double: 1.5 and 1e3 read as 1.5 and
                // 1000.0.
                if (jsonValue.contains(".") || jsonValue.contains("e") || jsonValue.contains("E")) {
                    return Double.parseDouble(jsonValue);
                }
                // Whole numbers get the smallest type that fits: 42 gives Integer 42, 3000000000
                // gives Long; text beyond the long range throws NumberFormatException.
                long longValue = Long.parseLong(jsonValue);
                if (longValue <= Integer.MAX_VALUE && longValue >= Integer.MIN_VALUE) {
                    return Integer.parseInt(jsonValue);
                }
                return longValue;
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached only for tokens that cannot start a value, such as END_ARRAY or NAME.
                throw new IllegalStateException();
        }
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        objectAdapter.write(out, value);
    }
}
