/*
 * Maps Head objects to rows of the head_new table through Room and back. insert writes a Head's 24
 * columns inside a transaction and returns the new row id. findIdByMd5 looks up an existing row by
 * its md5 column and returns 0 when none matches. findById rebuilds a whole Head from one row, or
 * returns null. Every statement runs against the one RoomDatabase given to the constructor. Both
 * read methods borrow a pooled RoomSQLiteQuery, then close the cursor and release the query in a
 * finally block whether or not the read succeeds.
 */
package statistics.head;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tn.lib.statistics.room.head.table.Head;

import java.util.Collections;
import java.util.List;

/**
 * Every column is written and read by its literal name, so the head_new schema and the query
 * strings here must name the same 24 columns.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HeadDaoImpl implements HeadDao {
    // Database that every query, insert and transaction below runs on, and that each reusable
    // statement is compiled against.
    private final RoomDatabase __db;

    // Holds the INSERT for head_new; Room compiles it on first use and reuses it for later inserts
    // instead of preparing it each time.
    private final EntityInsertionAdapter<Head> __insertAdapterOfHead;

    // Reusable DELETE of a single head_new row, matched by _id.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Reusable DELETE that removes every row of head_new.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Only builds the statement holders; no SQL is compiled or run here, so nothing touches the
    // database until a method is called.
    public HeadDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertAdapterOfHead = new EntityInsertionAdapter<Head>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the parameter numbers that bind uses: _id is 1, imei is
                // 2, and so on up to md5 at 23 and current_channel at 24. nullif(?, 0) turns a
                // bound _id of 0 into NULL, so a new Head whose _id is still 0 is not stored with
                // id 0; if _id is the table's integer primary key, SQLite then assigns the next
                // row id. OR ABORT makes a constraint violation fail the statement with an error,
                // instead of replacing or skipping the row.
                return "INSERT OR ABORT INTO `head_new` (`_id`,`imei`,`imsi`,`brand`,`client_version_code`,`channel`,`version_code`,`os_version`,`Model`,`net_type`,`user_id`,`gaid`,`deviceid`,`sp_code`,`scene`,`rec_id`,`alg`,`platform`,`session_id`,`android_id`,`system_language`,`account_type`,`md5`,`current_channel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Head value) {
                // _id is a primitive long, so it is bound without a check and the query's nullif
                // handles the 0 case. Every later field is a String: a null field is bound as SQL
                // NULL, and bindString is never given null.
                stmt.bindLong(1, value._id);
                if (value.imei == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.imei);
                }
                if (value.imsi == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.imsi);
                }
                if (value.brand == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.brand);
                }
                if (value.client_version_code == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.client_version_code);
                }
                if (value.channel == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.channel);
                }
                if (value.version_code == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.version_code);
                }
                if (value.os_version == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.os_version);
                }
                if (value.Model == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.Model);
                }
                if (value.net_type == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.net_type);
                }
                if (value.user_id == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.user_id);
                }
                if (value.gaid == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.gaid);
                }
                if (value.deviceid == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.deviceid);
                }
                if (value.sp_code == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.sp_code);
                }
                if (value.scene == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.scene);
                }
                if (value.rec_id == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.rec_id);
                }
                if (value.alg == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.alg);
                }
                if (value.platform == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.platform);
                }
                if (value.session_id == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.session_id);
                }
                if (value.android_id == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.android_id);
                }
                if (value.system_language == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.system_language);
                }
                if (value.account_type == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.account_type);
                }
                // md5 is the value findIdByMd5 matches on. A row stored with a NULL md5 can never
                // be found that way, because md5 = NULL is never true in SQL.
                if (value.md5 == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.md5);
                }
                if (value.current_channel == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.current_channel);
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM head_new WHERE _id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM head_new";
                return _query;
            }
        };
    }

    @Override
    public long findIdByMd5(String md5) {
        // The SQL has a single placeholder, which is why the query is acquired with an argument
        // count of 1.
        final String _sql = "SELECT _id FROM head_new WHERE md5 = ?";
        // acquire hands out a pooled query object; it must go back to the pool only after the
        // cursor is closed, which the finally block does in that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null md5 is bound as SQL NULL. Since that comparison never matches, a null argument
        // always yields 0.
        if (md5 == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, md5);
        }
        // Room's guard against running this blocking query inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // maybeCopy is false, so the live cursor is read directly, and no cancellation signal is
        // passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            // Only the first row is read. There is no ORDER BY, so if several rows share the md5,
            // SQLite decides which id comes back; for example, with rows 3 and 7 holding the same
            // md5, the result is one of 3 or 7.
            if (_cursor.moveToFirst()) {
                final long _tmp;
                _tmp = _cursor.getLong(0);
                _result = _tmp;
            } else {
                // 0 means no match. Callers can treat any id above 0 as found, since row ids that
                // SQLite assigns automatically start at 1.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(Head head) {
        // The insert runs in its own transaction, which nests inside any transaction the caller
        // already holds.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id reported for the insert; when head._id was 0, this is the id
            // SQLite chose. If this throws, for example on an OR ABORT conflict,
            // setTransactionSuccessful is skipped.
            long _result = __insertAdapterOfHead.insertAndReturnId(head);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Always ends the transaction, but commits only if it was marked successful; after an
            // exception the inserted row is rolled back.
            __db.endTransaction();
        }
    }

    @Override
    public Head findById(long headId) {
        // The trailing space in the SQL is harmless. SELECT * returns every column of head_new,
        // and the index of each one is looked up by name below.
        final String _sql = "SELECT * FROM head_new WHERE _id = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, headId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks one of
            // these 24 columns, so a schema that has drifted fails here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfImei = CursorUtil.getColumnIndexOrThrow(_cursor, "imei");
            final int _cursorIndexOfImsi = CursorUtil.getColumnIndexOrThrow(_cursor, "imsi");
            final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
            final int _cursorIndexOfClientVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "client_version_code");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "version_code");
            final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
            final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "Model");
            final int _cursorIndexOfNetType = CursorUtil.getColumnIndexOrThrow(_cursor, "net_type");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfGaid = CursorUtil.getColumnIndexOrThrow(_cursor, "gaid");
            final int _cursorIndexOfDeviceid = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceid");
            final int _cursorIndexOfSpCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sp_code");
            final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
            final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
            final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
            final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
            final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "android_id");
            final int _cursorIndexOfSystemLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "system_language");
            final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfCurrentChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "current_channel");
            final Head _result;
            // At most one row is read, since _id identifies a single row. If no row matches, the
            // method returns null, so callers must handle a missing head.
            if (_cursor.moveToFirst()) {
                _result = new Head();
                // _id is read without a NULL check because the field is a primitive long.
                _result._id = _cursor.getLong(_cursorIndexOfId);
                // Each string column is checked for NULL first and then copied. A NULL column
                // becomes a null field, and all 23 string columns below follow this same pattern.
                if (_cursor.isNull(_cursorIndexOfImei)) {
                    _result.imei = null;
                } else {
                    _result.imei = _cursor.getString(_cursorIndexOfImei);
                }
                if (_cursor.isNull(_cursorIndexOfImsi)) {
                    _result.imsi = null;
                } else {
                    _result.imsi = _cursor.getString(_cursorIndexOfImsi);
                }
                if (_cursor.isNull(_cursorIndexOfBrand)) {
                    _result.brand = null;
                } else {
                    _result.brand = _cursor.getString(_cursorIndexOfBrand);
                }
                if (_cursor.isNull(_cursorIndexOfClientVersionCode)) {
                    _result.client_version_code = null;
                } else {
                    _result.client_version_code = _cursor.getString(_cursorIndexOfClientVersionCode);
                }
                if (_cursor.isNull(_cursorIndexOfChannel)) {
                    _result.channel = null;
                } else {
                    _result.channel = _cursor.getString(_cursorIndexOfChannel);
                }
                if (_cursor.isNull(_cursorIndexOfVersionCode)) {
                    _result.version_code = null;
                } else {
                    _result.version_code = _cursor.getString(_cursorIndexOfVersionCode);
                }
                if (_cursor.isNull(_cursorIndexOfOsVersion)) {
                    _result.os_version = null;
                } else {
                    _result.os_version = _cursor.getString(_cursorIndexOfOsVersion);
                }
                if (_cursor.isNull(_cursorIndexOfModel)) {
                    _result.Model = null;
                } else {
                    _result.Model = _cursor.getString(_cursorIndexOfModel);
                }
                if (_cursor.isNull(_cursorIndexOfNetType)) {
                    _result.net_type = null;
                } else {
                    _result.net_type = _cursor.getString(_cursorIndexOfNetType);
                }
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.user_id = null;
                } else {
                    _result.user_id = _cursor.getString(_cursorIndexOfUserId);
                }
                if (_cursor.isNull(_cursorIndexOfGaid)) {
                    _result.gaid = null;
                } else {
                    _result.gaid = _cursor.getString(_cursorIndexOfGaid);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceid)) {
                    _result.deviceid = null;
                } else {
                    _result.deviceid = _cursor.getString(_cursorIndexOfDeviceid);
                }
                if (_cursor.isNull(_cursorIndexOfSpCode)) {
                    _result.sp_code = null;
                } else {
                    _result.sp_code = _cursor.getString(_cursorIndexOfSpCode);
                }
                if (_cursor.isNull(_cursorIndexOfScene)) {
                    _result.scene = null;
                } else {
                    _result.scene = _cursor.getString(_cursorIndexOfScene);
                }
                if (_cursor.isNull(_cursorIndexOfRecId)) {
                    _result.rec_id = null;
                } else {
                    _result.rec_id = _cursor.getString(_cursorIndexOfRecId);
                }
                if (_cursor.isNull(_cursorIndexOfAlg)) {
                    _result.alg = null;
                } else {
                    _result.alg = _cursor.getString(_cursorIndexOfAlg);
                }
                if (_cursor.isNull(_cursorIndexOfPlatform)) {
                    _result.platform = null;
                } else {
                    _result.platform = _cursor.getString(_cursorIndexOfPlatform);
                }
                if (_cursor.isNull(_cursorIndexOfSessionId)) {
                    _result.session_id = null;
                } else {
                    _result.session_id = _cursor.getString(_cursorIndexOfSessionId);
                }
                if (_cursor.isNull(_cursorIndexOfAndroidId)) {
                    _result.android_id = null;
                } else {
                    _result.android_id = _cursor.getString(_cursorIndexOfAndroidId);
                }
                if (_cursor.isNull(_cursorIndexOfSystemLanguage)) {
                    _result.system_language = null;
                } else {
                    _result.system_language = _cursor.getString(_cursorIndexOfSystemLanguage);
                }
                if (_cursor.isNull(_cursorIndexOfAccountType)) {
                    _result.account_type = null;
                } else {
                    _result.account_type = _cursor.getString(_cursorIndexOfAccountType);
                }
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _result.md5 = null;
                } else {
                    _result.md5 = _cursor.getString(_cursorIndexOfMd5);
                }
                if (_cursor.isNull(_cursorIndexOfCurrentChannel)) {
                    _result.current_channel = null;
                } else {
                    _result.current_channel = _cursor.getString(_cursorIndexOfCurrentChannel);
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

    // Head's columns are only long and String values, which need no type converters, so this list
    // is empty.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
