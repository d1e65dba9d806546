package com.talriza.chat.camera.recorder.common.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads the local audio files from MediaStore off the main thread and hands the list to the
 * OnResProgressListener on the main thread. MediaEntity is also the row of the "music" table.
 */
public class MusicQuery extends AsyncTask<Void, ArrayList<MusicQuery.MediaEntity>, Void> {

    private final Context context;
    private OnResProgressListener onResProgressListener;

    public MusicQuery(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnResProgressListener(OnResProgressListener listener) {
        this.onResProgressListener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ArrayList<MediaEntity> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext() && !isCancelled()) {
                MediaEntity entity = new MediaEntity();
                entity.title = cursor.getString(0);
                entity.display_name = cursor.getString(1);
                entity.path = cursor.getString(2);
                entity.duration = cursor.getInt(3);
                entity.artist = cursor.getString(4);
                if (entity.path != null && entity.duration > 0 && new File(entity.path).exists()) {
                    list.add(entity);
                }
            }
        } catch (RuntimeException e) {
            // No storage permission or no media provider: the list stays as far as it got.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        publishProgress(list);
        return null;
    }

    @SafeVarargs
    @Override
    protected final void onProgressUpdate(ArrayList<MediaEntity>... values) {
        if (onResProgressListener != null && values.length > 0) {
            onResProgressListener.onResProgress(values[0]);
        }
    }

    public interface OnResProgressListener {
        void onResProgress(ArrayList<MediaEntity> entities);
    }

    /**
     * One piece of music, local or from the server. The columns of the "music" table come first;
     * the rest is list state that is not stored.
     */
    public static class MediaEntity implements Serializable {
        public String title;
        public String display_name;
        public String path;
        public String musicUrl;
        public String avatarUrl;
        public int duration;
        public String artist;
        public String logo_url;
        public String subscribe_id;
        public String music_id;
        public int music_join_num;
        public int music_view_num;
        public String music_type;

        public boolean is_playing;
        public boolean isDownloading;
        public boolean isExpand;
        public boolean is_subscribeing;
        public int download_progress;
        public long mDownloadTime;
        public float lastStartCal;
        /** List position; -99 marks the none/local item. */
        public int id;
        /** 1 = hot. */
        public int hot;
        /** Where the music was picked ("Recommend", "Favorites", "Select Music"), sent with the music events. */
        public String source;
        /** Category sent with the music events (0, -1, -250). */
        public int logMusicCategory;
        /** Local path of the cover. */
        public String avatarPath;
        private boolean collect;

        public boolean isCollect() {
            return collect;
        }

        public void setCollect(boolean collect) {
            this.collect = collect;
        }
    }
}
