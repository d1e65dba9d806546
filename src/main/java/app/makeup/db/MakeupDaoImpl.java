/*
 * Implements the Makeups DAO on a Room database. Each read copies all sixteen columns of every
 * cursor row into a new Makeups object. Each write binds a Makeups object's fields to the
 * positional parameters of a fixed INSERT or UPDATE statement. The three queries share one pattern
 * for looking up columns and handling nulls, and each frees its cursor and pooled statement in a
 * finally block. Writes go through adapters built once in the constructor and run inside a
 * database transaction that is committed only if the adapter call returns normally.
 */
package app.makeup.db;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class MakeupDaoImpl implements MakeupDao {
    /**
     * Database shared by every query and adapter here; all statements run against it on the
     * calling thread.
     */
    private final RoomDatabase __db;
    /**
     * Built once and reused for each insert; it binds one entity to the fixed INSERT statement
     * below.
     */
    private final EntityInsertionAdapter<Makeups> __insertionAdapterOfMakeups;
    private final EntityDeletionOrUpdateAdapter<Makeups> __deletionAdapterOfMakeups;
    /**
     * Built once and reused for each update; unlike the insertion adapter, its statement has a
     * seventeenth parameter for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<Makeups> __updateAdapterOfMakeups;
    /**
     * The adapters only hold SQL and binding logic; no statement runs until insert or update is
     * called.
     */
    public MakeupDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfMakeups = new EntityInsertionAdapter<Makeups>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Makeups value) {
                // Parameter numbers must follow the column list order in createQuery exactly: 1 is
                // id, 2 title, and so on up to 16 chartletEntryUrl. Reordering either side
                // silently stores values in the wrong columns.
                stmt.bindLong(1, value.id);
                // String fields may be null, so each one is bound as SQL NULL or as text; the int
                // fields are bound straight as longs and cannot be null.
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.sex == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sex);
                }
                stmt.bindLong(4, value.type);
                stmt.bindLong(5, value.category);
                if (value.androidCover == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.androidCover);
                }
                if (value.resourceUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.resourceUrl);
                }
                if (value.md5 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.md5);
                }
                stmt.bindLong(9, value.effectValue);
                stmt.bindLong(10, value.filterId);
                if (value.path == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.path);
                }
                stmt.bindLong(12, value.progress);
                stmt.bindLong(13, value.downStatus);
                // costTime is read through its getter rather than a field, and is bound as a long.
                stmt.bindLong(14, value.getCostTime());
                if (value.configpath == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.configpath);
                }
                if (value.chartletEntryUrl == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.chartletEntryUrl);
                }
            }

            @Override
            public String createQuery() {
                // With OR ABORT, a constraint violation (for example a row that already uses this
                // key) aborts the statement and throws. The enclosing transaction in insert is
                // then rolled back instead of committed.
                return "INSERT OR ABORT INTO `Makeups` (`id`,`title`,`sex`,`type`,`category`,`androidCover`,`resourceUrl`,`md5`,`effectValue`,`filterId`,`path`,`progress`,`downStatus`,`costTime`,`configpath`,`chartletEntryUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__deletionAdapterOfMakeups = new EntityDeletionOrUpdateAdapter<Makeups>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Makeups value) {
                stmt.bindLong(1, value.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `Makeups` WHERE `id` = ?";
            }
        };
        this.__updateAdapterOfMakeups = new EntityDeletionOrUpdateAdapter<Makeups>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Makeups value) {
                // Binds the same sixteen values in the same order as the insert adapter, so both
                // adapters must be changed together when a column is added.
                stmt.bindLong(1, value.id);
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.sex == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.sex);
                }
                stmt.bindLong(4, value.type);
                stmt.bindLong(5, value.category);
                if (value.androidCover == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.androidCover);
                }
                if (value.resourceUrl == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.resourceUrl);
                }
                if (value.md5 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.md5);
                }
                stmt.bindLong(9, value.effectValue);
                stmt.bindLong(10, value.filterId);
                if (value.path == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.path);
                }
                stmt.bindLong(12, value.progress);
                stmt.bindLong(13, value.downStatus);
                stmt.bindLong(14, value.getCostTime());
                if (value.configpath == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.configpath);
                }
                if (value.chartletEntryUrl == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.chartletEntryUrl);
                }
                // The id is bound twice, once as the new value and once for the WHERE clause.
                // Updating an entity with id 7 gives SET id = 7 ... WHERE id = 7, so the id itself
                // never changes through this path.
                stmt.bindLong(17, value.id);
            }

            @Override
            public String createQuery() {
                // Every column is overwritten, so a null field in the passed object clears the
                // stored value. A row whose id does not exist is simply not matched, and no error
                // is raised.
                return "UPDATE OR ABORT `Makeups` SET `id` = ?,`title` = ?,`sex` = ?,`type` = ?,`category` = ?,`androidCover` = ?,`resourceUrl` = ?,`md5` = ?,`effectValue` = ?,`filterId` = ?,`path` = ?,`progress` = ?,`downStatus` = ?,`costTime` = ?,`configpath` = ?,`chartletEntryUrl` = ? WHERE `id` = ?";
            }
        };
    }
    @Override
    public Makeups findById(int id) {
        // SQLite table names are case-insensitive, so Makeups here and makeups in the other
        // queries name the same table.
        final String _sql = "SELECT * FROM Makeups where id =?";
        // The statement comes from Room's shared pool and must be released once the cursor is
        // done, which the finally block below handles.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // Room's guard against running this blocking query while a suspending transaction is in
        // progress.
        __db.assertNotSuspendingTransaction();
        // Runs the query at once with no cancellation signal; the cursor stays open until the
        // finally block closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All sixteen column indexes are resolved before any row is read. A missing column
            // therefore throws even when the query matches no rows.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfAndroidCover = CursorUtil.getColumnIndexOrThrow(_cursor, "androidCover");
            final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceUrl");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfEffectValue = CursorUtil.getColumnIndexOrThrow(_cursor, "effectValue");
            final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filterId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
            final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
            final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
            final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
            final Makeups _result;
            // Only the first matching row is read; if several rows shared an id, the rest would be
            // ignored.
            if(_cursor.moveToFirst()) {
                _result = new Makeups();
                // Each column is copied into a fresh object. Text columns are checked for NULL
                // first so that null stays null instead of being read through getString.
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _result.sex = null;
                } else {
                    _result.sex = _cursor.getString(_cursorIndexOfSex);
                }
                _result.type = _cursor.getInt(_cursorIndexOfType);
                _result.category = _cursor.getInt(_cursorIndexOfCategory);
                if (_cursor.isNull(_cursorIndexOfAndroidCover)) {
                    _result.androidCover = null;
                } else {
                    _result.androidCover = _cursor.getString(_cursorIndexOfAndroidCover);
                }
                if (_cursor.isNull(_cursorIndexOfResourceUrl)) {
                    _result.resourceUrl = null;
                } else {
                    _result.resourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
                }
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _result.md5 = null;
                } else {
                    _result.md5 = _cursor.getString(_cursorIndexOfMd5);
                }
                _result.effectValue = _cursor.getInt(_cursorIndexOfEffectValue);
                _result.filterId = _cursor.getInt(_cursorIndexOfFilterId);
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                _result.progress = _cursor.getInt(_cursorIndexOfProgress);
                _result.downStatus = _cursor.getInt(_cursorIndexOfDownStatus);
                // costTime is read as a long and stored through the setter, mirroring the getter
                // used when binding.
                _result.setCostTime(_cursor.getLong(_cursorIndexOfCostTime));
                if (_cursor.isNull(_cursorIndexOfConfigpath)) {
                    _result.configpath = null;
                } else {
                    _result.configpath = _cursor.getString(_cursorIndexOfConfigpath);
                }
                if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
                    _result.chartletEntryUrl = null;
                } else {
                    _result.chartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
                }
            } else {
                // No matching row gives null rather than an empty object, so callers such as
                // insertOrUpdate must check for null.
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and returning the statement both run even when reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
    @Override
    public List<Makeups> findByPath(String path) {
        // Matches path by exact equality, so "a/b" and "a/b/" are different keys.
        final String _sql = "SELECT * FROM makeups where path =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path is bound as SQL NULL. In SQL, path = NULL is never true, so a null argument
        // returns an empty list, not the rows whose path is null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfAndroidCover = CursorUtil.getColumnIndexOrThrow(_cursor, "androidCover");
            final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceUrl");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfEffectValue = CursorUtil.getColumnIndexOrThrow(_cursor, "effectValue");
            final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filterId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
            final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
            final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
            final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
            // Sized from the row count so the list does not grow while rows are added; the count
            // may be zero.
            final List<Makeups> _result = new ArrayList<Makeups>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext visits every row once and
            // stops at the end.
            while(_cursor.moveToNext()) {
                final Makeups _item;
                _item = new Makeups();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _item.sex = null;
                } else {
                    _item.sex = _cursor.getString(_cursorIndexOfSex);
                }
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.category = _cursor.getInt(_cursorIndexOfCategory);
                if (_cursor.isNull(_cursorIndexOfAndroidCover)) {
                    _item.androidCover = null;
                } else {
                    _item.androidCover = _cursor.getString(_cursorIndexOfAndroidCover);
                }
                if (_cursor.isNull(_cursorIndexOfResourceUrl)) {
                    _item.resourceUrl = null;
                } else {
                    _item.resourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
                }
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _item.md5 = null;
                } else {
                    _item.md5 = _cursor.getString(_cursorIndexOfMd5);
                }
                _item.effectValue = _cursor.getInt(_cursorIndexOfEffectValue);
                _item.filterId = _cursor.getInt(_cursorIndexOfFilterId);
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                _item.progress = _cursor.getInt(_cursorIndexOfProgress);
                _item.downStatus = _cursor.getInt(_cursorIndexOfDownStatus);
                _item.setCostTime(_cursor.getLong(_cursorIndexOfCostTime));
                if (_cursor.isNull(_cursorIndexOfConfigpath)) {
                    _item.configpath = null;
                } else {
                    _item.configpath = _cursor.getString(_cursorIndexOfConfigpath);
                }
                if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
                    _item.chartletEntryUrl = null;
                } else {
                    _item.chartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
                }
                _result.add(_item);
            }
            // When nothing matches, the result is an empty list, never null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    @Override
    public List<Makeups> findByType(int type) {
        // Same row mapping as findByPath, but filtered on the integer type column. Any int is
        // accepted, and a type with no rows gives an empty list.
        final String _sql = "SELECT * FROM makeups where type =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, type);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfAndroidCover = CursorUtil.getColumnIndexOrThrow(_cursor, "androidCover");
            final int _cursorIndexOfResourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "resourceUrl");
            final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
            final int _cursorIndexOfEffectValue = CursorUtil.getColumnIndexOrThrow(_cursor, "effectValue");
            final int _cursorIndexOfFilterId = CursorUtil.getColumnIndexOrThrow(_cursor, "filterId");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfDownStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "downStatus");
            final int _cursorIndexOfCostTime = CursorUtil.getColumnIndexOrThrow(_cursor, "costTime");
            final int _cursorIndexOfConfigpath = CursorUtil.getColumnIndexOrThrow(_cursor, "configpath");
            final int _cursorIndexOfChartletEntryUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "chartletEntryUrl");
            final List<Makeups> _result = new ArrayList<Makeups>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Makeups _item;
                _item = new Makeups();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _item.sex = null;
                } else {
                    _item.sex = _cursor.getString(_cursorIndexOfSex);
                }
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.category = _cursor.getInt(_cursorIndexOfCategory);
                if (_cursor.isNull(_cursorIndexOfAndroidCover)) {
                    _item.androidCover = null;
                } else {
                    _item.androidCover = _cursor.getString(_cursorIndexOfAndroidCover);
                }
                if (_cursor.isNull(_cursorIndexOfResourceUrl)) {
                    _item.resourceUrl = null;
                } else {
                    _item.resourceUrl = _cursor.getString(_cursorIndexOfResourceUrl);
                }
                if (_cursor.isNull(_cursorIndexOfMd5)) {
                    _item.md5 = null;
                } else {
                    _item.md5 = _cursor.getString(_cursorIndexOfMd5);
                }
                _item.effectValue = _cursor.getInt(_cursorIndexOfEffectValue);
                _item.filterId = _cursor.getInt(_cursorIndexOfFilterId);
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _item.path = null;
                } else {
                    _item.path = _cursor.getString(_cursorIndexOfPath);
                }
                _item.progress = _cursor.getInt(_cursorIndexOfProgress);
                _item.downStatus = _cursor.getInt(_cursorIndexOfDownStatus);
                _item.setCostTime(_cursor.getLong(_cursorIndexOfCostTime));
                if (_cursor.isNull(_cursorIndexOfConfigpath)) {
                    _item.configpath = null;
                } else {
                    _item.configpath = _cursor.getString(_cursorIndexOfConfigpath);
                }
                if (_cursor.isNull(_cursorIndexOfChartletEntryUrl)) {
                    _item.chartletEntryUrl = null;
                } else {
                    _item.chartletEntryUrl = _cursor.getString(_cursorIndexOfChartletEntryUrl);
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
     * Inserts exactly one entity through the insertion adapter inside its own transaction.
     */
    @Override
    public void insert(Makeups makeups) {
        __db.assertNotSuspendingTransaction();
        // The transaction must be opened before the adapter runs and closed in finally, so a
        // thrown exception never leaves it open.
        __db.beginTransaction();
        try {
            __insertionAdapterOfMakeups.insert(makeups);
            // Marks the transaction for commit; it runs only if the insert did not throw.
            __db.setTransactionSuccessful();
        } finally {
            // Commits if the transaction was marked successful and otherwise rolls back, and the
            // exception from the adapter still reaches the caller.
            __db.endTransaction();
        }
    }
    /**
     * Accepts any number of entities; an empty array runs no statements but still opens and ends a
     * transaction.
     */
    @Override
    public void update(Makeups... makeups) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE once per entity inside the single transaction, so either all updates
            // commit or, if one throws, none do. The affected row count is discarded.
            __updateAdapterOfMakeups.handleMultiple(makeups);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * The list is empty because every mapped column is an int, long or String and needs no type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
