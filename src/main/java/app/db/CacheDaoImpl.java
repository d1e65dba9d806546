/*
 * Stores, looks up and deletes rows of cache_table, mapping each row to a CacheTableInfo built
 * from the columns file, type, lastUseTime, name and icon. The insert and delete each run in their
 * own transaction, which commits only if the statement returns normally. The lookup runs a pooled
 * query and builds at most one object, from the first row. Each acquired statement, query or
 * cursor is released in a finally block, so it is freed even on failure.
 */
package app.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo;

import java.util.Collections;
import java.util.List;

public final class CacheDaoImpl implements CacheDao {
    private final RoomDatabase database;

    /**
     * INSERT OR REPLACE means a new row that collides on a unique or primary key deletes the old
     * row and takes its place instead of failing.
     */
    private final EntityInsertionAdapter<CacheTableInfo> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<CacheTableInfo> deleteAdapter;

    private final SharedSQLiteStatement deleteByFileQuery;

    public CacheDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CacheTableInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cache_table` (`file`,`type`,`lastUseTime`,`name`,`icon`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CacheTableInfo value) {
                // A null getter takes the bindNull branch, so bindString is never called with null.
                if (value.getFile() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFile());
                }
                // type is bound with no null check, so it is never stored as NULL; placeholder
                // numbers 1 to 5 must follow the column order written in createQuery.
                stmt.bindLong(2, value.getType());
                // lastUseTime is nullable, so a missing time is stored as SQL NULL and comes back
                // as null in findByFile.
                if (value.getLastUseTime() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getLastUseTime());
                }
                if (value.getName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getName());
                }
                if (value.getIcon() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getIcon());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CacheTableInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `cache_table` WHERE `file` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CacheTableInfo value) {
                if (value.getFile() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getFile());
                }
            }
        };
        // One compiled statement shared by calls to deleteByFile; acquire() hands it out and
        // release() must give it back.
        this.deleteByFileQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM cache_table WHERE file=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(CacheTableInfo cacheTableInfo) {
        // Fails fast when the caller is inside a suspending Room transaction, where this blocking
        // write must not run.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(cacheTableInfo);
            // setTransactionSuccessful() is reached only when the insert returns normally, while
            // endTransaction() in the finally block runs either way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public CacheTableInfo findByFile(String file) {
        final String _sql = "SELECT * FROM cache_table WHERE file=?";
        // Pooled query with one argument slot; the finally block releases it after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null file binds NULL, and `file = NULL` is never true in SQL, so a null argument
        // always yields a null result.
        if (file == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, file);
        }
        database.assertNotSuspendingTransaction();
        // Runs without copying the cursor and without a cancellation signal; the cursor stays open
        // until the finally block.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
            // Columns are located by name because the query selects *, and a missing column throws
            // here instead of reading a wrong index.
            final int _cursorIndexOfFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "file");
            final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLastUseTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "lastUseTime");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfIcon = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final CacheTableInfo _result;
            // Only the first row is mapped; further rows with the same file are ignored, and no
            // row at all gives null.
            if (_cursor.moveToFirst()) {
                final String _tmpFile;
                if (_cursor.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = _cursor.getString(_cursorIndexOfFile);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final Long _tmpLastUseTime;
                if (_cursor.isNull(_cursorIndexOfLastUseTime)) {
                    _tmpLastUseTime = null;
                } else {
                    _tmpLastUseTime = _cursor.getLong(_cursorIndexOfLastUseTime);
                }
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                _result = new CacheTableInfo(_tmpFile,_tmpType,_tmpLastUseTime,_tmpName,_tmpIcon);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released, because after release the pooled
            // query may be handed to another caller.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByFile(String path) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByFileQuery.acquire();
        int _argIndex = 1;
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        // The argument is bound before beginTransaction(), so a binding step needs no matching
        // endTransaction().
        database.beginTransaction();
        try {
            // Deletes every row whose file equals path and drops the count, so deleting an absent
            // file is not an error.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Gives the shared statement back after the transaction ends, on both the success and
            // the failure path.
            deleteByFileQuery.release(_stmt);
        }
    }

    /**
     * No type converters are needed, because every column maps to a String, an int or a Long.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
