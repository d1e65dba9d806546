/*
 * Stores and reads DownInfo rows, each a url with a length, through a Room database. Inserts
 * replace a conflicting row and run in their own transaction, while length updates reuse one
 * shared prepared statement. Each query acquires a pooled RoomSQLiteQuery, binds its argument and
 * reads the cursor, then releases both in finally.
 */
package app.music.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talriza.chat.camera.music.database.DownInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownInfoDaoImpl implements DownInfoDao {
    /**
     * Every method checks and queries this database, and the writes also begin and end
     * transactions on it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DownInfo> __insertionAdapterOfDownInfo;

    private final SharedSQLiteStatement __preparedStmtOfUpdateLength;

    public DownInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Built once and reused for every insert; because of the conflict clause, a row that
        // breaks a uniqueness constraint is replaced rather than rejected.
        this.__insertionAdapterOfDownInfo = new EntityInsertionAdapter<DownInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DownInfo` (`url`,`length`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, DownInfo value) {
                // A null url is bound as SQL NULL instead of calling bindString, and length always
                // goes into slot 2 as a long.
                if (value.url == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.url);
                }
                statement.bindLong(2, value.getLength());
            }
        };
        // One compiled UPDATE shared across calls; updateLength pairs each acquire with a release.
        this.__preparedStmtOfUpdateLength = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE DownInfo SET length = ?  WHERE url = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(DownInfo downInfo) {
        // The insert runs in its own transaction: if the adapter throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the insert back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDownInfo.insert(downInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countByUrl(String url) {
        // COUNT() with no argument counts rows like COUNT(*). In SQL a comparison with a bound
        // NULL never matches, so a null url always yields 0.
        final String _sql = "SELECT COUNT() FROM DownInfo WHERE url =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // An aggregate returns one row, but an empty cursor still falls back to 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateLength(String url, long length) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLength.acquire();
        int _argIndex = 1;
        // Slots follow the SQL text: length is slot 1 and url is slot 2.
        _stmt.bindLong(_argIndex, length);
        _argIndex = 2;
        if (url == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, url);
        }
        __db.beginTransaction();
        try {
            // The affected row count is discarded, so an unknown url changes nothing and adds no
            // row.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, even on failure, so the shared statement can be
            // handed out again.
            __preparedStmtOfUpdateLength.release(_stmt);
        }
    }

    @Override
    public DownInfo getByUrl(String url) {
        final String _sql = "SELECT * FROM DownInfo WHERE url = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (url == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, url);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Both columns are looked up by name, and the lookup throws if the result lacks either
            // one.
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
            final DownInfo _result;
            // Only the first matching row is read; no match, including a null url, returns null.
            if (_cursor.moveToFirst()) {
                _result = new DownInfo();
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _result.url = null;
                } else {
                    _result.url = _cursor.getString(_cursorIndexOfUrl);
                }
                _result.setLength(_cursor.getLong(_cursorIndexOfLength));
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
    public List<DownInfo> getAll() {
        // The aliased columns keep a fixed order, so the loop reads url at index 0 and length at
        // index 1 without name lookups.
        final String _sql = "SELECT `DownInfo`.`url` AS `url`, `DownInfo`.`length` AS `length` FROM DownInfo";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized to the row count up front; an empty table gives an empty list, never null.
            final List<DownInfo> _result = new ArrayList<DownInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DownInfo _item;
                _item = new DownInfo();
                if (_cursor.isNull(0)) {
                    _item.url = null;
                } else {
                    _item.url = _cursor.getString(0);
                }
                _item.setLength(_cursor.getLong(1));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * DownInfo needs no type converters, so this list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
