/*
 * Stores Sticker objects in the sticker table and reads them back, using Room's SQLite layer.
 * Write paths use an insert or update adapter, or one of four shared one-value statements, all
 * defined in the constructor and reused across calls. Each write method wraps its statement in its
 * own transaction, so a throw rolls the change back. Read paths fill a pooled query, run it
 * outside any transaction and copy every column of each cursor row into a new Sticker; 0/1
 * integers become booleans and the text in subStickerBeanList goes through subStickerConverter.
 * The same 44-column order appears in the insert SQL, the update SQL and the select list in
 * queryAll. A column that is added or moved must therefore change in all three places, together
 * with the matching bind indices and cursor indices.
 */
package app.sticker2;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.talriza.chat.expose.camera.bean.Sticker;
import com.talriza.chat.expose.camera.bean.StickerListConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements StickerDao on top of one RoomDatabase. Every field is final and set when the object
 * is built. The adapters and shared statements compile their SQL only when a method first acquires
 * them, so creating an instance does no database work.
 */
public final class StickerDaoImpl implements StickerDao {
  /**
   * The database that every statement and query in this class runs against. It also supplies the
   * beginTransaction, setTransactionSuccessful and endTransaction calls that bracket each write
   * method.
   */
  private final RoomDatabase database;

  /**
   * Writes one complete Sticker into all 44 columns. Its SQL and bind logic are defined in the
   * constructor, and only insert calls it.
   */
  private final EntityInsertionAdapter<Sticker> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Sticker> deletionAdapter;

  /**
   * Rewrites every column of the row whose id matches a given Sticker. Both update and
   * updateStickers use it, so both accept any number of stickers per call.
   */
  private final EntityDeletionOrUpdateAdapter<Sticker> updateAdapter;

  /**
   * Shared prepared DELETE matched on the path column, used by deleteByPath. It is acquired,
   * bound, executed and released on each call instead of being rebuilt from text.
   */
  private final SharedSQLiteStatement deleteByPathQuery;

  /**
   * Shared prepared UPDATE that changes only useTime for one id, used by updateUseTime. Its two
   * parameters are bound in the order the SQL lists them.
   */
  private final SharedSQLiteStatement updateUseTimeQuery;

  /**
   * Shared prepared UPDATE that changes only costTime for one id, used by updateTimestamp. Every
   * other column of the row is left as stored.
   */
  private final SharedSQLiteStatement updateCostTimeQuery;

  /**
   * Shared prepared DELETE matched on the chartletId column, used by deleteByName. It can remove
   * several rows in one execution.
   */
  private final SharedSQLiteStatement deleteByChartletIdQuery;

  /**
   * Turns a Sticker's sub-sticker list into the text stored in subStickerBeanList, and turns that
   * text back into a list. This one instance serves the two write adapters through toJson and all
   * six query methods through parseStickers.
   */
  private final StickerListConverter subStickerConverter = new StickerListConverter();

  /**
   * Stores the database and defines, for each statement, its SQL text and how a Sticker or
   * argument is bound into it. Nothing is sent to the database here; each statement is compiled
   * when a method first asks for it.
   */
  public StickerDaoImpl(RoomDatabase __db) {
    this.database = __db;
    // The adapter supplies two pieces: the SQL text and a bind method that copies one Sticker into
    // the compiled statement. Its insert helper acquires the statement, calls bind, executes it
    // and releases it again, so bind is only ever run on a freshly acquired statement.
    this.insertionAdapter = new EntityInsertionAdapter<Sticker>(__db) {
      @Override
      public String createQuery() {
        // Lists 44 columns and 44 placeholders. A column's position in this list is the 1-based
        // index that bind must use: path is the 29th column, so it is bound at index 29. OR ABORT
        // means a constraint violation, such as a duplicate key, stops the statement and throws,
        // and the surrounding transaction in insert then rolls back.
        return "INSERT OR ABORT INTO `Sticker` (`chartletSource`,`id`,`chartletId`,`type`,`platform_type`,`icon`,`url`,`md5`,`name`,`createTime`,`localUpdateTime`,`isLocalRes`,`download`,`chartletDesc`,`position`,`musicId`,`min_android_version`,`desc_image`,`is_beauty`,`minAndroidDisplayVersion`,`platformType`,`androidScopeMemory`,`activityId`,`activityTitle`,`faceDetectNoticeType`,`chartletJoinNum`,`rec_id`,`alg`,`path`,`progress`,`downStatus`,`configpath`,`musicPath`,`useTime`,`chartletRecUrl`,`sourceType`,`shootResetMode`,`chartletEntryUrl`,`subStickerBeanList`,`isStickerList`,`costTime`,`authorUserId`,`authorAvatarUrl`,`authorName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sticker value) {
        // Indices start at 1 and follow the column list in createQuery exactly. A value bound at
        // the wrong index lands in another column without any error, because SQLite accepts any
        // type in any column and both sides see only positions.
        stmt.bindLong(1, value.chartletSource);
        // The id is written as the Sticker holds it rather than being left for the database to
        // assign. The caller therefore chooses the stored id, and an id of 0 is stored as 0.
        stmt.bindLong(2, value.id);
        // Object-typed fields get a null check before binding because the framework's bindString
        // rejects null. A null field is written as SQL NULL instead. The same pattern repeats for
        // every String column that follows.
        if (value.chartletId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chartletId);
        }
        // Primitive int fields need no null check and go straight through bindLong, which widens
        // them to long without changing the value.
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.platform_type);
        if (value.icon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.icon);
        }
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        if (value.md5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.md5);
        }
        if (value.name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.name);
        }
        // Both values are primitives stored unchanged; this class applies no unit or time-zone
        // conversion on write or on read.
        stmt.bindLong(10, value.createTime);
        stmt.bindLong(11, value.localUpdateTime);
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. Every
        // query reads any nonzero value back as true.
        final int _tmp = value.isLocalRes ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.download);
        if (value.chartletDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.chartletDesc);
        }
        stmt.bindLong(15, value.position);
        if (value.musicId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.musicId);
        }
        if (value.min_android_version == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.min_android_version);
        }
        if (value.desc_image == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.desc_image);
        }
        // is_beauty is an int field, so it is stored as its numeric value and is not mapped to 1
        // or 0 like the two boolean flags at indices 12 and 40.
        stmt.bindLong(19, value.is_beauty);
        if (value.minAndroidDisplayVersion == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.minAndroidDisplayVersion);
        }
        // platformType at index 21 is a text column, separate from the int column platform_type at
        // index 5. Edits to the bind code or the read code must keep the two apart.
        if (value.platformType == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.platformType);
        }
        if (value.androidScopeMemory == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.androidScopeMemory);
        }
        if (value.activityId == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.activityId);
        }
        if (value.activityTitle == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.activityTitle);
        }
        // faceDetectNoticeType is an int and chartletJoinNum is read back with getLong; both are
        // primitives, so neither has a null branch.
        stmt.bindLong(25, value.faceDetectNoticeType);
        stmt.bindLong(26, value.chartletJoinNum);
        if (value.rec_id == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.rec_id);
        }
        if (value.alg == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.alg);
        }
        // Starting with path, values come from getters rather than from public fields. getPath is
        // called once for the null test and again for the value, so it must return the same result
        // both times or a null could reach bindString.
        if (value.getPath() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getPath());
        }
        // progress and downStatus are primitive ints read through getters. useTime at index 34 is
        // bound the same way, and it is the value that querySubStickers filters and sorts on.
        stmt.bindLong(30, value.getProgress());
        stmt.bindLong(31, value.getDownStatus());
        if (value.getConfigpath() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getConfigpath());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getMusicPath());
        }
        stmt.bindLong(34, value.getUseTime());
        if (value.getChartletRecUrl() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getChartletRecUrl());
        }
        stmt.bindLong(36, value.getSourceType());
        stmt.bindLong(37, value.getShootResetMode());
        if (value.getChartletEntryUrl() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getChartletEntryUrl());
        }
        // The sub-sticker list is stored in a single text column. The converter turns the list
        // into a string, and a null result is written as NULL. The queries reverse this with
        // parseStickers, so the two converter methods must stay inverses for a saved list to come
        // back unchanged.
        final String _tmp_1 = subStickerConverter.toJson(value.getSubStickerBeanList());
        if (_tmp_1 == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, _tmp_1);
        }
        // isStickerList is stored as 1 or 0, the same way as isLocalRes at index 12.
        final int _tmp_2 = value.isStickerList() ? 1 : 0;
        stmt.bindLong(40, _tmp_2);
        // costTime can also be changed on its own through updateTimestamp, without rewriting the
        // rest of the row.
        stmt.bindLong(41, value.costTime);
        if (value.authorUserId == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.authorUserId);
        }
        if (value.authorAvatarUrl == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.authorAvatarUrl);
        }
        // authorName is the 44th and last column, matching the placeholder count. Any column that
        // is added must extend the SQL and this bind sequence together.
        if (value.authorName == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.authorName);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Sticker>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Sticker` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sticker value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Unlike the insert adapter, this adapter's handle calls return how many rows changed. update
    // and updateStickers ignore that count, so a Sticker whose id matches no row is passed over
    // without any report.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Sticker>(__db) {
      @Override
      public String createQuery() {
        // Sets all 44 columns, then selects the row with a 45th placeholder in the WHERE clause.
        // The same id is bound both to `id = ?` in the SET list and to the WHERE placeholder, so
        // an update through this adapter never moves a row to a different id.
        return "UPDATE OR ABORT `Sticker` SET `chartletSource` = ?,`id` = ?,`chartletId` = ?,`type` = ?,`platform_type` = ?,`icon` = ?,`url` = ?,`md5` = ?,`name` = ?,`createTime` = ?,`localUpdateTime` = ?,`isLocalRes` = ?,`download` = ?,`chartletDesc` = ?,`position` = ?,`musicId` = ?,`min_android_version` = ?,`desc_image` = ?,`is_beauty` = ?,`minAndroidDisplayVersion` = ?,`platformType` = ?,`androidScopeMemory` = ?,`activityId` = ?,`activityTitle` = ?,`faceDetectNoticeType` = ?,`chartletJoinNum` = ?,`rec_id` = ?,`alg` = ?,`path` = ?,`progress` = ?,`downStatus` = ?,`configpath` = ?,`musicPath` = ?,`useTime` = ?,`chartletRecUrl` = ?,`sourceType` = ?,`shootResetMode` = ?,`chartletEntryUrl` = ?,`subStickerBeanList` = ?,`isStickerList` = ?,`costTime` = ?,`authorUserId` = ?,`authorAvatarUrl` = ?,`authorName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Sticker value) {
        // Indices 1 to 44 mirror the insert binding one for one. Only the trailing WHERE value at
        // index 45 is new.
        stmt.bindLong(1, value.chartletSource);
        stmt.bindLong(2, value.id);
        if (value.chartletId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.chartletId);
        }
        stmt.bindLong(4, value.type);
        stmt.bindLong(5, value.platform_type);
        if (value.icon == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.icon);
        }
        if (value.url == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.url);
        }
        if (value.md5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.md5);
        }
        if (value.name == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.name);
        }
        stmt.bindLong(10, value.createTime);
        stmt.bindLong(11, value.localUpdateTime);
        final int _tmp = value.isLocalRes ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.download);
        if (value.chartletDesc == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.chartletDesc);
        }
        stmt.bindLong(15, value.position);
        if (value.musicId == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.musicId);
        }
        if (value.min_android_version == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.min_android_version);
        }
        if (value.desc_image == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.desc_image);
        }
        stmt.bindLong(19, value.is_beauty);
        if (value.minAndroidDisplayVersion == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.minAndroidDisplayVersion);
        }
        if (value.platformType == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.platformType);
        }
        if (value.androidScopeMemory == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.androidScopeMemory);
        }
        if (value.activityId == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.activityId);
        }
        if (value.activityTitle == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.activityTitle);
        }
        stmt.bindLong(25, value.faceDetectNoticeType);
        stmt.bindLong(26, value.chartletJoinNum);
        if (value.rec_id == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.rec_id);
        }
        if (value.alg == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.alg);
        }
        if (value.getPath() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getPath());
        }
        stmt.bindLong(30, value.getProgress());
        stmt.bindLong(31, value.getDownStatus());
        if (value.getConfigpath() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getConfigpath());
        }
        if (value.getMusicPath() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getMusicPath());
        }
        stmt.bindLong(34, value.getUseTime());
        if (value.getChartletRecUrl() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getChartletRecUrl());
        }
        stmt.bindLong(36, value.getSourceType());
        stmt.bindLong(37, value.getShootResetMode());
        if (value.getChartletEntryUrl() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getChartletEntryUrl());
        }
        // The converter runs on every update, even when the sub-sticker list has not changed,
        // because the whole row is rewritten.
        final String _tmp_1 = subStickerConverter.toJson(value.getSubStickerBeanList());
        if (_tmp_1 == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, _tmp_1);
        }
        final int _tmp_2 = value.isStickerList() ? 1 : 0;
        stmt.bindLong(40, _tmp_2);
        stmt.bindLong(41, value.costTime);
        if (value.authorUserId == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.authorUserId);
        }
        if (value.authorAvatarUrl == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.authorAvatarUrl);
        }
        if (value.authorName == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.authorName);
        }
        // Index 45 supplies the WHERE clause with the same id that was bound at index 2. It
        // decides which row is changed.
        stmt.bindLong(45, value.id);
      }
    };
    // A SharedSQLiteStatement keeps one compiled statement and hands it out on acquire; release
    // takes it back for the next call. Only the SQL is given here, because each calling method
    // binds its own arguments.
    this.deleteByPathQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Compared with `=`, a NULL path never matches, so binding null deletes nothing rather
        // than deleting the rows that have no path.
        final String _query = "DELETE FROM sticker WHERE path =?";
        return _query;
      }
    };
    this.updateUseTimeQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new useTime and parameter 2 is the id, in the order updateUseTime
        // binds them.
        final String _query = "UPDATE sticker SET useTime = ? WHERE id = ?";
        return _query;
      }
    };
    this.updateCostTimeQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is the new costTime and parameter 2 is the id, in the order updateTimestamp
        // binds them.
        final String _query = "UPDATE sticker SET costTime = ? WHERE id = ?";
        return _query;
      }
    };
    this.deleteByChartletIdQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row whose chartletId equals the bound value, however many rows that is. A
        // NULL argument matches none of them.
        final String _query = "DELETE FROM sticker WHERE chartletId = ?";
        return _query;
      }
    };
  }

  /**
   * Writes one Sticker inside a transaction of its own. If the insert throws, for example on a
   * constraint conflict, setTransactionSuccessful is skipped and endTransaction rolls the change
   * back before the exception reaches the caller.
   */
  @Override
  public void insert(final Sticker bean) {
    // Fails fast if a suspending transaction is active, because a blocking write made here could
    // not take part in that transaction.
    database.assertNotSuspendingTransaction();
    // If a transaction is already open on this connection, this call nests inside it, and the work
    // is committed only when the outermost transaction ends successfully.
    database.beginTransaction();
    try {
      // The adapter acquires its statement, binds all 44 values from bean, executes it and
      // releases the statement before returning.
      insertionAdapter.insert(bean);
      // Must come after the write and before endTransaction. Without it, the transaction ends in a
      // rollback.
      database.setTransactionSuccessful();
    } finally {
      // Runs whether the write succeeded or threw. It commits or rolls back depending on whether
      // setTransactionSuccessful was reached.
      database.endTransaction();
    }
  }

  /**
   * Rewrites each Sticker in the list with one UPDATE per element, all inside one transaction.
   * Either every row change is kept or, if any element throws, none are. An empty list runs no
   * UPDATE and commits an empty transaction.
   */
  @Override
  public void update(final List<Sticker> list) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple binds and executes the shared UPDATE once per element, in list order. If
      // two elements share an id, the later element's values remain in the row because they are
      // written last.
      updateAdapter.handleMultiple(list);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Works like update(List) but takes a varargs array. Calling it with no arguments passes an
   * empty array and changes nothing.
   */
  @Override
  public void updateStickers(final Sticker... stickers) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Elements are written in array order. For example, updateStickers(a, b) with a.id equal to
      // b.id leaves b's values in the row.
      updateAdapter.handleMultiple(stickers);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Removes every row whose path column equals url. The argument is bound before the transaction
   * opens. Both the transaction and the statement are closed in the finally block, even when the
   * delete throws.
   */
  @Override
  public void deleteByPath(final String url) {
    database.assertNotSuspendingTransaction();
    // Takes the shared DELETE statement. It must be given back with release, which the finally
    // block does on every path.
    final SupportSQLiteStatement _stmt = deleteByPathQuery.acquire();
    int _argIndex = 1;
    // A null url is bound as SQL NULL, which `path = ?` never matches, so deleteByPath(null)
    // removes no rows.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    // Even this single statement runs in a transaction, so its change is committed and rolled back
    // under the same rules as the multi-row writes.
    database.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, which this method discards. A
      // caller cannot tell whether any row matched.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Releasing in the finally block keeps the shared statement reusable even when
      // executeUpdateDelete throws.
      deleteByPathQuery.release(_stmt);
    }
  }

  /**
   * Sets only useTime on the row with this id and leaves every other column as stored. A larger
   * value moves the sticker earlier in querySubStickers, which sorts by useTime from largest to
   * smallest. A value of 0 or less removes the sticker from that query's results, because the
   * query keeps only useTime > 0.
   */
  @Override
  public void updateUseTime(final int id, final long useTime) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateUseTimeQuery.acquire();
    int _argIndex = 1;
    // The bind order follows the SQL: useTime is parameter 1 and id is parameter 2. Swapping them
    // would write the id into useTime on whichever row has an id equal to the time value.
    _stmt.bindLong(_argIndex, useTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // An id that matches no row changes nothing and raises no error. The returned count is
      // discarded here as well.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Returned to the shared pool whether or not the update threw, like the other
      // single-statement writes.
      updateUseTimeQuery.release(_stmt);
    }
  }

  /**
   * Stores costTime on the row with this id through the shared costTime statement. Other columns,
   * including useTime, are left unchanged.
   */
  @Override
  public void updateTimestamp(final int id, final long costTime) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateCostTimeQuery.acquire();
    int _argIndex = 1;
    // costTime is parameter 1 and id is parameter 2, following the order in the SQL text.
    _stmt.bindLong(_argIndex, costTime);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      // Affects at most the rows with this id. The count of changed rows is ignored, as in the
      // other single-statement writes.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateCostTimeQuery.release(_stmt);
    }
  }

  /**
   * Deletes every row whose chartletId equals the argument; this is the column that queryByName
   * reads. A null argument deletes nothing, because chartletId = NULL is never true.
   */
  @Override
  public void deleteByName(final String shootStickerId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByChartletIdQuery.acquire();
    int _argIndex = 1;
    if (shootStickerId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, shootStickerId);
    }
    database.beginTransaction();
    try {
      // All matching rows are removed by one statement, so inside the transaction they disappear
      // together or, on failure, none of them do.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByChartletIdQuery.release(_stmt);
    }
  }

  /**
   * Returns all rows whose id equals the argument, in a new list that is empty when none match.
   * Reads run without a transaction. The cursor and the pooled query are closed in the finally
   * block even if mapping a row throws.
   */
  @Override
  public List<Sticker> queryById(final int id) {
    // The SQL names the table in lower case while the adapters write to `Sticker`. SQLite table
    // names are case-insensitive, so both refer to the same table.
    final String _sql = "SELECT * FROM sticker where id =?";
    // Takes a pooled query object sized for one argument. It must be released after use, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding; no value in the int range changes.
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    // Passing false uses the returned cursor directly instead of copying it first, and null means
    // the query cannot be cancelled. This method owns the cursor and must close it.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Each column's position is looked up by name once, before the loop, so every row is read by
      // int index. getColumnIndexOrThrow throws if any of the 44 columns is missing from the
      // result, which fails the whole call before any row is read.
      final int _cursorIndexOfChartletSource = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletSource");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlatformType = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfIsLocalRes = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalRes");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfChartletDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletDesc");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMinAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_android_version");
      final int _cursorIndexOfDescImage = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_image");
      final int _cursorIndexOfIsBeauty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_beauty");
      final int _cursorIndexOfMinAndroidDisplayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAndroidDisplayVersion");
      // The _1 suffix marks the text column platformType, as distinct from the int column
      // platform_type found through _cursorIndexOfPlatformType.
      final int _cursorIndexOfPlatformType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformType");
      final int _cursorIndexOfAndroidScopeMemory = CursorUtil.getColumnIndexOrThrow(_cursor, "androidScopeMemory");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfActivityTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "activityTitle");
      final int _cursorIndexOfFaceDetectNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDetectNoticeType");
      final int _cursorIndexOfChartletJoinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletJoinNum");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
      final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "useTime");
      final int _cursorIndexOfChartletRecUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletRecUrl");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfShootResetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shootResetMode");
      final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
      final int _cursorIndexOfSubStickerBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "subStickerBeanList");
      final int _cursorIndexOfIsStickerList = CursorUtil.getColumnIndexOrThrow(_cursor, "isStickerList");
      final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
      final int _cursorIndexOfAuthorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorUserId");
      final int _cursorIndexOfAuthorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "authorAvatarUrl");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      // getCount sizes the list to the number of rows up front, so the list does not grow while it
      // fills.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      // The cursor starts before the first row. With no matching row, the loop body never runs and
      // an empty list is returned, never null.
      while (_cursor.moveToNext()) {
        final Sticker _item;
        // Each row gets a fresh Sticker. Its fields are filled directly or through setters, in the
        // same order as the columns.
        _item = new Sticker();
        // Primitive fields are read without an isNull test, since they cannot hold null.
        _item.chartletSource = _cursor.getInt(_cursorIndexOfChartletSource);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // Every nullable text column gets an isNull test first, and a stored NULL becomes a null
        // field. This mirrors the bindNull branches in the adapters.
        if (_cursor.isNull(_cursorIndexOfChartletId)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(_cursorIndexOfChartletId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.platform_type = _cursor.getInt(_cursorIndexOfPlatformType);
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // createTime and localUpdateTime are read with getLong, the same width they were bound
        // with.
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.localUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocalRes);
        // Any nonzero value reads as true: 1 or 2 give true and 0 gives false. This matches the 1
        // or 0 that the adapters write.
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(_cursorIndexOfDownload);
        if (_cursor.isNull(_cursorIndexOfChartletDesc)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(_cursorIndexOfChartletDesc);
        }
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfMinAndroidVersion)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(_cursorIndexOfMinAndroidVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDescImage)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(_cursorIndexOfDescImage);
        }
        _item.is_beauty = _cursor.getInt(_cursorIndexOfIsBeauty);
        if (_cursor.isNull(_cursorIndexOfMinAndroidDisplayVersion)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(_cursorIndexOfMinAndroidDisplayVersion);
        }
        if (_cursor.isNull(_cursorIndexOfPlatformType_1)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(_cursorIndexOfPlatformType_1);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidScopeMemory)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(_cursorIndexOfAndroidScopeMemory);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityTitle)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(_cursorIndexOfActivityTitle);
        }
        _item.faceDetectNoticeType = _cursor.getInt(_cursorIndexOfFaceDetectNoticeType);
        // chartletJoinNum is read with getLong, matching the long width used when it was written.
        _item.chartletJoinNum = _cursor.getLong(_cursorIndexOfChartletJoinNum);
        if (_cursor.isNull(_cursorIndexOfRecId)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(_cursorIndexOfRecId);
        }
        if (_cursor.isNull(_cursorIndexOfAlg)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(_cursorIndexOfAlg);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        // From path onward, values go through setters instead of fields, mirroring the getters
        // used when binding.
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(_cursorIndexOfDownStatus);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(_cursorIndexOfConfigpath)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(_cursorIndexOfConfigpath);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(_cursorIndexOfChartletRecUrl)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(_cursorIndexOfChartletRecUrl);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(_cursorIndexOfShootResetMode);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSubStickerBeanList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSubStickerBeanList);
        }
        // The stored JSON text, or null for a NULL column, is passed to parseStickers, and the
        // result becomes the sub-sticker list. What parseStickers returns for null decides the
        // list for rows that were saved without one.
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStickerList);
        // The same nonzero-is-true rule as isLocalRes, applied to the column at bind index 40.
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        _item.costTime = _cursor.getLong(_cursorIndexOfCostTime);
        if (_cursor.isNull(_cursorIndexOfAuthorUserId)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(_cursorIndexOfAuthorUserId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorAvatarUrl)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(_cursorIndexOfAuthorAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        // Rows are appended in cursor order. This query has no ORDER BY, so the order is whatever
        // SQLite produces.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released. Both steps run whether the
      // method returns or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose path column equals the argument, in a new list. The list is empty when
   * no row matches or when the argument is null.
   */
  @Override
  public List<Sticker> queryByPath(final String url) {
    final String _sql = "SELECT * FROM sticker where path =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url is bound as NULL. Because `path = NULL` is never true, the result is then empty,
    // not the rows that lack a path.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    database.assertNotSuspendingTransaction();
    // The whole matching set is read through one cursor. The mapping below is the same as in
    // queryById; only the WHERE column differs.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfChartletSource = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletSource");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlatformType = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfIsLocalRes = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalRes");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfChartletDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletDesc");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMinAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_android_version");
      final int _cursorIndexOfDescImage = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_image");
      final int _cursorIndexOfIsBeauty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_beauty");
      final int _cursorIndexOfMinAndroidDisplayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAndroidDisplayVersion");
      final int _cursorIndexOfPlatformType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformType");
      final int _cursorIndexOfAndroidScopeMemory = CursorUtil.getColumnIndexOrThrow(_cursor, "androidScopeMemory");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfActivityTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "activityTitle");
      final int _cursorIndexOfFaceDetectNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDetectNoticeType");
      final int _cursorIndexOfChartletJoinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletJoinNum");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
      final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "useTime");
      final int _cursorIndexOfChartletRecUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletRecUrl");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfShootResetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shootResetMode");
      final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
      final int _cursorIndexOfSubStickerBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "subStickerBeanList");
      final int _cursorIndexOfIsStickerList = CursorUtil.getColumnIndexOrThrow(_cursor, "isStickerList");
      final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
      final int _cursorIndexOfAuthorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorUserId");
      final int _cursorIndexOfAuthorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "authorAvatarUrl");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      // The list is presized from the cursor's row count, so filling it does not resize the
      // backing array.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sticker _item;
        _item = new Sticker();
        _item.chartletSource = _cursor.getInt(_cursorIndexOfChartletSource);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfChartletId)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(_cursorIndexOfChartletId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.platform_type = _cursor.getInt(_cursorIndexOfPlatformType);
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.localUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocalRes);
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(_cursorIndexOfDownload);
        if (_cursor.isNull(_cursorIndexOfChartletDesc)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(_cursorIndexOfChartletDesc);
        }
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfMinAndroidVersion)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(_cursorIndexOfMinAndroidVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDescImage)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(_cursorIndexOfDescImage);
        }
        _item.is_beauty = _cursor.getInt(_cursorIndexOfIsBeauty);
        if (_cursor.isNull(_cursorIndexOfMinAndroidDisplayVersion)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(_cursorIndexOfMinAndroidDisplayVersion);
        }
        if (_cursor.isNull(_cursorIndexOfPlatformType_1)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(_cursorIndexOfPlatformType_1);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidScopeMemory)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(_cursorIndexOfAndroidScopeMemory);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityTitle)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(_cursorIndexOfActivityTitle);
        }
        _item.faceDetectNoticeType = _cursor.getInt(_cursorIndexOfFaceDetectNoticeType);
        _item.chartletJoinNum = _cursor.getLong(_cursorIndexOfChartletJoinNum);
        if (_cursor.isNull(_cursorIndexOfRecId)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(_cursorIndexOfRecId);
        }
        if (_cursor.isNull(_cursorIndexOfAlg)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(_cursorIndexOfAlg);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        // path is set here from the row's own value. It equals the argument for every row this
        // query returns, because the WHERE clause selected on it.
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(_cursorIndexOfDownStatus);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(_cursorIndexOfConfigpath)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(_cursorIndexOfConfigpath);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(_cursorIndexOfChartletRecUrl)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(_cursorIndexOfChartletRecUrl);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(_cursorIndexOfShootResetMode);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSubStickerBeanList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSubStickerBeanList);
        }
        // Rebuilds the sub-sticker list from its stored JSON text, in the same way as every other
        // query method.
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStickerList);
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        _item.costTime = _cursor.getLong(_cursorIndexOfCostTime);
        if (_cursor.isNull(_cursorIndexOfAuthorUserId)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(_cursorIndexOfAuthorUserId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorAvatarUrl)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(_cursorIndexOfAuthorAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The pooled query is released in the finally block, as in the other query methods, whether
      // mapping finished or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose md5 column equals the argument. The value must match exactly, because
   * `=` does no partial or pattern matching.
   */
  @Override
  public List<Sticker> queryByKeyword(final String keyword) {
    // Text comparison here uses SQLite's default BINARY collation, which is case-sensitive, so the
    // same hash written in different letter case does not match.
    final String _sql = "SELECT * FROM sticker where md5 =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null keyword is bound as NULL and matches no row, so the returned list is empty.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    database.assertNotSuspendingTransaction();
    // The cursor is read directly without a copy, and this method closes it in its finally block.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfChartletSource = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletSource");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlatformType = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfIsLocalRes = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalRes");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfChartletDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletDesc");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMinAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_android_version");
      final int _cursorIndexOfDescImage = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_image");
      final int _cursorIndexOfIsBeauty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_beauty");
      final int _cursorIndexOfMinAndroidDisplayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAndroidDisplayVersion");
      final int _cursorIndexOfPlatformType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformType");
      final int _cursorIndexOfAndroidScopeMemory = CursorUtil.getColumnIndexOrThrow(_cursor, "androidScopeMemory");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfActivityTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "activityTitle");
      final int _cursorIndexOfFaceDetectNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDetectNoticeType");
      final int _cursorIndexOfChartletJoinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletJoinNum");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
      final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "useTime");
      final int _cursorIndexOfChartletRecUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletRecUrl");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfShootResetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shootResetMode");
      final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
      final int _cursorIndexOfSubStickerBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "subStickerBeanList");
      final int _cursorIndexOfIsStickerList = CursorUtil.getColumnIndexOrThrow(_cursor, "isStickerList");
      final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
      final int _cursorIndexOfAuthorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorUserId");
      final int _cursorIndexOfAuthorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "authorAvatarUrl");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      // The result holds one Sticker per matching row; several rows with the same md5 all come
      // back.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sticker _item;
        _item = new Sticker();
        _item.chartletSource = _cursor.getInt(_cursorIndexOfChartletSource);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfChartletId)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(_cursorIndexOfChartletId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.platform_type = _cursor.getInt(_cursorIndexOfPlatformType);
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.localUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocalRes);
        // The stored 1 or 0 for isLocalRes becomes true or false again.
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(_cursorIndexOfDownload);
        if (_cursor.isNull(_cursorIndexOfChartletDesc)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(_cursorIndexOfChartletDesc);
        }
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfMinAndroidVersion)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(_cursorIndexOfMinAndroidVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDescImage)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(_cursorIndexOfDescImage);
        }
        _item.is_beauty = _cursor.getInt(_cursorIndexOfIsBeauty);
        if (_cursor.isNull(_cursorIndexOfMinAndroidDisplayVersion)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(_cursorIndexOfMinAndroidDisplayVersion);
        }
        if (_cursor.isNull(_cursorIndexOfPlatformType_1)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(_cursorIndexOfPlatformType_1);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidScopeMemory)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(_cursorIndexOfAndroidScopeMemory);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityTitle)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(_cursorIndexOfActivityTitle);
        }
        _item.faceDetectNoticeType = _cursor.getInt(_cursorIndexOfFaceDetectNoticeType);
        _item.chartletJoinNum = _cursor.getLong(_cursorIndexOfChartletJoinNum);
        if (_cursor.isNull(_cursorIndexOfRecId)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(_cursorIndexOfRecId);
        }
        if (_cursor.isNull(_cursorIndexOfAlg)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(_cursorIndexOfAlg);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(_cursorIndexOfDownStatus);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(_cursorIndexOfConfigpath)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(_cursorIndexOfConfigpath);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(_cursorIndexOfChartletRecUrl)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(_cursorIndexOfChartletRecUrl);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(_cursorIndexOfShootResetMode);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSubStickerBeanList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSubStickerBeanList);
        }
        // The sub-sticker JSON is parsed per row, so the cost grows with the number of matching
        // rows.
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStickerList);
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        _item.costTime = _cursor.getLong(_cursorIndexOfCostTime);
        if (_cursor.isNull(_cursorIndexOfAuthorUserId)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(_cursorIndexOfAuthorUserId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorAvatarUrl)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(_cursorIndexOfAuthorAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the pooled query is released second, on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose chartletId equals the argument. This is the read counterpart of
   * deleteByName, which removes the same set of rows for the same value.
   */
  @Override
  public List<Sticker> queryByName(final String id) {
    // chartletId is compared by exact equality; when several rows share a chartletId, all of them
    // come back.
    final String _sql = "SELECT * FROM sticker where chartletId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL and returns an empty list, because no row satisfies `chartletId =
    // NULL`.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    database.assertNotSuspendingTransaction();
    // Runs without a transaction, the same as the other query methods; a reader does not block
    // behind this class's writers.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfChartletSource = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletSource");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlatformType = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfIsLocalRes = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalRes");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfChartletDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletDesc");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMinAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_android_version");
      final int _cursorIndexOfDescImage = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_image");
      final int _cursorIndexOfIsBeauty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_beauty");
      final int _cursorIndexOfMinAndroidDisplayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAndroidDisplayVersion");
      final int _cursorIndexOfPlatformType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformType");
      final int _cursorIndexOfAndroidScopeMemory = CursorUtil.getColumnIndexOrThrow(_cursor, "androidScopeMemory");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfActivityTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "activityTitle");
      final int _cursorIndexOfFaceDetectNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDetectNoticeType");
      final int _cursorIndexOfChartletJoinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletJoinNum");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
      final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "useTime");
      final int _cursorIndexOfChartletRecUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletRecUrl");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfShootResetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shootResetMode");
      final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
      final int _cursorIndexOfSubStickerBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "subStickerBeanList");
      final int _cursorIndexOfIsStickerList = CursorUtil.getColumnIndexOrThrow(_cursor, "isStickerList");
      final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
      final int _cursorIndexOfAuthorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorUserId");
      final int _cursorIndexOfAuthorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "authorAvatarUrl");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      // Presized from the row count; the list returned is a new ArrayList that the caller may
      // change.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sticker _item;
        _item = new Sticker();
        _item.chartletSource = _cursor.getInt(_cursorIndexOfChartletSource);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfChartletId)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(_cursorIndexOfChartletId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.platform_type = _cursor.getInt(_cursorIndexOfPlatformType);
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.localUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocalRes);
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(_cursorIndexOfDownload);
        if (_cursor.isNull(_cursorIndexOfChartletDesc)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(_cursorIndexOfChartletDesc);
        }
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfMinAndroidVersion)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(_cursorIndexOfMinAndroidVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDescImage)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(_cursorIndexOfDescImage);
        }
        _item.is_beauty = _cursor.getInt(_cursorIndexOfIsBeauty);
        if (_cursor.isNull(_cursorIndexOfMinAndroidDisplayVersion)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(_cursorIndexOfMinAndroidDisplayVersion);
        }
        if (_cursor.isNull(_cursorIndexOfPlatformType_1)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(_cursorIndexOfPlatformType_1);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidScopeMemory)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(_cursorIndexOfAndroidScopeMemory);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityTitle)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(_cursorIndexOfActivityTitle);
        }
        _item.faceDetectNoticeType = _cursor.getInt(_cursorIndexOfFaceDetectNoticeType);
        _item.chartletJoinNum = _cursor.getLong(_cursorIndexOfChartletJoinNum);
        if (_cursor.isNull(_cursorIndexOfRecId)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(_cursorIndexOfRecId);
        }
        if (_cursor.isNull(_cursorIndexOfAlg)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(_cursorIndexOfAlg);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(_cursorIndexOfDownStatus);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(_cursorIndexOfConfigpath)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(_cursorIndexOfConfigpath);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(_cursorIndexOfChartletRecUrl)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(_cursorIndexOfChartletRecUrl);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(_cursorIndexOfShootResetMode);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSubStickerBeanList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSubStickerBeanList);
        }
        // A row that has NULL in subStickerBeanList passes null to parseStickers.
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStickerList);
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        _item.costTime = _cursor.getLong(_cursorIndexOfCostTime);
        if (_cursor.isNull(_cursorIndexOfAuthorUserId)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(_cursorIndexOfAuthorUserId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorAvatarUrl)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(_cursorIndexOfAuthorAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The pooled query object must be released exactly once after use; this finally block does
      // so.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit rows whose useTime is greater than zero, with the largest useTime first.
   * For example, rows with useTime 5, 0, 9 and 3 and a limit of 2 give the rows with 9 and then 5.
   * The row with 0 is dropped before the limit applies.
   */
  @Override
  public List<Sticker> querySubStickers(final int limit) {
    // Rows with a useTime of 0 or below never appear, whatever the limit. Rows with equal useTime
    // come back in no fixed order, because there is no second sort key.
    final String _sql = "SELECT * FROM sticker   where useTime >0  order by useTime desc limit ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a parameter. SQLite returns no rows for a limit of 0 and treats a
    // negative limit as no limit.
    _statement.bindLong(_argIndex, limit);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Columns are looked up by name, so the positions do not depend on the select order that
      // SELECT * produces.
      final int _cursorIndexOfChartletSource = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletSource");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChartletId = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPlatformType = CursorUtil.getColumnIndexOrThrow(_cursor, "platform_type");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfIsLocalRes = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalRes");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfChartletDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletDesc");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "musicId");
      final int _cursorIndexOfMinAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "min_android_version");
      final int _cursorIndexOfDescImage = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_image");
      final int _cursorIndexOfIsBeauty = CursorUtil.getColumnIndexOrThrow(_cursor, "is_beauty");
      final int _cursorIndexOfMinAndroidDisplayVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "minAndroidDisplayVersion");
      final int _cursorIndexOfPlatformType_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "platformType");
      final int _cursorIndexOfAndroidScopeMemory = CursorUtil.getColumnIndexOrThrow(_cursor, "androidScopeMemory");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activityId");
      final int _cursorIndexOfActivityTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "activityTitle");
      final int _cursorIndexOfFaceDetectNoticeType = CursorUtil.getColumnIndexOrThrow(_cursor, "faceDetectNoticeType");
      final int _cursorIndexOfChartletJoinNum = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletJoinNum");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
      final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
      final int _cursorIndexOfMusicPath = CursorUtil.getColumnIndexOrThrow(_cursor, "musicPath");
      final int _cursorIndexOfUseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "useTime");
      final int _cursorIndexOfChartletRecUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletRecUrl");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceType");
      final int _cursorIndexOfShootResetMode = CursorUtil.getColumnIndexOrThrow(_cursor, "shootResetMode");
      final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
      final int _cursorIndexOfSubStickerBeanList = CursorUtil.getColumnIndexOrThrow(_cursor, "subStickerBeanList");
      final int _cursorIndexOfIsStickerList = CursorUtil.getColumnIndexOrThrow(_cursor, "isStickerList");
      final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
      final int _cursorIndexOfAuthorUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "authorUserId");
      final int _cursorIndexOfAuthorAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "authorAvatarUrl");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "authorName");
      // Presized from the row count, which is at most the limit given.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Sticker _item;
        _item = new Sticker();
        _item.chartletSource = _cursor.getInt(_cursorIndexOfChartletSource);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfChartletId)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(_cursorIndexOfChartletId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.platform_type = _cursor.getInt(_cursorIndexOfPlatformType);
        if (_cursor.isNull(_cursorIndexOfIcon)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(_cursorIndexOfIcon);
        }
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        if (_cursor.isNull(_cursorIndexOfMd5)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(_cursorIndexOfMd5);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.localUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocalRes);
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(_cursorIndexOfDownload);
        if (_cursor.isNull(_cursorIndexOfChartletDesc)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(_cursorIndexOfChartletDesc);
        }
        _item.position = _cursor.getInt(_cursorIndexOfPosition);
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfMinAndroidVersion)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(_cursorIndexOfMinAndroidVersion);
        }
        if (_cursor.isNull(_cursorIndexOfDescImage)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(_cursorIndexOfDescImage);
        }
        _item.is_beauty = _cursor.getInt(_cursorIndexOfIsBeauty);
        if (_cursor.isNull(_cursorIndexOfMinAndroidDisplayVersion)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(_cursorIndexOfMinAndroidDisplayVersion);
        }
        if (_cursor.isNull(_cursorIndexOfPlatformType_1)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(_cursorIndexOfPlatformType_1);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidScopeMemory)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(_cursorIndexOfAndroidScopeMemory);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityTitle)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(_cursorIndexOfActivityTitle);
        }
        _item.faceDetectNoticeType = _cursor.getInt(_cursorIndexOfFaceDetectNoticeType);
        _item.chartletJoinNum = _cursor.getLong(_cursorIndexOfChartletJoinNum);
        if (_cursor.isNull(_cursorIndexOfRecId)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(_cursorIndexOfRecId);
        }
        if (_cursor.isNull(_cursorIndexOfAlg)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(_cursorIndexOfAlg);
        }
        final String _tmpPath;
        if (_cursor.isNull(_cursorIndexOfPath)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(_cursorIndexOfPath);
        }
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(_cursorIndexOfDownStatus);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(_cursorIndexOfConfigpath)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(_cursorIndexOfConfigpath);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(_cursorIndexOfMusicPath)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(_cursorIndexOfMusicPath);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        _tmpUseTime = _cursor.getLong(_cursorIndexOfUseTime);
        // useTime is read with getLong. It is the value this query sorted on, so the list is in
        // descending order of it.
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(_cursorIndexOfChartletRecUrl)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(_cursorIndexOfChartletRecUrl);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(_cursorIndexOfSourceType);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(_cursorIndexOfShootResetMode);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSubStickerBeanList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfSubStickerBeanList);
        }
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsStickerList);
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        _item.costTime = _cursor.getLong(_cursorIndexOfCostTime);
        if (_cursor.isNull(_cursorIndexOfAuthorUserId)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(_cursorIndexOfAuthorUserId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorAvatarUrl)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(_cursorIndexOfAuthorAvatarUrl);
        }
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        _result.add(_item);
      }
      // The returned list keeps the cursor's sorted order, because rows are appended as they are
      // read.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose path is not NULL; rows with a NULL path are left out. There is no
   * ORDER BY, so the row order is whatever SQLite produces.
   */
  @Override
  public List<Sticker> queryAll() {
    // Lists all 44 columns with aliases, in the same order as the insert statement. This fixes
    // their cursor positions at 0 to 43, so no lookup by name is needed.
    final String _sql = "SELECT `sticker`.`chartletSource` AS `chartletSource`, `sticker`.`id` AS `id`, `sticker`.`chartletId` AS `chartletId`, `sticker`.`type` AS `type`, `sticker`.`platform_type` AS `platform_type`, `sticker`.`icon` AS `icon`, `sticker`.`url` AS `url`, `sticker`.`md5` AS `md5`, `sticker`.`name` AS `name`, `sticker`.`createTime` AS `createTime`, `sticker`.`localUpdateTime` AS `localUpdateTime`, `sticker`.`isLocalRes` AS `isLocalRes`, `sticker`.`download` AS `download`, `sticker`.`chartletDesc` AS `chartletDesc`, `sticker`.`position` AS `position`, `sticker`.`musicId` AS `musicId`, `sticker`.`min_android_version` AS `min_android_version`, `sticker`.`desc_image` AS `desc_image`, `sticker`.`is_beauty` AS `is_beauty`, `sticker`.`minAndroidDisplayVersion` AS `minAndroidDisplayVersion`, `sticker`.`platformType` AS `platformType`, `sticker`.`androidScopeMemory` AS `androidScopeMemory`, `sticker`.`activityId` AS `activityId`, `sticker`.`activityTitle` AS `activityTitle`, `sticker`.`faceDetectNoticeType` AS `faceDetectNoticeType`, `sticker`.`chartletJoinNum` AS `chartletJoinNum`, `sticker`.`rec_id` AS `rec_id`, `sticker`.`alg` AS `alg`, `sticker`.`path` AS `path`, `sticker`.`progress` AS `progress`, `sticker`.`downStatus` AS `downStatus`, `sticker`.`configpath` AS `configpath`, `sticker`.`musicPath` AS `musicPath`, `sticker`.`useTime` AS `useTime`, `sticker`.`chartletRecUrl` AS `chartletRecUrl`, `sticker`.`sourceType` AS `sourceType`, `sticker`.`shootResetMode` AS `shootResetMode`, `sticker`.`chartletEntryUrl` AS `chartletEntryUrl`, `sticker`.`subStickerBeanList` AS `subStickerBeanList`, `sticker`.`isStickerList` AS `isStickerList`, `sticker`.`costTime` AS `costTime`, `sticker`.`authorUserId` AS `authorUserId`, `sticker`.`authorAvatarUrl` AS `authorAvatarUrl`, `sticker`.`authorName` AS `authorName` FROM sticker where path IS NOT NULL";
    // The query takes no arguments, so the pooled query object is acquired with an argument count
    // of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The cursor is read directly and closed in the finally block, like the other query methods.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions follow the explicit select list above.
      final List<Sticker> _result = new ArrayList<Sticker>(_cursor.getCount());
      // Each row is read by fixed position. Reordering the select list without updating these
      // indices would put values into the wrong fields.
      while (_cursor.moveToNext()) {
        final Sticker _item;
        _item = new Sticker();
        // Each cursor index is one less than the column's 1-based bind index in the insert
        // adapter. For example, path is bind index 29 and cursor index 28.
        _item.chartletSource = _cursor.getInt(0);
        _item.id = _cursor.getInt(1);
        if (_cursor.isNull(2)) {
          _item.chartletId = null;
        } else {
          _item.chartletId = _cursor.getString(2);
        }
        _item.type = _cursor.getInt(3);
        _item.platform_type = _cursor.getInt(4);
        if (_cursor.isNull(5)) {
          _item.icon = null;
        } else {
          _item.icon = _cursor.getString(5);
        }
        if (_cursor.isNull(6)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(6);
        }
        if (_cursor.isNull(7)) {
          _item.md5 = null;
        } else {
          _item.md5 = _cursor.getString(7);
        }
        if (_cursor.isNull(8)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(8);
        }
        _item.createTime = _cursor.getLong(9);
        _item.localUpdateTime = _cursor.getLong(10);
        final int _tmp;
        _tmp = _cursor.getInt(11);
        // Cursor index 11 holds isLocalRes, and any nonzero value there reads as true.
        _item.isLocalRes = _tmp != 0;
        _item.download = _cursor.getInt(12);
        if (_cursor.isNull(13)) {
          _item.chartletDesc = null;
        } else {
          _item.chartletDesc = _cursor.getString(13);
        }
        _item.position = _cursor.getInt(14);
        if (_cursor.isNull(15)) {
          _item.musicId = null;
        } else {
          _item.musicId = _cursor.getString(15);
        }
        if (_cursor.isNull(16)) {
          _item.min_android_version = null;
        } else {
          _item.min_android_version = _cursor.getString(16);
        }
        if (_cursor.isNull(17)) {
          _item.desc_image = null;
        } else {
          _item.desc_image = _cursor.getString(17);
        }
        // Index 18 is is_beauty, read as a plain int. Index 19 begins the text columns
        // minAndroidDisplayVersion and platformType.
        _item.is_beauty = _cursor.getInt(18);
        if (_cursor.isNull(19)) {
          _item.minAndroidDisplayVersion = null;
        } else {
          _item.minAndroidDisplayVersion = _cursor.getString(19);
        }
        if (_cursor.isNull(20)) {
          _item.platformType = null;
        } else {
          _item.platformType = _cursor.getString(20);
        }
        if (_cursor.isNull(21)) {
          _item.androidScopeMemory = null;
        } else {
          _item.androidScopeMemory = _cursor.getString(21);
        }
        if (_cursor.isNull(22)) {
          _item.activityId = null;
        } else {
          _item.activityId = _cursor.getString(22);
        }
        if (_cursor.isNull(23)) {
          _item.activityTitle = null;
        } else {
          _item.activityTitle = _cursor.getString(23);
        }
        _item.faceDetectNoticeType = _cursor.getInt(24);
        _item.chartletJoinNum = _cursor.getLong(25);
        if (_cursor.isNull(26)) {
          _item.rec_id = null;
        } else {
          _item.rec_id = _cursor.getString(26);
        }
        if (_cursor.isNull(27)) {
          _item.alg = null;
        } else {
          _item.alg = _cursor.getString(27);
        }
        final String _tmpPath;
        // Index 28 is path. The WHERE clause has already excluded NULL values for it.
        if (_cursor.isNull(28)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursor.getString(28);
        }
        _item.setPath(_tmpPath);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(29);
        _item.setProgress(_tmpProgress);
        final int _tmpDownStatus;
        _tmpDownStatus = _cursor.getInt(30);
        _item.setDownStatus(_tmpDownStatus);
        final String _tmpConfigpath;
        if (_cursor.isNull(31)) {
          _tmpConfigpath = null;
        } else {
          _tmpConfigpath = _cursor.getString(31);
        }
        _item.setConfigpath(_tmpConfigpath);
        final String _tmpMusicPath;
        if (_cursor.isNull(32)) {
          _tmpMusicPath = null;
        } else {
          _tmpMusicPath = _cursor.getString(32);
        }
        _item.setMusicPath(_tmpMusicPath);
        final long _tmpUseTime;
        // Index 33 is useTime, read with getLong.
        _tmpUseTime = _cursor.getLong(33);
        _item.setUseTime(_tmpUseTime);
        final String _tmpChartletRecUrl;
        if (_cursor.isNull(34)) {
          _tmpChartletRecUrl = null;
        } else {
          _tmpChartletRecUrl = _cursor.getString(34);
        }
        _item.setChartletRecUrl(_tmpChartletRecUrl);
        final int _tmpSourceType;
        _tmpSourceType = _cursor.getInt(35);
        _item.setSourceType(_tmpSourceType);
        final int _tmpShootResetMode;
        _tmpShootResetMode = _cursor.getInt(36);
        _item.setShootResetMode(_tmpShootResetMode);
        final String _tmpChartletEntryUrl;
        if (_cursor.isNull(37)) {
          _tmpChartletEntryUrl = null;
        } else {
          _tmpChartletEntryUrl = _cursor.getString(37);
        }
        _item.setChartletEntryUrl(_tmpChartletEntryUrl);
        final String _tmp_1;
        if (_cursor.isNull(38)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(38);
        }
        // Index 38 holds the sub-sticker JSON, which parseStickers turns back into a list.
        _item.setSubStickerBeanList(subStickerConverter.parseStickers(_tmp_1));
        final boolean _tmpIsStickerList;
        final int _tmp_2;
        // Index 39 is isStickerList, and a nonzero value reads as true.
        _tmp_2 = _cursor.getInt(39);
        _tmpIsStickerList = _tmp_2 != 0;
        _item.setStickerList(_tmpIsStickerList);
        // Index 40 is costTime, read with getLong.
        _item.costTime = _cursor.getLong(40);
        if (_cursor.isNull(41)) {
          _item.authorUserId = null;
        } else {
          _item.authorUserId = _cursor.getString(41);
        }
        if (_cursor.isNull(42)) {
          _item.authorAvatarUrl = null;
        } else {
          _item.authorAvatarUrl = _cursor.getString(42);
        }
        // Index 43 is authorName, the last column in the select list.
        if (_cursor.isNull(43)) {
          _item.authorName = null;
        } else {
          _item.authorName = _cursor.getString(43);
        }
        _result.add(_item);
      }
      // An empty table, or one where every row has a NULL path, yields an empty list rather than
      // null.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports an empty list of converter classes to be supplied from outside. The only converter
   * this class uses is the subStickerConverter field, which is created along with the instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
