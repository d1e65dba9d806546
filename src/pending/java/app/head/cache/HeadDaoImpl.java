package app.head.cache;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.q0_2;
import androidx.room.q_2;
import androidx.room.t0_2;

import com.talriza.chat.room.head.table.Head;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import y0.c_2;

/**
 * Room DAO for the `head` table. Each method releases its own cursor or statement, even when the
 * query throws.
 */
public final class HeadDaoImpl implements HeadDao {
  private final RoomDatabase __db;

  private final q_2<Head> __insertionAdapterOfHead;

  private final t0_2 __preparedStmtOfDeleteById;

  private final t0_2 __preparedStmtOfClear;

  public HeadDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHead = new q_2<Head>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an _id of 0 into NULL, so SQLite assigns a fresh rowid to a new Head.
        // With OR ABORT, a constraint conflict fails this insert. The 24 placeholders follow this
        // column list in order.
        return "INSERT OR ABORT INTO `head` (`_id`,`imei`,`imsi`,`brand`,`client_version_code`,`channel`,`version_code`,`os_version`,`Model`,`net_type`,`user_id`,`gaid`,`deviceid`,`sp_code`,`scene`,`rec_id`,`alg`,`platform`,`session_id`,`android_id`,`system_language`,`account_type`,`md5`,`current_channel`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Head entity) {
        // Parameter indexes 1 to 24 must match the column order in createQuery. Adding or moving a
        // column means renumbering every bind below.
        statement.Y(1, entity._id);
        if (entity.imei == null) {
          statement.d0(2);
        } else {
          statement.Q(2, entity.imei);
        }
        if (entity.imsi == null) {
          statement.d0(3);
        } else {
          statement.Q(3, entity.imsi);
        }
        if (entity.brand == null) {
          statement.d0(4);
        } else {
          statement.Q(4, entity.brand);
        }
        if (entity.client_version_code == null) {
          statement.d0(5);
        } else {
          statement.Q(5, entity.client_version_code);
        }
        if (entity.channel == null) {
          statement.d0(6);
        } else {
          statement.Q(6, entity.channel);
        }
        if (entity.version_code == null) {
          statement.d0(7);
        } else {
          statement.Q(7, entity.version_code);
        }
        if (entity.os_version == null) {
          statement.d0(8);
        } else {
          statement.Q(8, entity.os_version);
        }
        if (entity.Model == null) {
          statement.d0(9);
        } else {
          statement.Q(9, entity.Model);
        }
        if (entity.net_type == null) {
          statement.d0(10);
        } else {
          statement.Q(10, entity.net_type);
        }
        if (entity.user_id == null) {
          statement.d0(11);
        } else {
          statement.Q(11, entity.user_id);
        }
        if (entity.gaid == null) {
          statement.d0(12);
        } else {
          statement.Q(12, entity.gaid);
        }
        if (entity.deviceid == null) {
          statement.d0(13);
        } else {
          statement.Q(13, entity.deviceid);
        }
        if (entity.sp_code == null) {
          statement.d0(14);
        } else {
          statement.Q(14, entity.sp_code);
        }
        if (entity.scene == null) {
          statement.d0(15);
        } else {
          statement.Q(15, entity.scene);
        }
        if (entity.rec_id == null) {
          statement.d0(16);
        } else {
          statement.Q(16, entity.rec_id);
        }
        if (entity.alg == null) {
          statement.d0(17);
        } else {
          statement.Q(17, entity.alg);
        }
        if (entity.platform == null) {
          statement.d0(18);
        } else {
          statement.Q(18, entity.platform);
        }
        if (entity.session_id == null) {
          statement.d0(19);
        } else {
          statement.Q(19, entity.session_id);
        }
        if (entity.android_id == null) {
          statement.d0(20);
        } else {
          statement.Q(20, entity.android_id);
        }
        if (entity.system_language == null) {
          statement.d0(21);
        } else {
          statement.Q(21, entity.system_language);
        }
        if (entity.account_type == null) {
          statement.d0(22);
        } else {
          statement.Q(22, entity.account_type);
        }
        if (entity.md5 == null) {
          statement.d0(23);
        } else {
          statement.Q(23, entity.md5);
        }
        if (entity.current_channel == null) {
          statement.d0(24);
        } else {
          statement.Q(24, entity.current_channel);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new t0_2(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM head WHERE _id = ?";
      }
    };
    this.__preparedStmtOfClear = new t0_2(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM head";
      }
    };
  }

  @Override
  public long getIdByMd5(String md5) {
    // If several rows share an md5, only the first row the cursor returns is used.
    final String _sql = "SELECT _id FROM head WHERE md5 = ?";
    final q0_2 _statement = q0_2.p(_sql, 1);
    int _argIndex = 1;
    if (md5 == null) {
      _statement.d0(_argIndex);
    } else {
      _statement.Q(_argIndex, md5);
    }
    __db.d();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // 0 stands for "no match". SQLite rowids start at 1, so callers test for ids above 0.
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is released. Both happen in finally, so a
      // failed read leaks neither.
      _cursor.close();
      _statement.D();
    }
  }

  @Override
  public long insert(Head head) {
    long _result;
    __db.d();
    __db.e();
    try {
      _result = __insertionAdapterOfHead.insertAndReturnId(head);
      __db.E();
    } finally {
      // This finally block runs whether or not the insert throws, so the work begun above is
      // always ended.
      __db.i();
    }
    return _result;
  }

  @Override
  public void deleteById(long id) {
    __db.d();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.Y(_argIndex, id);
    __db.e();
    try {
      _stmt.m();
      __db.E();
    } finally {
      __db.i();
      // The shared prepared statement goes back to its holder after every call, even a failing
      // one, so the next delete can acquire it again.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void clear() {
    __db.d();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.e();
    try {
      _stmt.m();
      __db.E();
    } finally {
      __db.i();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Long> getAllIds() {
    // GROUP BY _id yields each id once. Since _id is the row key, the list holds every stored id.
    final String _sql = "SELECT _id FROM head GROUP BY _id";
    final q0_2 _statement = q0_2.p(_sql, 0);
    __db.d();
    final Cursor _cursor = c_2.c(__db, _statement, false, null);
    try {
      // Sized from the row count. A NULL id is kept as a null entry rather than skipped.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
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
      _statement.D();
    }
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
