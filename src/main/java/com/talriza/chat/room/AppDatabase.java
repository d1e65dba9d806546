/*
 * Lists every DAO the database hands out, one abstract getter per DAO type, with cacheDao and
 * cacheTableDao sharing the CacheDao type. The two concrete methods at the end add no logic; they
 * only forward to headDao and stickerDao.
 */
package com.talriza.chat.room;

import androidx.room.RoomDatabase;

import com.talriza.chat.camera.music.database.db.RecentDao;
import com.talriza.chat.download.dao.DownLoadInfoDao;
import com.talriza.chat.room.msg.OperationMsgDao;
import app.db.CacheDao;
import app.db.MusicDao;
import app.events.EventDao;
import filter.store.FilterSourceDao;
import app.head.cache.HeadDao;
import app.makeup.db.MakeupDao;
import app.music.dao.DownInfoDao;
import app.sticker.RearStickerDao;
import app.sticker2.StickerDao;

/**
 * Room generates the implementation of this class and of each abstract getter. recentDao returns
 * the recent-music RecentDao, musicDao the MusicDao.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract DownInfoDao downInfoDao();
    public abstract EventDao eventDao();
    public abstract DownLoadInfoDao downLoadInfoDao();
    public abstract FilterSourceDao filterSourceDao();
    public abstract StickerDao stickerDao();
    public abstract MusicDao musicDao();
    public abstract CacheDao cacheDao();
    public abstract RecentDao recentDao();
    public abstract OperationMsgDao operationMsgDao();
    public abstract MakeupDao makeupDao();
    /**
     * This getter returns the same CacheDao type as cacheDao, so callers can use either one and
     * work through the same interface.
     */
    public abstract CacheDao cacheTableDao();
    public abstract HeadDao headDao();
    public abstract RearStickerDao rearStickerDao();

    /**
     * Getter-style alias that forwards to the generated headDao.
     */
    public HeadDao getHeadDao() {
        return headDao();
    }

    public StickerDao getStickerDao() {
        return stickerDao();
    }
}
