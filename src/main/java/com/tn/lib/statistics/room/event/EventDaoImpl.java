/*
 * Stores, reads, rewrites and removes Event1Min rows in the `events` table through Room, mapping
 * the entity's fields onto 41 columns in one fixed order. The constructor builds an insert
 * adapter, a delete-by-_id adapter, an update-by-_id adapter and three shared raw statements, all
 * bound to the same RoomDatabase, and the public methods reuse them. Every write method runs in
 * its own transaction that commits only if setTransactionSuccessful is reached, so a failure part
 * way through a batch rolls back the whole call. queryEvents is the one read path: it selects rows
 * with a given uploadState, caps them with a limit, and rebuilds entities column by column.
 */
package com.tn.lib.statistics.room.event;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.talriza.chat.data.count.Event1Min;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Each instance holds compiled statements tied to the database passed to its constructor, so an
 * instance serves only that one database.
 */
public final class EventDaoImpl implements EventDao {
  /**
   * Every adapter and shared statement below is created against this database, and every public
   * method first runs its assertNotSuspendingTransaction check.
   */
  private final RoomDatabase __db;

  /**
   * Writes all 41 columns of an event, taking placeholder positions from the column list in its
   * SQL.
   */
  private final EntityInsertionAdapter<Event1Min> __insertionAdapterOfEvent1Min;

  /**
   * Binds only the key, so deleting an event needs nothing but a correct _id on the object passed
   * in.
   */
  private final EntityDeletionOrUpdateAdapter<Event1Min> __deletionAdapterOfEvent1Min;

  /**
   * Rewrites every column of the row whose _id matches the entity, using 42 placeholders in total.
   */
  private final EntityDeletionOrUpdateAdapter<Event1Min> __updateAdapterOfEvent1Min;

  /**
   * Backs recoverUploadState, which changes uploadState for every row holding a given old value.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadState;

  /**
   * Deletes rows with a given type and cdn_host whose uploadState is not 1; a row whose cdn_host
   * is NULL never matches, because `=` against NULL is never true in SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTypeAndCdnHost;

  /**
   * Clears the whole table, because its SQL has no WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each adapter supplies its SQL through createQuery and its parameters through bind; the order
   * of columns in each SQL string is the contract that bind must follow.
   */
  public EventDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEvent1Min = new EntityInsertionAdapter<Event1Min>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound _id of 0 into NULL, so a new entity whose _id is still 0 gets
        // a key chosen by the database, while a nonzero _id is written as given. Under OR ABORT, a
        // conflicting row, for example one with an _id that already exists, fails the statement
        // with an exception.
        return "INSERT OR ABORT INTO `events` (`_id`,`uploadState`,`type`,`video_id`,`page_id`,`pre_page_id`,`activity_id`,`play_continuously_count`,`previd`,`curvid`,`play_complete`,`play_duration`,`banner_id`,`notify_msg_type`,`scene`,`rec_id`,`alg`,`counter`,`client_time`,`music_id`,`item_type`,`item_id`,`video_duration`,`extra`,`buffer_time`,`buffer_count`,`cdn_host`,`delay_time`,`page_duration`,`downBytes`,`timeInMs`,`duet_id`,`event_id`,`data`,`ua`,`headId`,`extra_1`,`extra_2`,`user_status`,`report_nth`,`google_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event1Min value) {
        // An _id of 0 is bound as is; the nullif in the SQL, not this line, turns it into NULL.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.uploadState);
        stmt.bindLong(3, value.type);
        // A null video_id is stored as SQL NULL, not as the text "null", so queryEvents can give
        // back null again.
        if (value.video_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.video_id);
        }
        if (value.page_id == null) {
          stmt.bindNull(5);
        } else {
          // The integer value is widened to long for bindLong; SQLite stores it as an INTEGER
          // either way.
          stmt.bindLong(5, value.page_id);
        }
        if (value.pre_page_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.pre_page_id);
        }
        if (value.activity_id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.activity_id);
        }
        if (value.play_continuously_count == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.play_continuously_count);
        }
        if (value.previd == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.previd);
        }
        if (value.curvid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.curvid);
        }
        if (value.play_complete == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.play_complete);
        }
        if (value.play_duration == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.play_duration);
        }
        if (value.banner_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.banner_id);
        }
        if (value.notify_msg_type == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.notify_msg_type);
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
        if (value.counter == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.counter);
        }
        if (value.client_time == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.client_time);
        }
        if (value.music_id == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.music_id);
        }
        if (value.item_type == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.item_type);
        }
        if (value.item_id == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.item_id);
        }
        if (value.video_duration == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.video_duration);
        }
        if (value.extra == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.extra);
        }
        if (value.buffer_time == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.buffer_time);
        }
        if (value.buffer_count == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.buffer_count);
        }
        if (value.cdn_host == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.cdn_host);
        }
        if (value.delay_time == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.delay_time);
        }
        if (value.page_duration == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.page_duration);
        }
        if (value.downBytes == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.downBytes);
        }
        if (value.timeInMs == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.timeInMs);
        }
        if (value.duet_id == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.duet_id);
        }
        if (value.event_id == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.event_id);
        }
        if (value.data == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.data);
        }
        if (value.ua == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.ua);
        }
        // headId has no null branch, so some number is always stored in column 36.
        stmt.bindLong(36, value.headId);
        if (value.extra_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.extra_1);
        }
        if (value.extra_2 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.extra_2);
        }
        if (value.user_status == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.user_status);
        }
        if (value.report_nth == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, value.report_nth);
        }
        // Position 41 is the last column and the last `?` in VALUES; the 41 placeholders must
        // match the 41 bound positions.
        if (value.google_id == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.google_id);
        }
      }
    };
    this.__deletionAdapterOfEvent1Min = new EntityDeletionOrUpdateAdapter<Event1Min>(__db) {
      @Override
      public String createQuery() {
        // An _id that matches no row deletes nothing and raises no error.
        return "DELETE FROM `events` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event1Min value) {
        // Only the key is bound, so whatever the other fields of the passed object hold has no
        // effect on which row goes.
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfEvent1Min = new EntityDeletionOrUpdateAdapter<Event1Min>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses positions 1 to 41 in the same column order as the insert, and the
        // WHERE placeholder is position 42.
        return "UPDATE OR ABORT `events` SET `_id` = ?,`uploadState` = ?,`type` = ?,`video_id` = ?,`page_id` = ?,`pre_page_id` = ?,`activity_id` = ?,`play_continuously_count` = ?,`previd` = ?,`curvid` = ?,`play_complete` = ?,`play_duration` = ?,`banner_id` = ?,`notify_msg_type` = ?,`scene` = ?,`rec_id` = ?,`alg` = ?,`counter` = ?,`client_time` = ?,`music_id` = ?,`item_type` = ?,`item_id` = ?,`video_duration` = ?,`extra` = ?,`buffer_time` = ?,`buffer_count` = ?,`cdn_host` = ?,`delay_time` = ?,`page_duration` = ?,`downBytes` = ?,`timeInMs` = ?,`duet_id` = ?,`event_id` = ?,`data` = ?,`ua` = ?,`headId` = ?,`extra_1` = ?,`extra_2` = ?,`user_status` = ?,`report_nth` = ?,`google_id` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Event1Min value) {
        // Position 1 sets `_id` itself; because position 42 matches on the same value, a row keeps
        // its key. For example, value._id = 7 updates row 7 and sets its _id to 7 again.
        stmt.bindLong(1, value._id);
        stmt.bindLong(2, value.uploadState);
        stmt.bindLong(3, value.type);
        if (value.video_id == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.video_id);
        }
        if (value.page_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.page_id);
        }
        if (value.pre_page_id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.pre_page_id);
        }
        if (value.activity_id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.activity_id);
        }
        if (value.play_continuously_count == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.play_continuously_count);
        }
        if (value.previd == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.previd);
        }
        if (value.curvid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.curvid);
        }
        if (value.play_complete == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.play_complete);
        }
        if (value.play_duration == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.play_duration);
        }
        if (value.banner_id == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.banner_id);
        }
        if (value.notify_msg_type == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.notify_msg_type);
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
        if (value.counter == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.counter);
        }
        if (value.client_time == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.client_time);
        }
        if (value.music_id == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.music_id);
        }
        if (value.item_type == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.item_type);
        }
        if (value.item_id == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.item_id);
        }
        if (value.video_duration == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.video_duration);
        }
        if (value.extra == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.extra);
        }
        if (value.buffer_time == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.buffer_time);
        }
        if (value.buffer_count == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.buffer_count);
        }
        if (value.cdn_host == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.cdn_host);
        }
        if (value.delay_time == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.delay_time);
        }
        if (value.page_duration == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.page_duration);
        }
        if (value.downBytes == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.downBytes);
        }
        if (value.timeInMs == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.timeInMs);
        }
        if (value.duet_id == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.duet_id);
        }
        if (value.event_id == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.event_id);
        }
        if (value.data == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.data);
        }
        if (value.ua == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.ua);
        }
        // As in the insert, headId is written without a null check.
        stmt.bindLong(36, value.headId);
        if (value.extra_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.extra_1);
        }
        if (value.extra_2 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.extra_2);
        }
        if (value.user_status == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.user_status);
        }
        if (value.report_nth == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, value.report_nth);
        }
        if (value.google_id == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.google_id);
        }
        // This value picks the target row; if no row has this _id, the update changes nothing and
        // is not an error.
        stmt.bindLong(42, value._id);
      }
    };
    this.__preparedStmtOfUpdateUploadState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The first placeholder is the new state and the second is the old one, and
        // recoverUploadState must bind them in that order.
        final String _query = "UPDATE events SET uploadState = ? WHERE uploadState = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTypeAndCdnHost = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The `uploadState!=1` condition keeps any row in state 1, even when its type and cdn_host
        // match.
        final String _query = "DELETE FROM events WHERE type=? AND cdn_host=? AND uploadState!=1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row, whatever its uploadState.
        final String _query = "DELETE FROM events";
        return _query;
      }
    };
  }

  /**
   * Moves every row from oldState to newState in one statement. For example, recoverUploadState(1,
   * 0) sets uploadState to 0 on each row that had 1 and leaves rows in any other state alone.
   */
  @Override
  public void recoverUploadState(final int oldState, final int newState) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, and the finally block gives it back with
    // release, so it can be reused even if the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadState.acquire();
    int _argIndex = 1;
    // newState takes position 1 because the SET placeholder comes before the WHERE placeholder;
    // swapping the two binds would move rows the other way.
    _stmt.bindLong(_argIndex, newState);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldState);
    __db.beginTransaction();
    try {
      // The number of changed rows is returned and dropped, so finding no row in oldState is not
      // an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful ran first. The statement is
      // released only after the transaction has ended, and on the exception path too.
      __db.endTransaction();
      __preparedStmtOfUpdateUploadState.release(_stmt);
    }
  }

  /**
   * Deletes each event in the list from the table, matched only by _id, and does not change
   * uploadState. Events with no matching row are skipped. An empty list runs no statement and just
   * commits an empty transaction.
   */
  @Override
  public void markUploading(final List<Event1Min> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the delete once for each element, in list order, all inside the
      // transaction opened above.
      __deletionAdapterOfEvent1Min.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the events in array order inside one transaction. The keys the database assigns are
   * not returned to the caller.
   */
  @Override
  public void insert(final Event1Min... events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any insert aborts, the exception skips setTransactionSuccessful, so endTransaction also
      // rolls back the rows already inserted earlier in this call.
      __insertionAdapterOfEvent1Min.insert(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the rowid of the new row. For an event whose _id was 0, this is the key the database
   * assigned through nullif.
   */
  @Override
  public long insertOne(final Event1Min event) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is kept in a local so that the commit flag is set before the method returns it.
      final long _result = __insertionAdapterOfEvent1Min.insertAndReturnId(event);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns at most limit rows whose uploadState equals the argument. The SQL has no ORDER BY, so
   * SQLite decides which rows come back when more match than the limit allows. In SQLite a
   * negative LIMIT means no limit, and a limit of 0 gives an empty list.
   */
  @Override
  public List<Event1Min> queryEvents(final int uploadState, final int limit) {
    final String _sql = "SELECT * FROM events WHERE uploadState = ? LIMIT ?";
    // Takes a pooled query object sized for two arguments; the finally block below gives it back
    // with release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uploadState);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and no cancellation signal is passed, so the cursor is read
    // directly and closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if the table lacks any listed column, so a schema that does not match fails here before
      // any entity is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "page_id");
      final int _cursorIndexOfPrePageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pre_page_id");
      final int _cursorIndexOfActivityId = CursorUtil.getColumnIndexOrThrow(_cursor, "activity_id");
      final int _cursorIndexOfPlayContinuouslyCount = CursorUtil.getColumnIndexOrThrow(_cursor, "play_continuously_count");
      final int _cursorIndexOfPrevid = CursorUtil.getColumnIndexOrThrow(_cursor, "previd");
      final int _cursorIndexOfCurvid = CursorUtil.getColumnIndexOrThrow(_cursor, "curvid");
      final int _cursorIndexOfPlayComplete = CursorUtil.getColumnIndexOrThrow(_cursor, "play_complete");
      final int _cursorIndexOfPlayDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "play_duration");
      final int _cursorIndexOfBannerId = CursorUtil.getColumnIndexOrThrow(_cursor, "banner_id");
      final int _cursorIndexOfNotifyMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "notify_msg_type");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final int _cursorIndexOfRecId = CursorUtil.getColumnIndexOrThrow(_cursor, "rec_id");
      final int _cursorIndexOfAlg = CursorUtil.getColumnIndexOrThrow(_cursor, "alg");
      final int _cursorIndexOfCounter = CursorUtil.getColumnIndexOrThrow(_cursor, "counter");
      final int _cursorIndexOfClientTime = CursorUtil.getColumnIndexOrThrow(_cursor, "client_time");
      final int _cursorIndexOfMusicId = CursorUtil.getColumnIndexOrThrow(_cursor, "music_id");
      final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfVideoDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "video_duration");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfBufferTime = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_time");
      final int _cursorIndexOfBufferCount = CursorUtil.getColumnIndexOrThrow(_cursor, "buffer_count");
      final int _cursorIndexOfCdnHost = CursorUtil.getColumnIndexOrThrow(_cursor, "cdn_host");
      final int _cursorIndexOfDelayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "delay_time");
      final int _cursorIndexOfPageDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "page_duration");
      final int _cursorIndexOfDownBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "downBytes");
      final int _cursorIndexOfTimeInMs = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMs");
      final int _cursorIndexOfDuetId = CursorUtil.getColumnIndexOrThrow(_cursor, "duet_id");
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfUa = CursorUtil.getColumnIndexOrThrow(_cursor, "ua");
      final int _cursorIndexOfHeadId = CursorUtil.getColumnIndexOrThrow(_cursor, "headId");
      final int _cursorIndexOfExtra1 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_1");
      final int _cursorIndexOfExtra2 = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_2");
      final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "user_status");
      final int _cursorIndexOfReportNth = CursorUtil.getColumnIndexOrThrow(_cursor, "report_nth");
      final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
      // getCount gives the list its starting capacity, so it does not have to grow while the rows
      // are read.
      final List<Event1Min> _result = new ArrayList<Event1Min>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Event1Min _item;
        final int _tmpType;
        // type is read first because the Event1Min constructor takes it; every other column is
        // then assigned to the new object.
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item = new Event1Min(_tmpType);
        final long _tmp;
        // _id, uploadState and headId are read without isNull checks. A NULL in one of these
        // columns would read as 0.
        _tmp = _cursor.getLong(_cursorIndexOfId);
        _item._id = _tmp;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
        _item.uploadState = _tmp_1;
        // Each nullable column is checked with isNull, so a stored NULL comes back as Java null
        // rather than 0 or an empty string.
        if (_cursor.isNull(_cursorIndexOfVideoId)) {
          _item.video_id = null;
        } else {
          _item.video_id = _cursor.getString(_cursorIndexOfVideoId);
        }
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _item.page_id = null;
        } else {
          _item.page_id = _cursor.getInt(_cursorIndexOfPageId);
        }
        if (_cursor.isNull(_cursorIndexOfPrePageId)) {
          _item.pre_page_id = null;
        } else {
          _item.pre_page_id = _cursor.getInt(_cursorIndexOfPrePageId);
        }
        if (_cursor.isNull(_cursorIndexOfActivityId)) {
          _item.activity_id = null;
        } else {
          _item.activity_id = _cursor.getString(_cursorIndexOfActivityId);
        }
        if (_cursor.isNull(_cursorIndexOfPlayContinuouslyCount)) {
          _item.play_continuously_count = null;
        } else {
          _item.play_continuously_count = _cursor.getInt(_cursorIndexOfPlayContinuouslyCount);
        }
        if (_cursor.isNull(_cursorIndexOfPrevid)) {
          _item.previd = null;
        } else {
          _item.previd = _cursor.getString(_cursorIndexOfPrevid);
        }
        if (_cursor.isNull(_cursorIndexOfCurvid)) {
          _item.curvid = null;
        } else {
          _item.curvid = _cursor.getString(_cursorIndexOfCurvid);
        }
        if (_cursor.isNull(_cursorIndexOfPlayComplete)) {
          _item.play_complete = null;
        } else {
          _item.play_complete = _cursor.getInt(_cursorIndexOfPlayComplete);
        }
        if (_cursor.isNull(_cursorIndexOfPlayDuration)) {
          _item.play_duration = null;
        } else {
          // play_duration, counter, video_duration and the other long-typed fields are read with
          // getLong, while page_id and the other int-typed fields use getInt.
          _item.play_duration = _cursor.getLong(_cursorIndexOfPlayDuration);
        }
        if (_cursor.isNull(_cursorIndexOfBannerId)) {
          _item.banner_id = null;
        } else {
          _item.banner_id = _cursor.getString(_cursorIndexOfBannerId);
        }
        if (_cursor.isNull(_cursorIndexOfNotifyMsgType)) {
          _item.notify_msg_type = null;
        } else {
          _item.notify_msg_type = _cursor.getString(_cursorIndexOfNotifyMsgType);
        }
        if (_cursor.isNull(_cursorIndexOfScene)) {
          _item.scene = null;
        } else {
          _item.scene = _cursor.getString(_cursorIndexOfScene);
        }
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
        if (_cursor.isNull(_cursorIndexOfCounter)) {
          _item.counter = null;
        } else {
          _item.counter = _cursor.getLong(_cursorIndexOfCounter);
        }
        if (_cursor.isNull(_cursorIndexOfClientTime)) {
          _item.client_time = null;
        } else {
          _item.client_time = _cursor.getString(_cursorIndexOfClientTime);
        }
        if (_cursor.isNull(_cursorIndexOfMusicId)) {
          _item.music_id = null;
        } else {
          _item.music_id = _cursor.getString(_cursorIndexOfMusicId);
        }
        if (_cursor.isNull(_cursorIndexOfItemType)) {
          _item.item_type = null;
        } else {
          _item.item_type = _cursor.getString(_cursorIndexOfItemType);
        }
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _item.item_id = null;
        } else {
          _item.item_id = _cursor.getString(_cursorIndexOfItemId);
        }
        if (_cursor.isNull(_cursorIndexOfVideoDuration)) {
          _item.video_duration = null;
        } else {
          _item.video_duration = _cursor.getLong(_cursorIndexOfVideoDuration);
        }
        if (_cursor.isNull(_cursorIndexOfExtra)) {
          _item.extra = null;
        } else {
          _item.extra = _cursor.getString(_cursorIndexOfExtra);
        }
        if (_cursor.isNull(_cursorIndexOfBufferTime)) {
          _item.buffer_time = null;
        } else {
          _item.buffer_time = _cursor.getLong(_cursorIndexOfBufferTime);
        }
        if (_cursor.isNull(_cursorIndexOfBufferCount)) {
          _item.buffer_count = null;
        } else {
          _item.buffer_count = _cursor.getInt(_cursorIndexOfBufferCount);
        }
        if (_cursor.isNull(_cursorIndexOfCdnHost)) {
          _item.cdn_host = null;
        } else {
          _item.cdn_host = _cursor.getString(_cursorIndexOfCdnHost);
        }
        if (_cursor.isNull(_cursorIndexOfDelayTime)) {
          _item.delay_time = null;
        } else {
          _item.delay_time = _cursor.getLong(_cursorIndexOfDelayTime);
        }
        if (_cursor.isNull(_cursorIndexOfPageDuration)) {
          _item.page_duration = null;
        } else {
          _item.page_duration = _cursor.getLong(_cursorIndexOfPageDuration);
        }
        if (_cursor.isNull(_cursorIndexOfDownBytes)) {
          _item.downBytes = null;
        } else {
          _item.downBytes = _cursor.getLong(_cursorIndexOfDownBytes);
        }
        if (_cursor.isNull(_cursorIndexOfTimeInMs)) {
          _item.timeInMs = null;
        } else {
          _item.timeInMs = _cursor.getLong(_cursorIndexOfTimeInMs);
        }
        if (_cursor.isNull(_cursorIndexOfDuetId)) {
          _item.duet_id = null;
        } else {
          _item.duet_id = _cursor.getString(_cursorIndexOfDuetId);
        }
        if (_cursor.isNull(_cursorIndexOfEventId)) {
          _item.event_id = null;
        } else {
          _item.event_id = _cursor.getString(_cursorIndexOfEventId);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        if (_cursor.isNull(_cursorIndexOfUa)) {
          _item.ua = null;
        } else {
          _item.ua = _cursor.getString(_cursorIndexOfUa);
        }
        final long _tmpHeadId;
        // headId is read with no null check, which matches how it is always written on insert and
        // update.
        _tmpHeadId = _cursor.getLong(_cursorIndexOfHeadId);
        _item.headId = _tmpHeadId;
        if (_cursor.isNull(_cursorIndexOfExtra1)) {
          _item.extra_1 = null;
        } else {
          _item.extra_1 = _cursor.getString(_cursorIndexOfExtra1);
        }
        if (_cursor.isNull(_cursorIndexOfExtra2)) {
          _item.extra_2 = null;
        } else {
          _item.extra_2 = _cursor.getString(_cursorIndexOfExtra2);
        }
        if (_cursor.isNull(_cursorIndexOfUserStatus)) {
          _item.user_status = null;
        } else {
          _item.user_status = _cursor.getString(_cursorIndexOfUserStatus);
        }
        if (_cursor.isNull(_cursorIndexOfReportNth)) {
          _item.report_nth = null;
        } else {
          _item.report_nth = _cursor.getInt(_cursorIndexOfReportNth);
        }
        if (_cursor.isNull(_cursorIndexOfGoogleId)) {
          _item.google_id = null;
        } else {
          _item.google_id = _cursor.getString(_cursorIndexOfGoogleId);
        }
        // Items are added in cursor order, which is the order SQLite returned the rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on both the normal and the exception
      // path; the list returned holds only plain objects, with no link to the cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Rewrites every column of each given event's row, matched by _id, in one transaction. Events
   * with no matching row change nothing. A constraint failure under OR ABORT throws and rolls back
   * the updates already applied earlier in the list.
   */
  @Override
  public void update(final List<Event1Min> events) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs one update for each element, in list order, reusing the compiled
      // statement.
      __updateAdapterOfEvent1Min.handleMultiple(events);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the shared immutable empty list, so no classes are listed; calling add on the result
   * throws UnsupportedOperationException.
   */
  public static List<Class<?>> getEmptyClassList() {
    return Collections.emptyList();
  }
}
