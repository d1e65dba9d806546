/*
 * Room database that owns seventeen entity tables. It creates, drops and checks those tables when
 * the file is opened, deletes all their rows on request, and reports writes to them through an
 * invalidation tracker. On open, the RoomOpenHelper delegate creates or drops tables, writes the
 * identity hash, compares each table's shape, and then onOpen stores the handle and starts the
 * tracker. The same seventeen names appear in the CREATE and DROP statements, the clearAllTables
 * array and the tracker list, so the four lists must be edited together. DAO objects are built
 * lazily, one per accessor, and published through double-checked locking on this instance.
 */
package com.talriza.chat.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.db.CacheDao;
import app.db.CacheDaoImpl;
import app.db.MusicDao;
import app.db.MusicDaoImpl;
import app.events.EventDao;
import app.events.EventDaoImpl;
import app.head.cache.HeadDao;
import app.head.cache.HeadDaoImpl;
import app.makeup.db.MakeupDao;
import app.makeup.db.MakeupDaoImpl;
import app.music.dao.DownInfoDao;
import app.music.dao.DownInfoDaoImpl;
import app.sticker.RearStickerDao;
import app.sticker.RearStickerDaoImpl;
import app.sticker2.StickerDao;
import app.sticker2.StickerDaoImpl;
import filter.store.FilterSourceDao;
import filter.store.FilterSourceDaoImpl;

import com.talriza.chat.camera.music.database.db.RecentDao;
import com.talriza.chat.camera.music.database.db.RecentInfoDaoImpl;
import com.talriza.chat.download.dao.DownLoadInfoDao;
import com.talriza.chat.download.dao.DownLoadInfoDaoImpl;
import com.talriza.chat.net.dns.database.IDomainEntityDao;
import com.talriza.chat.net.dns.database.IDomainEntityDao_Impl;
import com.talriza.chat.room.ad.AdConfigSpec;
import com.talriza.chat.room.ad.AdConfigSpecImpl;
import com.talriza.chat.room.ad.AdSpec;
import com.talriza.chat.room.ad.AdSpecImpl;
import com.talriza.chat.room.msg.OperationMessageDaoImpl;
import com.talriza.chat.room.msg.OperationMsgDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class: each abstract DAO accessor of AppDatabase returns a field that is
 * filled on first use and kept for the life of this object.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked first read in eventDao sees either null or a fully built object,
   * never a partly built one. Without it the double-checked pattern below could hand out an object
   * whose fields are not yet visible to another thread.
   */
  private volatile EventDao _eventDao;

  /**
   * Filled once by downInfoDao; stays null until that accessor is first called.
   */
  private volatile DownInfoDao _downInfoDao;

  /**
   * Filled once by headDao under the instance lock.
   */
  private volatile HeadDao _headDao;

  /**
   * Backing field of cacheTableDao. It holds its own CacheDaoImpl, separate from _cacheDao,
   * although both have the type CacheDao.
   */
  private volatile CacheDao _cacheTableDao;

  /**
   * Filled by recentDao with a RecentInfoDaoImpl; the field type is the interface RecentDao.
   */
  private volatile RecentDao _recentDao;

  /**
   * Filled by operationMsgDao with an OperationMessageDaoImpl.
   */
  private volatile OperationMsgDao _operationMsgDao;

  /**
   * Filled once by stickerDao.
   */
  private volatile StickerDao _stickerDao;

  /**
   * Filled once by makeupDao.
   */
  private volatile MakeupDao _makeupDao;

  /**
   * Filled once by filterSourceDao.
   */
  private volatile FilterSourceDao _filterSourceDao;

  /**
   * Filled once by downLoadInfoDao.
   */
  private volatile DownLoadInfoDao _downLoadInfoDao;

  /**
   * Filled once by rearStickerDao.
   */
  private volatile RearStickerDao _rearStickerDao;

  /**
   * Backing field of cacheDao. Calling both cacheDao and cacheTableDao yields two distinct
   * CacheDaoImpl objects over the same database.
   */
  private volatile CacheDao _cacheDao;

  /**
   * Filled once by musicDao.
   */
  private volatile MusicDao _musicDao;

  /**
   * Builds the open helper but opens nothing. The returned helper opens the file only when a
   * readable or writable database is first requested, and at that point the delegate below decides
   * whether to create, migrate or validate. The configuration supplies the context, file name,
   * migrations and the factory that picks the SQLite implementation.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 24 is the schema version handed to the delegate. The two strings after the delegate are the
    // identity hash and the legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table. The first string must stay equal to the one written by createAllTables,
    // or the next open fails the identity check.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(24) {
      // createAllTables runs one CREATE TABLE IF NOT EXISTS per entity table, then records the identity
      // hash. Because of IF NOT EXISTS, a table that is already present keeps its old shape and
      // rows. Only the validation in onValidateSchema notices the difference.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // events holds 41 columns. Only _id, uploadState, type and headId are NOT NULL. _id uses
        // AUTOINCREMENT, so SQLite keeps its highest value in sqlite_sequence and never reuses a
        // removed id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadState` INTEGER NOT NULL, `type` INTEGER NOT NULL, `video_id` TEXT, `page_id` INTEGER, `pre_page_id` INTEGER, `activity_id` TEXT, `play_continuously_count` INTEGER, `previd` TEXT, `curvid` TEXT, `play_complete` INTEGER, `play_duration` INTEGER, `banner_id` TEXT, `notify_msg_type` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `counter` INTEGER, `client_time` TEXT, `music_id` TEXT, `item_type` TEXT, `item_id` TEXT, `video_duration` INTEGER, `extra` TEXT, `buffer_time` INTEGER, `buffer_count` INTEGER, `cdn_host` TEXT, `delay_time` INTEGER, `page_duration` INTEGER, `downBytes` INTEGER, `timeInMs` INTEGER, `duet_id` TEXT, `event_id` TEXT, `data` TEXT, `ua` TEXT, `headId` INTEGER NOT NULL, `extra_1` TEXT, `extra_2` TEXT, `user_status` TEXT, `report_nth` INTEGER, `google_id` TEXT)");
        // adConfig is keyed by a TEXT id that is not generated. A second row with the same id
        // conflicts with the first, and how that is resolved depends on the DAO's insert strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adConfig` (`id` TEXT NOT NULL, `position_type` TEXT, `position` TEXT, `advert_id` TEXT, `enable_flag` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `show_frequency` INTEGER NOT NULL, `created_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `adUnitId` TEXT, `imgUrl` TEXT, `linkUrl` TEXT, `eventtrackersUrl` TEXT, `showtrackersUrl` TEXT, `localFile` TEXT, `loadSuccessTime` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `showState` INTEGER NOT NULL, `tag` TEXT, `bidId` TEXT)");
        // DownInfo has two columns and is keyed by url, so one length is stored per url.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownInfo` (`url` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        // head has 24 columns; apart from the AUTOINCREMENT _id, each is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `head` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imei` TEXT, `imsi` TEXT, `brand` TEXT, `client_version_code` TEXT, `channel` TEXT, `version_code` TEXT, `os_version` TEXT, `Model` TEXT, `net_type` TEXT, `user_id` TEXT, `gaid` TEXT, `deviceid` TEXT, `sp_code` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `platform` TEXT, `session_id` TEXT, `android_id` TEXT, `system_language` TEXT, `account_type` TEXT, `md5` TEXT, `current_channel` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_like` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vid` TEXT, `liked` INTEGER NOT NULL, `uid` TEXT)");
        // Here _id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL. The validation entry for
        // it therefore uses notNull false, and the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `queryRecentInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL, `name` TEXT, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // operation_message follows the same nullable-key form as queryRecentInfo, with 23
        // columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgType` INTEGER NOT NULL, `extra` TEXT, `msgId` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` TEXT, `networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgValidStartTime` INTEGER, `msgValidEndTime` INTEGER, `configId` TEXT, `showStatus` INTEGER NOT NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER, `displayMode` INTEGER NOT NULL)");
        // Sticker lists chartletSource first but keys on id, the second column. id is INTEGER NOT
        // NULL with no AUTOINCREMENT, so its value must be supplied on insert or SQLite picks a
        // rowid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`chartletSource` INTEGER NOT NULL, `id` INTEGER NOT NULL, `chartletId` TEXT, `type` INTEGER NOT NULL, `platform_type` INTEGER NOT NULL, `icon` TEXT, `url` TEXT, `md5` TEXT, `name` TEXT, `createTime` INTEGER NOT NULL, `localUpdateTime` INTEGER NOT NULL, `isLocalRes` INTEGER NOT NULL, `download` INTEGER NOT NULL, `chartletDesc` TEXT, `position` INTEGER NOT NULL, `musicId` TEXT, `min_android_version` TEXT, `desc_image` TEXT, `is_beauty` INTEGER NOT NULL, `minAndroidDisplayVersion` TEXT, `platformType` TEXT, `androidScopeMemory` TEXT, `activityId` TEXT, `activityTitle` TEXT, `faceDetectNoticeType` INTEGER NOT NULL, `chartletJoinNum` INTEGER NOT NULL, `rec_id` TEXT, `alg` TEXT, `path` TEXT, `progress` INTEGER NOT NULL, `downStatus` INTEGER NOT NULL, `configpath` TEXT, `musicPath` TEXT, `useTime` INTEGER NOT NULL, `chartletRecUrl` TEXT, `sourceType` INTEGER NOT NULL, `shootResetMode` INTEGER NOT NULL, `chartletEntryUrl` TEXT, `subStickerBeanList` TEXT, `isStickerList` INTEGER NOT NULL, `costTime` INTEGER NOT NULL, `authorUserId` TEXT, `authorAvatarUrl` TEXT, `authorName` TEXT, PRIMARY KEY(`id`))");
        // Makeups is keyed by a caller-supplied INTEGER id, with 16 columns in total.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Makeups` (`id` INTEGER NOT NULL, `title` TEXT, `sex` TEXT, `type` INTEGER NOT NULL, `category` INTEGER NOT NULL, `androidCover` TEXT, `resourceUrl` TEXT, `md5` TEXT, `effectValue` INTEGER NOT NULL, `filterId` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, `downStatus` INTEGER NOT NULL, `costTime` INTEGER NOT NULL, `configpath` TEXT, `chartletEntryUrl` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FilterSource` (`id` INTEGER NOT NULL, `name` TEXT, `url` TEXT, `md5` TEXT, `icon` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownLoadInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourcePath` TEXT, `md5` TEXT, `localPath` TEXT, `length` INTEGER NOT NULL)");
        // domain is keyed by a caller-supplied INTEGER id and stores domain and ipList as nullable
        // TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `domain` (`id` INTEGER NOT NULL, `domain` TEXT, `ipList` TEXT, PRIMARY KEY(`id`))");
        // RearSticker generates its key in a column named id rather than _id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RearSticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityId` TEXT, `chartletId` INTEGER NOT NULL, `chartletname` TEXT, `coverUrl` TEXT, `resourceAddress` TEXT, `resourceMd5` TEXT, `logIconLoadSuccess` INTEGER NOT NULL)");
        // cache_table is keyed by the TEXT column file. lastUseTime is the only nullable INTEGER
        // in this table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cache_table` (`file` TEXT NOT NULL, `type` INTEGER NOT NULL, `lastUseTime` INTEGER, `name` TEXT, `icon` TEXT, PRIMARY KEY(`file`))");
        // music is keyed by music_id, a TEXT column that comes tenth. In validation this is
        // music_id's primary key position 1, not its place in the column list.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `music` (`title` TEXT, `display_name` TEXT, `path` TEXT, `musicUrl` TEXT, `avatarUrl` TEXT, `duration` INTEGER NOT NULL, `artist` TEXT, `logo_url` TEXT, `subscribe_id` TEXT, `music_id` TEXT NOT NULL, `music_join_num` INTEGER NOT NULL, `music_view_num` INTEGER NOT NULL, `music_type` TEXT, PRIMARY KEY(`music_id`))");
        // autoCleanVideo keys on _id, which is INTEGER NOT NULL without AUTOINCREMENT, so a freed
        // id can be reused.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `autoCleanVideo` (`_id` INTEGER NOT NULL, `vId` TEXT, `vStatus` INTEGER, `files` TEXT, `isSee` INTEGER, `isFromPopular` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // room_master_table is absent from the DROP list, the validation blocks and the tracker
        // names. It therefore survives dropAllTables and is never compared column by column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key 42 keeps a single row. Each run of createAllTables
        // overwrites the stored hash instead of adding rows. The hash text must equal the identity
        // hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ce61239011f1c8fde896844696457bf2')");
      }

      // Drops the 17 entity tables and then tells callbacks about the destructive migration. The
      // validation sets hold no foreign keys, so the drop order does not matter.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `events`");
        _db.execSQL("DROP TABLE IF EXISTS `adConfig`");
        _db.execSQL("DROP TABLE IF EXISTS `adInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DownInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `head`");
        _db.execSQL("DROP TABLE IF EXISTS `offline_like`");
        _db.execSQL("DROP TABLE IF EXISTS `queryRecentInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `operation_message`");
        _db.execSQL("DROP TABLE IF EXISTS `Sticker`");
        _db.execSQL("DROP TABLE IF EXISTS `Makeups`");
        _db.execSQL("DROP TABLE IF EXISTS `FilterSource`");
        _db.execSQL("DROP TABLE IF EXISTS `DownLoadInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `domain`");
        _db.execSQL("DROP TABLE IF EXISTS `RearSticker`");
        _db.execSQL("DROP TABLE IF EXISTS `cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `music`");
        _db.execSQL("DROP TABLE IF EXISTS `autoCleanVideo`");
        // A null mCallbacks skips the loop. The size is read once, so entries added during the loop are not
        // visited. Removing entries during the loop makes get throw IndexOutOfBoundsException.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            // Callbacks run after all 17 drops have finished, so inside onDestructiveMigration
            // none of the entity tables exist.
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // onCreate only walks mCallbacks, calling onCreate on each entry in list order. With none it does nothing.
      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // onOpen stores the handle in mDatabase before initialising the tracker and before walking
      // mCallbacks. Code run from those therefore already finds this handle in mDatabase.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        AppDatabase_Impl.this.mDatabase = _db;
        // Hands the open handle to the tracker built by createInvalidationTracker. After this,
        // writes to the 17 listed tables can be reported to observers. It runs before the
        // callbacks, so a callback that registers an observer finds the tracker ready.
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Empty: nothing runs on the database before migrations are applied.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers after migrations. No FTS tables are declared
        // here, since the shadow-table map in createInvalidationTracker is empty, so this touches
        // only such triggers if the file contains any.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // onValidateSchema compares each table of the opened file with the shape the entities expect, in the
      // same order as the CREATE statements. The first table that differs ends the check with a
      // failed result. That result names the table and entity class and shows both the expected
      // and the found shape. Later tables are not compared. A success result comes back only when
      // all 17 tables match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Capacity 41 matches the number of events columns. Each Column takes the name, declared
        // type, NOT NULL flag, primary key position (0 for none), default value (null here, for no
        // DEFAULT clause) and a final origin flag.
        final HashMap<String, TableInfo.Column> _columnsEvents = new HashMap<String, TableInfo.Column>(41);
        // Position 1 with notNull true mirrors "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" in
        // the CREATE statement; a single-column key always has position 1.
        _columnsEvents.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("video_id", new TableInfo.Column("video_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("page_id", new TableInfo.Column("page_id", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("pre_page_id", new TableInfo.Column("pre_page_id", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("activity_id", new TableInfo.Column("activity_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("play_continuously_count", new TableInfo.Column("play_continuously_count", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("previd", new TableInfo.Column("previd", "TEXT", false, 0, null, 1));
        _columnsEvents.put("curvid", new TableInfo.Column("curvid", "TEXT", false, 0, null, 1));
        _columnsEvents.put("play_complete", new TableInfo.Column("play_complete", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("play_duration", new TableInfo.Column("play_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("banner_id", new TableInfo.Column("banner_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("notify_msg_type", new TableInfo.Column("notify_msg_type", "TEXT", false, 0, null, 1));
        _columnsEvents.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        _columnsEvents.put("rec_id", new TableInfo.Column("rec_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("alg", new TableInfo.Column("alg", "TEXT", false, 0, null, 1));
        _columnsEvents.put("counter", new TableInfo.Column("counter", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("client_time", new TableInfo.Column("client_time", "TEXT", false, 0, null, 1));
        _columnsEvents.put("music_id", new TableInfo.Column("music_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("item_type", new TableInfo.Column("item_type", "TEXT", false, 0, null, 1));
        _columnsEvents.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("video_duration", new TableInfo.Column("video_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsEvents.put("buffer_time", new TableInfo.Column("buffer_time", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("buffer_count", new TableInfo.Column("buffer_count", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("cdn_host", new TableInfo.Column("cdn_host", "TEXT", false, 0, null, 1));
        _columnsEvents.put("delay_time", new TableInfo.Column("delay_time", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("page_duration", new TableInfo.Column("page_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("downBytes", new TableInfo.Column("downBytes", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("timeInMs", new TableInfo.Column("timeInMs", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("duet_id", new TableInfo.Column("duet_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("event_id", new TableInfo.Column("event_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        _columnsEvents.put("ua", new TableInfo.Column("ua", "TEXT", false, 0, null, 1));
        // headId is the last NOT NULL column in events. Adding NOT NULL to another column needs a
        // change both here and in the CREATE statement, or validation fails.
        _columnsEvents.put("headId", new TableInfo.Column("headId", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("extra_1", new TableInfo.Column("extra_1", "TEXT", false, 0, null, 1));
        _columnsEvents.put("extra_2", new TableInfo.Column("extra_2", "TEXT", false, 0, null, 1));
        _columnsEvents.put("user_status", new TableInfo.Column("user_status", "TEXT", false, 0, null, 1));
        _columnsEvents.put("report_nth", new TableInfo.Column("report_nth", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("google_id", new TableInfo.Column("google_id", "TEXT", false, 0, null, 1));
        // Empty sets: the expected events shape declares no foreign keys and no indices, so an
        // index added to the file alone makes the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEvents = new TableInfo("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        // TableInfo.read asks SQLite for the live columns, foreign keys and indices of events. A
        // missing table yields an info with no columns, which never equals the expected one.
        final TableInfo _existingEvents = TableInfo.read(_db, "events");
        if (!_infoEvents.equals(_existingEvents)) {
          // RoomOpenHelper turns a false result into an IllegalStateException that carries this
          // text, so opening the database fails instead of running with a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "events(com.talriza.chat.data.count.Event1Min).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        // adConfig: 8 columns. The TEXT key id is notNull true at position 1, and enable_flag,
        // show_time, show_frequency and created_time are also NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsAdConfig = new HashMap<String, TableInfo.Column>(8);
        _columnsAdConfig.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsAdConfig.put("position_type", new TableInfo.Column("position_type", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("advert_id", new TableInfo.Column("advert_id", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("enable_flag", new TableInfo.Column("enable_flag", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_time", new TableInfo.Column("show_time", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_frequency", new TableInfo.Column("show_frequency", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdConfig = new TableInfo("adConfig", _columnsAdConfig, _foreignKeysAdConfig, _indicesAdConfig);
        final TableInfo _existingAdConfig = TableInfo.read(_db, "adConfig");
        if (!_infoAdConfig.equals(_existingAdConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "adConfig(com.talriza.chat.ad.bean.config.ConfigDataBean).\n"
                  + " Expected:\n" + _infoAdConfig + "\n"
                  + " Found:\n" + _existingAdConfig);
        }
        final HashMap<String, TableInfo.Column> _columnsAdInfo = new HashMap<String, TableInfo.Column>(12);
        // adInfo's generated key; loadSuccessTime, expireTime and showState are the other NOT NULL
        // columns of its 12.
        _columnsAdInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAdInfo.put("adUnitId", new TableInfo.Column("adUnitId", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("imgUrl", new TableInfo.Column("imgUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("linkUrl", new TableInfo.Column("linkUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("eventtrackersUrl", new TableInfo.Column("eventtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("showtrackersUrl", new TableInfo.Column("showtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("localFile", new TableInfo.Column("localFile", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("loadSuccessTime", new TableInfo.Column("loadSuccessTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("showState", new TableInfo.Column("showState", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("tag", new TableInfo.Column("tag", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("bidId", new TableInfo.Column("bidId", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdInfo = new TableInfo("adInfo", _columnsAdInfo, _foreignKeysAdInfo, _indicesAdInfo);
        final TableInfo _existingAdInfo = TableInfo.read(_db, "adInfo");
        if (!_infoAdInfo.equals(_existingAdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "adInfo(com.talriza.chat.ad.room.AdInfo).\n"
                  + " Expected:\n" + _infoAdInfo + "\n"
                  + " Found:\n" + _existingAdInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDownInfo = new HashMap<String, TableInfo.Column>(2);
        // url is both the key and NOT NULL, matching PRIMARY KEY(`url`) together with TEXT NOT
        // NULL in the CREATE statement.
        _columnsDownInfo.put("url", new TableInfo.Column("url", "TEXT", true, 1, null, 1));
        _columnsDownInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownInfo = new TableInfo("DownInfo", _columnsDownInfo, _foreignKeysDownInfo, _indicesDownInfo);
        final TableInfo _existingDownInfo = TableInfo.read(_db, "DownInfo");
        if (!_infoDownInfo.equals(_existingDownInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownInfo(com.talriza.chat.camera.music.database.DownInfo).\n"
                  + " Expected:\n" + _infoDownInfo + "\n"
                  + " Found:\n" + _existingDownInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsHead = new HashMap<String, TableInfo.Column>(24);
        // head: 24 columns, where only _id is notNull true; every other entry is nullable TEXT.
        _columnsHead.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsHead.put("imei", new TableInfo.Column("imei", "TEXT", false, 0, null, 1));
        _columnsHead.put("imsi", new TableInfo.Column("imsi", "TEXT", false, 0, null, 1));
        _columnsHead.put("brand", new TableInfo.Column("brand", "TEXT", false, 0, null, 1));
        _columnsHead.put("client_version_code", new TableInfo.Column("client_version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, 1));
        _columnsHead.put("version_code", new TableInfo.Column("version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("os_version", new TableInfo.Column("os_version", "TEXT", false, 0, null, 1));
        _columnsHead.put("Model", new TableInfo.Column("Model", "TEXT", false, 0, null, 1));
        _columnsHead.put("net_type", new TableInfo.Column("net_type", "TEXT", false, 0, null, 1));
        _columnsHead.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("gaid", new TableInfo.Column("gaid", "TEXT", false, 0, null, 1));
        _columnsHead.put("deviceid", new TableInfo.Column("deviceid", "TEXT", false, 0, null, 1));
        _columnsHead.put("sp_code", new TableInfo.Column("sp_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, 1));
        _columnsHead.put("rec_id", new TableInfo.Column("rec_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("alg", new TableInfo.Column("alg", "TEXT", false, 0, null, 1));
        _columnsHead.put("platform", new TableInfo.Column("platform", "TEXT", false, 0, null, 1));
        _columnsHead.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("android_id", new TableInfo.Column("android_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("system_language", new TableInfo.Column("system_language", "TEXT", false, 0, null, 1));
        _columnsHead.put("account_type", new TableInfo.Column("account_type", "TEXT", false, 0, null, 1));
        _columnsHead.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsHead.put("current_channel", new TableInfo.Column("current_channel", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHead = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHead = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHead = new TableInfo("head", _columnsHead, _foreignKeysHead, _indicesHead);
        final TableInfo _existingHead = TableInfo.read(_db, "head");
        if (!_infoHead.equals(_existingHead)) {
          return new RoomOpenHelper.ValidationResult(false, "head(com.talriza.chat.room.head.table.Head).\n"
                  + " Expected:\n" + _infoHead + "\n"
                  + " Found:\n" + _existingHead);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineLike = new HashMap<String, TableInfo.Column>(4);
        // offline_like: _id is the key, liked is the one other NOT NULL column, and vid and uid
        // are nullable.
        _columnsOfflineLike.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsOfflineLike.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, 1));
        _columnsOfflineLike.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsOfflineLike.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLike = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineLike = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineLike = new TableInfo("offline_like", _columnsOfflineLike, _foreignKeysOfflineLike, _indicesOfflineLike);
        final TableInfo _existingOfflineLike = TableInfo.read(_db, "offline_like");
        if (!_infoOfflineLike.equals(_existingOfflineLike)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_like(com.talriza.chat.room.video.VideoLikeInfo).\n"
                  + " Expected:\n" + _infoOfflineLike + "\n"
                  + " Found:\n" + _existingOfflineLike);
        }
        final HashMap<String, TableInfo.Column> _columnsQueryRecentInfo = new HashMap<String, TableInfo.Column>(5);
        // notNull false here corresponds to the missing NOT NULL on _id in the CREATE statement.
        // For example, setting it to true while the table still lacks NOT NULL would make equals
        // fail on the very next open.
        _columnsQueryRecentInfo.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsQueryRecentInfo.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsQueryRecentInfo.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQueryRecentInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQueryRecentInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQueryRecentInfo = new TableInfo("queryRecentInfo", _columnsQueryRecentInfo, _foreignKeysQueryRecentInfo, _indicesQueryRecentInfo);
        final TableInfo _existingQueryRecentInfo = TableInfo.read(_db, "queryRecentInfo");
        if (!_infoQueryRecentInfo.equals(_existingQueryRecentInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "queryRecentInfo(com.talriza.chat.camera.music.database.db.QueryRecentInfo).\n"
                  + " Expected:\n" + _infoQueryRecentInfo + "\n"
                  + " Found:\n" + _existingQueryRecentInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsOperationMessage = new HashMap<String, TableInfo.Column>(23);
        // Same nullable key as queryRecentInfo; the table name operation_message differs from the
        // map's variable name.
        _columnsOperationMessage.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, 1));
        _columnsOperationMessage.put("msgType", new TableInfo.Column("msgType", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgId", new TableInfo.Column("msgId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("ver", new TableInfo.Column("ver", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("imageSize", new TableInfo.Column("imageSize", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("networkStatus", new TableInfo.Column("networkStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("rec", new TableInfo.Column("rec", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidStartTime", new TableInfo.Column("msgValidStartTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidEndTime", new TableInfo.Column("msgValidEndTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("configId", new TableInfo.Column("configId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("showStatus", new TableInfo.Column("showStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("notifyId", new TableInfo.Column("notifyId", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("showTimes", new TableInfo.Column("showTimes", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("isAutoHide", new TableInfo.Column("isAutoHide", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("showData", new TableInfo.Column("showData", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("displayMode", new TableInfo.Column("displayMode", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperationMessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperationMessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperationMessage = new TableInfo("operation_message", _columnsOperationMessage, _foreignKeysOperationMessage, _indicesOperationMessage);
        final TableInfo _existingOperationMessage = TableInfo.read(_db, "operation_message");
        if (!_infoOperationMessage.equals(_existingOperationMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "operation_message(com.talriza.chat.room.msg.OperationMsgInfo).\n"
                  + " Expected:\n" + _infoOperationMessage + "\n"
                  + " Found:\n" + _existingOperationMessage);
        }
        final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<String, TableInfo.Column>(44);
        _columnsSticker.put("chartletSource", new TableInfo.Column("chartletSource", "INTEGER", true, 0, null, 1));
        // id keeps primary key position 1 even though chartletSource is listed before it; equality
        // compares by column name, not by order.
        _columnsSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSticker.put("chartletId", new TableInfo.Column("chartletId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("platform_type", new TableInfo.Column("platform_type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsSticker.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsSticker.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsSticker.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSticker.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("localUpdateTime", new TableInfo.Column("localUpdateTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("isLocalRes", new TableInfo.Column("isLocalRes", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("download", new TableInfo.Column("download", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletDesc", new TableInfo.Column("chartletDesc", "TEXT", false, 0, null, 1));
        _columnsSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("musicId", new TableInfo.Column("musicId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("min_android_version", new TableInfo.Column("min_android_version", "TEXT", false, 0, null, 1));
        _columnsSticker.put("desc_image", new TableInfo.Column("desc_image", "TEXT", false, 0, null, 1));
        _columnsSticker.put("is_beauty", new TableInfo.Column("is_beauty", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("minAndroidDisplayVersion", new TableInfo.Column("minAndroidDisplayVersion", "TEXT", false, 0, null, 1));
        _columnsSticker.put("platformType", new TableInfo.Column("platformType", "TEXT", false, 0, null, 1));
        _columnsSticker.put("androidScopeMemory", new TableInfo.Column("androidScopeMemory", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityTitle", new TableInfo.Column("activityTitle", "TEXT", false, 0, null, 1));
        _columnsSticker.put("faceDetectNoticeType", new TableInfo.Column("faceDetectNoticeType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletJoinNum", new TableInfo.Column("chartletJoinNum", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("rec_id", new TableInfo.Column("rec_id", "TEXT", false, 0, null, 1));
        _columnsSticker.put("alg", new TableInfo.Column("alg", "TEXT", false, 0, null, 1));
        _columnsSticker.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("downStatus", new TableInfo.Column("downStatus", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("configpath", new TableInfo.Column("configpath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("musicPath", new TableInfo.Column("musicPath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("useTime", new TableInfo.Column("useTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletRecUrl", new TableInfo.Column("chartletRecUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("sourceType", new TableInfo.Column("sourceType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("shootResetMode", new TableInfo.Column("shootResetMode", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletEntryUrl", new TableInfo.Column("chartletEntryUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("subStickerBeanList", new TableInfo.Column("subStickerBeanList", "TEXT", false, 0, null, 1));
        _columnsSticker.put("isStickerList", new TableInfo.Column("isStickerList", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("costTime", new TableInfo.Column("costTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("authorUserId", new TableInfo.Column("authorUserId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("authorAvatarUrl", new TableInfo.Column("authorAvatarUrl", "TEXT", false, 0, null, 1));
        // 44 entries in total, matching both the map's capacity and the 44 columns of the Sticker
        // CREATE statement.
        _columnsSticker.put("authorName", new TableInfo.Column("authorName", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
        final TableInfo _existingSticker = TableInfo.read(_db, "Sticker");
        if (!_infoSticker.equals(_existingSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "Sticker(com.talriza.chat.expose.camera.bean.Sticker).\n"
                  + " Expected:\n" + _infoSticker + "\n"
                  + " Found:\n" + _existingSticker);
        }
        final HashMap<String, TableInfo.Column> _columnsMakeups = new HashMap<String, TableInfo.Column>(16);
        // Makeups: id is the key at position 1. type, category, effectValue, filterId, progress,
        // downStatus and costTime are also NOT NULL.
        _columnsMakeups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMakeups.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("sex", new TableInfo.Column("sex", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("androidCover", new TableInfo.Column("androidCover", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("resourceUrl", new TableInfo.Column("resourceUrl", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("effectValue", new TableInfo.Column("effectValue", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("filterId", new TableInfo.Column("filterId", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("downStatus", new TableInfo.Column("downStatus", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("costTime", new TableInfo.Column("costTime", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("configpath", new TableInfo.Column("configpath", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("chartletEntryUrl", new TableInfo.Column("chartletEntryUrl", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMakeups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMakeups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMakeups = new TableInfo("Makeups", _columnsMakeups, _foreignKeysMakeups, _indicesMakeups);
        final TableInfo _existingMakeups = TableInfo.read(_db, "Makeups");
        if (!_infoMakeups.equals(_existingMakeups)) {
          return new RoomOpenHelper.ValidationResult(false, "Makeups(com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups).\n"
                  + " Expected:\n" + _infoMakeups + "\n"
                  + " Found:\n" + _existingMakeups);
        }
        final HashMap<String, TableInfo.Column> _columnsFilterSource = new HashMap<String, TableInfo.Column>(5);
        // FilterSource: the key id plus four nullable TEXT columns.
        _columnsFilterSource.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFilterSource.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterSource = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterSource = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterSource = new TableInfo("FilterSource", _columnsFilterSource, _foreignKeysFilterSource, _indicesFilterSource);
        final TableInfo _existingFilterSource = TableInfo.read(_db, "FilterSource");
        if (!_infoFilterSource.equals(_existingFilterSource)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterSource(com.talriza.chat.camera.recorder.filter.bean.FilterSource).\n"
                  + " Expected:\n" + _infoFilterSource + "\n"
                  + " Found:\n" + _existingFilterSource);
        }
        final HashMap<String, TableInfo.Column> _columnsDownLoadInfo = new HashMap<String, TableInfo.Column>(5);
        // DownLoadInfo: generated _id key, with length as the only other NOT NULL column.
        _columnsDownLoadInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsDownLoadInfo.put("sourcePath", new TableInfo.Column("sourcePath", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("md5", new TableInfo.Column("md5", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownLoadInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownLoadInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownLoadInfo = new TableInfo("DownLoadInfo", _columnsDownLoadInfo, _foreignKeysDownLoadInfo, _indicesDownLoadInfo);
        final TableInfo _existingDownLoadInfo = TableInfo.read(_db, "DownLoadInfo");
        if (!_infoDownLoadInfo.equals(_existingDownLoadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownLoadInfo(com.talriza.chat.download.dao.DownLoadInfo).\n"
                  + " Expected:\n" + _infoDownLoadInfo + "\n"
                  + " Found:\n" + _existingDownLoadInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDomain = new HashMap<String, TableInfo.Column>(3);
        // domain: the key id plus nullable domain and ipList.
        _columnsDomain.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDomain.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
        _columnsDomain.put("ipList", new TableInfo.Column("ipList", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDomain = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDomain = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDomain = new TableInfo("domain", _columnsDomain, _foreignKeysDomain, _indicesDomain);
        final TableInfo _existingDomain = TableInfo.read(_db, "domain");
        if (!_infoDomain.equals(_existingDomain)) {
          return new RoomOpenHelper.ValidationResult(false, "domain(com.talriza.chat.net.dns.database.DomainEntity).\n"
                  + " Expected:\n" + _infoDomain + "\n"
                  + " Found:\n" + _existingDomain);
        }
        final HashMap<String, TableInfo.Column> _columnsRearSticker = new HashMap<String, TableInfo.Column>(8);
        // RearSticker's generated key; chartletId and logIconLoadSuccess are the other NOT NULL
        // columns.
        _columnsRearSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRearSticker.put("activityId", new TableInfo.Column("activityId", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("chartletId", new TableInfo.Column("chartletId", "INTEGER", true, 0, null, 1));
        _columnsRearSticker.put("chartletname", new TableInfo.Column("chartletname", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("resourceAddress", new TableInfo.Column("resourceAddress", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("resourceMd5", new TableInfo.Column("resourceMd5", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("logIconLoadSuccess", new TableInfo.Column("logIconLoadSuccess", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRearSticker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRearSticker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRearSticker = new TableInfo("RearSticker", _columnsRearSticker, _foreignKeysRearSticker, _indicesRearSticker);
        final TableInfo _existingRearSticker = TableInfo.read(_db, "RearSticker");
        if (!_infoRearSticker.equals(_existingRearSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "RearSticker(com.talriza.chat.camera.edit.bean.RearSticker).\n"
                  + " Expected:\n" + _infoRearSticker + "\n"
                  + " Found:\n" + _existingRearSticker);
        }
        final HashMap<String, TableInfo.Column> _columnsCacheTable = new HashMap<String, TableInfo.Column>(5);
        // cache_table: the TEXT key file is NOT NULL, type is NOT NULL, and lastUseTime is
        // nullable INTEGER.
        _columnsCacheTable.put("file", new TableInfo.Column("file", "TEXT", true, 1, null, 1));
        _columnsCacheTable.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsCacheTable.put("lastUseTime", new TableInfo.Column("lastUseTime", "INTEGER", false, 0, null, 1));
        _columnsCacheTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsCacheTable.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCacheTable = new TableInfo("cache_table", _columnsCacheTable, _foreignKeysCacheTable, _indicesCacheTable);
        final TableInfo _existingCacheTable = TableInfo.read(_db, "cache_table");
        if (!_infoCacheTable.equals(_existingCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_table(com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo).\n"
                  + " Expected:\n" + _infoCacheTable + "\n"
                  + " Found:\n" + _existingCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsMusic = new HashMap<String, TableInfo.Column>(13);
        _columnsMusic.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsMusic.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0, null, 1));
        _columnsMusic.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsMusic.put("musicUrl", new TableInfo.Column("musicUrl", "TEXT", false, 0, null, 1));
        _columnsMusic.put("avatarUrl", new TableInfo.Column("avatarUrl", "TEXT", false, 0, null, 1));
        _columnsMusic.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsMusic.put("logo_url", new TableInfo.Column("logo_url", "TEXT", false, 0, null, 1));
        _columnsMusic.put("subscribe_id", new TableInfo.Column("subscribe_id", "TEXT", false, 0, null, 1));
        // music_id carries position 1 even though nine columns come before it in the CREATE
        // statement.
        _columnsMusic.put("music_id", new TableInfo.Column("music_id", "TEXT", true, 1, null, 1));
        _columnsMusic.put("music_join_num", new TableInfo.Column("music_join_num", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("music_view_num", new TableInfo.Column("music_view_num", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("music_type", new TableInfo.Column("music_type", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMusic = new TableInfo("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
        final TableInfo _existingMusic = TableInfo.read(_db, "music");
        if (!_infoMusic.equals(_existingMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "music(com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity).\n"
                  + " Expected:\n" + _infoMusic + "\n"
                  + " Found:\n" + _existingMusic);
        }
        final HashMap<String, TableInfo.Column> _columnsAutoCleanVideo = new HashMap<String, TableInfo.Column>(6);
        // autoCleanVideo: _id is the key. vStatus and isSee are nullable INTEGER, and
        // isFromPopular is NOT NULL.
        _columnsAutoCleanVideo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAutoCleanVideo.put("vId", new TableInfo.Column("vId", "TEXT", false, 0, null, 1));
        _columnsAutoCleanVideo.put("vStatus", new TableInfo.Column("vStatus", "INTEGER", false, 0, null, 1));
        _columnsAutoCleanVideo.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, 1));
        _columnsAutoCleanVideo.put("isSee", new TableInfo.Column("isSee", "INTEGER", false, 0, null, 1));
        _columnsAutoCleanVideo.put("isFromPopular", new TableInfo.Column("isFromPopular", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAutoCleanVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAutoCleanVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAutoCleanVideo = new TableInfo("autoCleanVideo", _columnsAutoCleanVideo, _foreignKeysAutoCleanVideo, _indicesAutoCleanVideo);
        final TableInfo _existingAutoCleanVideo = TableInfo.read(_db, "autoCleanVideo");
        if (!_infoAutoCleanVideo.equals(_existingAutoCleanVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "autoCleanVideo(com.talriza.chat.me.setting.settings.cache.auto.db.AutoCleanVideoTable).\n"
                  + " Expected:\n" + _infoAutoCleanVideo + "\n"
                  + " Found:\n" + _existingAutoCleanVideo);
        }
        // Reached only after every one of the 17 tables has matched; the null message goes unused
        // on success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ce61239011f1c8fde896844696457bf2", "c3a21a465c76edc55f66e848d287ccb9");
    // The helper's file name comes from the configuration. A null name gives an in-memory database
    // that lasts only while the helper is open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory also comes from the configuration, so the SQLite implementation behind the
    // helper is chosen there and not in this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Deletes every row from the 17 entity tables but keeps the tables and room_master_table. It
   * must run off the main thread, does all deletions in one transaction, and afterwards
   * checkpoints the log and compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the database was built to allow
    // main-thread queries, so that the deletes and VACUUM do not block the UI.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction for all 17 deletes, so a failure partway leaves every table as it was.
      super.beginTransaction();
      // Same 17 names as the CREATE list. room_master_table is absent, so the identity hash row
      // survives and the next open still passes the identity check.
      for (String table : new String[]{"events","adConfig","adInfo","DownInfo","head","offline_like","queryRecentInfo","operation_message","Sticker","Makeups","FilterSource","DownLoadInfo","domain","RearSticker","cache_table","music","autoCleanVideo"}) {
        // DELETE without WHERE removes all rows but leaves sqlite_sequence alone. For example, if
        // events last used _id 500, the next insert after clearing still gets 501.
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so a failing DELETE still ends the transaction, which then rolls back
      // because setTransactionSuccessful was never reached.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log contents into the main file; the returned cursor
      // is closed at once because its rows are not needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller already held an outer
      // transaction, inTransaction is still true here and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * The tracker watches the 17 entity tables by name. Both maps are empty because no FTS shadow
   * tables and no views are declared.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table missing from this list would not notify observers when written to, even though its
    // DAO still works; keep it in step with the CREATE list.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "events","adConfig","adInfo","DownInfo","head","offline_like","queryRecentInfo","operation_message","Sticker","Makeups","FilterSource","DownLoadInfo","domain","RearSticker","cache_table","music","autoCleanVideo");
  }

  /**
   * Returns no automatic migrations, so moving between schema versions relies only on the
   * migrations and fallback settings in the configuration.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // With no arguments this gives a fixed-size empty list; adding to it throws
    // UnsupportedOperationException.
    return Arrays.asList();
  }

  /**
   * Empty, in line with the empty migration list from getAutoMigrations.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A new mutable set on each call, so callers cannot change what later calls return.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation asks for. The returned map
   * is built fresh on every call.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each value is the list returned by the implementation's static getRequiredConverters, read
    // at the time this map is built.
    _typeConvertersMap.put(EventDao.class, EventDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AdSpec.class, AdSpecImpl.getRequiredConverters());
    _typeConvertersMap.put(AdConfigSpec.class, AdConfigSpecImpl.getRequiredConverters());
    _typeConvertersMap.put(DownInfoDao.class, DownInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HeadDao.class, HeadDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecentDao.class, RecentInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OperationMsgDao.class, OperationMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(StickerDao.class, StickerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MakeupDao.class, MakeupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FilterSourceDao.class, FilterSourceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DownLoadInfoDao.class, DownLoadInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IDomainEntityDao.class, IDomainEntityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RearStickerDao.class, RearStickerDaoImpl.getRequiredConverters());
    // CacheDao.class is already a key from an earlier put, so this call replaces that entry with
    // the same value. The map ends with 15 keys after 16 puts.
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MusicDao.class, MusicDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked lazy creation: the common path is a single volatile read with no lock. The
   * first callers contend for the lock on this instance, and only one of them builds the
   * EventDaoImpl.
   */
  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have built the DAO between the
        // unlocked read and entering the block; without this two instances could be created.
        if(_eventDao == null) {
          // The DAO receives this database, so all its queries run through this instance's open
          // helper and invalidation tracker.
          _eventDao = new EventDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * Same pattern as eventDao. The lock is this object, shared by every accessor here, so first
   * calls to different accessors wait on each other briefly.
   */
  @Override
  public DownInfoDao downInfoDao() {
    if (_downInfoDao != null) {
      return _downInfoDao;
    } else {
      synchronized(this) {
        if(_downInfoDao == null) {
          _downInfoDao = new DownInfoDaoImpl(this);
        }
        return _downInfoDao;
      }
    }
  }

  /**
   * Lazily builds and caches a HeadDaoImpl; after the first call it returns the same object
   * without locking.
   */
  @Override
  public HeadDao headDao() {
    if (_headDao != null) {
      return _headDao;
    } else {
      synchronized(this) {
        if(_headDao == null) {
          _headDao = new HeadDaoImpl(this);
        }
        return _headDao;
      }
    }
  }

  /**
   * Caches its own CacheDaoImpl in _cacheTableDao; cacheDao below keeps a separate one, so the two
   * accessors never return the same object.
   */
  @Override
  public CacheDao cacheTableDao() {
    if (_cacheTableDao != null) {
      return _cacheTableDao;
    } else {
      synchronized(this) {
        if(_cacheTableDao == null) {
          _cacheTableDao = new CacheDaoImpl(this);
        }
        return _cacheTableDao;
      }
    }
  }

  /**
   * Returns a RecentInfoDaoImpl behind the RecentDao interface, built once and then reused.
   */
  @Override
  public RecentDao recentDao() {
    if (_recentDao != null) {
      return _recentDao;
    } else {
      synchronized(this) {
        if(_recentDao == null) {
          _recentDao = new RecentInfoDaoImpl(this);
        }
        return _recentDao;
      }
    }
  }

  /**
   * Returns an OperationMessageDaoImpl behind the OperationMsgDao interface, built on the first
   * call.
   */
  @Override
  public OperationMsgDao operationMsgDao() {
    if (_operationMsgDao != null) {
      return _operationMsgDao;
    } else {
      synchronized(this) {
        if(_operationMsgDao == null) {
          _operationMsgDao = new OperationMessageDaoImpl(this);
        }
        return _operationMsgDao;
      }
    }
  }

  /**
   * Builds the StickerDaoImpl on first use, under the same instance lock as the other accessors.
   */
  @Override
  public StickerDao stickerDao() {
    if (_stickerDao != null) {
      return _stickerDao;
    } else {
      synchronized(this) {
        if(_stickerDao == null) {
          _stickerDao = new StickerDaoImpl(this);
        }
        return _stickerDao;
      }
    }
  }

  /**
   * Builds the MakeupDaoImpl on first use and returns the cached one afterwards.
   */
  @Override
  public MakeupDao makeupDao() {
    if (_makeupDao != null) {
      return _makeupDao;
    } else {
      synchronized(this) {
        if(_makeupDao == null) {
          _makeupDao = new MakeupDaoImpl(this);
        }
        return _makeupDao;
      }
    }
  }

  /**
   * Builds the FilterSourceDaoImpl on first use and returns the cached one afterwards.
   */
  @Override
  public FilterSourceDao filterSourceDao() {
    if (_filterSourceDao != null) {
      return _filterSourceDao;
    } else {
      synchronized(this) {
        if(_filterSourceDao == null) {
          _filterSourceDao = new FilterSourceDaoImpl(this);
        }
        return _filterSourceDao;
      }
    }
  }

  /**
   * Builds the DownLoadInfoDaoImpl on first use and returns the cached one afterwards.
   */
  @Override
  public DownLoadInfoDao downLoadInfoDao() {
    if (_downLoadInfoDao != null) {
      return _downLoadInfoDao;
    } else {
      synchronized(this) {
        if(_downLoadInfoDao == null) {
          _downLoadInfoDao = new DownLoadInfoDaoImpl(this);
        }
        return _downLoadInfoDao;
      }
    }
  }

  /**
   * Builds the RearStickerDaoImpl on first use and returns the cached one afterwards.
   */
  @Override
  public RearStickerDao rearStickerDao() {
    if (_rearStickerDao != null) {
      return _rearStickerDao;
    } else {
      synchronized(this) {
        if(_rearStickerDao == null) {
          _rearStickerDao = new RearStickerDaoImpl(this);
        }
        return _rearStickerDao;
      }
    }
  }

  /**
   * Second CacheDao accessor, backed by _cacheDao. Its object is distinct from the one
   * cacheTableDao returns, though both act on the same tables and database.
   */
  @Override
  public CacheDao cacheDao() {
    if (_cacheDao != null) {
      return _cacheDao;
    } else {
      synchronized(this) {
        if(_cacheDao == null) {
          _cacheDao = new CacheDaoImpl(this);
        }
        return _cacheDao;
      }
    }
  }

  /**
   * Builds the MusicDaoImpl on first use and returns the cached one afterwards.
   */
  @Override
  public MusicDao musicDao() {
    if (_musicDao != null) {
      return _musicDao;
    } else {
      synchronized(this) {
        if(_musicDao == null) {
          _musicDao = new MusicDaoImpl(this);
        }
        return _musicDao;
      }
    }
  }
}
