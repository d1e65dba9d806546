/*
 * Gson adapter that reads a Boolean from a JSON boolean, string or number and returns null for any
 * other token, which it skips.
 */
package app.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            case BOOLEAN:
                return in.nextBoolean();
            // Only "true" in any letter case gives true, so "yes" or "1" as strings give false.
            case STRING:
                // 字符串 "true"（忽略大小写）解析为 true，其余为 false
                return Boolean.parseBoolean(in.nextString());
            // A number such as 2 or -1 gives true and 0 gives false; a value nextInt cannot read
            // as an int, such as 1.5, raises NumberFormatException.
            case NUMBER:
                // 非 0 数字为 true, 0 为 false
                return in.nextInt() != 0;
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }
}
