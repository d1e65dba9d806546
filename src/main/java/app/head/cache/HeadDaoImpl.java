/*
 * Implements HeadDao on a Room database. An insertion adapter binds all 24 head columns, two
 * shared statements perform the deletes, and two cursor queries perform the reads. Each write runs
 * in its own transaction that commits only if setTransactionSuccessful runs before endTransaction,
 * so an exception rolls it back and propagates. Shared statements and RoomSQLiteQuery objects are
 * acquired per call and released in finally, so they can be reused. Every method first asserts it
 * is not inside a suspending transaction.
 */
package app.head.cache;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import com.talriza.chat.room.head.table.Head;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.DBUtil;

public final class HeadDaoImpl implements HeadDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Head> __insertionAdapterOfHead;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HeadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHead = new EntityInsertionAdapter<Head>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL so SQLite assigns a fresh rowid; any other _id
        // is inserted as given. OR ABORT makes a constraint conflict fail with an error instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `head` (`_id`,`imei`,`imsi`,`brand`,`client_version_code`,`channel`,`version_code`,`os_version`,`Model`,`net_type`,`user_id`,`gaid`,`deviceid`,`sp_code`,`scene`,`rec_id`,`alg`,`platform`,`session_id`,`android_id`,`system_language`,`account_type`,`md5`,`current_channel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Head entity) {
        // Bind indexes must match the column order of the query above, starting at 1.
        statement.bindLong(1, entity._id);
        // Each string field binds SQL NULL when null, because bindString rejects a null value.
        if (entity.imei == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.imei);
        }
        if (entity.imsi == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.imsi);
        }
        if (entity.brand == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.brand);
        }
        if (entity.client_version_code == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.client_version_code);
        }
        if (entity.channel == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.channel);
        }
        if (entity.version_code == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.version_code);
        }
        if (entity.os_version == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.os_version);
        }
        if (entity.Model == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.Model);
        }
        if (entity.net_type == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.net_type);
        }
        if (entity.user_id == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.user_id);
        }
        if (entity.gaid == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.gaid);
        }
        if (entity.deviceid == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.deviceid);
        }
        if (entity.sp_code == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.sp_code);
        }
        if (entity.scene == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.scene);
        }
        if (entity.rec_id == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.rec_id);
        }
        if (entity.alg == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.alg);
        }
        if (entity.platform == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.platform);
        }
        if (entity.session_id == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.session_id);
        }
        if (entity.android_id == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.android_id);
        }
        if (entity.system_language == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.system_language);
        }
        if (entity.account_type == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.account_type);
        }
        if (entity.md5 == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.md5);
        }
        if (entity.current_channel == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.current_channel);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Acquired per call and released after use, so one compiled statement is shared across
        // calls.
        return "DELETE FROM head WHERE _id = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM head";
      }
    };
  }

  @Override
  public long getIdByMd5(String md5) {
    // There is no ORDER BY, so if several rows share an md5, which _id comes back is not fixed.
    final String _sql = "SELECT _id FROM head WHERE md5 = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null md5 binds NULL, and md5 = NULL never matches in SQL, so the result is then 0.
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    __db.assertNotSuspendingTransaction();
    // false requests no cursor copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 means no row. SQLite rowids assigned through nullif start at 1, which is why HeadCache
        // tests id > 0.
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
    long _result;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row. If this throws, the success flag is never set and
      // endTransaction rolls back.
      _result = __insertionAdapterOfHead.insertAndReturnId(head);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  @Override
  public void deleteById(long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The id is bound before the transaction begins. Deleting an id that is absent affects zero
    // rows and raises no error.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the statement for reuse even if the delete threw.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement inside a single transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Long> getAllIds() {
    // GROUP BY yields each _id once.
    final String _sql = "SELECT _id FROM head GROUP BY _id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is pre-sized to the cursor's row count.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        // A NULL column becomes a null element rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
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
   * The head table needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
