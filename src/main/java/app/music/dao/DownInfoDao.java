package app.music.dao;

import androidx.room.Dao;

import com.talriza.chat.camera.music.database.DownInfo;

import java.util.List;

/**
 * Total lengths of downloaded music files, keyed by url (implemented by DownInfoDaoImpl).
 */
@Dao
public interface DownInfoDao {
    void insert(DownInfo downInfo);

    int countByUrl(String url);

    void updateLength(String url, long length);

    DownInfo getByUrl(String url);

    List<DownInfo> getAll();
}
