/*
 * Backs PushDatabase with Room's open helper for one table, operation_message, at schema version
 * 1. The delegate creates the table and an identity record, checks an existing table against the
 * expected column layout, drops the table for destructive migration, and on each open keeps the
 * connection, starts invalidation tracking and forwards to the registered callbacks. The DAO is
 * created once on first request and then shared, and clearAllTables empties the table inside a
 * transaction before checkpointing and vacuuming.
 */
package com.tn.module.push.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.InvalidationTracker;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PushDatabase_Impl extends PushDatabase {
  /**
   * Cached DAO; volatile so the unlocked check in getMessageDao sees an instance published under
   * the lock.
   */
  private volatile PushOperationDao _messageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; a different stored version makes Room look for migrations, and
    // with the destructive fallback set by the provider it drops and recreates the table instead.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expected map in
        // onValidateSchema, or validation reports a mismatch.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imageList` TEXT, `style` TEXT, `deeplink` TEXT, `os_style` TEXT, `os_image_list` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` TEXT NOT NULL, `networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `msgValidStartTime` INTEGER NOT NULL, `msgValidEndTime` INTEGER NOT NULL, `configId` TEXT, `displayMode` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgId` TEXT, `msgType` INTEGER NOT NULL, `extra` TEXT, `showStatus` INTEGER NOT NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `fromType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // REPLACE on the fixed row id keeps a single identity row, and Room compares this stored
        // value with the hash passed to the helper to detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '73976429c5b5ae7c0d305d7c5abfa402')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the data table is dropped; room_master_table stays and its row is rewritten when
        // the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `operation_message`");
        // Callbacks run after the drop, so the provider's onDestructiveMigration sees the emptied
        // database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is kept and invalidation tracking set up before the callbacks, so they
        // run against a fully opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers left after migration; the table created here
        // has none of its own.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout of operation_message; the capacity of 30 matches the 30 columns listed.
        final HashMap<String, TableInfo.Column> _columnsOperationMessage = new HashMap<String, TableInfo.Column>(30);
        // Arguments are name, SQL type, NOT NULL flag, primary key position (1 here, 0 for every
        // other column), default value and source, so _id is the sole key column.
        _columnsOperationMessage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsOperationMessage.put("imageList", new TableInfo.Column("imageList", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("style", new TableInfo.Column("style", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("deeplink", new TableInfo.Column("deeplink", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("os_style", new TableInfo.Column("os_style", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("os_image_list", new TableInfo.Column("os_image_list", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("ver", new TableInfo.Column("ver", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("imageSize", new TableInfo.Column("imageSize", "TEXT", true, 0, null, 1));
        _columnsOperationMessage.put("networkStatus", new TableInfo.Column("networkStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("msgValidStartTime", new TableInfo.Column("msgValidStartTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("msgValidEndTime", new TableInfo.Column("msgValidEndTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("configId", new TableInfo.Column("configId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("displayMode", new TableInfo.Column("displayMode", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("rec", new TableInfo.Column("rec", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("showStatus", new TableInfo.Column("showStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("notifyId", new TableInfo.Column("notifyId", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("showTimes", new TableInfo.Column("showTimes", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("isAutoHide", new TableInfo.Column("isAutoHide", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("showData", new TableInfo.Column("showData", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("fromType", new TableInfo.Column("fromType", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperationMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperationMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperationMessage = new TableInfo("operation_message", _columnsOperationMessage, _foreignKeysOperationMessage, _indicesOperationMessage);
        // Reads the table as it exists on disk; any difference in columns, foreign keys or indices
        // from the expected TableInfo makes the result invalid.
        final TableInfo _existingOperationMessage = TableInfo.read(_db, "operation_message");
        if (! _infoOperationMessage.equals(_existingOperationMessage)) {
          // The invalid result carries a message naming the entity class and both layouts, which
          // Room reports when it refuses the database.
          return new RoomOpenHelper.ValidationResult(false, "operation_message(com.tn.module.push.bean.PushOperationMessage).\n"
                  + " Expected:\n" + _infoOperationMessage + "\n"
                  + " Found:\n" + _existingOperationMessage);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "73976429c5b5ae7c0d305d7c5abfa402", "2061336d8291e3fe0ff0834906da21d8");
    // The helper opens the file named in the configuration, push-event from the provider, through
    // the configured factory, with the delegate above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Rejects a main-thread call unless main-thread queries were allowed, as the provider allows
    // them.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside Room's transaction lets endTransaction refresh invalidation tracking for
      // the table.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `operation_message`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending pages into the main file;
      // VACUUM then shrinks it, but SQLite forbids VACUUM inside a transaction, so it is skipped
      // while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views exist, so only operation_message is tracked for change
    // notifications.
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operation_message");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the converter classes the DAO needs so Room can check they were supplied.
    _typeConvertersMap.put(PushOperationDao.class, PushOperationMessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
  @Override
  public List<Migration> getAutoMigrations(
          Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // This schema has no automatic migrations to apply.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public PushOperationDao getMessageDao() {
    // The fast path skips the lock once the DAO exists, and the second check under the lock stops
    // two threads from each building one.
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new PushOperationMessageDaoImpl(this);
        }
        return _messageDao;
      }
    }
  }
}
