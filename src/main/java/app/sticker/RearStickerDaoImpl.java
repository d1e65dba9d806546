/*
 * Implements RearStickerDao over a Room database, using prepared-statement adapters for insert,
 * delete and update, and hand-written cursor mapping for the two queries. Each write runs in its
 * own transaction, which commits only if the adapter call returns normally. Both queries map a row
 * the same way: SQL NULL text columns become null fields, integer columns are read as int, and the
 * stored 0 or 1 becomes a boolean.
 */
package app.sticker;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.talriza.chat.camera.edit.bean.RearSticker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class RearStickerDaoImpl implements RearStickerDao {
  /**
   * Shared by every method for transactions and queries, and by the statement adapters built in
   * the constructor.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RearSticker> __insertionAdapterOfRearSticker;

  /**
   * Deletes by primary key, binding only getId().
   */
  private final EntityDeletionOrUpdateAdapter<RearSticker> __deletionAdapterOfRearSticker;

  private final EntityDeletionOrUpdateAdapter<RearSticker> __updateAdapterOfRearSticker;

  public RearStickerDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRearSticker = new EntityInsertionAdapter<RearSticker>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) hands the database NULL instead of an id of 0, while a nonzero id such as
        // 12 is written as 12. OR ABORT makes a conflicting row throw, and insertOrUpdate catches
        // that.
        return "INSERT OR ABORT INTO `RearSticker` (`id`,`activityId`,`chartletId`,`chartletname`,`coverUrl`,`resourceAddress`,`resourceMd5`,`logIconLoadSuccess`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RearSticker value) {
        // Parameter indexes follow the column list in the query. Adding a column means shifting
        // every later index in both the insert and update binders.
        stmt.bindLong(1, value.getId());
        if (value.getActivityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivityId());
        }
        stmt.bindLong(3, value.getChartletId());
        if (value.getChartletname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChartletname());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverUrl());
        }
        if (value.getResourceAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResourceAddress());
        }
        if (value.getResourceMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResourceMd5());
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, matching the != 0 check the queries use when reading them
        // back.
        _tmp = value.getLogIconLoadSuccess() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    this.__deletionAdapterOfRearSticker = new EntityDeletionOrUpdateAdapter<RearSticker>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RearSticker` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RearSticker value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRearSticker = new EntityDeletionOrUpdateAdapter<RearSticker>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten for the row whose id matches. A sticker whose id
        // matches no row changes nothing and raises no error.
        return "UPDATE OR ABORT `RearSticker` SET `id` = ?,`activityId` = ?,`chartletId` = ?,`chartletname` = ?,`coverUrl` = ?,`resourceAddress` = ?,`resourceMd5` = ?,`logIconLoadSuccess` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RearSticker value) {
        stmt.bindLong(1, value.getId());
        if (value.getActivityId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getActivityId());
        }
        stmt.bindLong(3, value.getChartletId());
        if (value.getChartletname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChartletname());
        }
        if (value.getCoverUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCoverUrl());
        }
        if (value.getResourceAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getResourceAddress());
        }
        if (value.getResourceMd5() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResourceMd5());
        }
        final int _tmp;
        _tmp = value.getLogIconLoadSuccess() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        // The ninth parameter is the WHERE id, taken from the same getId(), so the row keeps its
        // key. This is why insertOrUpdate copies the stored id in first.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public void insert(final RearSticker rearSticker) {
    // Room's guard that this blocking call is not made from inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRearSticker.insert(rearSticker);
      // This is reached only if the insert returned normally. endTransaction in the finally block
      // then commits, and after an exception it rolls back instead.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RearSticker... rearStickers) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update once per sticker inside the one transaction, so a failure on any sticker
      // rolls back all of them. An empty array updates nothing.
      __updateAdapterOfRearSticker.handleMultiple(rearStickers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RearSticker getByChartletId(final int chartletId) {
    // If several rows share the chartlet id, only the first row the cursor returns is mapped. No
    // match gives null.
    final String _sql = "SELECT * FROM RearSticker where chartletId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chartletId);
    __db.assertNotSuspendingTransaction();
    // false and null mean the cursor is not copied into memory and has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because SELECT * fixes no order in the query text. A missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfChartletname = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletname");
      final int _cursorIndexOfCoverUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "coverUrl");
      final int _cursorIndexOfResourceAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceAddress");
      final int _cursorIndexOfResourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceMd5");
      final int _cursorIndexOfLogIconLoadSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "logIconLoadSuccess");
      final RearSticker _result;
      if (_cursor.moveToFirst()) {
        _result = new RearSticker();
        final int _tmpId;
        // The id is read as int, so it is held as an int even though the binders write it with
        // bindLong.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpActivityId;
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        _result.setActivityId(_tmpActivityId);
        final int _tmpChartletId;
        _tmpChartletId = _cursor.getInt(_cursorIndexOfChartletId);
        _result.setChartletId(_tmpChartletId);
        final String _tmpChartletname;
        if (_cursor.isNull(_cursorIndexOfChartletname)) {
          _tmpChartletname = null;
        } else {
          _tmpChartletname = _cursor.getString(_cursorIndexOfChartletname);
        }
        _result.setChartletname(_tmpChartletname);
        final String _tmpCoverUrl;
        if (_cursor.isNull(_cursorIndexOfCoverUrl)) {
          _tmpCoverUrl = null;
        } else {
          _tmpCoverUrl = _cursor.getString(_cursorIndexOfCoverUrl);
        }
        _result.setCoverUrl(_tmpCoverUrl);
        final String _tmpResourceAddress;
        if (_cursor.isNull(_cursorIndexOfResourceAddress)) {
          _tmpResourceAddress = null;
        } else {
          _tmpResourceAddress = _cursor.getString(_cursorIndexOfResourceAddress);
        }
        _result.setResourceAddress(_tmpResourceAddress);
        final String _tmpResourceMd5;
        if (_cursor.isNull(_cursorIndexOfResourceMd5)) {
          _tmpResourceMd5 = null;
        } else {
          _tmpResourceMd5 = _cursor.getString(_cursorIndexOfResourceMd5);
        }
        _result.setResourceMd5(_tmpResourceMd5);
        final boolean _tmpLogIconLoadSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfLogIconLoadSuccess);
        // Any nonzero stored value reads back as true, not only 1.
        _tmpLogIconLoadSuccess = _tmp != 0;
        _result.setLogIconLoadSuccess(_tmpLogIconLoadSuccess);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released on every path, including a null
      // result and a thrown mapping error.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RearSticker> getAll() {
    // Columns are listed with aliases so the loop below can read them by fixed positions 0 to 7.
    // Ordering by id desc returns the highest id first, for example ids 3, 2, 1.
    final String _sql = "SELECT `RearSticker`.`id` AS `id`, `RearSticker`.`activityId` AS `activityId`, `RearSticker`.`chartletId` AS `chartletId`, `RearSticker`.`chartletname` AS `chartletname`, `RearSticker`.`coverUrl` AS `coverUrl`, `RearSticker`.`resourceAddress` AS `resourceAddress`, `RearSticker`.`resourceMd5` AS `resourceMd5`, `RearSticker`.`logIconLoadSuccess` AS `logIconLoadSuccess` FROM RearSticker order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count, and an empty table returns an empty list, never
      // null.
      final List<RearSticker> _result = new ArrayList<RearSticker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RearSticker _item;
        _item = new RearSticker();
        final int _tmpId;
        // Position 0 is id, as in the SELECT list. Reordering that list means renumbering every
        // index in this loop.
        _tmpId = _cursor.getInt(0);
        _item.setId(_tmpId);
        final String _tmpActivityId;
        if (_cursor.isNull(1)) {
          _tmpActivityId = null;
        } else {
          _tmpActivityId = _cursor.getString(1);
        }
        _item.setActivityId(_tmpActivityId);
        final int _tmpChartletId;
        _tmpChartletId = _cursor.getInt(2);
        _item.setChartletId(_tmpChartletId);
        final String _tmpChartletname;
        if (_cursor.isNull(3)) {
          _tmpChartletname = null;
        } else {
          _tmpChartletname = _cursor.getString(3);
        }
        _item.setChartletname(_tmpChartletname);
        final String _tmpCoverUrl;
        if (_cursor.isNull(4)) {
          _tmpCoverUrl = null;
        } else {
          _tmpCoverUrl = _cursor.getString(4);
        }
        _item.setCoverUrl(_tmpCoverUrl);
        final String _tmpResourceAddress;
        if (_cursor.isNull(5)) {
          _tmpResourceAddress = null;
        } else {
          _tmpResourceAddress = _cursor.getString(5);
        }
        _item.setResourceAddress(_tmpResourceAddress);
        final String _tmpResourceMd5;
        if (_cursor.isNull(6)) {
          _tmpResourceMd5 = null;
        } else {
          _tmpResourceMd5 = _cursor.getString(6);
        }
        _item.setResourceMd5(_tmpResourceMd5);
        final boolean _tmpLogIconLoadSuccess;
        final int _tmp;
        _tmp = _cursor.getInt(7);
        _tmpLogIconLoadSuccess = _tmp != 0;
        _item.setLogIconLoadSuccess(_tmpLogIconLoadSuccess);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The type converters this DAO needs (none), as Room's generated database asks each DAO; the
   * returned list is immutable.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
