/*
 * Gson adapter that reads a String from a string, number or boolean token and returns null for
 * anything else, skipping it.
 */
package app.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringAdapter extends TypeAdapter<String> {
    @Override
    public String read(JsonReader in) throws IOException {
        if (in == null) {
            return null;
        }

        switch (in.peek()) {
            case NUMBER:
            case STRING:
                // A number comes back as its JSON text, so 42 reads as "42" and 1.50 as "1.50".
                return in.nextString();

            case BOOLEAN:
                // A boolean becomes "true" or "false".
                return Boolean.toString(in.nextBoolean());

            // JSON null, arrays and objects are skipped so the reader moves past them, and null is
            // returned.
            default:
                in.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }
}
