/*
 * Data access for the DownLoadInfo table on top of a RoomDatabase. The constructor prepares
 * statement adapters that bind a record's fields to SQL parameters in the order of each query's
 * column list. findBySourcePath runs a parameterized SELECT and maps each cursor row into a new
 * record. It closes the cursor and returns the pooled query object in every case. deleteInfos runs
 * the per-record DELETE inside one transaction, so a failure part way rolls back the deletes
 * already made in that batch.
 */
package com.talriza.chat.download.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class DownLoadInfoDaoImpl implements DownLoadInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DownLoadInfo> __insertionAdapterOfDownLoadInfo;

  private final EntityDeletionOrUpdateAdapter<DownLoadInfo> __deletionAdapterOfDownLoadInfo;

  private final EntityDeletionOrUpdateAdapter<DownLoadInfo> __updateAdapterOfDownLoadInfo;

  public DownLoadInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownLoadInfo = new EntityInsertionAdapter<DownLoadInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an _id of 0 as NULL and any other _id as given; INSERT OR ABORT makes
        // a constraint conflict fail this statement.
        return "INSERT OR ABORT INTO `DownLoadInfo` (`_id`,`sourcePath`,`md5`,`localPath`,`length`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownLoadInfo value) {
        // Parameter indexes are 1-based and follow the column list in createQuery: _id,
        // sourcePath, md5, localPath, length.
        stmt.bindLong(1, value._id);
        // Null strings go through bindNull rather than bindString, so they are stored as SQL NULL;
        // md5 and localPath below follow the same rule.
        if (value.getSourcePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourcePath());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMd5());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalPath());
        }
        stmt.bindLong(5, value.getLength());
      }
    };
    this.__deletionAdapterOfDownLoadInfo = new EntityDeletionOrUpdateAdapter<DownLoadInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownLoadInfo` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownLoadInfo value) {
        // Deletion matches on the key alone; the record's other fields play no part.
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfDownLoadInfo = new EntityDeletionOrUpdateAdapter<DownLoadInfo>(__db) {
      @Override
      public String createQuery() {
        // The key appears twice: parameter 1 writes _id and parameter 6 selects the row, and both
        // are bound from the same value, so the key itself does not change.
        return "UPDATE OR ABORT `DownLoadInfo` SET `_id` = ?,`sourcePath` = ?,`md5` = ?,`localPath` = ?,`length` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownLoadInfo value) {
        stmt.bindLong(1, value._id);
        if (value.getSourcePath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSourcePath());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMd5());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalPath());
        }
        stmt.bindLong(5, value.getLength());
        stmt.bindLong(6, value._id);
      }
    };
  }

  @Override
  public void deleteInfos(Collection<DownLoadInfo> downLoadInfos) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the DELETE once per element; an element whose _id matches no row affects
      // nothing and raises no error.
      __deletionAdapterOfDownLoadInfo.handleMultiple(downLoadInfos);
      // If this line is not reached, endTransaction rolls the batch back, so an exception while
      // deleting undoes every delete already made in this call.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DownLoadInfo> findBySourcePath(String sourcePath) {
    // The 1 is the number of bind slots; acquire takes the query from Room's shared pool, which is
    // why release runs in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM downloadinfo  where  sourcePath =?", 1);
    // A null argument produces sourcePath = NULL, which SQL never evaluates as true, so the result
    // is an empty list.
    if (sourcePath == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sourcePath);
    }
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop; getColumnIndexOrThrow fails
      // at once if a column is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSourcePath = CursorUtil.getColumnIndexOrThrow(_cursor, "sourcePath");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // Sized from the row count; with no matching rows the method returns an empty list, not
      // null.
      final List<DownLoadInfo> _result = new ArrayList<DownLoadInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DownLoadInfo _item;
        _item = new DownLoadInfo();
        _item._id = _cursor.getLong(_cursorIndexOfId);
        // The isNull checks keep SQL NULL apart from a stored empty string.
        if (_cursor.isNull(_cursorIndexOfSourcePath)) {
          _item.setSourcePath(null);
        } else {
          _item.setSourcePath(_cursor.getString(_cursorIndexOfSourcePath));
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.setMd5(null);
        } else {
          _item.setMd5(_cursor.getString(_cursorIndexOfMd5));
        }
        if (_cursor.isNull(_cursorIndexOfLocalPath)) {
          _item.setLocalPath(null);
        } else {
          _item.setLocalPath(_cursor.getString(_cursorIndexOfLocalPath));
        }
        _item.setLength(_cursor.getLong(_cursorIndexOfLength));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor is closed and the pooled query is handed back.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty: none of the mapped fields needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
