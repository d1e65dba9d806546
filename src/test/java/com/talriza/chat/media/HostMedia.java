package com.talriza.chat.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The host's media tools for the media shadows: ffprobe reads a file's streams and format, ffmpeg writes frames and
 * files, and a content Uri is resolved to the file the host's MediaStore names for it.
 */
final class HostMedia {
    private HostMedia() {
    }

    /** ffprobe's streams and format of the file (with extradata), or null when it is not a media file. */
    static JsonObject probe(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        byte[] out = run("ffprobe", "-v", "error", "-show_streams", "-show_format", "-show_data", "-of", "json", path);
        if (out == null) {
            return null;
        }
        JsonObject info = JsonParser.parseString(new String(out, StandardCharsets.UTF_8)).getAsJsonObject();
        return info.has("streams") && info.getAsJsonArray("streams").size() > 0 ? info : null;
    }

    /** The first stream of the type ("video", "audio"), or null. */
    static JsonObject stream(JsonObject info, String type) {
        for (JsonElement stream : info.getAsJsonArray("streams")) {
            if (type.equals(string(stream.getAsJsonObject(), "codec_type"))) {
                return stream.getAsJsonObject();
            }
        }
        return null;
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static String tag(JsonObject object, String name) {
        return object != null && object.has("tags") ? string(object.getAsJsonObject("tags"), name) : null;
    }

    /** Runs a tool and answers its standard output, or null when it fails. */
    static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            process.getInputStream().transferTo(out);
            return process.waitFor() == 0 ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** The file behind a Uri: a file Uri's path, the MediaStore row's DATA, else a copy of the content's stream. */
    static String path(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // a provider without a DATA column: read its stream below
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        File copy = File.createTempFile("content", ".media");
        try (InputStream input = in; OutputStream out = new FileOutputStream(copy)) {
            input.transferTo(out);
        }
        return copy.getPath();
    }

    /** ffprobe's hex dump of extradata ("00000000: 0142 c00d ...  ascii") as bytes. */
    static byte[] extradata(JsonObject stream) {
        String dump = string(stream, "extradata");
        if (dump == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (String line : dump.split("\n")) {
            int colon = line.indexOf(": ");
            if (colon < 0) {
                continue;
            }
            String hex = line.substring(colon + 2, Math.min(line.length(), colon + 2 + 39)).replace(" ", "");
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        }
        return bytes.toByteArray();
    }
}
