/*
 * Keeps a music table of MediaEntity rows and reads them back: one insert, a delete by path, a
 * full-row lookup by musicUrl, a single-column lookup of musicUrl by music_id, and a listing of
 * every row. The insert and the delete each run in their own transaction, which commits only if
 * the statement returns normally. The reads run pooled queries whose cursors and statements are
 * released in finally blocks. Columns are mapped by hand between the 13 SQL columns and the
 * entity's public fields. Adding a field therefore means changing the insert column list, the bind
 * positions and both full-row readers together.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MusicDaoImpl implements MusicDao {
    private final RoomDatabase database;

    /**
     * INSERT OR IGNORE keeps the existing row when a new one collides on a unique or primary key,
     * so re-inserting a known entry changes nothing and raises no error.
     */
    private final EntityInsertionAdapter<MediaEntity> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<MediaEntity> deleteAdapter;

    private final SharedSQLiteStatement deleteByPathQuery;

    public MusicDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<MediaEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `music` (`title`,`display_name`,`path`,`musicUrl`,`avatarUrl`,`duration`,`artist`,`logo_url`,`subscribe_id`,`music_id`,`music_join_num`,`music_view_num`,`music_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
                // Placeholder numbers follow the column list in createQuery, from 1 for title to
                // 13 for music_type; each nullable String binds NULL when absent.
                if (value.title == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.title);
                }
                if (value.display_name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.display_name);
                }
                if (value.path == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.path);
                }
                if (value.musicUrl == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.musicUrl);
                }
                if (value.avatarUrl == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.avatarUrl);
                }
                // duration, music_join_num and music_view_num are bound with bindLong and no null
                // check, widening the ints; the readers get them back with getInt.
                stmt.bindLong(6, value.duration);
                if (value.artist == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.artist);
                }
                if (value.logo_url == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.logo_url);
                }
                if (value.subscribe_id == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.subscribe_id);
                }
                if (value.music_id == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.music_id);
                }
                stmt.bindLong(11, value.music_join_num);
                stmt.bindLong(12, value.music_view_num);
                if (value.music_type == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.music_type);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MediaEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `music` WHERE `music_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
                if (value.music_id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.music_id);
                }
            }
        };
        // Shared compiled statement for deleteByPath, acquired on each call and given back in
        // finally.
        this.deleteByPathQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM music WHERE path=?";
                return _query;
            }
        };
    }

    @Override
    public void deleteByPath(String path) {
        database.assertNotSuspendingTransaction();
        // The path is bound before the transaction opens; a null path binds NULL, which matches no
        // row because `path = NULL` is never true.
        final SupportSQLiteStatement _stmt = deleteByPathQuery.acquire();
        int _argIndex = 1;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        database.beginTransaction();
        try {
            // Removes every row with this path, not just one, and drops the affected-row count.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after endTransaction on both success and failure, so the next deleteByPath
            // can reuse the compiled statement.
            deleteByPathQuery.release(_stmt);
        }
    }

    @Override
    public void insertMusic(MediaEntity entity) {
        // Fails fast if called from within a suspending Room transaction, where a blocking write
        // must not run.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A conflicting row is skipped without error under OR IGNORE, and the transaction
            // still commits.
            insertAdapter.insert(entity);
            // setTransactionSuccessful() is reached only after the insert returns normally, while
            // endTransaction() in the finally block always runs.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public MediaEntity findByMusicUrl(String musicUrl) {
        final String _sql = "SELECT * FROM music WHERE musicUrl=?";
        // Pooled query with one argument slot, released in the finally block after the cursor
        // closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null musicUrl matches no row, so the method returns null.
        if (musicUrl == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, musicUrl);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Indexes are looked up by name because SELECT * gives no fixed column order; a
            // missing column throws IllegalArgumentException.
            final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDisplayName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfMusicUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "musicUrl");
            final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUrl");
            final int _cursorIndexOfDuration = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfArtist = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfLogoUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
            final int _cursorIndexOfSubscribeId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "subscribe_id");
            final int _cursorIndexOfMusicId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "music_id");
            final int _cursorIndexOfMusicJoinNum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "music_join_num");
            final int _cursorIndexOfMusicViewNum = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "music_view_num");
            final int _cursorIndexOfMusicType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "music_type");
            final MediaEntity _result;
            // Only the first matching row becomes an entity; if several rows share the URL, SQLite
            // decides which one comes first, and no match gives null.
            if (_cursor.moveToFirst()) {
                // The entity is built empty and each of the 13 columns is then assigned to its
                // field explicitly.
                _result = new MediaEntity();
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _result.display_name = null;
                } else {
                    _result.display_name = _cursor.getString(_cursorIndexOfDisplayName);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                if (_cursor.isNull(_cursorIndexOfMusicUrl)) {
                    _result.musicUrl = null;
                } else {
                    _result.musicUrl = _cursor.getString(_cursorIndexOfMusicUrl);
                }
                if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
                    _result.avatarUrl = null;
                } else {
                    _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                }
                // Primitive int columns are copied with no null check, unlike the String fields.
                _result.duration = _cursor.getInt(_cursorIndexOfDuration);
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _result.artist = null;
                } else {
                    _result.artist = _cursor.getString(_cursorIndexOfArtist);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _result.logo_url = null;
                } else {
                    _result.logo_url = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfSubscribeId)) {
                    _result.subscribe_id = null;
                } else {
                    _result.subscribe_id = _cursor.getString(_cursorIndexOfSubscribeId);
                }
                if (_cursor.isNull(_cursorIndexOfMusicId)) {
                    _result.music_id = null;
                } else {
                    _result.music_id = _cursor.getString(_cursorIndexOfMusicId);
                }
                _result.music_join_num = _cursor.getInt(_cursorIndexOfMusicJoinNum);
                _result.music_view_num = _cursor.getInt(_cursorIndexOfMusicViewNum);
                if (_cursor.isNull(_cursorIndexOfMusicType)) {
                    _result.music_type = null;
                } else {
                    _result.music_type = _cursor.getString(_cursorIndexOfMusicType);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, because after release the
            // query may go to another caller.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String findMusicUrlById(String musicId) {
        // Only one column is selected, so its value sits at cursor index 0.
        final String _sql = "SELECT musicUrl FROM music WHERE music_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (musicId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, musicId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // Returns null both when no row has this music_id and when that row's musicUrl is
                // NULL, so callers cannot tell the two apart; a null musicId also yields null.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<MediaEntity> getAllMusic() {
        // The aliased columns come in a fixed order that the loop reads by position: 0 title, 1
        // display_name, 2 path, 3 musicUrl, 4 avatarUrl, 5 duration, 6 artist, 7 logo_url, 8
        // subscribe_id, 9 music_id, 10 music_join_num, 11 music_view_num, 12 music_type.
        // Reordering this list means renumbering every read. With no ORDER BY, row order is left
        // to SQLite.
        final String _sql = "SELECT `music`.`title` AS `title`, `music`.`display_name` AS `display_name`, `music`.`path` AS `path`, `music`.`musicUrl` AS `musicUrl`, `music`.`avatarUrl` AS `avatarUrl`, `music`.`duration` AS `duration`, `music`.`artist` AS `artist`, `music`.`logo_url` AS `logo_url`, `music`.`subscribe_id` AS `subscribe_id`, `music`.`music_id` AS `music_id`, `music`.`music_join_num` AS `music_join_num`, `music`.`music_view_num` AS `music_view_num`, `music`.`music_type` AS `music_type` FROM music";
        // Zero argument slots, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // The capacity is the row count, so the list never grows; an empty table yields an
            // empty list, never null.
            final List<MediaEntity> _result = new ArrayList<MediaEntity>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop stops after the last row.
            while (_cursor.moveToNext()) {
                final MediaEntity _item;
                _item = new MediaEntity();
                if (_cursor.isNull(0)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(0);
                }
                if (_cursor.isNull(1)) {
                    _item.display_name = null;
                } else {
                    _item.display_name = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.musicUrl = null;
                } else {
                    _item.musicUrl = _cursor.getString(3);
                }
                if (_cursor.isNull(4)) {
                    _item.avatarUrl = null;
                } else {
                    _item.avatarUrl = _cursor.getString(4);
                }
                // Index 5 is duration, read as an int with no null check, as are indexes 10 and
                // 11.
                _item.duration = _cursor.getInt(5);
                if (_cursor.isNull(6)) {
                    _item.artist = null;
                } else {
                    _item.artist = _cursor.getString(6);
                }
                if (_cursor.isNull(7)) {
                    _item.logo_url = null;
                } else {
                    _item.logo_url = _cursor.getString(7);
                }
                if (_cursor.isNull(8)) {
                    _item.subscribe_id = null;
                } else {
                    _item.subscribe_id = _cursor.getString(8);
                }
                if (_cursor.isNull(9)) {
                    _item.music_id = null;
                } else {
                    _item.music_id = _cursor.getString(9);
                }
                _item.music_join_num = _cursor.getInt(10);
                _item.music_view_num = _cursor.getInt(11);
                if (_cursor.isNull(12)) {
                    _item.music_type = null;
                } else {
                    _item.music_type = _cursor.getString(12);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every mapped field is a String or an int, so no type converters are needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
