/*
 * Serves test media as MediaStore rows. install registers this provider for MediaStore's authority
 * and empties the rows. add records a file with its name, size and type, plus width, height,
 * duration and artist when ffprobe reads it. query answers a whole table, one item, or every row
 * for the external Files Uri, copying only the asked columns. The rows sit in a static list shared
 * by all provider instances, so they last until the next install.
 */
package com.talriza.chat.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's MediaStore, the host's part of a run: the videos, pictures and audio a test puts on the "device"
 * (real files, their size and duration read with ffprobe), listed newest first under MediaStore's content Uris.
 */
public class HostMediaStore extends ContentProvider {
    /**
     * Rows newest first, each a column-name map plus a "table" key holding its table Uri string;
     * only install removes rows, so ids run 1, 2, 3 in add order.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<>();

    /** Installs the provider for this run, with no media. */
    public static void install() {
        // Clearing first keeps an earlier test's media out of this run's listings.
        ROWS.clear();
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Puts a file into the store under the video, image or audio table by its kind; answers its content Uri. */
    public static Uri add(File file, String mimeType) {
        // Only the MIME prefix picks the table: anything not video/ or image/, even
        // "application/pdf", lands in the audio table.
        Uri table = mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mimeType.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        long id = ROWS.size() + 1;
        Map<String, Object> row = new HashMap<>();
        row.put("table", table.toString());
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        String name = file.getName();
        // TITLE drops the last extension: "clip.final.mp4" gives "clip.final", and a name without
        // a dot stays whole.
        row.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        // Both dates grow with the id, so a later add also counts as newer by date.
        row.put(MediaStore.MediaColumns.DATE_ADDED, 1_700_000_000L + id);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1_700_000_000L + id);
        JsonObject info = HostMedia.probe(file.getPath());
        if (info != null) {
            JsonObject video = HostMedia.stream(info, "video");
            row.put(MediaStore.MediaColumns.WIDTH, video == null ? 0 : video.get("width").getAsInt());
            row.put(MediaStore.MediaColumns.HEIGHT, video == null ? 0 : video.get("height").getAsInt());
            String seconds = HostMedia.string(info.getAsJsonObject("format"), "duration");
            // Seconds as text become rounded milliseconds: "2.5" gives 2500; a file ffprobe cannot
            // read gets none of these columns.
            row.put(MediaStore.MediaColumns.DURATION, seconds == null ? 0 : Math.round(Double.parseDouble(seconds) * 1000));
            row.put(MediaStore.Audio.AudioColumns.ARTIST, HostMedia.tag(info.getAsJsonObject("format"), "artist"));
        }
        // Inserting at the front keeps the list newest first, the order query returns rows in.
        ROWS.add(0, row);
        return ContentUris.withAppendedId(table, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        String id = uri.getLastPathSegment();
        for (Map<String, Object> row : ROWS) {
            String table = (String) row.get("table");
            // The external Files Uri lists rows of all three tables; a table's Uri lists only its
            // own.
            boolean whole = uri.toString().equals(table) || uri.equals(MediaStore.Files.getContentUri("external"));
            // An item Uri matches only the row whose table plus "/" plus id equals it, e.g. the
            // video table's Uri with "/2".
            boolean one = uri.toString().equals(table + "/" + id) && String.valueOf(row.get(MediaStore.MediaColumns._ID)).equals(id);
            if (whole || one) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // A column the row lacks, such as WIDTH for an unreadable file, comes back
                    // null.
                    values[i] = row.get(columns[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // For a table Uri this is the newest row's type; null when nothing matches.
        Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        return cursor.moveToFirst() ? cursor.getString(0) : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Media enters the store only through add, never through the resolver.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
