/*
 * Stores PdbAdInfo ad records in a Room table and reads them back, with each operation taking a
 * Continuation so it can be called as a suspend function. The constructor prepares an insert
 * adapter, a delete adapter, an update adapter and one shared DELETE statement, all on the same
 * database. The write methods run one of these inside an explicit transaction through
 * CoroutinesRoom.execute. queryAds builds a two-parameter SELECT and maps each cursor row into a
 * new PdbAdInfo. Link, assets, impression trackers and event trackers go through the four JSON
 * converter fields, which serialize them on write and parse them back on read.
 */
package app.ad;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tn.libad.impl.pdb.room.PdbAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import app.cache.pdb.PdbAssetsJsonConverter;
import app.cache.pdb.PdbEventTrackersJsonConverter;
import app.cache.pdb.PdbLinkJsonConverter;
import app.cache.pdb.StringListJsonConverter;

public final class RoomAdInfoDao implements AdInfoDao {
    private final EntityDeletionOrUpdateAdapter<PdbAdInfo> adInfoDeletionAdapter;
    private final EntityInsertionAdapter<PdbAdInfo> adInfoInsertionAdapter;
    private final EntityDeletionOrUpdateAdapter<PdbAdInfo> adInfoUpdateAdapter;
    /**
     * The insert, update and query paths all use these same converter instances, and a column
     * written by one converter's serialize method is read back by that converter's parse method.
     */
    private final PdbAssetsJsonConverter assetsConverter = new PdbAssetsJsonConverter();
    private final PdbLinkJsonConverter linkConverter = new PdbLinkJsonConverter();
    private final StringListJsonConverter imptrackersConverter = new StringListJsonConverter();
    private final PdbEventTrackersJsonConverter eventtrackersConverter = new PdbEventTrackersJsonConverter();
    private final RoomDatabase database;
    /**
     * Compiled once and reused by clearAds, which must pair every acquire with a release so the
     * statement can be handed out again.
     */
    private final SharedSQLiteStatement clearShownStatement;

    public RoomAdInfoDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // Bind positions 1 to 13 follow the column order written in createQuery, so reordering one
        // side without the other puts values into the wrong columns.
        this.adInfoInsertionAdapter = new EntityInsertionAdapter<PdbAdInfo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PdbAdInfo pdbAdInfo) {
                // nullif(?, 0) in the query turns an _id of 0 into NULL, while any other value,
                // such as 7, is written as given.
                supportSQLiteStatement.bindLong(1, pdbAdInfo.get_id());
                if (pdbAdInfo.getAdUnitId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, pdbAdInfo.getAdUnitId());
                }
                if (pdbAdInfo.getBidId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, pdbAdInfo.getBidId());
                }
                supportSQLiteStatement.bindLong(4, pdbAdInfo.getExpireTime());
                supportSQLiteStatement.bindLong(5, pdbAdInfo.getShowState());
                supportSQLiteStatement.bindLong(6, pdbAdInfo.getLoadSuccessTime());
                // cacheFinish is stored as 1 for true and 0 for false, and queryAds reads any
                // nonzero value back as true.
                supportSQLiteStatement.bindLong(7, pdbAdInfo.getCacheFinish() ? 1L : 0L);
                if (pdbAdInfo.getVer() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, pdbAdInfo.getVer());
                }
                if (pdbAdInfo.getExt() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, pdbAdInfo.getExt());
                }
                // A null converter result is bound as SQL NULL, and queryAds later passes that
                // NULL to the matching parse method as null.
                String serializeLink = RoomAdInfoDao.this.linkConverter.serializeLink(pdbAdInfo.getLink());
                if (serializeLink == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, serializeLink);
                }
                String serializeAssets = RoomAdInfoDao.this.assetsConverter.serializeAssets(pdbAdInfo.getAssets());
                if (serializeAssets == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, serializeAssets);
                }
                String serializeStrings = RoomAdInfoDao.this.imptrackersConverter.serializeStrings(pdbAdInfo.getImptrackers());
                if (serializeStrings == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, serializeStrings);
                }
                String serializeEventTrackers = RoomAdInfoDao.this.eventtrackersConverter.serializeEventTrackers(pdbAdInfo.getEventtrackers());
                if (serializeEventTrackers == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, serializeEventTrackers);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw. In insertAds that exception skips
                // setTransactionSuccessful, so the whole list is rolled back rather than partly
                // inserted.
                return "INSERT OR ABORT INTO `PdbAdInfo` (`_id`,`adUnitId`,`bidId`,`expireTime`,`showState`,`loadSuccessTime`,`cacheFinish`,`ver`,`ext`,`link`,`assets`,`imptrackers`,`eventtrackers`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only the entity's _id is bound, so its other fields play no part in which row is
        // deleted.
        this.adInfoDeletionAdapter = new EntityDeletionOrUpdateAdapter<PdbAdInfo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PdbAdInfo pdbAdInfo) {
                supportSQLiteStatement.bindLong(1, pdbAdInfo.get_id());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `PdbAdInfo` WHERE `_id` = ?";
            }
        };
        // Overwrites every column of the row whose _id matches the entity, binding positions 1 to
        // 13 in the same order as the insert adapter.
        this.adInfoUpdateAdapter = new EntityDeletionOrUpdateAdapter<PdbAdInfo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, PdbAdInfo pdbAdInfo) {
                supportSQLiteStatement.bindLong(1, pdbAdInfo.get_id());
                if (pdbAdInfo.getAdUnitId() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, pdbAdInfo.getAdUnitId());
                }
                if (pdbAdInfo.getBidId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, pdbAdInfo.getBidId());
                }
                supportSQLiteStatement.bindLong(4, pdbAdInfo.getExpireTime());
                supportSQLiteStatement.bindLong(5, pdbAdInfo.getShowState());
                supportSQLiteStatement.bindLong(6, pdbAdInfo.getLoadSuccessTime());
                supportSQLiteStatement.bindLong(7, pdbAdInfo.getCacheFinish() ? 1L : 0L);
                if (pdbAdInfo.getVer() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, pdbAdInfo.getVer());
                }
                if (pdbAdInfo.getExt() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, pdbAdInfo.getExt());
                }
                String serializeLink = RoomAdInfoDao.this.linkConverter.serializeLink(pdbAdInfo.getLink());
                if (serializeLink == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, serializeLink);
                }
                String serializeAssets = RoomAdInfoDao.this.assetsConverter.serializeAssets(pdbAdInfo.getAssets());
                if (serializeAssets == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, serializeAssets);
                }
                String serializeStrings = RoomAdInfoDao.this.imptrackersConverter.serializeStrings(pdbAdInfo.getImptrackers());
                if (serializeStrings == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, serializeStrings);
                }
                String serializeEventTrackers = RoomAdInfoDao.this.eventtrackersConverter.serializeEventTrackers(pdbAdInfo.getEventtrackers());
                if (serializeEventTrackers == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, serializeEventTrackers);
                }
                // _id is bound a second time here: position 1 sets it in SET, and position 14
                // picks the row in WHERE, so the row keeps its id.
                supportSQLiteStatement.bindLong(14, pdbAdInfo.get_id());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `PdbAdInfo` SET `_id` = ?,`adUnitId` = ?,`bidId` = ?,`expireTime` = ?,`showState` = ?,`loadSuccessTime` = ?,`cacheFinish` = ?,`ver` = ?,`ext` = ?,`link` = ?,`assets` = ?,`imptrackers` = ?,`eventtrackers` = ? WHERE `_id` = ?";
            }
        };
        this.clearShownStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Keeps only rows whose showState is 0. For example, rows with states 0, 1 and 2
                // leave just the row with 0.
                return "DELETE FROM PdbAdInfo WHERE showState != 0";
            }
        };
    }

    @Override
    public Object insertAds(final List<PdbAdInfo> list, Continuation<? super Unit> continuation) {
        // The true argument runs the callable in Room's transaction context, and the begin/end
        // pair below makes the whole list commit together or not at all.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RoomAdInfoDao.this.database.beginTransaction();
                try {
                    RoomAdInfoDao.this.adInfoInsertionAdapter.insert(list);
                    RoomAdInfoDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful was reached. An
                    // exception from insert skips that call, so the changes are rolled back.
                    RoomAdInfoDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Runs the UPDATE adapter on each array element inside one transaction, so each element
     * overwrites the stored row with the same _id. An element whose _id matches no row changes
     * nothing.
     */
    @Override
    public Object insertAdsArray(final PdbAdInfo[] pdbAdInfoArr, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RoomAdInfoDao.this.database.beginTransaction();
                try {
                    RoomAdInfoDao.this.adInfoUpdateAdapter.handleMultiple(pdbAdInfoArr);
                    RoomAdInfoDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomAdInfoDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearAds(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction and released in the finally
                // block after endTransaction, so it goes back for reuse even when the delete
                // throws.
                SupportSQLiteStatement acquire = RoomAdInfoDao.this.clearShownStatement.acquire();
                RoomAdInfoDao.this.database.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    RoomAdInfoDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomAdInfoDao.this.database.endTransaction();
                    RoomAdInfoDao.this.clearShownStatement.release(acquire);
                }
            }
        }, continuation);
    }

    /**
     * Returns the stored ads whose adUnitId and showState both equal the arguments. The SQL has no
     * ORDER BY, so it sets no row order.
     */
    @Override
    public Object queryAds(String adUnitId, int showState, Continuation<? super List<PdbAdInfo>> continuation) {
        // The pooled query is bound here on the caller's thread and released in the callable's
        // finally block, so it must not be touched after the result is produced.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM PdbAdInfo WHERE adUnitId = ? AND showState = ?", 2);
        // A null adUnitId binds SQL NULL, and because NULL = NULL is not true in SQL, such a call
        // returns an empty list rather than rows with a null adUnitId.
        if (adUnitId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, adUnitId);
        }
        query.bindLong(2, showState);
        // false opens no transaction for this read. The cancellation signal lets a cancelled
        // coroutine stop the running query.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<List<PdbAdInfo>>() {
            @Override
            public List<PdbAdInfo> call() throws Exception {
                Cursor cursor = DBUtil.query(RoomAdInfoDao.this.database, query, false, null);
                try {
                    // Each column index is looked up by name once, before the loop.
                    // getColumnIndexOrThrow throws if a column is missing, so a renamed column
                    // fails here rather than producing silent nulls.
                    int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int indexAdUnitId = CursorUtil.getColumnIndexOrThrow(cursor, "adUnitId");
                    int indexBidId = CursorUtil.getColumnIndexOrThrow(cursor, "bidId");
                    int indexExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expireTime");
                    int indexShowState = CursorUtil.getColumnIndexOrThrow(cursor, "showState");
                    int indexLoadSuccessTime = CursorUtil.getColumnIndexOrThrow(cursor, "loadSuccessTime");
                    int indexCacheFinish = CursorUtil.getColumnIndexOrThrow(cursor, "cacheFinish");
                    int indexVer = CursorUtil.getColumnIndexOrThrow(cursor, "ver");
                    int indexExt = CursorUtil.getColumnIndexOrThrow(cursor, "ext");
                    int indexLink = CursorUtil.getColumnIndexOrThrow(cursor, "link");
                    int indexAssets = CursorUtil.getColumnIndexOrThrow(cursor, "assets");
                    int indexImptrackers = CursorUtil.getColumnIndexOrThrow(cursor, "imptrackers");
                    int indexEventtrackers = CursorUtil.getColumnIndexOrThrow(cursor, "eventtrackers");
                    // Presized to the row count. A query that matches nothing yields an empty
                    // list, never null.
                    List<PdbAdInfo> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PdbAdInfo pdbAdInfo = new PdbAdInfo();
                        pdbAdInfo.set_id(cursor.getInt(indexId));
                        pdbAdInfo.setAdUnitId(cursor.isNull(indexAdUnitId) ? null : cursor.getString(indexAdUnitId));
                        pdbAdInfo.setBidId(cursor.isNull(indexBidId) ? null : cursor.getString(indexBidId));
                        pdbAdInfo.setExpireTime(cursor.getInt(indexExpireTime));
                        pdbAdInfo.setShowState(cursor.getInt(indexShowState));
                        pdbAdInfo.setLoadSuccessTime(cursor.getLong(indexLoadSuccessTime));
                        pdbAdInfo.setCacheFinish(cursor.getInt(indexCacheFinish) != 0);
                        pdbAdInfo.setVer(cursor.isNull(indexVer) ? null : cursor.getString(indexVer));
                        pdbAdInfo.setExt(cursor.isNull(indexExt) ? null : cursor.getString(indexExt));
                        // NULL columns reach the parse methods as null, mirroring the null binds
                        // in the adapters.
                        pdbAdInfo.setLink(RoomAdInfoDao.this.linkConverter.parseLink(cursor.isNull(indexLink) ? null : cursor.getString(indexLink)));
                        pdbAdInfo.setAssets(RoomAdInfoDao.this.assetsConverter.parseAssets(cursor.isNull(indexAssets) ? null : cursor.getString(indexAssets)));
                        pdbAdInfo.setImptrackers(RoomAdInfoDao.this.imptrackersConverter.parseStrings(cursor.isNull(indexImptrackers) ? null : cursor.getString(indexImptrackers)));
                        pdbAdInfo.setEventtrackers(RoomAdInfoDao.this.eventtrackersConverter.parseEventTrackers(cursor.isNull(indexEventtrackers) ? null : cursor.getString(indexEventtrackers)));
                        arrayList.add(pdbAdInfo);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed and the query released even if mapping a row throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Reports that no extra type converters are needed from the database, since the four JSON
     * converters are created directly as fields.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
