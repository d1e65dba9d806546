/*
 * Reads a JSON file with a lazily created shared Gson and converts it to the requested class. It
 * returns null when the file does not exist or when opening or parsing throws.
 */
package app.storage2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.google.gson.stream.JsonReader;

public class JsonFileReader {

    private static com.google.gson.Gson gson;

    //读取json文件
    public static <T> T readJson(String path, Class<? extends T> tClass) {
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
        T t = null;
        JsonReader reader = null;
        try {
            File file = null;
            FileInputStream inputStream = null;
            // When path is null, inputStream stays null and the InputStreamReader constructor
            // throws NullPointerException. The catch below handles it, so null is returned.
            if (path != null) {
                file = new File(path);
                if (!file.exists()) {
                    return t;
                }
                inputStream = new FileInputStream(file);
            }

            reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));
            // Lenient mode lets Gson accept relaxed JSON syntax instead of failing on it.
            reader.setLenient(true);
            t = gson.fromJson(reader, tClass);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the JsonReader also closes the wrapped reader and the file stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }
}
