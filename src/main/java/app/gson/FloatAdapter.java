/*
 * Gson adapter that reads a Float from a JSON number or a numeric string, returning null for empty
 * or unparsable strings and for any other token, which it skips.
 */
package app.gson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatAdapter extends TypeAdapter<Float> {
    @Override
    public Float read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }

        Float result = null;
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            case NUMBER:
                // The number is read as a double and narrowed, so precision beyond float range is
                // lost, for example 0.1 becomes the nearest float.
                return (float) in.nextDouble();
            case STRING:
                // 解析非数字开头会抛出 NumberFormatException，此处做容错处理
                String value = in.nextString();
                // An empty string gives null rather than a parse error.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                // A string such as "2.5" parses to 2.5f, while "x1" is logged as a warning and
                // read as null.
                try {
                    result = Float.parseFloat(value);
                } catch (Exception e) {
                    Log.w("FloatAdapter", Log.getStackTraceString(e));
                }
                break;
        }
        return result;
    }

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }
}
