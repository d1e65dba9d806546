package com.tn.module.push.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import a1.h_2;

import androidx.room.InvalidationTracker;
import androidx.room.n_2;
import androidx.room.p0_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class PushDatabase_Impl extends PushDatabase {
  private volatile PushOperationDao _messageDao;

  @Override
  protected h_2 h(n_2 configuration) {
    final p0_2 _openCallback = new p0_2(configuration, new p0_2.a_2(1) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // Columns, types and NOT NULL flags must match the expected schema built in g, or the
        // check there fails on open.
        _db.l("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imageList` TEXT, `style` TEXT, `deeplink` TEXT, `os_style` TEXT, `os_image_list` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` TEXT NOT NULL, `networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `msgValidStartTime` INTEGER NOT NULL, `msgValidEndTime` INTEGER NOT NULL, `configId` TEXT, `displayMode` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgId` TEXT, `msgType` INTEGER NOT NULL, `extra` TEXT, `showStatus` INTEGER NOT NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `fromType` TEXT)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed with the open callback below.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '73976429c5b5ae7c0d305d7c5abfa402')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Drops operation_message with all its rows, then calls b on every entry of h when h is
        // set.
        _db.l("DROP TABLE IF EXISTS `operation_message`");
        if (PushDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PushDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PushDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(SupportSQLiteDatabase _db) {
        if (PushDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PushDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PushDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        PushDatabase_Impl.this.a = _db;
        PushDatabase_Impl.this.w(_db);
        if (PushDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PushDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PushDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        y0.c_2.b(_db);
      }

      @Override
      protected p0_2.b_2 g(SupportSQLiteDatabase _db) {
        // A capacity of 30 matches the 30 columns in the CREATE statement.
        final HashMap<String, y0.g_2.a_2> _columnsOperationMessage = new HashMap<String, y0.g_2.a_2>(30);
        // The third argument is true exactly for the NOT NULL columns above. The fourth is 1 only
        // for the primary key _id. Keep both in step with the CREATE statement.
        _columnsOperationMessage.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsOperationMessage.put("imageList", new y0.g_2.a_2("imageList", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("style", new y0.g_2.a_2("style", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("deeplink", new y0.g_2.a_2("deeplink", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("os_style", new y0.g_2.a_2("os_style", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("os_image_list", new y0.g_2.a_2("os_image_list", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("ver", new y0.g_2.a_2("ver", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("title", new y0.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("type", new y0.g_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("desc", new y0.g_2.a_2("desc", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("image", new y0.g_2.a_2("image", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("imageSize", new y0.g_2.a_2("imageSize", "TEXT", true, 0, null, 1));
        _columnsOperationMessage.put("networkStatus", new y0.g_2.a_2("networkStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("priority", new y0.g_2.a_2("priority", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("msgValidStartTime", new y0.g_2.a_2("msgValidStartTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("msgValidEndTime", new y0.g_2.a_2("msgValidEndTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("configId", new y0.g_2.a_2("configId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("displayMode", new y0.g_2.a_2("displayMode", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("body", new y0.g_2.a_2("body", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("rec", new y0.g_2.a_2("rec", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgId", new y0.g_2.a_2("msgId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgType", new y0.g_2.a_2("msgType", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("extra", new y0.g_2.a_2("extra", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("showStatus", new y0.g_2.a_2("showStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("notifyId", new y0.g_2.a_2("notifyId", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("showTimes", new y0.g_2.a_2("showTimes", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("isAutoHide", new y0.g_2.a_2("isAutoHide", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("showData", new y0.g_2.a_2("showData", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("insertTime", new y0.g_2.a_2("insertTime", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("fromType", new y0.g_2.a_2("fromType", "TEXT", false, 0, null, 1));
        // No foreign keys or indices are expected, so adding one to the table needs a matching
        // entry here.
        final HashSet<y0.g_2.b_2> _foreignKeysOperationMessage = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesOperationMessage = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoOperationMessage = new y0.g_2("operation_message", _columnsOperationMessage, _foreignKeysOperationMessage, _indicesOperationMessage);
        final y0.g_2 _existingOperationMessage = y0.g_2.a(_db, "operation_message");
        // Any difference between the expected table and the one read from the database gives a
        // failed result holding both descriptions.
        if (! _infoOperationMessage.equals(_existingOperationMessage)) {
          return new p0_2.b_2(false, "operation_message(com.tn.module.push.bean.PushOperationMessage).\n"
                  + " Expected:\n" + _infoOperationMessage + "\n"
                  + " Found:\n" + _existingOperationMessage);
        }
        return new p0_2.b_2(true, null);
      }
    }, "73976429c5b5ae7c0d305d7c5abfa402", "2061336d8291e3fe0ff0834906da21d8");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b)
            .c(configuration.c)
            .b(_openCallback)
            .a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Only operation_message is tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "operation_message");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PushOperationDao.class, PushOperationMessageDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
  @Override
  public List<x0.b_2> j(
          Map<Class<? extends x0.a_2>, x0.a_2> autoMigrationSpecs) {
    // No automatic migrations are declared.
    return Arrays.asList(new x0.b_2[0]);
  }

  @Override
  public Set<Class<? extends x0.a_2>> o() {
    return new HashSet<Class<? extends x0.a_2>>();
  }

  @Override
  public PushOperationDao getMessageDao() {
    // Double-checked creation on the volatile field means the DAO is built at most once, and the
    // common path takes no lock.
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
