/*
 * Persists DomainEntity rows in the `domain` table through a RoomDatabase. Inserts and updates
 * bind id, domain and the ipList, which StringTypeConverter turns into a single string.
 * getAllIpList reads every row back and turns that string into a list again. Each write runs in
 * its own transaction and is marked successful only after the statement completes, so an exception
 * lets endTransaction roll it back. Both write adapters and the reader share one converter
 * instance, so its string format must round-trip between someObjectListToString and
 * stringToSomeObjectList.
 */
package com.talriza.chat.net.dns.database;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.DBUtil;

public final class IDomainEntityDao_Impl implements IDomainEntityDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DomainEntity> __insertionAdapterOfDomainEntity;

    private final EntityDeletionOrUpdateAdapter<DomainEntity> __updateAdapterOfDomainEntity;

    /**
     * Compiled DELETE statement reused across clear() calls; each acquire must be paired with a
     * release so the shared statement is handed back.
     */
    private final SharedSQLiteStatement __preparedStmtOfClear;

    /**
     * The only converter for the ipList column, used in both directions.
     */
    private final StringTypeConverter __stringTypeConverter = new StringTypeConverter();

    public IDomainEntityDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDomainEntity = new EntityInsertionAdapter<DomainEntity>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means an entity whose key conflicts with an existing row replaces
                // that row instead of making the insert fail.
                return "INSERT OR REPLACE INTO `domain` (`id`,`domain`,`ipList`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DomainEntity entity) {
                stmt.bindLong(1, entity.getId());
                if (entity.getDomain() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getDomain());
                }
                final String _tmp;
                // The list is stored in one text column; a null result from the converter binds
                // SQL NULL.
                _tmp = __stringTypeConverter.someObjectListToString(entity.getIpList());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
            }
        };
        this.__updateAdapterOfDomainEntity = new EntityDeletionOrUpdateAdapter<DomainEntity>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice: parameter 1 sets the new value and parameter 4 selects
                // the row by the same id, so this adapter never changes a row's key, and an id
                // with no row updates nothing.
                return "UPDATE OR ABORT `domain` SET `id` = ?,`domain` = ?,`ipList` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DomainEntity entity) {
                stmt.bindLong(1, entity.getId());
                if (entity.getDomain() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getDomain());
                }
                final String _tmp;
                _tmp = __stringTypeConverter.someObjectListToString(entity.getIpList());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                stmt.bindLong(4, entity.getId());
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM domain";
                return _query;
            }
        };
    }

    @Override
    public void insert(DomainEntity domain) {
        // Rejects a call made while a suspending transaction is open on this thread, before a new
        // transaction is started.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDomainEntity.insert(domain);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAll(List<DomainEntity> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so a failure on any item rolls back the
            // items already inserted.
            __insertionAdapterOfDomainEntity.insert(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(List<DomainEntity> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE once for each entity, all inside this transaction.
            __updateAdapterOfDomainEntity.handleMultiple(list);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void clear() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released in the finally
        // block after endTransaction, so it is handed back even when the delete throws.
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
    public List<DomainEntity> getAllIpList() {
        final String _sql = "SELECT `domain`.`id` AS `id`, `domain`.`domain` AS `domain`, `domain`.`ipList` AS `ipList` FROM domain";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Presized to the row count; column indices 0, 1 and 2 follow the order of the SELECT
            // list above.
            final List<DomainEntity> _result = new ArrayList<DomainEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DomainEntity _item;
                _item = new DomainEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(0);
                _item.setId(_tmpId);
                final String _tmpDomain;
                if (_cursor.isNull(1)) {
                    _tmpDomain = null;
                } else {
                    _tmpDomain = _cursor.getString(1);
                }
                _item.setDomain(_tmpDomain);
                final String _tmp;
                // A NULL ipList column is passed to the converter as null rather than skipped.
                if (_cursor.isNull(2)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(2);
                }
                _item.setIpList(__stringTypeConverter.stringToSomeObjectList(_tmp));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed and the pooled query released even when a conversion throws.
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
