/* Stand-in server (see StandIn): one request as it reached the server, with its query, body and form fields. */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    private final String method;
    private final String host;
    private final String path;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final List<String[]> headers;
    private final byte[] body;
    private final Store store;
    private Map<String, String> fields;
    private Map<String, Part> parts;
    private JsonObject json;

    Call(String method, String host, String target, List<String[]> headers, byte[] body, Store store) {
        this.method = method;
        this.host = host;
        this.headers = headers;
        this.body = body;
        this.store = store;
        int q = target.indexOf('?');
        this.path = strip(decode(q < 0 ? target : target.substring(0, q)));
        if (q >= 0) parseForm(target.substring(q + 1), query);
    }

    static String strip(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') i++;
        return path.substring(i);
    }

    static String find(List<String[]> headers, String name) {
        for (String[] h : headers) if (h[0].equalsIgnoreCase(name)) return h[1];
        return null;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    public String method() { return method; }
    public String host() { return host; }
    public String path() { return path; }
    public String query(String name) { return query.get(name); }
    public String header(String name) { return find(headers, name); }
    public String body() { return new String(body, StandardCharsets.UTF_8); }
    public byte[] bytes() { return body; }

    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body());
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON
            }
        }
        return json;
    }

    public String field(String name) {
        readForm();
        return fields.get(name);
    }

    public Part part(String name) {
        readForm();
        return parts.get(name);
    }

    /** The query parameter, else the JSON body's field, else the form or multipart field. */
    public String param(String name) {
        String v = query(name);
        if (v != null) return v;
        JsonElement e = json().get(name);
        if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return field(name);
    }

    /** The user of the session the request carries, or null. */
    public JsonObject user() {
        String token = header("X-Lannetro-User-Token");
        if (token == null || token.isEmpty()) token = param("token");
        return token == null || token.isEmpty() ? null : store.sessionUser(token);
    }

    private void readForm() {
        if (fields != null) return;
        fields = new LinkedHashMap<>();
        parts = new LinkedHashMap<>();
        String type = header("Content-Type");
        if (type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body(), fields);
        } else if (type.startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b < 0) return;
            String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
            readMultipart(("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private void readMultipart(byte[] boundary) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) return;
            start += 2;   // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headEnd < 0 || next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headEnd + 4, Math.max(0, next - 2 - (headEnd + 4)));
            String name = null, filename = null, contentType = null;
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) parts.put(name, new Part(filename, contentType, content.toByteArray()));
                else fields.put(name, content.toString(StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    @Override
    public String toString() {
        return method + " " + host + "/" + path + (query.isEmpty() ? "" : " " + query) + (body.length > 0 ? " " + body() : "");
    }
}
