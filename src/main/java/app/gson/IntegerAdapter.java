/*
 * Gson adapter that reads an Integer from a JSON number or string, falling back to a decimal parse
 * when the value is not a plain int, and returns null for empty strings or other tokens.
 */
package app.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class IntegerAdapter extends TypeAdapter<Integer> {
    @Override
    public Integer read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            // When nextInt fails, for example on 3.7, the same token is read again as a double and
            // cast, which truncates toward zero and gives 3.
            case NUMBER:
                try {
                    return in.nextInt();
                } catch (NumberFormatException e) {
                    return (int) in.nextDouble();
                }
            case STRING:
                // 解析非数字开头会抛出 NumberFormatException，此处做容错处理
                String value = in.nextString();
                // A null or empty string gives null.
                if (value == null || "".equals(value)) {
                    return null;
                }
                // A string that is not a plain int, such as "12.9", goes through BigDecimal and
                // float and is truncated to 12; text like "abc" makes BigDecimal throw
                // NumberFormatException to the caller.
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return (int) new BigDecimal(value).floatValue();
                }
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Integer integer) throws IOException {
        out.value(integer);
    }
}
