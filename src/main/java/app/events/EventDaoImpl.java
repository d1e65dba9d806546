/*
 * Stores Event1Min objects in the `events` table through Room and reads them back, mapping 41
 * columns by fixed bind positions on the way in and by column name on the way out. The constructor
 * builds three entity adapters (insert, delete by _id, full-row update by _id) and four shared SQL
 * statements once, all tied to the one RoomDatabase that later calls go through. Every write
 * method follows the same order: Room's suspending-transaction check, then beginTransaction, the
 * statement, setTransactionSuccessful, and endTransaction in a finally block, so an exception
 * rolls the whole batch back. The entity queries bind a pooled RoomSQLiteQuery, resolve column
 * indexes by name, copy each cursor row into a new Event1Min, and close the cursor and release the
 * query in finally. uploadState and type are the columns most of the filters and bulk changes key
 * on.
 */
package app.events;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talriza.chat.data.count.Event1Min;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no mutable state beyond the adapters and statements created in the constructor; they are
 * reused across calls, and the shared statements are lent out through acquire and returned through
 * release, so a caller that finds one in use gets a freshly compiled copy instead of binding into
 * the same object.
 */
public final class EventDaoImpl implements EventDao {
    /**
     * The database that every adapter, shared statement and transaction in this class is tied to;
     * transactions begun here are begun on this object.
     */
    private final RoomDatabase database;

    /**
     * Builds and binds the 41-column INSERT that insertEvent and insertEventAndGetId run.
     */
    private final EntityInsertionAdapter<Event1Min> insertionAdapter;

    /**
     * Deletes one row per entity, matched by _id alone; insertEvents and removeEvents run it.
     */
    private final EntityDeletionOrUpdateAdapter<Event1Min> deletionAdapter;

    /**
     * Rewrites every column of the row whose _id matches the entity; deleteEvent and update run
     * it.
     */
    private final EntityDeletionOrUpdateAdapter<Event1Min> updateAdapter;

    /**
     * UPDATE that moves rows from one uploadState value to another in one statement; deleteEvents
     * runs it.
     */
    private final SharedSQLiteStatement updateUploadStateStatement;

    /**
     * DELETE filtered by type and cdn_host that spares rows whose uploadState is 1; markEventsSent
     * runs it.
     */
    private final SharedSQLiteStatement deleteByTypeAndHostStatement;

    /**
     * DELETE of rows whose type is at or above a bound value; deleteBefore runs it.
     */
    private final SharedSQLiteStatement deleteByTypeStatement;

    /**
     * DELETE with no filter, emptying the table; deleteAll runs it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Creates the adapters and statements only; Room compiles their SQL when each is first
     * acquired, so a mismatch between these strings and the table schema surfaces on the first
     * call that uses it, not here.
     */
    public EventDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Event1Min>(database) {
            @Override
            public String createQuery() {
                // Placeholder n takes the nth listed column, so the bind indexes below depend on
                // this order: adding or moving a column means renumbering every later bind.
                // nullif(?, 0) turns a bound _id of 0 into NULL, so a new entity with _id 0 is
                // stored under a key SQLite picks when _id is the integer primary key, while _id
                // 17 is stored as 17. OR ABORT makes a constraint conflict fail the statement and
                // throw rather than replace the existing row.
                return "INSERT OR ABORT INTO `events` (`_id`,`uploadState`,`type`,`video_id`,`page_id`,`pre_page_id`,`activity_id`,`play_continuously_count`,`previd`,`curvid`,`play_complete`,`play_duration`,`banner_id`,`notify_msg_type`,`scene`,`rec_id`,`alg`,`counter`,`client_time`,`music_id`,`item_type`,`item_id`,`video_duration`,`extra`,`buffer_time`,`buffer_count`,`cdn_host`,`delay_time`,`page_duration`,`downBytes`,`timeInMs`,`duet_id`,`event_id`,`data`,`ua`,`headId`,`extra_1`,`extra_2`,`user_status`,`report_nth`,`google_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Event1Min entity) {
                // _id, uploadState and type are bound with no null branch, unlike most fields; _id
                // still passes through nullif in the SQL, so a 0 here reaches the table as NULL.
                statement.bindLong(1, entity._id);
                statement.bindLong(2, entity.uploadState);
                statement.bindLong(3, entity.type);
                // Nullable fields all follow one pattern: a Java null becomes SQL NULL through
                // bindNull, and any other value is bound with bindString for text or bindLong for
                // numbers, which also carries int values widened to long. Without the null check a
                // null value would throw instead of storing NULL.
                if (entity.video_id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.video_id);
                }
                if (entity.page_id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.page_id);
                }
                if (entity.pre_page_id == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.pre_page_id);
                }
                // activity_id is one of the columns queryEventsByFilter matches exactly, so a row
                // stored with a null here can never be returned by that query.
                if (entity.activity_id == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.activity_id);
                }
                if (entity.play_continuously_count == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.play_continuously_count);
                }
                if (entity.previd == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.previd);
                }
                if (entity.curvid == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.curvid);
                }
                if (entity.play_complete == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.play_complete);
                }
                if (entity.play_duration == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.play_duration);
                }
                if (entity.banner_id == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.banner_id);
                }
                if (entity.notify_msg_type == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.notify_msg_type);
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
                // counter goes in through bindLong and is read back with getLong, so it keeps its
                // full 64-bit range.
                if (entity.counter == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, entity.counter);
                }
                // client_time is bound as text, not as a number, so any comparison or ordering on
                // it in SQL follows string rules.
                if (entity.client_time == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.client_time);
                }
                // music_id is the third string that queryEventsByFilter matches with =, so a NULL
                // stored here excludes the row from that query.
                if (entity.music_id == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.music_id);
                }
                if (entity.item_type == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, entity.item_type);
                }
                if (entity.item_id == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, entity.item_id);
                }
                if (entity.video_duration == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, entity.video_duration);
                }
                if (entity.extra == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.extra);
                }
                if (entity.buffer_time == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindLong(25, entity.buffer_time);
                }
                if (entity.buffer_count == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, entity.buffer_count);
                }
                // cdn_host is the column markEventsSent and queryEvents filter on with =; a row
                // stored with a null host is never matched by either, since SQL never treats NULL
                // as equal to a bound value.
                if (entity.cdn_host == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.cdn_host);
                }
                if (entity.delay_time == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, entity.delay_time);
                }
                if (entity.page_duration == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, entity.page_duration);
                }
                if (entity.downBytes == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, entity.downBytes);
                }
                // timeInMs is bound as a long, so millisecond values beyond the int range survive
                // the round trip.
                if (entity.timeInMs == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, entity.timeInMs);
                }
                if (entity.duet_id == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, entity.duet_id);
                }
                if (entity.event_id == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, entity.event_id);
                }
                // data is the column queryEventsByFilter compares with its extraData argument.
                if (entity.data == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, entity.data);
                }
                if (entity.ua == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, entity.ua);
                }
                // headId, at position 36, is bound with no null branch; it is the value
                // queryEventIds groups on.
                statement.bindLong(36, entity.headId);
                if (entity.extra_1 == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, entity.extra_1);
                }
                if (entity.extra_2 == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, entity.extra_2);
                }
                if (entity.user_status == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, entity.user_status);
                }
                if (entity.report_nth == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, entity.report_nth);
                }
                if (entity.google_id == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, entity.google_id);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Event1Min>(database) {
            @Override
            public String createQuery() {
                // Only _id identifies the row: an entity whose other fields differ from the stored
                // row still deletes it, and an _id with no row deletes nothing and raises no
                // error.
                return "DELETE FROM `events` WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Event1Min entity) {
                // The one placeholder takes _id; an entity still carrying _id 0 matches a row only
                // if a row has key 0.
                statement.bindLong(1, entity._id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Event1Min>(database) {
            @Override
            public String createQuery() {
                // SETs all 41 columns, _id included, and finds the row through the 42nd
                // placeholder. OR ABORT fails the statement on a constraint conflict. An entity
                // whose _id matches no row changes nothing and raises no error.
                return "UPDATE OR ABORT `events` SET `_id` = ?,`uploadState` = ?,`type` = ?,`video_id` = ?,`page_id` = ?,`pre_page_id` = ?,`activity_id` = ?,`play_continuously_count` = ?,`previd` = ?,`curvid` = ?,`play_complete` = ?,`play_duration` = ?,`banner_id` = ?,`notify_msg_type` = ?,`scene` = ?,`rec_id` = ?,`alg` = ?,`counter` = ?,`client_time` = ?,`music_id` = ?,`item_type` = ?,`item_id` = ?,`video_duration` = ?,`extra` = ?,`buffer_time` = ?,`buffer_count` = ?,`cdn_host` = ?,`delay_time` = ?,`page_duration` = ?,`downBytes` = ?,`timeInMs` = ?,`duet_id` = ?,`event_id` = ?,`data` = ?,`ua` = ?,`headId` = ?,`extra_1` = ?,`extra_2` = ?,`user_status` = ?,`report_nth` = ?,`google_id` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Event1Min entity) {
                // Positions 1 to 41 mirror the insert binding one for one, except that _id is
                // bound straight, with no nullif, so an _id of 0 is written as 0.
                statement.bindLong(1, entity._id);
                statement.bindLong(2, entity.uploadState);
                statement.bindLong(3, entity.type);
                // A null field here overwrites whatever the column held with NULL; this adapter
                // writes the whole row, so it cannot leave a column unchanged.
                if (entity.video_id == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.video_id);
                }
                if (entity.page_id == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.page_id);
                }
                if (entity.pre_page_id == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.pre_page_id);
                }
                if (entity.activity_id == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.activity_id);
                }
                if (entity.play_continuously_count == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, entity.play_continuously_count);
                }
                if (entity.previd == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.previd);
                }
                if (entity.curvid == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.curvid);
                }
                if (entity.play_complete == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, entity.play_complete);
                }
                if (entity.play_duration == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, entity.play_duration);
                }
                if (entity.banner_id == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, entity.banner_id);
                }
                if (entity.notify_msg_type == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.notify_msg_type);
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
                if (entity.counter == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, entity.counter);
                }
                if (entity.client_time == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, entity.client_time);
                }
                if (entity.music_id == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.music_id);
                }
                if (entity.item_type == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, entity.item_type);
                }
                if (entity.item_id == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, entity.item_id);
                }
                if (entity.video_duration == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindLong(23, entity.video_duration);
                }
                if (entity.extra == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, entity.extra);
                }
                if (entity.buffer_time == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindLong(25, entity.buffer_time);
                }
                if (entity.buffer_count == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, entity.buffer_count);
                }
                // Changing cdn_host through this update changes which rows markEventsSent and
                // queryEvents will match afterwards.
                if (entity.cdn_host == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, entity.cdn_host);
                }
                if (entity.delay_time == null) {
                    statement.bindNull(28);
                } else {
                    statement.bindLong(28, entity.delay_time);
                }
                if (entity.page_duration == null) {
                    statement.bindNull(29);
                } else {
                    statement.bindLong(29, entity.page_duration);
                }
                if (entity.downBytes == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindLong(30, entity.downBytes);
                }
                if (entity.timeInMs == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindLong(31, entity.timeInMs);
                }
                if (entity.duet_id == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, entity.duet_id);
                }
                if (entity.event_id == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, entity.event_id);
                }
                if (entity.data == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, entity.data);
                }
                if (entity.ua == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, entity.ua);
                }
                statement.bindLong(36, entity.headId);
                if (entity.extra_1 == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, entity.extra_1);
                }
                if (entity.extra_2 == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, entity.extra_2);
                }
                if (entity.user_status == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, entity.user_status);
                }
                if (entity.report_nth == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindLong(40, entity.report_nth);
                }
                if (entity.google_id == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, entity.google_id);
                }
                // Position 42 is the WHERE key and reuses _id, so position 1 rewrites _id to its
                // own value; this adapter cannot move a row to a different key.
                statement.bindLong(42, entity._id);
            }
        };
        this.updateUploadStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Moves all rows in one state at once: with 2 bound to the SET and 0 to the WHERE,
                // every row at 0 becomes 2 and rows at any other state stay as they were. Binding
                // the same value twice leaves the table unchanged.
                return "UPDATE events SET uploadState = ? WHERE uploadState = ?";
            }
        };
        this.deleteByTypeAndHostStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Both filters use =, so a null host matches no row. Rows with uploadState 1
                // survive whatever their type and host. Example: type 3 and host h delete rows (3,
                // h, 0) and (3, h, 2) but keep (3, h, 1) and (4, h, 0).
                return "DELETE FROM events WHERE type=? AND cdn_host=? AND uploadState!=1";
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The bound is inclusive and uploadState is not checked: binding 5 removes rows of
                // type 5, 6 and above in any state and keeps types 4 and below.
                return "DELETE FROM events WHERE type>=?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row goes, whatever its type or uploadState.
                return "DELETE FROM events";
            }
        };
    }

    // Moves every event whose uploadState is fromState to newState.
    @Override
    public void deleteEvents(final int fromState, final int newState) {
        // Room's guard that throws when this blocking call runs inside a suspending transaction;
        // it comes before the statement is acquired, so a failed check leaves nothing to release.
        this.database.assertNotSuspendingTransaction();
        // Borrows the shared compiled statement, which the finally below must hand back; binding
        // before the transaction opens only sets parameters and touches no rows.
        final SupportSQLiteStatement _stmt = this.updateUploadStateStatement.acquire();
        int _argIndex = 1;
        // Argument order is the reverse of the method's: newState fills the SET placeholder at 1
        // and fromState the WHERE placeholder at 2, so deleteEvents(0, 2) moves rows from state 0
        // to state 2, not from 2 to 0.
        _stmt.bindLong(_argIndex, newState);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, fromState);
        // setTransactionSuccessful is reached only when executeUpdateDelete returns normally, so
        // an exception lets endTransaction roll the change back.
        this.database.beginTransaction();
        try {
            // The count of changed rows is discarded; no matching rows is not treated as an error.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // Both calls run on success and on failure; skipping release would leave the shared
            // statement marked in use, and later calls would then compile a fresh statement every
            // time.
            this.database.endTransaction();
            this.updateUploadStateStatement.release(_stmt);
        }
    }

    // Deletes the given events by their _id.
    @Override
    public void insertEvents(final List<Event1Min> events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the _id-keyed DELETE once per list element inside one transaction, so either
            // every listed row goes or, if one delete throws, none does. An empty list runs
            // nothing and commits an empty transaction; elements whose _id has no row are passed
            // over silently.
            this.deletionAdapter.handleMultiple(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertEvent(final Event1Min... events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts the varargs entities in order through INSERT OR ABORT; a conflict on any one
            // throws before setTransactionSuccessful, so rows already inserted by this call are
            // rolled back too. This call returns no keys; insertEventAndGetId is the path that
            // does.
            this.insertionAdapter.insert(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insertEventAndGetId(final Event1Min event) {
        // Declared outside the try so it can be returned after the finally; if the insert throws,
        // the exception propagates and nothing is returned.
        long _result;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id of the new row: an entity with _id 0 goes in as NULL and the
            // returned value is the key SQLite chose, while one with _id 17 returns 17. The
            // entity's own _id field is not set here, so a caller that needs the key must take the
            // return value.
            _result = this.insertionAdapter.insertAndReturnId(event);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return _result;
    }

    @Override
    public void deleteBefore(final int type) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByTypeStatement.acquire();
        int _argIndex = 1;
        // The single argument is the inclusive lower bound on type: deleteBefore(5) removes types
        // 5, 6 and above and keeps 0 through 4.
        _stmt.bindLong(_argIndex, type);
        this.database.beginTransaction();
        try {
            // Deletes across every uploadState value, and the count of removed rows is discarded.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // There is nothing to bind, yet the shared statement is still acquired and released like
        // the others so its compiled form is reused.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Runs inside a transaction like the other writes; if it throws, the table is left as
            // it was.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    // Updates the given events in place.
    @Override
    public void deleteEvent(final Event1Min... events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Applies the full-row UPDATE once per entity in one transaction; every column is
            // overwritten from the entity, so a field left null in memory becomes NULL in the
            // table. Entities with no matching _id change nothing, and a constraint conflict on
            // any one rolls back the whole batch.
            this.updateAdapter.handleMultiple(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Event1Min> queryEvents(final int uploadState, final int type, final String cdnHost) {
        // Acquires a pooled query sized for three arguments, a count that must equal the number of
        // placeholders; a row is returned only when it matches all three values.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE uploadState = ? AND type = ? AND cdn_host = ?", 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uploadState);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        _argIndex = 3;
        // A null cdnHost is bound as NULL, and cdn_host = NULL is never true, so a null host
        // returns an empty list rather than the rows that have no host.
        if (cdnHost == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cdnHost);
        }
        // No transaction is opened for this read; the check comes after binding but before the
        // cursor is opened.
        this.database.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory first, and null means no cancellation
        // signal; the cursor stays open on the database until the finally closes it.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indexes are looked up once by name before the loop, so the mapping does not depend
            // on the column order of SELECT *; a missing column throws IllegalArgumentException
            // here, before any row is read.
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
            // Presized from getCount; no matching rows yields an empty list, not null.
            final List<Event1Min> _result = new ArrayList<Event1Min>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpType;
                // type is read first because Event1Min takes it through its constructor; every
                // other column is assigned to a field afterwards.
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final Event1Min _item = new Event1Min(_tmpType);
                // _id, uploadState and headId are read with no isNull check, matching the insert
                // side, which binds them with no null branch.
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
                // Nullable columns map SQL NULL back to Java null; the getter chosen for each
                // column mirrors the field's type, so page_id comes back through getInt while
                // counter comes back through getLong.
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
                    // play_duration is read with getLong while play_complete above uses getInt;
                    // changing a field's numeric type means changing its getter here and in the
                    // other two row-mapping loops.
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
                // cdn_host was matched by the WHERE clause, so on every returned row it equals the
                // cdnHost argument.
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
                // headId is copied with no null branch, whereas queryEventIds reads the same
                // column with one.
                _item.headId = _cursor.getLong(_cursorIndexOfHeadId);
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
                _result.add(_item);
            }
            // The list is returned after the finally has closed the cursor; the objects hold
            // values already read out of it, so they stay usable.
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even when mapping throws; release
            // returns the RoomSQLiteQuery to Room's pool, so it must not be used after this point.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void removeEvents(final Event1Min... events) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same _id-keyed DELETE as insertEvents, taking a varargs array; the deletions are
            // all-or-nothing within this one transaction.
            this.deletionAdapter.handleMultiple(events);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Event1Min> queryEventsByFilter(final int uploadState, final int type,
                                               final String extraData, final String activityId, final String musicId) {
        // Five equality filters, all required: data is compared with extraData, activity_id with
        // activityId and music_id with musicId.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE uploadState = ? AND type = ? AND data = ? AND activity_id = ? AND music_id = ?", 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uploadState);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        _argIndex = 3;
        // Each of the three string arguments binds NULL when null, and an = NULL comparison is
        // never true, so one null argument is enough to make the result empty.
        if (extraData == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, extraData);
        }
        _argIndex = 4;
        if (activityId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, activityId);
        }
        _argIndex = 5;
        if (musicId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, musicId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // The mapping below repeats queryEvents column for column; a schema change must be
            // made in all three entity-mapping loops.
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
            final List<Event1Min> _result = new ArrayList<Event1Min>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final Event1Min _item = new Event1Min(_tmpType);
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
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
                // data was matched against extraData, so on every returned row it is non-null and
                // equals that argument.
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
                _item.headId = _cursor.getLong(_cursorIndexOfHeadId);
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
                _result.add(_item);
            }
            return _result;
        } finally {
            // As in queryEvents, the cursor is closed and the pooled query released whether
            // mapping finishes or throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> queryEventIds() {
        // Selects only headId, grouped so each distinct value appears once; with no ORDER BY the
        // order of the ids is not fixed, and an empty table yields an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT headId FROM events GROUP BY headId", 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // Column 0 is the only column selected, so it is read by position; GROUP BY puts
                // all NULL headIds in one group, so the list holds at most one null element.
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

    // Deletes events of the given type and host that are not in uploadState 1.
    @Override
    public void markEventsSent(final int type, final String host) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByTypeAndHostStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 2;
        // A null host binds NULL, and since the DELETE compares cdn_host with =, nothing is
        // deleted in that case.
        if (host == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, host);
        }
        this.database.beginTransaction();
        try {
            // Rows in uploadState 1 stay in place; every other row of that type and host goes in
            // this one statement, and the count is discarded.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTypeAndHostStatement.release(_stmt);
        }
    }

    @Override
    public List<Event1Min> queryEventsPage(int uploadState, int type) {
        // Filters only on uploadState and type; with no LIMIT, OFFSET or ORDER BY, the whole
        // matching set comes back in whatever order SQLite yields it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE uploadState = ? AND type = ? ", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, uploadState);
        _argIndex = 2;
        _statement.bindLong(_argIndex, type);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column lookup and row mapping are the same as in queryEvents; these rows are not
            // narrowed by cdn_host, though.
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
            final List<Event1Min> _result = new ArrayList<Event1Min>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final Event1Min _item = new Event1Min(_tmpType);
                _item._id = _cursor.getLong(_cursorIndexOfId);
                _item.uploadState = _cursor.getInt(_cursorIndexOfUploadState);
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
                // cdn_host can hold any value here, null included, because this query does not
                // filter on it.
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
                _item.headId = _cursor.getLong(_cursorIndexOfHeadId);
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
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(List<Event1Min> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same full-row UPDATE as deleteEvent, taking a List; every element is written in one
            // transaction, and a failure on any element rolls back those already written.
            this.updateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Returns an empty list, telling Room this DAO needs no type converters, since every field
        // is bound and read with plain long, int and string calls.
        return Collections.emptyList();
    }
}
