package app.db;

import androidx.room.Dao;

import com.talriza.chat.me.setting.settings.cache.db.table.CacheTableInfo;

/**
 * Cache files recorded for the storage cleaner, keyed by file path (implemented by CacheDaoImpl).
 */
@Dao
public interface CacheDao {
    void insert(CacheTableInfo cacheTableInfo);

    CacheTableInfo findByFile(String file);

    void deleteByFile(String path);
}
