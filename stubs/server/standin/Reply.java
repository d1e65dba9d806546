/* Stand-in server (see StandIn): one answer, in the envelope that its caller reads, or a file with ranges. */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final int status;
    private final byte[] body;
    private final File file;
    private final List<String[]> headers = new ArrayList<>();

    private Reply(int status, byte[] body, File file, String type) {
        this.status = status;
        this.body = body;
        this.file = file;
        headers.add(new String[] {"Content-Type", type});
    }

    private static JsonElement tree(Object o) {
        return o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    }

    /** The UseOkHttp/HttpUtils envelope. */
    public static Reply api(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", tree(data));
        return json(o);
    }

    public static Reply ok(Object data) {
        return api(0, "success", data);
    }

    /** The Retrofit BaseDto envelope. */
    public static Reply dto(Object data, boolean hasNext) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        o.add("data", tree(data));
        o.addProperty("has_next", hasNext);
        return json(o);
    }

    public static Reply dtoError(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return json(o);
    }

    public static Reply json(Object whole) {
        return new Reply(200, GSON.toJson(tree(whole)).getBytes(StandardCharsets.UTF_8), null,
            "application/json; charset=utf-8");
    }

    public static Reply file(File f) {
        String type;
        try {
            type = Files.probeContentType(f.toPath());
        } catch (IOException e) {
            type = null;
        }
        String n = f.getName().toLowerCase();
        if (n.endsWith(".mp4")) type = "video/mp4";
        else if (n.endsWith(".m4a")) type = "audio/mp4";
        else if (n.endsWith(".mp3")) type = "audio/mpeg";
        else if (n.endsWith(".png")) type = "image/png";
        else if (n.endsWith(".zip")) type = "application/zip";
        return new Reply(200, null, f, type == null ? "application/octet-stream" : type)
            .header("Accept-Ranges", "bytes");
    }

    public static Reply status(int httpStatus, String body) {
        return new Reply(httpStatus, body.getBytes(StandardCharsets.UTF_8), null, "text/plain; charset=utf-8");
    }

    public Reply header(String name, String value) {
        headers.removeIf(h -> h[0].equalsIgnoreCase(name));
        headers.add(new String[] {name, value});
        return this;
    }

    void write(Call call, OutputStream out) throws IOException {
        int code = status;
        long start = 0, length = file != null ? file.length() : body.length;
        long total = length;
        String range = file != null ? call.header("Range") : null;
        List<String[]> h = new ArrayList<>(headers);
        if (range != null && range.startsWith("bytes=")) {
            // Only the first range of a comma-separated list is served, as a single 206 body; HTTP
            // also lets a server answer several ranges at once as multipart/byteranges.
            String[] ends = range.substring(6).split(",")[0].split("-", -1);
            long from, to;
            if (ends[0].isEmpty()) {
                from = Math.max(0, total - Long.parseLong(ends[1].trim()));
                to = total - 1;
            } else {
                from = Long.parseLong(ends[0].trim());
                to = ends[1].isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(ends[1].trim()));
            }
            if (from >= total || from > to) {
                code = 416;
                length = 0;
                h.add(new String[] {"Content-Range", "bytes */" + total});
            } else {
                code = 206;
                start = from;
                length = to - from + 1;
                h.add(new String[] {"Content-Range", "bytes " + from + "-" + to + "/" + total});
            }
        }
        // The status line and headers are written without a Date header, which HTTP/1.1 servers
        // that have a clock send.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        for (String[] x : h) head.append(x[0]).append(": ").append(x[1]).append("\r\n");
        head.append("Content-Length: ").append(length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if ("HEAD".equals(call.method()) || length == 0) return;
        if (file == null) {
            out.write(body);
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(start);
            byte[] buf = new byte[16384];
            long left = length;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /**
     * Codes other than the four below get the phrase "Status" here, not their standard HTTP reason
     * phrase; 400, for example, would be "Bad Request".
     */
    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            default: return "Status";
        }
    }
}
