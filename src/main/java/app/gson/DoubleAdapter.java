/*
 * Gson adapter that reads a Double from a JSON number or from a numeric string, returning null for
 * empty or unparsable strings and for any other token, which it skips.
 */
package app.gson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class DoubleAdapter extends TypeAdapter<Double> {
    @Override
    public Double read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }

        Double result = null;
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            case NUMBER:
                // Numbers are read directly; only the string branch below needs the lenient
                // handling.
                return in.nextDouble();
            case STRING:
                // 解析非数字开头会抛出 NumberFormatException，此处做容错处理
                String value = in.nextString();
                // An empty string gives null instead of a parse error.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                // A string such as "3.5" parses to 3.5, while "abc" is logged as a warning and
                // read as null.
                try {
                    result = Double.parseDouble(value);
                } catch (Exception e) {
                    Log.w("DoubleAdapter", Log.getStackTraceString(e));
                }
                break;
        }
        return result;
    }

    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }
}
