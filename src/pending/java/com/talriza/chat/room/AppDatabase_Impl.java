package com.talriza.chat.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import a1.h_2;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import app.cache.table.CacheTableDao;
import app.cache.table.CacheTableDaoImpl;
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
 * Room implementation of AppDatabase. The same 17 tables appear in four lists: the CREATE
 * statements, the DROP statements, the validation blocks and the InvalidationTracker names. A
 * table added, renamed or removed in one list has to change in all four.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each getter builds its DAO lazily and caches it in one of these fields. The fields are
   * volatile so that the unlocked first read in a getter sees a fully built DAO published by
   * another thread. Double-checked locking in the getters depends on this.
   */
  private volatile EventDao _eventDao;

  private volatile DownInfoDao _downInfoDao;

  private volatile HeadDao _headDao;

  private volatile CacheTableDao _cacheTableDao;

  private volatile RecentDao _recentDao;

  private volatile OperationMsgDao _operationMsgDao;

  private volatile StickerDao _stickerDao;

  private volatile MakeupDao _makeupDao;

  private volatile FilterSourceDao _filterSourceDao;

  private volatile DownLoadInfoDao _downLoadInfoDao;

  private volatile RearStickerDao _rearStickerDao;

  private volatile CacheDao _cacheDao;

  private volatile MusicDao _musicDao;

  /**
   * Builds the open helper. Everything tied to this schema lives in the callback below: the CREATE
   * and DROP statements, the expected column sets for each table, and the hash strings passed at
   * the end of the constructor call.
   */
  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    // Version 24 belongs together with the two hash strings that close this call. The first hash
    // is the same literal written into room_master_table below. Any change to a column, key or
    // table means changing the CREATE text, the matching validation block and both copies of that
    // literal together, or the stored and expected values stop agreeing.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(24) {
      // Method a runs one CREATE TABLE IF NOT EXISTS per entity table, then records the identity
      // hash. Because of IF NOT EXISTS, a table that is already present keeps its old shape and
      // rows. Only the validation in g notices the difference.
      @Override
      public void a(final SupportSQLiteDatabase _db) {
        // `_id` is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. headId is NOT
        // NULL, but no foreign key is declared, so nothing in the schema ties it to a row in head.
        _db.l("CREATE TABLE IF NOT EXISTS `events` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uploadState` INTEGER NOT NULL, `type` INTEGER NOT NULL, `video_id` TEXT, `page_id` INTEGER, `pre_page_id` INTEGER, `activity_id` TEXT, `play_continuously_count` INTEGER, `previd` TEXT, `curvid` TEXT, `play_complete` INTEGER, `play_duration` INTEGER, `banner_id` TEXT, `notify_msg_type` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `counter` INTEGER, `client_time` TEXT, `music_id` TEXT, `item_type` TEXT, `item_id` TEXT, `video_duration` INTEGER, `extra` TEXT, `buffer_time` INTEGER, `buffer_count` INTEGER, `cdn_host` TEXT, `delay_time` INTEGER, `page_duration` INTEGER, `downBytes` INTEGER, `timeInMs` INTEGER, `duet_id` TEXT, `event_id` TEXT, `data` TEXT, `ua` TEXT, `headId` INTEGER NOT NULL, `extra_1` TEXT, `extra_2` TEXT, `user_status` TEXT, `report_nth` INTEGER, `google_id` TEXT)");
        // adConfig is keyed by a TEXT id that is NOT NULL. Its four INTEGER columns are NOT NULL
        // with no DEFAULT, so every insert has to supply them.
        _db.l("CREATE TABLE IF NOT EXISTS `adConfig` (`id` TEXT NOT NULL, `position_type` TEXT, `position` TEXT, `advert_id` TEXT, `enable_flag` INTEGER NOT NULL, `show_time` INTEGER NOT NULL, `show_frequency` INTEGER NOT NULL, `created_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.l("CREATE TABLE IF NOT EXISTS `adInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `adUnitId` TEXT, `imgUrl` TEXT, `linkUrl` TEXT, `eventtrackersUrl` TEXT, `showtrackersUrl` TEXT, `localFile` TEXT, `loadSuccessTime` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, `showState` INTEGER NOT NULL, `tag` TEXT, `bidId` TEXT)");
        // DownInfo is keyed by url. A second row with the same url conflicts with the existing one
        // instead of adding a duplicate.
        _db.l("CREATE TABLE IF NOT EXISTS `DownInfo` (`url` TEXT NOT NULL, `length` INTEGER NOT NULL, PRIMARY KEY(`url`))");
        _db.l("CREATE TABLE IF NOT EXISTS `head` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imei` TEXT, `imsi` TEXT, `brand` TEXT, `client_version_code` TEXT, `channel` TEXT, `version_code` TEXT, `os_version` TEXT, `Model` TEXT, `net_type` TEXT, `user_id` TEXT, `gaid` TEXT, `deviceid` TEXT, `sp_code` TEXT, `scene` TEXT, `rec_id` TEXT, `alg` TEXT, `platform` TEXT, `session_id` TEXT, `android_id` TEXT, `system_language` TEXT, `account_type` TEXT, `md5` TEXT, `current_channel` TEXT)");
        _db.l("CREATE TABLE IF NOT EXISTS `offline_like` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vid` TEXT, `liked` INTEGER NOT NULL, `uid` TEXT)");
        // Here, and in operation_message, `_id` is INTEGER PRIMARY KEY without NOT NULL, so SQLite
        // fills a null `_id` with a fresh rowid. Their validation entries mark `_id` nullable
        // (false, 1) to match.
        _db.l("CREATE TABLE IF NOT EXISTS `queryRecentInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL, `name` TEXT, `count` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS `operation_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `msgType` INTEGER NOT NULL, `extra` TEXT, `msgId` TEXT, `ver` INTEGER NOT NULL, `title` TEXT, `type` TEXT, `desc` TEXT, `image` TEXT, `imageSize` TEXT, `networkStatus` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `body` TEXT, `rec` TEXT, `msgValidStartTime` INTEGER, `msgValidEndTime` INTEGER, `configId` TEXT, `showStatus` INTEGER NOT NULL, `notifyId` INTEGER, `showTimes` INTEGER NOT NULL, `isAutoHide` INTEGER NOT NULL, `showData` INTEGER, `displayMode` INTEGER NOT NULL)");
        // The key is `id`, the second column. The trailing PRIMARY KEY clause decides the key, not
        // column order.
        _db.l("CREATE TABLE IF NOT EXISTS `Sticker` (`chartletSource` INTEGER NOT NULL, `id` INTEGER NOT NULL, `chartletId` TEXT, `type` INTEGER NOT NULL, `platform_type` INTEGER NOT NULL, `icon` TEXT, `url` TEXT, `md5` TEXT, `name` TEXT, `createTime` INTEGER NOT NULL, `localUpdateTime` INTEGER NOT NULL, `isLocalRes` INTEGER NOT NULL, `download` INTEGER NOT NULL, `chartletDesc` TEXT, `position` INTEGER NOT NULL, `musicId` TEXT, `min_android_version` TEXT, `desc_image` TEXT, `is_beauty` INTEGER NOT NULL, `minAndroidDisplayVersion` TEXT, `platformType` TEXT, `androidScopeMemory` TEXT, `activityId` TEXT, `activityTitle` TEXT, `faceDetectNoticeType` INTEGER NOT NULL, `chartletJoinNum` INTEGER NOT NULL, `rec_id` TEXT, `alg` TEXT, `path` TEXT, `progress` INTEGER NOT NULL, `downStatus` INTEGER NOT NULL, `configpath` TEXT, `musicPath` TEXT, `useTime` INTEGER NOT NULL, `chartletRecUrl` TEXT, `sourceType` INTEGER NOT NULL, `shootResetMode` INTEGER NOT NULL, `chartletEntryUrl` TEXT, `subStickerBeanList` TEXT, `isStickerList` INTEGER NOT NULL, `costTime` INTEGER NOT NULL, `authorUserId` TEXT, `authorAvatarUrl` TEXT, `authorName` TEXT, PRIMARY KEY(`id`))");
        _db.l("CREATE TABLE IF NOT EXISTS `Makeups` (`id` INTEGER NOT NULL, `title` TEXT, `sex` TEXT, `type` INTEGER NOT NULL, `category` INTEGER NOT NULL, `androidCover` TEXT, `resourceUrl` TEXT, `md5` TEXT, `effectValue` INTEGER NOT NULL, `filterId` INTEGER NOT NULL, `path` TEXT, `progress` INTEGER NOT NULL, `downStatus` INTEGER NOT NULL, `costTime` INTEGER NOT NULL, `configpath` TEXT, `chartletEntryUrl` TEXT, PRIMARY KEY(`id`))");
        _db.l("CREATE TABLE IF NOT EXISTS `FilterSource` (`id` INTEGER NOT NULL, `name` TEXT, `url` TEXT, `md5` TEXT, `icon` TEXT, PRIMARY KEY(`id`))");
        _db.l("CREATE TABLE IF NOT EXISTS `DownLoadInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sourcePath` TEXT, `md5` TEXT, `localPath` TEXT, `length` INTEGER NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS `domain` (`id` INTEGER NOT NULL, `domain` TEXT, `ipList` TEXT, PRIMARY KEY(`id`))");
        // chartletId is INTEGER here but TEXT in Sticker. Values moved between the two tables
        // change type.
        _db.l("CREATE TABLE IF NOT EXISTS `RearSticker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `activityId` TEXT, `chartletId` INTEGER NOT NULL, `chartletname` TEXT, `coverUrl` TEXT, `resourceAddress` TEXT, `resourceMd5` TEXT, `logIconLoadSuccess` INTEGER NOT NULL)");
        // cache_table is keyed by the file text, so each file appears at most once.
        _db.l("CREATE TABLE IF NOT EXISTS `cache_table` (`file` TEXT NOT NULL, `type` INTEGER NOT NULL, `lastUseTime` INTEGER, `name` TEXT, `icon` TEXT, PRIMARY KEY(`file`))");
        // music is keyed by music_id, a NOT NULL TEXT column rather than a numeric id. Rows with
        // the same music_id collide.
        _db.l("CREATE TABLE IF NOT EXISTS `music` (`title` TEXT, `display_name` TEXT, `path` TEXT, `musicUrl` TEXT, `avatarUrl` TEXT, `duration` INTEGER NOT NULL, `artist` TEXT, `logo_url` TEXT, `subscribe_id` TEXT, `music_id` TEXT NOT NULL, `music_join_num` INTEGER NOT NULL, `music_view_num` INTEGER NOT NULL, `music_type` TEXT, PRIMARY KEY(`music_id`))");
        _db.l("CREATE TABLE IF NOT EXISTS `autoCleanVideo` (`_id` INTEGER NOT NULL, `vId` TEXT, `vStatus` INTEGER, `files` TEXT, `isSee` INTEGER, `isFromPopular` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
        // room_master_table is absent from the DROP list, the validation blocks and the tracker
        // names. It therefore survives method b and is never compared column by column.
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row. Running it again overwrites the
        // stored hash instead of adding a row. The literal must equal the first hash passed to the
        // RoomOpenHelper constructor.
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ce61239011f1c8fde896844696457bf2')");
      }

      // Method b drops all 17 entity tables, then calls b on every entry of h with the same
      // handle. The DROP list must name exactly the tables created in a. A table left out here
      // would survive, and CREATE TABLE IF NOT EXISTS would then keep it in its old shape.
      @Override
      public void b(final SupportSQLiteDatabase _db) {
        // No table declares a foreign key, so the order of these drops carries no constraint.
        _db.l("DROP TABLE IF EXISTS `events`");
        _db.l("DROP TABLE IF EXISTS `adConfig`");
        _db.l("DROP TABLE IF EXISTS `adInfo`");
        _db.l("DROP TABLE IF EXISTS `DownInfo`");
        _db.l("DROP TABLE IF EXISTS `head`");
        _db.l("DROP TABLE IF EXISTS `offline_like`");
        _db.l("DROP TABLE IF EXISTS `queryRecentInfo`");
        _db.l("DROP TABLE IF EXISTS `operation_message`");
        _db.l("DROP TABLE IF EXISTS `Sticker`");
        _db.l("DROP TABLE IF EXISTS `Makeups`");
        _db.l("DROP TABLE IF EXISTS `FilterSource`");
        _db.l("DROP TABLE IF EXISTS `DownLoadInfo`");
        _db.l("DROP TABLE IF EXISTS `domain`");
        _db.l("DROP TABLE IF EXISTS `RearSticker`");
        _db.l("DROP TABLE IF EXISTS `cache_table`");
        _db.l("DROP TABLE IF EXISTS `music`");
        _db.l("DROP TABLE IF EXISTS `autoCleanVideo`");
        // A null h skips the loop. The size is read once, so entries added during the loop are not
        // visited. Removing entries during the loop makes get throw IndexOutOfBoundsException.
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      // Method c only walks h, calling a on each entry in list order. With h null it does nothing.
      @Override
      protected void c(final SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      // Method d stores the handle in a before calling w and before walking h. Code run from w or
      // from those entries therefore already finds this handle in a.
      @Override
      public void d(final SupportSQLiteDatabase _db) {
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.w(_db);
        if (AppDatabase_Impl.this.h != null) {
          final int _size = AppDatabase_Impl.this.h.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(final SupportSQLiteDatabase _db) {
        y0.c_2.b(_db);
      }

      // Method g compares each table of the opened file with the shape the entities expect, in the
      // same order as the CREATE statements. The first table that differs ends the check with a
      // failed result. That result names the table and entity class and shows both the expected
      // and the found shape. Later tables are not compared. A success result comes back only when
      // all 17 tables match.
      @Override
      protected RoomOpenHelper.ValidationResult g(final SupportSQLiteDatabase _db) {
        // The map capacity is the column count, 41 here. In each entry the boolean is true exactly
        // where the CREATE statement says NOT NULL. The number after it is 1 on the primary-key
        // column and 0 elsewhere. Keep both in step with the SQL text, because this description is
        // what the file is compared against.
        final HashMap<String, y0.g_2.a_2> _columnsEvents = new HashMap<String, y0.g_2.a_2>(41);
        _columnsEvents.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsEvents.put("uploadState", new y0.g_2.a_2("uploadState", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("video_id", new y0.g_2.a_2("video_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("page_id", new y0.g_2.a_2("page_id", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("pre_page_id", new y0.g_2.a_2("pre_page_id", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("activity_id", new y0.g_2.a_2("activity_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("play_continuously_count", new y0.g_2.a_2("play_continuously_count", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("previd", new y0.g_2.a_2("previd", "TEXT", false, 0, null, 1));
        _columnsEvents.put("curvid", new y0.g_2.a_2("curvid", "TEXT", false, 0, null, 1));
        _columnsEvents.put("play_complete", new y0.g_2.a_2("play_complete", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("play_duration", new y0.g_2.a_2("play_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("banner_id", new y0.g_2.a_2("banner_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("notify_msg_type", new y0.g_2.a_2("notify_msg_type", "TEXT", false, 0, null, 1));
        _columnsEvents.put("scene", new y0.g_2.a_2("scene", "TEXT", false, 0, null, 1));
        _columnsEvents.put("rec_id", new y0.g_2.a_2("rec_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("alg", new y0.g_2.a_2("alg", "TEXT", false, 0, null, 1));
        _columnsEvents.put("counter", new y0.g_2.a_2("counter", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("client_time", new y0.g_2.a_2("client_time", "TEXT", false, 0, null, 1));
        _columnsEvents.put("music_id", new y0.g_2.a_2("music_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("item_type", new y0.g_2.a_2("item_type", "TEXT", false, 0, null, 1));
        _columnsEvents.put("item_id", new y0.g_2.a_2("item_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("video_duration", new y0.g_2.a_2("video_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("extra", new y0.g_2.a_2("extra", "TEXT", false, 0, null, 1));
        _columnsEvents.put("buffer_time", new y0.g_2.a_2("buffer_time", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("buffer_count", new y0.g_2.a_2("buffer_count", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("cdn_host", new y0.g_2.a_2("cdn_host", "TEXT", false, 0, null, 1));
        _columnsEvents.put("delay_time", new y0.g_2.a_2("delay_time", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("page_duration", new y0.g_2.a_2("page_duration", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("downBytes", new y0.g_2.a_2("downBytes", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("timeInMs", new y0.g_2.a_2("timeInMs", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("duet_id", new y0.g_2.a_2("duet_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("event_id", new y0.g_2.a_2("event_id", "TEXT", false, 0, null, 1));
        _columnsEvents.put("data", new y0.g_2.a_2("data", "TEXT", false, 0, null, 1));
        _columnsEvents.put("ua", new y0.g_2.a_2("ua", "TEXT", false, 0, null, 1));
        _columnsEvents.put("headId", new y0.g_2.a_2("headId", "INTEGER", true, 0, null, 1));
        _columnsEvents.put("extra_1", new y0.g_2.a_2("extra_1", "TEXT", false, 0, null, 1));
        _columnsEvents.put("extra_2", new y0.g_2.a_2("extra_2", "TEXT", false, 0, null, 1));
        _columnsEvents.put("user_status", new y0.g_2.a_2("user_status", "TEXT", false, 0, null, 1));
        _columnsEvents.put("report_nth", new y0.g_2.a_2("report_nth", "INTEGER", false, 0, null, 1));
        _columnsEvents.put("google_id", new y0.g_2.a_2("google_id", "TEXT", false, 0, null, 1));
        // Empty foreign-key and index sets mirror the CREATE statement, which declares neither.
        final HashSet<y0.g_2.b_2> _foreignKeysEvents = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesEvents = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoEvents = new y0.g_2("events", _columnsEvents, _foreignKeysEvents, _indicesEvents);
        final y0.g_2 _existingEvents = y0.g_2.a(_db, "events");
        // Any difference returns here, and the message lists the Expected shape before the Found
        // one. The remaining tables are skipped.
        if (!_infoEvents.equals(_existingEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "events(com.talriza.chat.data.count.Event1Min).\n"
                  + " Expected:\n" + _infoEvents + "\n"
                  + " Found:\n" + _existingEvents);
        }
        final HashMap<String, y0.g_2.a_2> _columnsAdConfig = new HashMap<String, y0.g_2.a_2>(8);
        _columnsAdConfig.put("id", new y0.g_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsAdConfig.put("position_type", new y0.g_2.a_2("position_type", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("position", new y0.g_2.a_2("position", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("advert_id", new y0.g_2.a_2("advert_id", "TEXT", false, 0, null, 1));
        _columnsAdConfig.put("enable_flag", new y0.g_2.a_2("enable_flag", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_time", new y0.g_2.a_2("show_time", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("show_frequency", new y0.g_2.a_2("show_frequency", "INTEGER", true, 0, null, 1));
        _columnsAdConfig.put("created_time", new y0.g_2.a_2("created_time", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysAdConfig = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesAdConfig = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoAdConfig = new y0.g_2("adConfig", _columnsAdConfig, _foreignKeysAdConfig, _indicesAdConfig);
        final y0.g_2 _existingAdConfig = y0.g_2.a(_db, "adConfig");
        if (!_infoAdConfig.equals(_existingAdConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "adConfig(com.talriza.chat.ad.bean.config.ConfigDataBean).\n"
                  + " Expected:\n" + _infoAdConfig + "\n"
                  + " Found:\n" + _existingAdConfig);
        }
        final HashMap<String, y0.g_2.a_2> _columnsAdInfo = new HashMap<String, y0.g_2.a_2>(12);
        _columnsAdInfo.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsAdInfo.put("adUnitId", new y0.g_2.a_2("adUnitId", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("imgUrl", new y0.g_2.a_2("imgUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("linkUrl", new y0.g_2.a_2("linkUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("eventtrackersUrl", new y0.g_2.a_2("eventtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("showtrackersUrl", new y0.g_2.a_2("showtrackersUrl", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("localFile", new y0.g_2.a_2("localFile", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("loadSuccessTime", new y0.g_2.a_2("loadSuccessTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("expireTime", new y0.g_2.a_2("expireTime", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("showState", new y0.g_2.a_2("showState", "INTEGER", true, 0, null, 1));
        _columnsAdInfo.put("tag", new y0.g_2.a_2("tag", "TEXT", false, 0, null, 1));
        _columnsAdInfo.put("bidId", new y0.g_2.a_2("bidId", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysAdInfo = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesAdInfo = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoAdInfo = new y0.g_2("adInfo", _columnsAdInfo, _foreignKeysAdInfo, _indicesAdInfo);
        final y0.g_2 _existingAdInfo = y0.g_2.a(_db, "adInfo");
        if (!_infoAdInfo.equals(_existingAdInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "adInfo(com.talriza.chat.ad.room.AdInfo).\n"
                  + " Expected:\n" + _infoAdInfo + "\n"
                  + " Found:\n" + _existingAdInfo);
        }
        final HashMap<String, y0.g_2.a_2> _columnsDownInfo = new HashMap<String, y0.g_2.a_2>(2);
        _columnsDownInfo.put("url", new y0.g_2.a_2("url", "TEXT", true, 1, null, 1));
        _columnsDownInfo.put("length", new y0.g_2.a_2("length", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysDownInfo = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesDownInfo = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoDownInfo = new y0.g_2("DownInfo", _columnsDownInfo, _foreignKeysDownInfo, _indicesDownInfo);
        final y0.g_2 _existingDownInfo = y0.g_2.a(_db, "DownInfo");
        if (!_infoDownInfo.equals(_existingDownInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownInfo(com.talriza.chat.camera.music.database.DownInfo).\n"
                  + " Expected:\n" + _infoDownInfo + "\n"
                  + " Found:\n" + _existingDownInfo);
        }
        final HashMap<String, y0.g_2.a_2> _columnsHead = new HashMap<String, y0.g_2.a_2>(24);
        _columnsHead.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsHead.put("imei", new y0.g_2.a_2("imei", "TEXT", false, 0, null, 1));
        _columnsHead.put("imsi", new y0.g_2.a_2("imsi", "TEXT", false, 0, null, 1));
        _columnsHead.put("brand", new y0.g_2.a_2("brand", "TEXT", false, 0, null, 1));
        _columnsHead.put("client_version_code", new y0.g_2.a_2("client_version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("channel", new y0.g_2.a_2("channel", "TEXT", false, 0, null, 1));
        _columnsHead.put("version_code", new y0.g_2.a_2("version_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("os_version", new y0.g_2.a_2("os_version", "TEXT", false, 0, null, 1));
        _columnsHead.put("Model", new y0.g_2.a_2("Model", "TEXT", false, 0, null, 1));
        _columnsHead.put("net_type", new y0.g_2.a_2("net_type", "TEXT", false, 0, null, 1));
        _columnsHead.put("user_id", new y0.g_2.a_2("user_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("gaid", new y0.g_2.a_2("gaid", "TEXT", false, 0, null, 1));
        _columnsHead.put("deviceid", new y0.g_2.a_2("deviceid", "TEXT", false, 0, null, 1));
        _columnsHead.put("sp_code", new y0.g_2.a_2("sp_code", "TEXT", false, 0, null, 1));
        _columnsHead.put("scene", new y0.g_2.a_2("scene", "TEXT", false, 0, null, 1));
        _columnsHead.put("rec_id", new y0.g_2.a_2("rec_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("alg", new y0.g_2.a_2("alg", "TEXT", false, 0, null, 1));
        _columnsHead.put("platform", new y0.g_2.a_2("platform", "TEXT", false, 0, null, 1));
        _columnsHead.put("session_id", new y0.g_2.a_2("session_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("android_id", new y0.g_2.a_2("android_id", "TEXT", false, 0, null, 1));
        _columnsHead.put("system_language", new y0.g_2.a_2("system_language", "TEXT", false, 0, null, 1));
        _columnsHead.put("account_type", new y0.g_2.a_2("account_type", "TEXT", false, 0, null, 1));
        _columnsHead.put("md5", new y0.g_2.a_2("md5", "TEXT", false, 0, null, 1));
        _columnsHead.put("current_channel", new y0.g_2.a_2("current_channel", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysHead = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesHead = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoHead = new y0.g_2("head", _columnsHead, _foreignKeysHead, _indicesHead);
        final y0.g_2 _existingHead = y0.g_2.a(_db, "head");
        if (!_infoHead.equals(_existingHead)) {
          return new RoomOpenHelper.ValidationResult(false, "head(com.talriza.chat.room.head.table.Head).\n"
                  + " Expected:\n" + _infoHead + "\n"
                  + " Found:\n" + _existingHead);
        }
        final HashMap<String, y0.g_2.a_2> _columnsOfflineLike = new HashMap<String, y0.g_2.a_2>(4);
        _columnsOfflineLike.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsOfflineLike.put("vid", new y0.g_2.a_2("vid", "TEXT", false, 0, null, 1));
        _columnsOfflineLike.put("liked", new y0.g_2.a_2("liked", "INTEGER", true, 0, null, 1));
        _columnsOfflineLike.put("uid", new y0.g_2.a_2("uid", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysOfflineLike = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesOfflineLike = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoOfflineLike = new y0.g_2("offline_like", _columnsOfflineLike, _foreignKeysOfflineLike, _indicesOfflineLike);
        final y0.g_2 _existingOfflineLike = y0.g_2.a(_db, "offline_like");
        if (!_infoOfflineLike.equals(_existingOfflineLike)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_like(com.talriza.chat.room.video.VideoLikeInfo).\n"
                  + " Expected:\n" + _infoOfflineLike + "\n"
                  + " Found:\n" + _existingOfflineLike);
        }
        final HashMap<String, y0.g_2.a_2> _columnsQueryRecentInfo = new HashMap<String, y0.g_2.a_2>(5);
        // `_id` is nullable (false) yet still the key (1), mirroring the CREATE text that omits
        // NOT NULL on it.
        _columnsQueryRecentInfo.put("_id", new y0.g_2.a_2("_id", "INTEGER", false, 1, null, 1));
        _columnsQueryRecentInfo.put("date", new y0.g_2.a_2("date", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("name", new y0.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsQueryRecentInfo.put("count", new y0.g_2.a_2("count", "INTEGER", true, 0, null, 1));
        _columnsQueryRecentInfo.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysQueryRecentInfo = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesQueryRecentInfo = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoQueryRecentInfo = new y0.g_2("queryRecentInfo", _columnsQueryRecentInfo, _foreignKeysQueryRecentInfo, _indicesQueryRecentInfo);
        final y0.g_2 _existingQueryRecentInfo = y0.g_2.a(_db, "queryRecentInfo");
        if (!_infoQueryRecentInfo.equals(_existingQueryRecentInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "queryRecentInfo(com.talriza.chat.camera.music.database.db.QueryRecentInfo).\n"
                  + " Expected:\n" + _infoQueryRecentInfo + "\n"
                  + " Found:\n" + _existingQueryRecentInfo);
        }
        final HashMap<String, y0.g_2.a_2> _columnsOperationMessage = new HashMap<String, y0.g_2.a_2>(23);
        // Same nullable-key pattern as queryRecentInfo, matching its CREATE statement.
        _columnsOperationMessage.put("_id", new y0.g_2.a_2("_id", "INTEGER", false, 1, null, 1));
        _columnsOperationMessage.put("msgType", new y0.g_2.a_2("msgType", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("extra", new y0.g_2.a_2("extra", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgId", new y0.g_2.a_2("msgId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("ver", new y0.g_2.a_2("ver", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("title", new y0.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("type", new y0.g_2.a_2("type", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("desc", new y0.g_2.a_2("desc", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("image", new y0.g_2.a_2("image", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("imageSize", new y0.g_2.a_2("imageSize", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("networkStatus", new y0.g_2.a_2("networkStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("priority", new y0.g_2.a_2("priority", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("body", new y0.g_2.a_2("body", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("rec", new y0.g_2.a_2("rec", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidStartTime", new y0.g_2.a_2("msgValidStartTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("msgValidEndTime", new y0.g_2.a_2("msgValidEndTime", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("configId", new y0.g_2.a_2("configId", "TEXT", false, 0, null, 1));
        _columnsOperationMessage.put("showStatus", new y0.g_2.a_2("showStatus", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("notifyId", new y0.g_2.a_2("notifyId", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("showTimes", new y0.g_2.a_2("showTimes", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("isAutoHide", new y0.g_2.a_2("isAutoHide", "INTEGER", true, 0, null, 1));
        _columnsOperationMessage.put("showData", new y0.g_2.a_2("showData", "INTEGER", false, 0, null, 1));
        _columnsOperationMessage.put("displayMode", new y0.g_2.a_2("displayMode", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysOperationMessage = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesOperationMessage = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoOperationMessage = new y0.g_2("operation_message", _columnsOperationMessage, _foreignKeysOperationMessage, _indicesOperationMessage);
        final y0.g_2 _existingOperationMessage = y0.g_2.a(_db, "operation_message");
        if (!_infoOperationMessage.equals(_existingOperationMessage)) {
          return new RoomOpenHelper.ValidationResult(false, "operation_message(com.talriza.chat.room.msg.OperationMsgInfo).\n"
                  + " Expected:\n" + _infoOperationMessage + "\n"
                  + " Found:\n" + _existingOperationMessage);
        }
        // 44 columns. The key flag sits on id even though chartletSource is put first. Entries are
        // matched by column name, so put order does not matter.
        final HashMap<String, y0.g_2.a_2> _columnsSticker = new HashMap<String, y0.g_2.a_2>(44);
        _columnsSticker.put("chartletSource", new y0.g_2.a_2("chartletSource", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsSticker.put("chartletId", new y0.g_2.a_2("chartletId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("platform_type", new y0.g_2.a_2("platform_type", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("icon", new y0.g_2.a_2("icon", "TEXT", false, 0, null, 1));
        _columnsSticker.put("url", new y0.g_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsSticker.put("md5", new y0.g_2.a_2("md5", "TEXT", false, 0, null, 1));
        _columnsSticker.put("name", new y0.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsSticker.put("createTime", new y0.g_2.a_2("createTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("localUpdateTime", new y0.g_2.a_2("localUpdateTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("isLocalRes", new y0.g_2.a_2("isLocalRes", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("download", new y0.g_2.a_2("download", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletDesc", new y0.g_2.a_2("chartletDesc", "TEXT", false, 0, null, 1));
        _columnsSticker.put("position", new y0.g_2.a_2("position", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("musicId", new y0.g_2.a_2("musicId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("min_android_version", new y0.g_2.a_2("min_android_version", "TEXT", false, 0, null, 1));
        _columnsSticker.put("desc_image", new y0.g_2.a_2("desc_image", "TEXT", false, 0, null, 1));
        _columnsSticker.put("is_beauty", new y0.g_2.a_2("is_beauty", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("minAndroidDisplayVersion", new y0.g_2.a_2("minAndroidDisplayVersion", "TEXT", false, 0, null, 1));
        _columnsSticker.put("platformType", new y0.g_2.a_2("platformType", "TEXT", false, 0, null, 1));
        _columnsSticker.put("androidScopeMemory", new y0.g_2.a_2("androidScopeMemory", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityId", new y0.g_2.a_2("activityId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("activityTitle", new y0.g_2.a_2("activityTitle", "TEXT", false, 0, null, 1));
        _columnsSticker.put("faceDetectNoticeType", new y0.g_2.a_2("faceDetectNoticeType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletJoinNum", new y0.g_2.a_2("chartletJoinNum", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("rec_id", new y0.g_2.a_2("rec_id", "TEXT", false, 0, null, 1));
        _columnsSticker.put("alg", new y0.g_2.a_2("alg", "TEXT", false, 0, null, 1));
        _columnsSticker.put("path", new y0.g_2.a_2("path", "TEXT", false, 0, null, 1));
        _columnsSticker.put("progress", new y0.g_2.a_2("progress", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("downStatus", new y0.g_2.a_2("downStatus", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("configpath", new y0.g_2.a_2("configpath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("musicPath", new y0.g_2.a_2("musicPath", "TEXT", false, 0, null, 1));
        _columnsSticker.put("useTime", new y0.g_2.a_2("useTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletRecUrl", new y0.g_2.a_2("chartletRecUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("sourceType", new y0.g_2.a_2("sourceType", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("shootResetMode", new y0.g_2.a_2("shootResetMode", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("chartletEntryUrl", new y0.g_2.a_2("chartletEntryUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("subStickerBeanList", new y0.g_2.a_2("subStickerBeanList", "TEXT", false, 0, null, 1));
        _columnsSticker.put("isStickerList", new y0.g_2.a_2("isStickerList", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("costTime", new y0.g_2.a_2("costTime", "INTEGER", true, 0, null, 1));
        _columnsSticker.put("authorUserId", new y0.g_2.a_2("authorUserId", "TEXT", false, 0, null, 1));
        _columnsSticker.put("authorAvatarUrl", new y0.g_2.a_2("authorAvatarUrl", "TEXT", false, 0, null, 1));
        _columnsSticker.put("authorName", new y0.g_2.a_2("authorName", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysSticker = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesSticker = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoSticker = new y0.g_2("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
        final y0.g_2 _existingSticker = y0.g_2.a(_db, "Sticker");
        if (!_infoSticker.equals(_existingSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "Sticker(com.talriza.chat.expose.camera.bean.Sticker).\n"
                  + " Expected:\n" + _infoSticker + "\n"
                  + " Found:\n" + _existingSticker);
        }
        final HashMap<String, y0.g_2.a_2> _columnsMakeups = new HashMap<String, y0.g_2.a_2>(16);
        _columnsMakeups.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsMakeups.put("title", new y0.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("sex", new y0.g_2.a_2("sex", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("category", new y0.g_2.a_2("category", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("androidCover", new y0.g_2.a_2("androidCover", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("resourceUrl", new y0.g_2.a_2("resourceUrl", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("md5", new y0.g_2.a_2("md5", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("effectValue", new y0.g_2.a_2("effectValue", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("filterId", new y0.g_2.a_2("filterId", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("path", new y0.g_2.a_2("path", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("progress", new y0.g_2.a_2("progress", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("downStatus", new y0.g_2.a_2("downStatus", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("costTime", new y0.g_2.a_2("costTime", "INTEGER", true, 0, null, 1));
        _columnsMakeups.put("configpath", new y0.g_2.a_2("configpath", "TEXT", false, 0, null, 1));
        _columnsMakeups.put("chartletEntryUrl", new y0.g_2.a_2("chartletEntryUrl", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysMakeups = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesMakeups = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoMakeups = new y0.g_2("Makeups", _columnsMakeups, _foreignKeysMakeups, _indicesMakeups);
        final y0.g_2 _existingMakeups = y0.g_2.a(_db, "Makeups");
        if (!_infoMakeups.equals(_existingMakeups)) {
          return new RoomOpenHelper.ValidationResult(false, "Makeups(com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups).\n"
                  + " Expected:\n" + _infoMakeups + "\n"
                  + " Found:\n" + _existingMakeups);
        }
        final HashMap<String, y0.g_2.a_2> _columnsFilterSource = new HashMap<String, y0.g_2.a_2>(5);
        _columnsFilterSource.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsFilterSource.put("name", new y0.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("url", new y0.g_2.a_2("url", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("md5", new y0.g_2.a_2("md5", "TEXT", false, 0, null, 1));
        _columnsFilterSource.put("icon", new y0.g_2.a_2("icon", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysFilterSource = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesFilterSource = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoFilterSource = new y0.g_2("FilterSource", _columnsFilterSource, _foreignKeysFilterSource, _indicesFilterSource);
        final y0.g_2 _existingFilterSource = y0.g_2.a(_db, "FilterSource");
        if (!_infoFilterSource.equals(_existingFilterSource)) {
          return new RoomOpenHelper.ValidationResult(false, "FilterSource(com.talriza.chat.camera.recorder.filter.bean.FilterSource).\n"
                  + " Expected:\n" + _infoFilterSource + "\n"
                  + " Found:\n" + _existingFilterSource);
        }
        final HashMap<String, y0.g_2.a_2> _columnsDownLoadInfo = new HashMap<String, y0.g_2.a_2>(5);
        _columnsDownLoadInfo.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsDownLoadInfo.put("sourcePath", new y0.g_2.a_2("sourcePath", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("md5", new y0.g_2.a_2("md5", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("localPath", new y0.g_2.a_2("localPath", "TEXT", false, 0, null, 1));
        _columnsDownLoadInfo.put("length", new y0.g_2.a_2("length", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysDownLoadInfo = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesDownLoadInfo = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoDownLoadInfo = new y0.g_2("DownLoadInfo", _columnsDownLoadInfo, _foreignKeysDownLoadInfo, _indicesDownLoadInfo);
        final y0.g_2 _existingDownLoadInfo = y0.g_2.a(_db, "DownLoadInfo");
        if (!_infoDownLoadInfo.equals(_existingDownLoadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DownLoadInfo(com.talriza.chat.download.dao.DownLoadInfo).\n"
                  + " Expected:\n" + _infoDownLoadInfo + "\n"
                  + " Found:\n" + _existingDownLoadInfo);
        }
        final HashMap<String, y0.g_2.a_2> _columnsDomain = new HashMap<String, y0.g_2.a_2>(3);
        _columnsDomain.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDomain.put("domain", new y0.g_2.a_2("domain", "TEXT", false, 0, null, 1));
        _columnsDomain.put("ipList", new y0.g_2.a_2("ipList", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysDomain = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesDomain = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoDomain = new y0.g_2("domain", _columnsDomain, _foreignKeysDomain, _indicesDomain);
        final y0.g_2 _existingDomain = y0.g_2.a(_db, "domain");
        if (!_infoDomain.equals(_existingDomain)) {
          return new RoomOpenHelper.ValidationResult(false, "domain(com.talriza.chat.net.dns.database.DomainEntity).\n"
                  + " Expected:\n" + _infoDomain + "\n"
                  + " Found:\n" + _existingDomain);
        }
        final HashMap<String, y0.g_2.a_2> _columnsRearSticker = new HashMap<String, y0.g_2.a_2>(8);
        _columnsRearSticker.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRearSticker.put("activityId", new y0.g_2.a_2("activityId", "TEXT", false, 0, null, 1));
        // chartletId is a NOT NULL INTEGER here, unlike the nullable TEXT chartletId in Sticker.
        _columnsRearSticker.put("chartletId", new y0.g_2.a_2("chartletId", "INTEGER", true, 0, null, 1));
        _columnsRearSticker.put("chartletname", new y0.g_2.a_2("chartletname", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("coverUrl", new y0.g_2.a_2("coverUrl", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("resourceAddress", new y0.g_2.a_2("resourceAddress", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("resourceMd5", new y0.g_2.a_2("resourceMd5", "TEXT", false, 0, null, 1));
        _columnsRearSticker.put("logIconLoadSuccess", new y0.g_2.a_2("logIconLoadSuccess", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysRearSticker = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesRearSticker = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoRearSticker = new y0.g_2("RearSticker", _columnsRearSticker, _foreignKeysRearSticker, _indicesRearSticker);
        final y0.g_2 _existingRearSticker = y0.g_2.a(_db, "RearSticker");
        if (!_infoRearSticker.equals(_existingRearSticker)) {
          return new RoomOpenHelper.ValidationResult(false, "RearSticker(com.talriza.chat.camera.edit.bean.RearSticker).\n"
                  + " Expected:\n" + _infoRearSticker + "\n"
                  + " Found:\n" + _existingRearSticker);
        }
        final HashMap<String, y0.g_2.a_2> _columnsCacheTable = new HashMap<String, y0.g_2.a_2>(5);
        // The key column file is TEXT and NOT NULL. lastUseTime is the one nullable INTEGER in
        // this table.
        _columnsCacheTable.put("file", new y0.g_2.a_2("file", "TEXT", true, 1, null, 1));
        _columnsCacheTable.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsCacheTable.put("lastUseTime", new y0.g_2.a_2("lastUseTime", "INTEGER", false, 0, null, 1));
        _columnsCacheTable.put("name", new y0.g_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsCacheTable.put("icon", new y0.g_2.a_2("icon", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysCacheTable = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesCacheTable = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoCacheTable = new y0.g_2("cache_table", _columnsCacheTable, _foreignKeysCacheTable, _indicesCacheTable);
        final y0.g_2 _existingCacheTable = y0.g_2.a(_db, "cache_table");
        if (!_infoCacheTable.equals(_existingCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "cache_table(com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo).\n"
                  + " Expected:\n" + _infoCacheTable + "\n"
                  + " Found:\n" + _existingCacheTable);
        }
        final HashMap<String, y0.g_2.a_2> _columnsMusic = new HashMap<String, y0.g_2.a_2>(13);
        _columnsMusic.put("title", new y0.g_2.a_2("title", "TEXT", false, 0, null, 1));
        _columnsMusic.put("display_name", new y0.g_2.a_2("display_name", "TEXT", false, 0, null, 1));
        _columnsMusic.put("path", new y0.g_2.a_2("path", "TEXT", false, 0, null, 1));
        _columnsMusic.put("musicUrl", new y0.g_2.a_2("musicUrl", "TEXT", false, 0, null, 1));
        _columnsMusic.put("avatarUrl", new y0.g_2.a_2("avatarUrl", "TEXT", false, 0, null, 1));
        _columnsMusic.put("duration", new y0.g_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("artist", new y0.g_2.a_2("artist", "TEXT", false, 0, null, 1));
        _columnsMusic.put("logo_url", new y0.g_2.a_2("logo_url", "TEXT", false, 0, null, 1));
        _columnsMusic.put("subscribe_id", new y0.g_2.a_2("subscribe_id", "TEXT", false, 0, null, 1));
        // The key flag is on music_id, the tenth of 13 columns, and the key is TEXT.
        _columnsMusic.put("music_id", new y0.g_2.a_2("music_id", "TEXT", true, 1, null, 1));
        _columnsMusic.put("music_join_num", new y0.g_2.a_2("music_join_num", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("music_view_num", new y0.g_2.a_2("music_view_num", "INTEGER", true, 0, null, 1));
        _columnsMusic.put("music_type", new y0.g_2.a_2("music_type", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysMusic = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesMusic = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoMusic = new y0.g_2("music", _columnsMusic, _foreignKeysMusic, _indicesMusic);
        final y0.g_2 _existingMusic = y0.g_2.a(_db, "music");
        if (!_infoMusic.equals(_existingMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "music(com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity).\n"
                  + " Expected:\n" + _infoMusic + "\n"
                  + " Found:\n" + _existingMusic);
        }
        final HashMap<String, y0.g_2.a_2> _columnsAutoCleanVideo = new HashMap<String, y0.g_2.a_2>(6);
        _columnsAutoCleanVideo.put("_id", new y0.g_2.a_2("_id", "INTEGER", true, 1, null, 1));
        _columnsAutoCleanVideo.put("vId", new y0.g_2.a_2("vId", "TEXT", false, 0, null, 1));
        _columnsAutoCleanVideo.put("vStatus", new y0.g_2.a_2("vStatus", "INTEGER", false, 0, null, 1));
        _columnsAutoCleanVideo.put("files", new y0.g_2.a_2("files", "TEXT", false, 0, null, 1));
        _columnsAutoCleanVideo.put("isSee", new y0.g_2.a_2("isSee", "INTEGER", false, 0, null, 1));
        _columnsAutoCleanVideo.put("isFromPopular", new y0.g_2.a_2("isFromPopular", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysAutoCleanVideo = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesAutoCleanVideo = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoAutoCleanVideo = new y0.g_2("autoCleanVideo", _columnsAutoCleanVideo, _foreignKeysAutoCleanVideo, _indicesAutoCleanVideo);
        final y0.g_2 _existingAutoCleanVideo = y0.g_2.a(_db, "autoCleanVideo");
        if (!_infoAutoCleanVideo.equals(_existingAutoCleanVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "autoCleanVideo(com.talriza.chat.me.setting.settings.cache.auto.db.AutoCleanVideoTable).\n"
                  + " Expected:\n" + _infoAutoCleanVideo + "\n"
                  + " Found:\n" + _existingAutoCleanVideo);
        }
        // Reached only when all 17 table checks passed. The success result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ce61239011f1c8fde896844696457bf2", "c3a21a465c76edc55f66e848d287ccb9");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Builds the change tracker for this database.
   */
  @Override
  protected InvalidationTracker g() {
    // No shadow tables and no views are registered, so both maps are empty and every tracked name
    // is a plain table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The tracker watches exactly the 17 tables created above. A table missing from this list gets
    // no change notifications. room_master_table is not on it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "events","adConfig","adInfo","DownInfo","head","offline_like","queryRecentInfo","operation_message","Sticker","Makeups","FilterSource","DownLoadInfo","domain","RearSticker","cache_table","music","autoCleanVideo");
  }

  /**
   * No automatic migrations. The spec map passed in is never read, and the result is always an
   * empty list.
   */
  @Override
  public List<x0.b_2> j(
      Map<Class<? extends x0.a_2>, x0.a_2> autoMigrationSpecs) {
    return Arrays.asList();
  }

  /**
   * Empty, in line with the empty migration list from j.
   */
  @Override
  public Set<Class<? extends x0.a_2>> o() {
    final HashSet<Class<? extends x0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends x0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    // The implementation paired with a key here must be the same class the getters below
    // construct, for example RecentDao with RecentInfoDaoImpl and OperationMsgDao with
    // OperationMessageDaoImpl. AdSpec, AdConfigSpec and IDomainEntityDao have entries here but no
    // cached field or getter in this class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(EventDao.class, EventDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(AdSpec.class, AdSpecImpl.getRequiredConverters());
    _typeConvertersMap.put(AdConfigSpec.class, AdConfigSpecImpl.getRequiredConverters());
    _typeConvertersMap.put(DownInfoDao.class, DownInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(HeadDao.class, HeadDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CacheTableDao.class, CacheTableDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecentDao.class, RecentInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(OperationMsgDao.class, OperationMessageDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(StickerDao.class, StickerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MakeupDao.class, MakeupDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(FilterSourceDao.class, FilterSourceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DownLoadInfoDao.class, DownLoadInfoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(IDomainEntityDao.class, IDomainEntityDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RearStickerDao.class, RearStickerDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(CacheDao.class, CacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MusicDao.class, MusicDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Returns the single EventDaoImpl for this database, built on first use. The fast path reads the
   * volatile field without locking. The slow path checks again under the lock, so two threads
   * racing on first use still construct only one instance.
   */
  @Override
  public EventDao eventDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      // Every getter locks on this same database object. A first-time build of one DAO therefore
      // waits for any other DAO build in progress, and for any other code holding this object's
      // monitor.
      synchronized(this) {
        // Second check: another thread may have built the DAO between the unlocked read and taking
        // the lock.
        if(_eventDao == null) {
          _eventDao = new EventDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  /**
   * Same lazy pattern as eventDao. The DownInfoDaoImpl is created at most once per database
   * instance.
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

  @Override
  public CacheTableDao cacheTableDao() {
    if (_cacheTableDao != null) {
      return _cacheTableDao;
    } else {
      synchronized(this) {
        if(_cacheTableDao == null) {
          _cacheTableDao = new CacheTableDaoImpl(this);
        }
        return _cacheTableDao;
      }
    }
  }

  /**
   * RecentDao is backed by RecentInfoDaoImpl, the same pairing used in the converter map.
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
   * OperationMsgDao is backed by OperationMessageDaoImpl, matching its converter map entry.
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
   * Like every getter here, this returns the same MusicDaoImpl on every call once it is built. It
   * is never replaced or cleared in this class.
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
