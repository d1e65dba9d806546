/*
 * Stand-in server (see StandIn): the one store, in memory, that every answer is computed from. Seeded from
 * stubs/server/seed.json (an object of arrays, one per kind of row); files from stubs/server/media and uploads.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** The host under which the server serves media and uploaded files. */
    static final String FILES = "https://files.service.example/files/";

    private final Map<String, List<JsonObject>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1_000_000);
    private final File media;
    private final File uploads;

    private Store(File dir) {
        media = new File(dir, "stubs/server/media");
        uploads = new File(dir, "target/standin/uploads");
    }

    static Store seed(File dir) throws IOException {
        Store s = new Store(dir);
        String text = new String(Files.readAllBytes(new File(dir, "stubs/server/seed.json").toPath()), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> kind : seed.entrySet()) {
            List<JsonObject> rows = s.table(kind.getKey());
            for (JsonElement row : kind.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
        }
        return s;
    }

    /** The live rows of a kind (an empty list, kept, when there are none); a test may walk them while the server adds rows. */
    public List<JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>());
    }

    /** The first row of a kind whose field, as a string, equals the value; or null. */
    public JsonObject find(String kind, String field, String value) {
        if (value == null) return null;
        synchronized (table(kind)) {
            for (JsonObject row : table(kind)) {
                JsonElement e = row.get(field);
                if (e != null && !e.isJsonNull() && value.equals(e.isJsonPrimitive() ? e.getAsString() : e.toString())) {
                    return row;
                }
            }
        }
        return null;
    }

    /** A fresh numeric id (unique in the store), as a string. */
    public String nextId(String kind) {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Opens a session for the user and returns its token. */
    public String login(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.add("user_id", user.get("user_id"));
        table("sessions").add(session);
        return token;
    }

    public JsonObject sessionUser(String token) {
        JsonObject session = find("sessions", "token", token);
        return session == null ? null : find("users", "user_id", session.get("user_id").getAsString());
    }

    /** One page of rows; pages are numbered from firstPage. */
    public static <T> Page<T> page(List<T> rows, int page, int size, int firstPage) {
        int from = Math.max(0, (page - firstPage) * size);
        synchronized (rows) {
            int to = Math.min(rows.size(), from + size);
            List<T> out = from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, to));
            return new Page<>(out, to < rows.size());
        }
    }

    /** The URL under which the server serves a media or uploaded file. */
    public String fileUrl(String name) {
        return FILES + name;
    }

    /** Keeps an uploaded file; it is served at fileUrl(name). */
    public File saveUpload(String name, byte[] bytes) throws IOException {
        uploads.mkdirs();
        File f = new File(uploads, new File(name).getName());
        Files.write(f.toPath(), bytes);
        return f;
    }

    /** An uploaded file, else a placeholder media file, of that name; or null. A video's watermarked
     *  name (x_water.mp4, x_water1.mp4) serves the video itself. */
    File file(String name) {
        String plain = new File(name).getName();
        for (String n : new String[] {plain, plain.replaceAll("_water1?\\.mp4$", ".mp4")}) {
            for (File d : new File[] {uploads, media}) {
                File f = new File(d, n);
                if (f.isFile()) return f;
            }
        }
        return null;
    }

    /** A JSON array of strings or numbers as strings. */
    static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) out.add(x.getAsString());
        return out;
    }
}
