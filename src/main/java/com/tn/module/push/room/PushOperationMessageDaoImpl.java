/*
 * Stores and reads PushOperationMessage rows in the operation_message table through the
 * RoomDatabase passed to the constructor. The constructor builds the statement adapters once.
 * insert and update bind thirty values to fixed positions that follow the column lists in their
 * SQL. The read methods map each result row back by column name, so the column lists, bind
 * positions and read mapping have to change together. body and rec pass through one shared
 * JsonUtil, which turns them into JSON text on write and back on read. Each write runs in its own
 * transaction, and each read closes its cursor and releases its query in a finally block.
 */
package com.tn.module.push.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.json.JsonUtil;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.tn.module.push.bean.PushOperationMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public method opens and closes its own statement or transaction and needs nothing from
 * earlier calls. The only set-up it relies on is the work the constructor does.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PushOperationMessageDaoImpl implements PushOperationDao {
  // One converter is shared by the insert adapter, the update adapter and every read method. Reads
  // parse text that earlier writes stored with it, so both directions must keep the same format or
  // older rows stop reading back.
  private final JsonUtil __dataConverter = new JsonUtil();

  // The database that every adapter, shared statement and query here is tied to. All transactions
  // and cursors in this class are opened on it.
  private final RoomDatabase __db;

  // Adapter used by insert. It writes with INSERT OR REPLACE, so when the new row clashes with an
  // existing one on a unique column such as the key, SQLite deletes the old row and writes the new
  // one in its place.
  private final EntityInsertionAdapter<PushOperationMessage> __insertionAdapterOfPushOperationMessage;

  private final EntityInsertionAdapter<PushOperationMessage> __insertionAdapterOfPushOperationMessage_1;

  private final EntityDeletionOrUpdateAdapter<PushOperationMessage> __deletionAdapterOfPushOperationMessage;

  // Adapter used by update. It rewrites all thirty columns of the row found by _id.
  private final EntityDeletionOrUpdateAdapter<PushOperationMessage> __updateAdapterOfPushOperationMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByNotifyId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // The compiled DELETE that updateStatus runs. SharedSQLiteStatement hands out one reusable
  // statement while it is free, so every acquire must be matched by a release or later calls keep
  // building new statements.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByShowStatusAndMsgType;

  // Only stores the database and builds the adapters. The SQL text of each is compiled when that
  // adapter first acquires its statement, not here, so a mistake in a query string shows up on
  // first use rather than at construction.
  public PushOperationMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPushOperationMessage = new EntityInsertionAdapter<PushOperationMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound 0 into NULL for _id. For a rowid-backed key, that lets SQLite
        // choose the next id instead of writing 0. Any other _id is written as given and, through
        // OR REPLACE, takes the place of a row already holding that key.
        return "INSERT OR REPLACE INTO `operation_message` (`_id`,`imageList`,`style`,`deeplink`,`os_style`,`os_image_list`,`ver`,`title`,`type`,`desc`,`image`,`imageSize`,`networkStatus`,`priority`,`msgValidStartTime`,`msgValidEndTime`,`configId`,`displayMode`,`body`,`rec`,`msgId`,`msgType`,`extra`,`showStatus`,`notifyId`,`showTimes`,`isAutoHide`,`showData`,`insertTime`,`fromType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushOperationMessage value) {
        // Position 1 is _id. An entity whose _id is still 0 reaches the table as NULL through
        // nullif, and insert returns the row id that results. The entity itself is left holding 0.
        stmt.bindLong(1, value.get_id());
        // Each nullable String is bound with bindNull when absent, because bindString rejects a
        // null argument. Dropping the check would make insert throw for any message with that
        // field unset.
        if (value.getImageList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageList());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStyle());
        }
        if (value.getDeeplink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeeplink());
        }
        if (value.getOsStyle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOsStyle());
        }
        if (value.getOsImageList() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOsImageList());
        }
        // Column ver is filled from getVersion. From here on, several columns differ from their
        // getters: desc takes getContent and image takes getImageUrl. Keep each index matched to
        // its place in the createQuery column list, not to the getter name.
        stmt.bindLong(7, value.getVersion());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContent());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageSize());
        }
        // Primitive fields are bound directly with bindLong, so these columns never receive NULL
        // from this adapter. An int widens to long without loss, so a value such as priority 3 is
        // stored as 3.
        stmt.bindLong(13, value.getNetworkStatus());
        stmt.bindLong(14, value.getPriority());
        stmt.bindLong(15, value.getMsgValidStartTime());
        stmt.bindLong(16, value.getMsgValidEndTime());
        if (value.getConfigId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getConfigId());
        }
        // displayMode is a primitive like the ones above and so is always written as a number. A
        // message that never set it is stored with the value its getter returns.
        stmt.bindLong(18, value.getDisplayMode());
        final String _tmp;
        // body is stored as the JSON text JsonUtil produces. When toJson yields null the column
        // gets NULL, and the read methods then pass null to fromJson.
        _tmp = __dataConverter.toJson(value.getBody());
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp);
        }
        final String _tmp_1;
        // rec follows the same path as body: converted to JSON text by the shared converter, or
        // NULL when the converter returns null.
        _tmp_1 = __dataConverter.toJson(value.getRec());
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_1);
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMsgId());
        }
        // msgType is bound as a number here. getListByNetworkStatus, getMessagesByType and
        // updateStatus all filter on this column, so the value written decides which of them will
        // later see the row.
        stmt.bindLong(22, value.getMsgType());
        if (value.getExtra() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtra());
        }
        // showStatus is stored as given. The DELETE behind updateStatus and the query in
        // getListByShowStatus both match on it.
        stmt.bindLong(24, value.getShowStatus());
        // notifyId is an Integer, so null is stored as NULL instead of 0. That keeps an absent id
        // apart from id 0, and the read methods restore it the same way.
        if (value.getNotifyId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getNotifyId());
        }
        stmt.bindLong(26, value.getShowTimes());
        final int _tmp_2;
        // The boolean is stored as 1 or 0 because SQLite has no boolean type. The read methods
        // treat any non-zero value as true.
        _tmp_2 = value.isAutoHide() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        stmt.bindLong(28, value.getShowData());
        // insertTime is written exactly as the entity holds it. Nothing in this adapter stamps the
        // current time, so a caller that never set it stores whatever the getter returns.
        stmt.bindLong(29, value.getInsertTime());
        // fromType is the last column. If the column list in createQuery grows, new positions must
        // follow on from 30 here and in the update adapter, whose WHERE key then moves past them.
        if (value.getFromType() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getFromType());
        }
      }
    };
    this.__insertionAdapterOfPushOperationMessage_1 = new EntityInsertionAdapter<PushOperationMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `operation_message` (`_id`,`imageList`,`style`,`deeplink`,`os_style`,`os_image_list`,`ver`,`title`,`type`,`desc`,`image`,`imageSize`,`networkStatus`,`priority`,`msgValidStartTime`,`msgValidEndTime`,`configId`,`displayMode`,`body`,`rec`,`msgId`,`msgType`,`extra`,`showStatus`,`notifyId`,`showTimes`,`isAutoHide`,`showData`,`insertTime`,`fromType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushOperationMessage value) {
        stmt.bindLong(1, value.get_id());
        if (value.getImageList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageList());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStyle());
        }
        if (value.getDeeplink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeeplink());
        }
        if (value.getOsStyle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOsStyle());
        }
        if (value.getOsImageList() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOsImageList());
        }
        stmt.bindLong(7, value.getVersion());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContent());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageSize());
        }
        stmt.bindLong(13, value.getNetworkStatus());
        stmt.bindLong(14, value.getPriority());
        stmt.bindLong(15, value.getMsgValidStartTime());
        stmt.bindLong(16, value.getMsgValidEndTime());
        if (value.getConfigId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getConfigId());
        }
        stmt.bindLong(18, value.getDisplayMode());
        final String _tmp;
        _tmp = __dataConverter.toJson(value.getBody());
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __dataConverter.toJson(value.getRec());
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_1);
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMsgId());
        }
        stmt.bindLong(22, value.getMsgType());
        if (value.getExtra() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtra());
        }
        stmt.bindLong(24, value.getShowStatus());
        if (value.getNotifyId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getNotifyId());
        }
        stmt.bindLong(26, value.getShowTimes());
        final int _tmp_2;
        _tmp_2 = value.isAutoHide() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        stmt.bindLong(28, value.getShowData());
        stmt.bindLong(29, value.getInsertTime());
        if (value.getFromType() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getFromType());
        }
      }
    };
    this.__deletionAdapterOfPushOperationMessage = new EntityDeletionOrUpdateAdapter<PushOperationMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `operation_message` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushOperationMessage value) {
        stmt.bindLong(1, value.get_id());
      }
    };
    // Rewrites every column of the row whose _id matches the entity. The key is both set and used
    // in WHERE with the same value, so update never moves a row to another id.
    this.__updateAdapterOfPushOperationMessage = new EntityDeletionOrUpdateAdapter<PushOperationMessage>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation fails this statement and throws. Because update
        // runs it inside a transaction that then never reaches setTransactionSuccessful, nothing
        // from the call is kept.
        return "UPDATE OR ABORT `operation_message` SET `_id` = ?,`imageList` = ?,`style` = ?,`deeplink` = ?,`os_style` = ?,`os_image_list` = ?,`ver` = ?,`title` = ?,`type` = ?,`desc` = ?,`image` = ?,`imageSize` = ?,`networkStatus` = ?,`priority` = ?,`msgValidStartTime` = ?,`msgValidEndTime` = ?,`configId` = ?,`displayMode` = ?,`body` = ?,`rec` = ?,`msgId` = ?,`msgType` = ?,`extra` = ?,`showStatus` = ?,`notifyId` = ?,`showTimes` = ?,`isAutoHide` = ?,`showData` = ?,`insertTime` = ?,`fromType` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PushOperationMessage value) {
        // Positions 1 to 30 follow the SET list, which names the columns in the same order as the
        // insert adapter's column list. The bind calls therefore mirror the insert binding step
        // for step, and a change to one must be made in both.
        stmt.bindLong(1, value.get_id());
        if (value.getImageList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImageList());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStyle());
        }
        if (value.getDeeplink() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDeeplink());
        }
        if (value.getOsStyle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOsStyle());
        }
        if (value.getOsImageList() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOsImageList());
        }
        stmt.bindLong(7, value.getVersion());
        if (value.getTitle() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTitle());
        }
        if (value.getType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getType());
        }
        if (value.getContent() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getContent());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getImageSize() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageSize());
        }
        stmt.bindLong(13, value.getNetworkStatus());
        stmt.bindLong(14, value.getPriority());
        stmt.bindLong(15, value.getMsgValidStartTime());
        stmt.bindLong(16, value.getMsgValidEndTime());
        if (value.getConfigId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getConfigId());
        }
        stmt.bindLong(18, value.getDisplayMode());
        final String _tmp;
        // body is converted to JSON here too, so an update stores the same text form that insert
        // does and the read methods can parse either.
        _tmp = __dataConverter.toJson(value.getBody());
        if (_tmp == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __dataConverter.toJson(value.getRec());
        if (_tmp_1 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, _tmp_1);
        }
        if (value.getMsgId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getMsgId());
        }
        stmt.bindLong(22, value.getMsgType());
        if (value.getExtra() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getExtra());
        }
        stmt.bindLong(24, value.getShowStatus());
        // Absent notifyId is written back as NULL, so an update can clear a notify id that a row
        // had before.
        if (value.getNotifyId() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getNotifyId());
        }
        stmt.bindLong(26, value.getShowTimes());
        final int _tmp_2;
        _tmp_2 = value.isAutoHide() ? 1 : 0;
        stmt.bindLong(27, _tmp_2);
        stmt.bindLong(28, value.getShowData());
        stmt.bindLong(29, value.getInsertTime());
        if (value.getFromType() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getFromType());
        }
        // Position 31 feeds the WHERE clause with get_id() again. insert never binds 0 to _id, so
        // an entity still holding 0 normally matches no row, and the update then changes nothing
        // and raises no error.
        stmt.bindLong(31, value.get_id());
      }
    };
    this.__preparedStmtOfDeleteByNotifyId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM operation_message WHERE notifyId == ? and showStatus !=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM operation_message";
        return _query;
      }
    };
    // This statement removes rows of one msgType whose showStatus differs from the first argument
    // and whose configId is present. Rows with a NULL configId are kept whatever their status.
    this.__preparedStmtOfDeleteByShowStatusAndMsgType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example with arguments 1 and 2: a row with showStatus 0, msgType 2 and configId "a" is
        // deleted. Rows (1, 2, "a"), (0, 3, "a") and (0, 2, NULL) stay. SQLite reads == as = and
        // the postfix not null as IS NOT NULL.
        final String _query = "DELETE FROM operation_message WHERE showStatus != ? and msgType == ? and configId not null";
        return _query;
      }
    };
  }

  // Writes the message with INSERT OR REPLACE in its own transaction and returns the row id the
  // database reports. The passed object is not given that id, so a caller that keeps using the
  // object must set it from the return value.
  @Override
  public long insert(PushOperationMessage pushOperationMessage) {
    // Throws when a suspending Room transaction is open that this blocking call would run outside
    // of. The same check is made at the start of every method here that touches the database.
    __db.assertNotSuspendingTransaction();
    // Room's beginTransaction also refuses to run on the main thread unless the database was built
    // to allow main-thread queries, so callers need a background thread.
    __db.beginTransaction();
    try {
      // The id is held in a local so that setTransactionSuccessful() runs before the method returns. setTransactionSuccessful() is reached only
      // when the insert returns without throwing.
      long _result = __insertionAdapterOfPushOperationMessage.insertAndReturnId(pushOperationMessage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. After an exception the insert
      // is rolled back and the exception reaches the caller.
      __db.endTransaction();
    }
  }

  // Rewrites the stored row whose _id equals the message's _id. The affected-row count that handle
  // returns is dropped, so a message with no matching row is ignored without any signal to the
  // caller.
  @Override
  public void update(PushOperationMessage pushOperationMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful() below is reached only when handle returns without throwing; endTransaction() in finally runs either
      // way.
      __updateAdapterOfPushOperationMessage.handle(pushOperationMessage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the shared DELETE built in the constructor. It removes rows of msgType whose showStatus
  // is not the given value and whose configId is set. Nothing is returned, so the caller cannot
  // tell how many rows were removed.
  @Override
  public void updateStatus(int showStatus, int msgType) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement if no other call holds it, or a new one
    // otherwise. Both arguments are bound before the transaction opens, since binding reads no
    // rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByShowStatusAndMsgType.acquire();
    int _argIndex = 1;
    // Position 1 is the showStatus value that protects a row from deletion. Position 2 is the
    // msgType whose other rows are cleared.
    _stmt.bindLong(_argIndex, showStatus);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, msgType);
    __db.beginTransaction();
    try {
      // setTransactionSuccessful() is reached only if execution does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after endTransaction(), so the statement goes back for reuse even when execution
      // throws.
      __preparedStmtOfDeleteByShowStatusAndMsgType.release(_stmt);
    }
  }

  // Returns the first row whose msgId equals the argument, or null when none does. The SQL has no
  // ORDER BY, so when several rows share a msgId, which one comes first is not fixed.
  @Override
  public PushOperationMessage getByMsgId(String msgId) {
    final String _sql = "SELECT * FROM operation_message WHERE msgId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null msgId binds NULL. In SQL, msgId = NULL is never true, so the method then returns null
    // even if rows with a NULL msgId exist.
    if (msgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgId);
    }
    // Unlike the write methods, the argument is bound before this check, because the query object
    // is only filled here and touches no data until DBUtil.query runs it.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal and without first copying the cursor into memory.
    // The cursor stays open until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before any row is read, and a name missing from the
      // result throws. With SELECT *, the mapping does not depend on the order of columns in the
      // table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfOsStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "os_style");
      final int _cursorIndexOfOsImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "os_image_list");
      // ver maps back to version, desc to content and image to imageUrl, mirroring the positions
      // the insert adapter wrote them to.
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
      final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
      final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
      final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
      final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
      final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "fromType");
      final PushOperationMessage _result;
      // Only the first row is read. moveToFirst returns false on an empty result, which leads to
      // the null branch below.
      if (_cursor.moveToFirst()) {
        _result = new PushOperationMessage();
        final long _tmp;
        // Primitive columns are read without an isNull check, unlike the String and Integer ones,
        // because their setters take primitive values.
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _result.set_id(_tmp);
        final String _tmp_1;
        // isNull is checked before getString, so an absent text value reaches the setter as null
        // rather than as whatever the cursor would return for it.
        if (_cursor.isNull(_cursorIndexOfImageList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageList);
        }
        _result.setImageList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfStyle);
        }
        _result.setStyle(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDeeplink);
        }
        _result.setDeeplink(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOsStyle)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOsStyle);
        }
        _result.setOsStyle(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfOsImageList)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfOsImageList);
        }
        _result.setOsImageList(_tmp_5);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfVersion);
        _result.setVersion(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfTitle);
        }
        _result.setTitle(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfType);
        }
        _result.setType(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfContent);
        }
        _result.setContent(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _result.setImageUrl(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfImageSize)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfImageSize);
        }
        _result.setImageSize(_tmp_11);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfNetworkStatus);
        _result.setNetworkStatus(_tmp_12);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPriority);
        _result.setPriority(_tmp_13);
        final long _tmp_14;
        _tmp_14 = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
        _result.setMsgValidStartTime(_tmp_14);
        final long _tmp_15;
        _tmp_15 = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
        _result.setMsgValidEndTime(_tmp_15);
        final String _tmp_16;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getString(_cursorIndexOfConfigId);
        }
        _result.setConfigId(_tmp_16);
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfDisplayMode);
        _result.setDisplayMode(_tmp_17);
        final String _tmp_18;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_18 = null;
        } else {
          _tmp_18 = _cursor.getString(_cursorIndexOfBody);
        }
        // body and rec are rebuilt by JsonUtil.fromJson from the stored text, which is null here
        // when the column holds NULL.
        _result.setBody(__dataConverter.fromJson(_tmp_18));
        final String _tmp_20;
        if (_cursor.isNull(_cursorIndexOfRec)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getString(_cursorIndexOfRec);
        }
        _result.setRec(__dataConverter.fromJson(_tmp_20));
        final String _tmp_22;
        if (_cursor.isNull(_cursorIndexOfMsgId)) {
          _tmp_22 = null;
        } else {
          _tmp_22 = _cursor.getString(_cursorIndexOfMsgId);
        }
        _result.setMsgId(_tmp_22);
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfMsgType);
        _result.setMsgType(_tmp_23);
        final String _tmp_24;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmp_24 = null;
        } else {
          _tmp_24 = _cursor.getString(_cursorIndexOfExtra);
        }
        _result.setExtra(_tmp_24);
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfShowStatus);
        _result.setShowStatus(_tmp_25);
        final Integer _tmp_26;
        // notifyId keeps NULL as null rather than 0, matching how the adapters bound an absent
        // value. Callers must therefore expect a null Integer.
        if (_cursor.isNull(_cursorIndexOfNotifyId)) {
          _tmp_26 = null;
        } else {
          _tmp_26 = _cursor.getInt(_cursorIndexOfNotifyId);
        }
        _result.setNotifyId(_tmp_26);
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfShowTimes);
        _result.setShowTimes(_tmp_27);
        final boolean _tmp_28;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsAutoHide);
        // Any non-zero stored value reads as true. For example, 1 or 2 give true and 0 gives
        // false.
        _tmp_28 = _tmp_29 != 0;
        _result.setAutoHide(_tmp_28);
        final long _tmp_30;
        _tmp_30 = _cursor.getLong(_cursorIndexOfShowData);
        _result.setShowData(_tmp_30);
        final long _tmp_31;
        _tmp_31 = _cursor.getLong(_cursorIndexOfInsertTime);
        _result.setInsertTime(_tmp_31);
        final String _tmp_32;
        if (_cursor.isNull(_cursorIndexOfFromType)) {
          _tmp_32 = null;
        } else {
          _tmp_32 = _cursor.getString(_cursorIndexOfFromType);
        }
        _result.setFromType(_tmp_32);
      } else {
        // With no matching row the method returns null, not an empty object, so callers must check
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      // Closing happens in finally, so the cursor is closed even when mapping a column throws part
      // way through a row.
      _cursor.close();
      // The query object goes back to Room's pool and may be reused by another call. _statement
      // must not be touched after this.
      _statement.release();
    }
  }

  // Returns every row whose networkStatus equals the argument and whose msgType is 1 or 4, in no
  // fixed order, or an empty list when none match. Example with argument 0: a row with
  // networkStatus 0 and msgType 4 is included, while one with networkStatus 0 and msgType 2 is
  // not.
  @Override
  public List<PushOperationMessage> getListByNetworkStatus(int networkStatus) {
    // The msgType filter is fixed in the SQL text, so only networkStatus is bound. Rows of other
    // types never come back from this method, whatever their network status.
    final String _sql = "SELECT * FROM operation_message WHERE networkStatus = ? and (msgType==1 or msgType==4) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, networkStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfOsStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "os_style");
      final int _cursorIndexOfOsImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "os_image_list");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
      final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
      final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
      final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
      final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
      final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "fromType");
      // The list is sized from getCount before reading. The loop then appends one new object per
      // row, in cursor order.
      final List<PushOperationMessage> _result = new ArrayList<PushOperationMessage>(_cursor.getCount());
      // moveToNext from the starting position reaches the first row, so no moveToFirst is needed.
      // An empty cursor skips the loop and the empty list is returned.
      while (_cursor.moveToNext()) {
        final PushOperationMessage _item;
        _item = new PushOperationMessage();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageList);
        }
        _item.setImageList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfStyle);
        }
        _item.setStyle(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDeeplink);
        }
        _item.setDeeplink(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOsStyle)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOsStyle);
        }
        _item.setOsStyle(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfOsImageList)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfOsImageList);
        }
        _item.setOsImageList(_tmp_5);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfImageSize)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfImageSize);
        }
        _item.setImageSize(_tmp_11);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfNetworkStatus);
        _item.setNetworkStatus(_tmp_12);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmp_13);
        final long _tmp_14;
        _tmp_14 = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
        _item.setMsgValidStartTime(_tmp_14);
        final long _tmp_15;
        _tmp_15 = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
        _item.setMsgValidEndTime(_tmp_15);
        final String _tmp_16;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getString(_cursorIndexOfConfigId);
        }
        _item.setConfigId(_tmp_16);
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfDisplayMode);
        _item.setDisplayMode(_tmp_17);
        final String _tmp_18;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_18 = null;
        } else {
          _tmp_18 = _cursor.getString(_cursorIndexOfBody);
        }
        // The same converter used on write parses body here. Text stored by insert or update
        // round-trips through fromJson.
        _item.setBody(__dataConverter.fromJson(_tmp_18));
        final String _tmp_20;
        if (_cursor.isNull(_cursorIndexOfRec)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getString(_cursorIndexOfRec);
        }
        _item.setRec(__dataConverter.fromJson(_tmp_20));
        final String _tmp_22;
        if (_cursor.isNull(_cursorIndexOfMsgId)) {
          _tmp_22 = null;
        } else {
          _tmp_22 = _cursor.getString(_cursorIndexOfMsgId);
        }
        _item.setMsgId(_tmp_22);
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfMsgType);
        _item.setMsgType(_tmp_23);
        final String _tmp_24;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmp_24 = null;
        } else {
          _tmp_24 = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmp_24);
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfShowStatus);
        _item.setShowStatus(_tmp_25);
        final Integer _tmp_26;
        if (_cursor.isNull(_cursorIndexOfNotifyId)) {
          _tmp_26 = null;
        } else {
          _tmp_26 = _cursor.getInt(_cursorIndexOfNotifyId);
        }
        // A NULL notifyId stays null, so entries in the list can mix messages with and without a
        // notify id.
        _item.setNotifyId(_tmp_26);
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfShowTimes);
        _item.setShowTimes(_tmp_27);
        final boolean _tmp_28;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsAutoHide);
        _tmp_28 = _tmp_29 != 0;
        _item.setAutoHide(_tmp_28);
        final long _tmp_30;
        _tmp_30 = _cursor.getLong(_cursorIndexOfShowData);
        _item.setShowData(_tmp_30);
        final long _tmp_31;
        _tmp_31 = _cursor.getLong(_cursorIndexOfInsertTime);
        _item.setInsertTime(_tmp_31);
        final String _tmp_32;
        if (_cursor.isNull(_cursorIndexOfFromType)) {
          _tmp_32 = null;
        } else {
          _tmp_32 = _cursor.getString(_cursorIndexOfFromType);
        }
        _item.setFromType(_tmp_32);
        // Each row gets its own new object, so entries in the returned list never share state, and
        // changing one does not change another.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and query are released even if mapping a row throws. In that case no partial list
      // is returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row with the given showStatus regardless of msgType, unlike
  // getListByNetworkStatus, which also filters on type. The list is empty, never null, when
  // nothing matches.
  @Override
  public List<PushOperationMessage> getListByShowStatus(int showStatus) {
    final String _sql = "SELECT * FROM operation_message WHERE showStatus = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // showStatus is an int and cannot be null, so no null branch is needed when binding, unlike
    // getByMsgId.
    _statement.bindLong(_argIndex, showStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfOsStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "os_style");
      final int _cursorIndexOfOsImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "os_image_list");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
      final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
      final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
      final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
      final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
      final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "fromType");
      // Sizing the list from getCount avoids regrowth while rows are appended, and an empty result
      // gives a list of size zero.
      final List<PushOperationMessage> _result = new ArrayList<PushOperationMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushOperationMessage _item;
        _item = new PushOperationMessage();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageList);
        }
        _item.setImageList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfStyle);
        }
        _item.setStyle(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDeeplink);
        }
        _item.setDeeplink(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOsStyle)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOsStyle);
        }
        _item.setOsStyle(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfOsImageList)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfOsImageList);
        }
        _item.setOsImageList(_tmp_5);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfImageSize)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfImageSize);
        }
        _item.setImageSize(_tmp_11);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfNetworkStatus);
        _item.setNetworkStatus(_tmp_12);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmp_13);
        final long _tmp_14;
        _tmp_14 = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
        _item.setMsgValidStartTime(_tmp_14);
        final long _tmp_15;
        _tmp_15 = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
        _item.setMsgValidEndTime(_tmp_15);
        final String _tmp_16;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getString(_cursorIndexOfConfigId);
        }
        _item.setConfigId(_tmp_16);
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfDisplayMode);
        _item.setDisplayMode(_tmp_17);
        final String _tmp_18;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_18 = null;
        } else {
          _tmp_18 = _cursor.getString(_cursorIndexOfBody);
        }
        // body is parsed back through fromJson, as in the other read methods, so each entry
        // carries the decoded form rather than the stored text.
        _item.setBody(__dataConverter.fromJson(_tmp_18));
        final String _tmp_20;
        if (_cursor.isNull(_cursorIndexOfRec)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getString(_cursorIndexOfRec);
        }
        _item.setRec(__dataConverter.fromJson(_tmp_20));
        final String _tmp_22;
        if (_cursor.isNull(_cursorIndexOfMsgId)) {
          _tmp_22 = null;
        } else {
          _tmp_22 = _cursor.getString(_cursorIndexOfMsgId);
        }
        _item.setMsgId(_tmp_22);
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfMsgType);
        _item.setMsgType(_tmp_23);
        final String _tmp_24;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmp_24 = null;
        } else {
          _tmp_24 = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmp_24);
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfShowStatus);
        _item.setShowStatus(_tmp_25);
        final Integer _tmp_26;
        if (_cursor.isNull(_cursorIndexOfNotifyId)) {
          _tmp_26 = null;
        } else {
          _tmp_26 = _cursor.getInt(_cursorIndexOfNotifyId);
        }
        _item.setNotifyId(_tmp_26);
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfShowTimes);
        _item.setShowTimes(_tmp_27);
        final boolean _tmp_28;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsAutoHide);
        // Stored 0 gives false and any other integer gives true, the same rule as in the
        // single-row read.
        _tmp_28 = _tmp_29 != 0;
        _item.setAutoHide(_tmp_28);
        final long _tmp_30;
        _tmp_30 = _cursor.getLong(_cursorIndexOfShowData);
        _item.setShowData(_tmp_30);
        final long _tmp_31;
        _tmp_31 = _cursor.getLong(_cursorIndexOfInsertTime);
        _item.setInsertTime(_tmp_31);
        final String _tmp_32;
        if (_cursor.isNull(_cursorIndexOfFromType)) {
          _tmp_32 = null;
        } else {
          _tmp_32 = _cursor.getString(_cursorIndexOfFromType);
        }
        _item.setFromType(_tmp_32);
        // Rows are added in the order the cursor returns them. The SQL has no ORDER BY, so that
        // order is not guaranteed.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so an exception while mapping still releases the cursor and the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all rows whose msgType equals the argument, in no fixed order. The result is an
  // empty list, never null, when none match.
  @Override
  public List<PushOperationMessage> getMessagesByType(int msgType) {
    // Only msgType filters here. The column mapping below matches the other list queries, so a
    // change to the table's columns has to be made in every read method of this class.
    final String _sql = "SELECT * FROM operation_message WHERE msgType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageList");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfDeeplink = CursorUtil.getColumnIndexOrThrow(_cursor, "deeplink");
      final int _cursorIndexOfOsStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "os_style");
      final int _cursorIndexOfOsImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "os_image_list");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
      final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
      final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
      final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
      final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
      final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
      final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
      final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
      final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
      final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
      final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
      final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
      final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfFromType = CursorUtil.getColumnIndexOrThrow(_cursor, "fromType");
      // The capacity comes from getCount, which may make the cursor count its rows before the loop
      // starts.
      final List<PushOperationMessage> _result = new ArrayList<PushOperationMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PushOperationMessage _item;
        _item = new PushOperationMessage();
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageList)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageList);
        }
        _item.setImageList(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfStyle)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfStyle);
        }
        _item.setStyle(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfDeeplink)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfDeeplink);
        }
        _item.setDeeplink(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfOsStyle)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfOsStyle);
        }
        _item.setOsStyle(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfOsImageList)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfOsImageList);
        }
        _item.setOsImageList(_tmp_5);
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfVersion);
        _item.setVersion(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfTitle);
        }
        _item.setTitle(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmp_8);
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfContent);
        }
        _item.setContent(_tmp_9);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfImageUrl)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfImageUrl);
        }
        _item.setImageUrl(_tmp_10);
        final String _tmp_11;
        if (_cursor.isNull(_cursorIndexOfImageSize)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getString(_cursorIndexOfImageSize);
        }
        _item.setImageSize(_tmp_11);
        final int _tmp_12;
        _tmp_12 = _cursor.getInt(_cursorIndexOfNetworkStatus);
        _item.setNetworkStatus(_tmp_12);
        final int _tmp_13;
        _tmp_13 = _cursor.getInt(_cursorIndexOfPriority);
        _item.setPriority(_tmp_13);
        final long _tmp_14;
        _tmp_14 = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
        _item.setMsgValidStartTime(_tmp_14);
        final long _tmp_15;
        _tmp_15 = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
        _item.setMsgValidEndTime(_tmp_15);
        final String _tmp_16;
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _tmp_16 = null;
        } else {
          _tmp_16 = _cursor.getString(_cursorIndexOfConfigId);
        }
        _item.setConfigId(_tmp_16);
        final int _tmp_17;
        _tmp_17 = _cursor.getInt(_cursorIndexOfDisplayMode);
        _item.setDisplayMode(_tmp_17);
        final String _tmp_18;
        if (_cursor.isNull(_cursorIndexOfBody)) {
          _tmp_18 = null;
        } else {
          _tmp_18 = _cursor.getString(_cursorIndexOfBody);
        }
        // body is decoded from its stored JSON text, or from null when the column is NULL.
        _item.setBody(__dataConverter.fromJson(_tmp_18));
        final String _tmp_20;
        if (_cursor.isNull(_cursorIndexOfRec)) {
          _tmp_20 = null;
        } else {
          _tmp_20 = _cursor.getString(_cursorIndexOfRec);
        }
        _item.setRec(__dataConverter.fromJson(_tmp_20));
        final String _tmp_22;
        if (_cursor.isNull(_cursorIndexOfMsgId)) {
          _tmp_22 = null;
        } else {
          _tmp_22 = _cursor.getString(_cursorIndexOfMsgId);
        }
        _item.setMsgId(_tmp_22);
        final int _tmp_23;
        _tmp_23 = _cursor.getInt(_cursorIndexOfMsgType);
        _item.setMsgType(_tmp_23);
        final String _tmp_24;
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _tmp_24 = null;
        } else {
          _tmp_24 = _cursor.getString(_cursorIndexOfExtra);
        }
        _item.setExtra(_tmp_24);
        final int _tmp_25;
        _tmp_25 = _cursor.getInt(_cursorIndexOfShowStatus);
        _item.setShowStatus(_tmp_25);
        final Integer _tmp_26;
        if (_cursor.isNull(_cursorIndexOfNotifyId)) {
          _tmp_26 = null;
        } else {
          _tmp_26 = _cursor.getInt(_cursorIndexOfNotifyId);
        }
        _item.setNotifyId(_tmp_26);
        final int _tmp_27;
        _tmp_27 = _cursor.getInt(_cursorIndexOfShowTimes);
        _item.setShowTimes(_tmp_27);
        final boolean _tmp_28;
        final int _tmp_29;
        _tmp_29 = _cursor.getInt(_cursorIndexOfIsAutoHide);
        // Non-zero means true, so any stored integer other than 0 sets autoHide.
        _tmp_28 = _tmp_29 != 0;
        _item.setAutoHide(_tmp_28);
        final long _tmp_30;
        _tmp_30 = _cursor.getLong(_cursorIndexOfShowData);
        _item.setShowData(_tmp_30);
        final long _tmp_31;
        _tmp_31 = _cursor.getLong(_cursorIndexOfInsertTime);
        _item.setInsertTime(_tmp_31);
        final String _tmp_32;
        if (_cursor.isNull(_cursorIndexOfFromType)) {
          _tmp_32 = null;
        } else {
          _tmp_32 = _cursor.getString(_cursorIndexOfFromType);
        }
        _item.setFromType(_tmp_32);
        // Each mapped row is appended as a separate object. Nothing is filtered out after the SQL
        // has run.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including a thrown exception.
      _cursor.close();
      _statement.release();
    }
  }

  // The messages of a type that may still be shown; which of them is shown is decided by the caller.
  @Override
  public List<PushOperationMessage> getAvailableMessages(int msgType) {
    // Hands back the list from getMessagesByType unchanged. No validity window, status or priority
    // filter is applied here, so the result is every row of that type.
    return getMessagesByType(msgType);
  }

  // Returns an immutable empty list, so adding to it throws UnsupportedOperationException.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
