/*
 * Gson adapter that reads a BigDecimal from either a JSON number or a JSON string and yields null
 * instead of failing on anything it cannot use; writing passes the value straight to the writer.
 */
package app.gson;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public class BigDecimalAdapter extends TypeAdapter<BigDecimal> {
    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }
        BigDecimal result = null;
        // Any token other than a number or string, including JSON null, arrays and objects, is
        // skipped so the reader stays positioned after it, and null is returned.
        switch (in.peek()) {
            default:
                in.skipValue();
                break;
            case NUMBER:
            case STRING:
                // 解析非数字开头会抛出 NumberFormatException，此处做容错处理
                String value = in.nextString();
                // An empty string, such as "", gives null rather than a parse error.
                if (TextUtils.isEmpty(value)) {
                    return null;
                }
                // Text BigDecimal cannot parse, such as "abc", is logged as a warning and read as
                // null; "12.50" becomes 12.50.
                try {
                    result = new BigDecimal(value);
                } catch (Exception e) {
                    Log.w("BigDecimalAdapter", Log.getStackTraceString(e));
                }
                break;
        }
        return result;
    }

    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        out.value(value);
    }
}
