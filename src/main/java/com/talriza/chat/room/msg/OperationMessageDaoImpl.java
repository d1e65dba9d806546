/*
 * Maps OperationMsgInfo objects to rows of the operation_message table and back, using fixed SQL
 * strings bound position by position. The constructor builds one insertion adapter, one deletion
 * adapter, one update adapter and three shared delete statements over the same RoomDatabase.
 * insert, update and deleteByNotifyId each run one of these inside a transaction, and the two
 * queries read rows through a cursor into new OperationMsgInfo objects. The INSERT column list,
 * both bind methods and the 23-argument constructor calls all share one column order, so adding or
 * moving a column means changing all of them together.
 */
package com.talriza.chat.room.msg;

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

public final class OperationMessageDaoImpl implements OperationMsgDao {
    /**
     * Every adapter and statement is bound to this database, which also supplies the transaction
     * calls and the assertNotSuspendingTransaction guard that each method runs first.
     */
    private final RoomDatabase __db;

    /**
     * Writes all 23 columns, _id included, with INSERT OR ABORT; insert uses it.
     */
    private final EntityInsertionAdapter<OperationMsgInfo> __insertionAdapterOfOperationMsgInfo;

    /**
     * Deletes the single row matched by _id.
     */
    private final EntityDeletionOrUpdateAdapter<OperationMsgInfo> __deletionAdapterOfOperationMsgInfo;

    /**
     * Rewrites every column of the row whose _id matches; update uses it.
     */
    private final EntityDeletionOrUpdateAdapter<OperationMsgInfo> __updateAdapterOfOperationMsgInfo;

    /**
     * Holds the statement that deletes by notifyId but spares rows whose showStatus is 1.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByNotifyId;

    /**
     * Holds the statement that empties the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Holds the statement that deletes by showStatus, msgType and a non-null configId; its query
     * is explained below.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteNotShown;

    /**
     * Only builds the adapters and statements, each of which gets its SQL from its own
     * createQuery. Nothing runs against the database here.
     */
    public OperationMessageDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfOperationMsgInfo = new EntityInsertionAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR ABORT, a constraint violation backs out this statement and the
                // call throws. The 23 placeholders take bind indexes 1 to 23 in this column order.
                return "INSERT OR ABORT INTO `operation_message` (`_id`,`msgType`,`extra`,`msgId`,`ver`,`title`,`type`,`desc`,`image`,`imageSize`,`networkStatus`,`priority`,`body`,`rec`,`msgValidStartTime`,`msgValidEndTime`,`configId`,`showStatus`,`notifyId`,`showTimes`,`isAutoHide`,`showData`,`displayMode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OperationMsgInfo value) {
                // A null _id binds NULL to _id, so the row id is left for SQLite to choose.
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getMsgType());
                if (value.getExtra() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtra());
                }
                if (value.getMsgId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsgId());
                }
                stmt.bindLong(5, value.getVer());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getType());
                }
                if (value.getDesc() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDesc());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getImageSize() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageSize());
                }
                stmt.bindLong(11, value.getNetworkStatus());
                stmt.bindLong(12, value.getPriority());
                if (value.getBody() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBody());
                }
                if (value.getRec() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRec());
                }
                // Both time bounds are nullable Longs, so a null bound is stored as NULL rather
                // than 0.
                if (value.getMsgValidStartTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getMsgValidStartTime());
                }
                if (value.getMsgValidEndTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getMsgValidEndTime());
                }
                if (value.getConfigId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getConfigId());
                }
                stmt.bindLong(18, value.getShowStatus());
                // The Integer notifyId is widened to long for binding. A null one is stored as
                // NULL, which the notifyId equality test in deleteByNotifyId never matches.
                if (value.getNotifyId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getNotifyId());
                }
                stmt.bindLong(20, value.getShowTimes());
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false;
                // the readers below treat any non-zero value as true.
                final int _tmp;
                _tmp = value.isAutoHide() ? 1 : 0;
                stmt.bindLong(21, _tmp);
                if (value.getShowData() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.getShowData());
                }
                // displayMode is parameter 23, the last one, and the placeholder count in
                // createQuery must stay equal to the highest index bound here.
                stmt.bindLong(23, value.getDisplayMode());
            }
        };
        // Deletion is by key alone, using the _id of the object passed in.
        this.__deletionAdapterOfOperationMsgInfo = new EntityDeletionOrUpdateAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // Deletes by key only. A null _id binds NULL, and `_id = NULL` is never true, so
                // nothing is deleted.
                return "DELETE FROM `operation_message` WHERE `_id` = ?";
            }

            // Binds only the key, so every other field of the passed object is ignored.
            @Override
            public void bind(SupportSQLiteStatement stmt, OperationMsgInfo value) {
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
            }
        };
        // Runs the full-row rewrite that update calls.
        this.__updateAdapterOfOperationMsgInfo = new EntityDeletionOrUpdateAdapter<OperationMsgInfo>(__db) {
            @Override
            public String createQuery() {
                // Every column is rewritten, so fields left at their defaults in the passed object
                // overwrite the stored values. A constraint violation aborts the statement and
                // throws.
                return "UPDATE OR ABORT `operation_message` SET `_id` = ?,`msgType` = ?,`extra` = ?,`msgId` = ?,`ver` = ?,`title` = ?,`type` = ?,`desc` = ?,`image` = ?,`imageSize` = ?,`networkStatus` = ?,`priority` = ?,`body` = ?,`rec` = ?,`msgValidStartTime` = ?,`msgValidEndTime` = ?,`configId` = ?,`showStatus` = ?,`notifyId` = ?,`showTimes` = ?,`isAutoHide` = ?,`showData` = ?,`displayMode` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, OperationMsgInfo value) {
                if (value.get_id() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.get_id());
                }
                stmt.bindLong(2, value.getMsgType());
                if (value.getExtra() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getExtra());
                }
                if (value.getMsgId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMsgId());
                }
                stmt.bindLong(5, value.getVer());
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                if (value.getType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getType());
                }
                if (value.getDesc() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDesc());
                }
                if (value.getImage() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getImage());
                }
                if (value.getImageSize() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImageSize());
                }
                stmt.bindLong(11, value.getNetworkStatus());
                stmt.bindLong(12, value.getPriority());
                if (value.getBody() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBody());
                }
                if (value.getRec() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getRec());
                }
                if (value.getMsgValidStartTime() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getMsgValidStartTime());
                }
                if (value.getMsgValidEndTime() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getMsgValidEndTime());
                }
                if (value.getConfigId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getConfigId());
                }
                stmt.bindLong(18, value.getShowStatus());
                if (value.getNotifyId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindLong(19, value.getNotifyId());
                }
                stmt.bindLong(20, value.getShowTimes());
                // Same 1-or-0 encoding of the flag as in the insertion adapter.
                final int _tmp;
                _tmp = value.isAutoHide() ? 1 : 0;
                stmt.bindLong(21, _tmp);
                if (value.getShowData() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindLong(22, value.getShowData());
                }
                stmt.bindLong(23, value.getDisplayMode());
                // Parameter 24 repeats parameter 1, so the row is found by its own _id and keeps
                // it. A null _id matches no row, so nothing is updated.
                if (value.get_id() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindLong(24, value.get_id());
                }
            }
        };
        this.__preparedStmtOfDeleteByNotifyId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // For example, with rows (notifyId 7, showStatus 0) and (notifyId 7, showStatus
                // 1), binding 7 deletes only the first row. A row whose notifyId is NULL is never
                // matched.
                final String _query = "DELETE FROM operation_message WHERE notifyId == ? and showStatus !=1";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row is deleted whatever its showStatus.
                final String _query = "DELETE FROM operation_message";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteNotShown = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Parameter 1 is compared with != against showStatus and parameter 2 with ==
                // against msgType. "not null" is SQLite's postfix NOTNULL test, so rows with a
                // NULL configId are kept. For example, binding (1, 3) deletes rows of msgType 3
                // that have a configId and a showStatus other than 1.
                final String _query = "DELETE FROM operation_message WHERE showStatus != ? and msgType == ? and configId not null";
                return _query;
            }
        };
    }


    @Override
    public OperationMsgInfo queryById(String msgId) {
        // SELECT * is safe here because the columns below are looked up by name, so the table's
        // physical column order does not matter.
        final String _sql = "SELECT * FROM operation_message WHERE msgId = ?";
        // acquire borrows a query object sized for one argument. The release in the finally block
        // hands it back, so it must run even when reading fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null msgId binds NULL, and "msgId = NULL" is never true, so the result is null rather
        // than a row whose msgId is NULL.
        if (msgId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, msgId);
        }
        // Room's check that this blocking call is not made from within a suspending transaction;
        // it throws if it is.
        __db.assertNotSuspendingTransaction();
        // Runs the query; false asks Room not to copy the cursor, and null means there is no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column position is looked up by name once, before any row is read. A missing
            // column throws, so a schema lacking one of these 23 names fails here instead of
            // reading the wrong data.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            final OperationMsgInfo _result;
            // moveToFirst is false on an empty result, which leads to the null return.
            if(_cursor.moveToFirst()) {
                final Long _tmpDbId;
                // Nullable columns are checked with isNull first, so a NULL becomes a Java null
                // and not a default value.
                if (_cursor.isNull(_cursorIndexOfDbId)) {
                    _tmpDbId = null;
                } else {
                    _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
                }
                final int _tmpMsgType;
                // Columns held in primitives are read without a NULL check.
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                final String _tmpMsgId;
                if (_cursor.isNull(_cursorIndexOfMsgId)) {
                    _tmpMsgId = null;
                } else {
                    _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                }
                final long _tmpVer;
                _tmpVer = _cursor.getLong(_cursorIndexOfVer);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpDesc;
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null;
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                }
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final String _tmpImageSize;
                if (_cursor.isNull(_cursorIndexOfImageSize)) {
                    _tmpImageSize = null;
                } else {
                    _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                }
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final String _tmpRec;
                if (_cursor.isNull(_cursorIndexOfRec)) {
                    _tmpRec = null;
                } else {
                    _tmpRec = _cursor.getString(_cursorIndexOfRec);
                }
                final Long _tmpMsgValidStartTime;
                if (_cursor.isNull(_cursorIndexOfMsgValidStartTime)) {
                    _tmpMsgValidStartTime = null;
                } else {
                    _tmpMsgValidStartTime = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
                }
                final Long _tmpMsgValidEndTime;
                if (_cursor.isNull(_cursorIndexOfMsgValidEndTime)) {
                    _tmpMsgValidEndTime = null;
                } else {
                    _tmpMsgValidEndTime = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
                }
                final String _tmpConfigId;
                if (_cursor.isNull(_cursorIndexOfConfigId)) {
                    _tmpConfigId = null;
                } else {
                    _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                }
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpIsAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAutoHide);
                // Any non-zero stored value counts as true: 1 and 2 both read as true, and only 0
                // reads as false.
                _tmpIsAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // Arguments are passed by position in the table's column order, so the
                // OperationMsgInfo constructor must take them in exactly this order. Two swapped
                // arguments of the same type would still compile.
                _result = new OperationMsgInfo(_tmpDbId,_tmpMsgType,_tmpExtra,_tmpMsgId,_tmpVer,_tmpTitle,_tmpType,_tmpDesc,_tmpImage,_tmpImageSize,_tmpNetworkStatus,_tmpPriority,_tmpBody,_tmpRec,_tmpMsgValidStartTime,_tmpMsgValidEndTime,_tmpConfigId,_tmpShowStatus,_tmpNotifyId,_tmpShowTimes,_tmpIsAutoHide,_tmpShowData,_tmpDisplayMode);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so both are given back
            // whether the read succeeded or threw.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<OperationMsgInfo> queryByShowStatus(int showStatus) {
        final String _sql = "SELECT * FROM operation_message WHERE showStatus = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // showStatus is a primitive int, so no NULL branch is needed, and rows whose showStatus is
        // NULL never match.
        _statement.bindLong(_argIndex, showStatus);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Uses the same lookups by name as queryById.
            final int _cursorIndexOfDbId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfMsgType = CursorUtil.getColumnIndexOrThrow(_cursor, "msgType");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
            final int _cursorIndexOfMsgId = CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
            final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
            final int _cursorIndexOfImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSize");
            final int _cursorIndexOfNetworkStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "networkStatus");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfRec = CursorUtil.getColumnIndexOrThrow(_cursor, "rec");
            final int _cursorIndexOfMsgValidStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidStartTime");
            final int _cursorIndexOfMsgValidEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "msgValidEndTime");
            final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "configId");
            final int _cursorIndexOfShowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "showStatus");
            final int _cursorIndexOfNotifyId = CursorUtil.getColumnIndexOrThrow(_cursor, "notifyId");
            final int _cursorIndexOfShowTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes");
            final int _cursorIndexOfIsAutoHide = CursorUtil.getColumnIndexOrThrow(_cursor, "isAutoHide");
            final int _cursorIndexOfShowData = CursorUtil.getColumnIndexOrThrow(_cursor, "showData");
            final int _cursorIndexOfDisplayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "displayMode");
            // The list is sized to the row count up front so it does not grow while being filled.
            final List<OperationMsgInfo> _result = new ArrayList<OperationMsgInfo>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row one and
            // the loop ends after the last row.
            while(_cursor.moveToNext()) {
                final OperationMsgInfo _item;
                final Long _tmpDbId;
                if (_cursor.isNull(_cursorIndexOfDbId)) {
                    _tmpDbId = null;
                } else {
                    _tmpDbId = _cursor.getLong(_cursorIndexOfDbId);
                }
                final int _tmpMsgType;
                _tmpMsgType = _cursor.getInt(_cursorIndexOfMsgType);
                final String _tmpExtra;
                if (_cursor.isNull(_cursorIndexOfExtra)) {
                    _tmpExtra = null;
                } else {
                    _tmpExtra = _cursor.getString(_cursorIndexOfExtra);
                }
                final String _tmpMsgId;
                if (_cursor.isNull(_cursorIndexOfMsgId)) {
                    _tmpMsgId = null;
                } else {
                    _tmpMsgId = _cursor.getString(_cursorIndexOfMsgId);
                }
                final long _tmpVer;
                _tmpVer = _cursor.getLong(_cursorIndexOfVer);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpDesc;
                if (_cursor.isNull(_cursorIndexOfDesc)) {
                    _tmpDesc = null;
                } else {
                    _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                }
                final String _tmpImage;
                if (_cursor.isNull(_cursorIndexOfImage)) {
                    _tmpImage = null;
                } else {
                    _tmpImage = _cursor.getString(_cursorIndexOfImage);
                }
                final String _tmpImageSize;
                if (_cursor.isNull(_cursorIndexOfImageSize)) {
                    _tmpImageSize = null;
                } else {
                    _tmpImageSize = _cursor.getString(_cursorIndexOfImageSize);
                }
                final int _tmpNetworkStatus;
                _tmpNetworkStatus = _cursor.getInt(_cursorIndexOfNetworkStatus);
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final String _tmpBody;
                if (_cursor.isNull(_cursorIndexOfBody)) {
                    _tmpBody = null;
                } else {
                    _tmpBody = _cursor.getString(_cursorIndexOfBody);
                }
                final String _tmpRec;
                if (_cursor.isNull(_cursorIndexOfRec)) {
                    _tmpRec = null;
                } else {
                    _tmpRec = _cursor.getString(_cursorIndexOfRec);
                }
                final Long _tmpMsgValidStartTime;
                if (_cursor.isNull(_cursorIndexOfMsgValidStartTime)) {
                    _tmpMsgValidStartTime = null;
                } else {
                    _tmpMsgValidStartTime = _cursor.getLong(_cursorIndexOfMsgValidStartTime);
                }
                final Long _tmpMsgValidEndTime;
                if (_cursor.isNull(_cursorIndexOfMsgValidEndTime)) {
                    _tmpMsgValidEndTime = null;
                } else {
                    _tmpMsgValidEndTime = _cursor.getLong(_cursorIndexOfMsgValidEndTime);
                }
                final String _tmpConfigId;
                if (_cursor.isNull(_cursorIndexOfConfigId)) {
                    _tmpConfigId = null;
                } else {
                    _tmpConfigId = _cursor.getString(_cursorIndexOfConfigId);
                }
                final int _tmpShowStatus;
                _tmpShowStatus = _cursor.getInt(_cursorIndexOfShowStatus);
                final Integer _tmpNotifyId;
                if (_cursor.isNull(_cursorIndexOfNotifyId)) {
                    _tmpNotifyId = null;
                } else {
                    _tmpNotifyId = _cursor.getInt(_cursorIndexOfNotifyId);
                }
                final int _tmpShowTimes;
                _tmpShowTimes = _cursor.getInt(_cursorIndexOfShowTimes);
                final boolean _tmpIsAutoHide;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsAutoHide);
                _tmpIsAutoHide = _tmp != 0;
                final Long _tmpShowData;
                if (_cursor.isNull(_cursorIndexOfShowData)) {
                    _tmpShowData = null;
                } else {
                    _tmpShowData = _cursor.getLong(_cursorIndexOfShowData);
                }
                final int _tmpDisplayMode;
                _tmpDisplayMode = _cursor.getInt(_cursorIndexOfDisplayMode);
                // Same positional constructor call as in queryById, so keep both in step with the
                // column list.
                _item = new OperationMsgInfo(_tmpDbId,_tmpMsgType,_tmpExtra,_tmpMsgId,_tmpVer,_tmpTitle,_tmpType,_tmpDesc,_tmpImage,_tmpImageSize,_tmpNetworkStatus,_tmpPriority,_tmpBody,_tmpRec,_tmpMsgValidStartTime,_tmpMsgValidEndTime,_tmpConfigId,_tmpShowStatus,_tmpNotifyId,_tmpShowTimes,_tmpIsAutoHide,_tmpShowData,_tmpDisplayMode);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(final OperationMsgInfo msg) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfOperationMsgInfo.handle(msg);
            // The transaction is marked successful only after handle returns. If handle throws,
            // endTransaction runs without this mark and the change is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(final OperationMsgInfo msgInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            long _result = __insertionAdapterOfOperationMsgInfo.insertAndReturnId(msgInfo);
            __db.setTransactionSuccessful();
            // Returning inside try still runs finally, so the commit happens before the caller
            // receives the id.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByNotifyId(int notifyId) {
        __db.assertNotSuspendingTransaction();
        // acquire takes a statement from the shared holder, and the release in finally gives it
        // back. The two calls must stay balanced even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByNotifyId.acquire();
        int _argIndex = 1;
        // Binding only sets the parameter; the delete itself runs in executeUpdateDelete inside
        // the transaction.
        _stmt.bindLong(_argIndex, notifyId);
        __db.beginTransaction();
        try {
            // The returned count of deleted rows is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByNotifyId.release(_stmt);
        }
    }

    /**
     * Returns an empty list, so this class declares no dependencies.
     */
    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    /**
     * Returns an empty list: every column maps to a String, a number or a boolean, so no type
     * converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
