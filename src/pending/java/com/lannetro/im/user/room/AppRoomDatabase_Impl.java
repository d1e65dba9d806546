/*
 * Implements the database declared by AppRoomDatabase: it builds the open helper, the invalidation
 * tracker and lazily created DAOs. createOpenHelper wraps a RoomOpenHelper whose delegate, at
 * schema version 1, holds the table-creation SQL for user_relation, user_msg_count and the master
 * table, the drop statements, hooks that pass the database to the registered callbacks, and a
 * schema check. The open helper itself comes from the factory in the given configuration, under
 * configuration.name. Both DAO getters use this instance as their lock and build each DAO at most
 * once.
 */
package com.lannetro.im.user.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lannetro.im.user.room.table.UserMsgDao;
import com.lannetro.im.user.room.table.UserMsgDao_Impl;
import com.lannetro.im.user.room.table.UserRelationDao;
import com.lannetro.im.user.room.table.UserRelationDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Volatile, so the unlocked first read in getUserRelationDao sees a DAO that was fully built
   * under the lock; userMsgDao below works the same way.
   */
  private volatile UserRelationDao userRelationDao;

  private volatile UserMsgDao userMsgDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first of the two hash strings at the end is the same value that b writes into
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void b(SupportSQLiteDatabase _db) {
        // In user_relation every text column is nullable and functionFlag is NOT NULL. In
        // user_msg_count both id columns and all three counters are NOT NULL, and only draftText
        // may be null.
        _db.c("CREATE TABLE IF NOT EXISTS `user_relation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `imId` TEXT, `vId` TEXT, `vName` TEXT, `vAvatar` TEXT, `functionFlag` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS `user_msg_count` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `fromImId` TEXT NOT NULL, `toImId` TEXT NOT NULL, `msgSuccessCount` INTEGER NOT NULL, `draftText` TEXT, `msgFailedCount` INTEGER NOT NULL, `imTipFlag` INTEGER NOT NULL)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash; INSERT OR REPLACE keeps a single row for it.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44df28b48cfac9d01204777851ccb8be')");
      }

      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Drops only the two app tables, then hands the database to each registered callback.
        _db.c("DROP TABLE IF EXISTS `user_relation`");
        _db.c("DROP TABLE IF EXISTS `user_msg_count`");
        // mCallbacks may be null, so each loop is guarded, and the size is read once before
        // iterating.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      protected void d(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void c(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up on it and before the
        // callbacks run.
        mDatabase = _db;
        AppRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void g(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type, not-null flag and primary-key position. _id
        // is the only key column, at position 1, and the not-null flags must match the CREATE
        // statements above.
        final HashMap<String, TableInfo.Column> _columnsUserRelation = new HashMap<String, TableInfo.Column>(6);
        _columnsUserRelation.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsUserRelation.put("imId", new TableInfo.Column("imId", "TEXT", false, 0, null, 1));
        _columnsUserRelation.put("vId", new TableInfo.Column("vId", "TEXT", false, 0, null, 1));
        _columnsUserRelation.put("vName", new TableInfo.Column("vName", "TEXT", false, 0, null, 1));
        _columnsUserRelation.put("vAvatar", new TableInfo.Column("vAvatar", "TEXT", false, 0, null, 1));
        _columnsUserRelation.put("functionFlag", new TableInfo.Column("functionFlag", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserRelation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserRelation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserRelation = new TableInfo("user_relation", _columnsUserRelation, _foreignKeysUserRelation, _indicesUserRelation);
        final TableInfo _existingUserRelation = TableInfo.read(_db, "user_relation");
        // A mismatch with the table read from the database returns a failed result that names the
        // table and shows the expected and found layouts; user_msg_count is checked only after
        // user_relation passes.
        if (! _infoUserRelation.equals(_existingUserRelation)) {
          return new RoomOpenHelper.ValidationResult(false, "user_relation(com.lannetro.im.user.room.table.UserRelationInfo).\n"
                  + " Expected:\n" + _infoUserRelation + "\n"
                  + " Found:\n" + _existingUserRelation);
        }
        final HashMap<String, TableInfo.Column> _columnsUserMsgCount = new HashMap<String, TableInfo.Column>(7);
        _columnsUserMsgCount.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsUserMsgCount.put("fromImId", new TableInfo.Column("fromImId", "TEXT", true, 0, null, 1));
        _columnsUserMsgCount.put("toImId", new TableInfo.Column("toImId", "TEXT", true, 0, null, 1));
        _columnsUserMsgCount.put("msgSuccessCount", new TableInfo.Column("msgSuccessCount", "INTEGER", true, 0, null, 1));
        _columnsUserMsgCount.put("draftText", new TableInfo.Column("draftText", "TEXT", false, 0, null, 1));
        _columnsUserMsgCount.put("msgFailedCount", new TableInfo.Column("msgFailedCount", "INTEGER", true, 0, null, 1));
        _columnsUserMsgCount.put("imTipFlag", new TableInfo.Column("imTipFlag", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMsgCount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserMsgCount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserMsgCount = new TableInfo("user_msg_count", _columnsUserMsgCount, _foreignKeysUserMsgCount, _indicesUserMsgCount);
        final TableInfo _existingUserMsgCount = TableInfo.read(_db, "user_msg_count");
        if (! _infoUserMsgCount.equals(_existingUserMsgCount)) {
          return new RoomOpenHelper.ValidationResult(false, "user_msg_count(com.lannetro.im.user.room.table.UserMsgInfo).\n"
                  + " Expected:\n" + _infoUserMsgCount + "\n"
                  + " Found:\n" + _existingUserMsgCount);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void h(SupportSQLiteDatabase _db) {
      }
    }, "44df28b48cfac9d01204777851ccb8be", "9579d53b26c0048d0a4a499ae83fb9bf");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper's type depends on the configuration's factory; the same configuration supplies
    // the context and the database name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so change tracking covers just the two tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_relation","user_msg_count");
  }

  @Override
  public UserRelationDao getUserRelationDao() {
    // Double-checked locking: once the DAO is set, the fast path returns it without locking, and
    // the re-check inside the lock stops two threads from each creating one.
    if (userRelationDao != null) {
      return userRelationDao;
    } else {
      synchronized(this) {
        if(userRelationDao == null) {
          userRelationDao = new UserRelationDao_Impl(this);
        }
        return userRelationDao;
      }
    }
  }

  @Override
  public UserMsgDao getUserMsgDao() {
    if (userMsgDao != null) {
      return userMsgDao;
    } else {
      synchronized(this) {
        if(userMsgDao == null) {
          userMsgDao = new UserMsgDao_Impl(this);
        }
        return userMsgDao;
      }
    }
  }
}
