/*
 * Gson adapter that reads a Long from a JSON number or string, falling back to BigDecimal when the
 * value is not a plain long, and returns null for empty strings or other tokens.
 */
package app.gson;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class LongAdapter extends TypeAdapter<Long> {
    @Override
    public Long read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            // When nextLong fails, for example on 1.5E3, the token is read again as text and
            // converted through BigDecimal, giving 1500; fractional parts are dropped by
            // longValue.
            case NUMBER:
                try {
                    return in.nextLong();
                } catch (NumberFormatException e) {
                    return new BigDecimal(in.nextString()).longValue();
                }
            case STRING:
                // 解析非数字开头会抛出 NumberFormatException，此处做容错处理
                String value = in.nextString();
                // An empty string gives null instead of a parse error.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                // A string such as "7.9" fails parseLong and becomes 7 through BigDecimal;
                // non-numeric text makes BigDecimal throw NumberFormatException to the caller.
                try {
                    return Long.parseLong(value);
                } catch (NumberFormatException e) {
                    return new BigDecimal(value).longValue();
                }
        }
        return null;
    }

    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }
}
