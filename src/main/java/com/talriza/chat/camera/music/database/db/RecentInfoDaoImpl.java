/*
 * Implements RecentDao with Room for the queryRecentInfo table, whose rows hold an id, date, name,
 * count and type. The constructor builds one adapter or shared statement per write: insert, delete
 * by id, update by id and clear all. Each write method runs inside a transaction that commits only
 * if setTransactionSuccessful is reached before endTransaction; an exception rolls the write back.
 * The two reads acquire a pooled RoomSQLiteQuery, run it through DBUtil.query and map cursor rows
 * to QueryRecentInfo, closing the cursor and releasing the statement in finally. Each call first
 * checks that it is not inside a suspending transaction.
 */
package com.talriza.chat.camera.music.database.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapters and statement are created once in the constructor and shared by every call on this
 * instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentInfoDaoImpl implements RecentDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<QueryRecentInfo> __insertionAdapterOfQueryRecentInfo;

    private final EntityDeletionOrUpdateAdapter<QueryRecentInfo> __deletionAdapterOfQueryRecentInfo;

    private final EntityDeletionOrUpdateAdapter<QueryRecentInfo> __updateAdapterOfQueryRecentInfo;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    public RecentInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // OR ABORT means a constraint failure, such as an _id that already exists, throws, and
        // insert then ends its transaction without committing.
        this.__insertionAdapterOfQueryRecentInfo = new EntityInsertionAdapter<QueryRecentInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `queryRecentInfo` (`_id`,`date`,`name`,`count`,`type`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             QueryRecentInfo value) {
                // Bind indexes follow the column order of the query: 1 _id, 2 date, 3 name, 4
                // count, 5 type.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getDate());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                stmt.bindLong(4, value.getCount());
                stmt.bindLong(5, value.getType());
            }
        };
        this.__deletionAdapterOfQueryRecentInfo = new EntityDeletionOrUpdateAdapter<QueryRecentInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `queryRecentInfo` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             QueryRecentInfo value) {
                // A null id is bound as NULL, and = never matches NULL in SQL, so nothing is
                // deleted.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
            }
        };
        this.__updateAdapterOfQueryRecentInfo = new EntityDeletionOrUpdateAdapter<QueryRecentInfo>(__db) {
            @Override
            public String createQuery() {
                // The sixth placeholder is the WHERE id. It is bound from the same _id as the
                // first, so the id column is rewritten with its own value.
                return "UPDATE OR ABORT `queryRecentInfo` SET `_id` = ?,`date` = ?,`name` = ?,`count` = ?,`type` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                             QueryRecentInfo value) {
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getDate());
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                stmt.bindLong(4, value.getCount());
                stmt.bindLong(5, value.getType());
                // A null id here matches no row, so the update changes nothing.
                if (value.get_id() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.get_id());
                }
            }
        };
        // Compiled once and lent out through acquire and release.
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM queryRecentInfo";
                return _query;
            }
        };
    }

    @Override
    public long insert(QueryRecentInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the rowid of the new row; a failed insert throws instead of returning.
            final long _result = __insertionAdapterOfQueryRecentInfo.insertAndReturnId(info);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(QueryRecentInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows removed, which is dropped here.
            __deletionAdapterOfQueryRecentInfo.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally, so the shared statement is
        // given back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public void update(QueryRecentInfo info) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfQueryRecentInfo.handle(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<QueryRecentInfo> getAll() {
        // Returns only rows that have a name, newest date first, and at most 10 of them. The
        // select list fixes the column order, so columns are read by position 0 to 4.
        final String _sql = "SELECT `queryRecentInfo`.`_id` AS `_id`, `queryRecentInfo`.`date` AS `date`, `queryRecentInfo`.`name` AS `name`, `queryRecentInfo`.`count` AS `count`, `queryRecentInfo`.`type` AS `type` FROM queryRecentInfo WHERE name IS NOT NULl ORDER BY date DESC LIMIT 10";
        // The 0 means the query has no placeholders to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The cursor is used directly, not copied (false), and has no cancellation signal (null).
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from the cursor's row count, which the LIMIT keeps between 0 and 10.
            final List<QueryRecentInfo> _result = new ArrayList<QueryRecentInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final QueryRecentInfo _item;
                final Long _tmpId;
                // Only _id and name are checked for NULL; date, count and type are read straight
                // into primitives.
                if (_cursor.isNull(0)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(0);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(1);
                final String _tmpName;
                if (_cursor.isNull(2)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(2);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(3);
                final int _tmpType;
                _tmpType = _cursor.getInt(4);
                _item = new QueryRecentInfo(_tmpId,_tmpDate,_tmpName,_tmpCount,_tmpType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public QueryRecentInfo findByQuery(String query) {
        // SELECT * gives no fixed column order, so indexes are looked up by name, and a missing
        // column throws.
        final String _sql = "SELECT * FROM queryRecentInfo WHERE name = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null query binds NULL, and name = NULL matches no row, so the method returns null.
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final QueryRecentInfo _result;
            // Only the first matching row is mapped, so further rows with the same name are
            // ignored. No match returns null.
            if(_cursor.moveToFirst()) {
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                final long _tmpDate;
                _tmpDate = _cursor.getLong(_cursorIndexOfDate);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final int _tmpCount;
                _tmpCount = _cursor.getInt(_cursorIndexOfCount);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result = new QueryRecentInfo(_tmpId,_tmpDate,_tmpName,_tmpCount,_tmpType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed, so the list is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
