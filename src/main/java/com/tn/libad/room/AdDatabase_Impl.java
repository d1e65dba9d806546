/*
 * Sets up the SQLite file behind AdDatabase. createOpenHelper wraps a schema delegate in a
 * RoomOpenHelper, which creates the single PdbAdInfo table on first open, checks its columns on
 * later opens and forwards lifecycle events to any registered callbacks. getAdDao lazily makes one
 * RoomAdInfoDao and shares it among callers. clearAllTables empties the table away from the main
 * thread, and the invalidation tracker watches that table so observers learn of writes.
 */
package com.tn.libad.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ad.AdInfoDao;
import app.ad.RoomAdInfoDao;

/**
 * The database Room.databaseBuilder opens for AdDatabase: one PdbAdInfo table with the 13 columns
 * that RoomAdInfoDao writes and reads.
 */
@SuppressWarnings("unchecked")
public final class AdDatabase_Impl extends AdDatabase {
  private volatile AdInfoDao _adDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version this helper creates and validates
    // against.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only _id and the four other INTEGER columns are NOT NULL; the eight TEXT columns accept
        // null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PdbAdInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `adUnitId` TEXT, `bidId` TEXT, `expireTime` INTEGER NOT NULL, `showState` INTEGER NOT NULL, `loadSuccessTime` INTEGER NOT NULL, `cacheFinish` INTEGER NOT NULL, `ver` TEXT, `ext` TEXT, `link` TEXT, `assets` TEXT, `imptrackers` TEXT, `eventtrackers` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The stored identity hash is what RoomOpenHelper compares with the hash passed to it when
        // the file is opened again, to tell whether the schema changed.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5ee8f4ee3ed50460cceada415c4bc6d2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Callbacks hear of the destructive migration only after the table has been dropped.
        _db.execSQL("DROP TABLE IF EXISTS `PdbAdInfo`");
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
        // mDatabase is set before the invalidation tracker is started on the same connection.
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
        // Removes any leftover FTS content-sync triggers after a migration; this schema declares
        // no FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of PdbAdInfo; each Column gives the name, SQL type, not-null flag,
        // primary-key position (1 only for _id), default value (none) and how the column was
        // created.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(13);
        _columns.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columns.put("adUnitId", new TableInfo.Column("adUnitId", "TEXT", false, 0, null, 1));
        _columns.put("bidId", new TableInfo.Column("bidId", "TEXT", false, 0, null, 1));
        _columns.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        _columns.put("showState", new TableInfo.Column("showState", "INTEGER", true, 0, null, 1));
        _columns.put("loadSuccessTime", new TableInfo.Column("loadSuccessTime", "INTEGER", true, 0, null, 1));
        _columns.put("cacheFinish", new TableInfo.Column("cacheFinish", "INTEGER", true, 0, null, 1));
        _columns.put("ver", new TableInfo.Column("ver", "TEXT", false, 0, null, 1));
        _columns.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
        _columns.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
        _columns.put("assets", new TableInfo.Column("assets", "TEXT", false, 0, null, 1));
        _columns.put("imptrackers", new TableInfo.Column("imptrackers", "TEXT", false, 0, null, 1));
        _columns.put("eventtrackers", new TableInfo.Column("eventtrackers", "TEXT", false, 0, null, 1));
        final TableInfo _info = new TableInfo("PdbAdInfo", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "PdbAdInfo");
        // Any difference between the expected table and the one read from the file yields an
        // invalid result carrying both descriptions, and RoomOpenHelper then refuses the open.
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "PdbAdInfo(com.tn.libad.impl.pdb.room.PdbAdInfo).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5ee8f4ee3ed50460cceada415c4bc6d2", "5ee8f4ee3ed50460cceada415c4bc6d2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PdbAdInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not the delete succeeded, so the freed pages
      // can be reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No views or shadow tables are mapped, so the tracker watches PdbAdInfo alone.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "PdbAdInfo");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // AdInfoDao needs no type converters.
    _typeConvertersMap.put(AdInfoDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(
          Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public AdInfoDao getAdDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock, and the second
    // null check inside it keeps two threads from making two DAOs.
    if (_adDao != null) {
      return _adDao;
    } else {
      synchronized(this) {
        if(_adDao == null) {
          _adDao = new RoomAdInfoDao(this);
        }
        return _adDao;
      }
    }
  }
}
