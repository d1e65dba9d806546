package com.talriza.chat.room;

import androidx.room.RoomDatabase;

import cache.CacheTableDao;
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
 * Room generates the implementation of this class and of each abstract getter. Go by return type,
 * not getter name: getMusicDao returns RecentDao, while MusicDao comes from getSecondMusicDao.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract DownInfoDao getDownInfoDao();
    public abstract EventDao getEventDao();
    public abstract DownLoadInfoDao getDownloadDao();
    public abstract FilterSourceDao getFilterSourceDao();
    public abstract StickerDao getStickerDao();
    public abstract MusicDao getSecondMusicDao();
    public abstract CacheDao getCacheDao();
    public abstract RecentDao getMusicDao();
    public abstract OperationMsgDao getOperationMessageDao();
    public abstract MakeupDao getMakeupDao();
    public abstract CacheTableDao getCacheTableDao();
    public abstract HeadDao getHeadDao();
    public abstract RearStickerDao getRearStickerDao();
}
