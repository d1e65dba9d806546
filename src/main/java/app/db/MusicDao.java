package app.db;

import androidx.room.Dao;

import com.talriza.chat.camera.recorder.common.util.MusicQuery.MediaEntity;

import java.util.List;

/**
 * Music that the user downloaded or picked (implemented by MusicDaoImpl).
 */
@Dao
public interface MusicDao {
    void insertMusic(MediaEntity entity);

    MediaEntity findByMusicUrl(String musicUrl);

    String findMusicUrlById(String musicId);

    List<MediaEntity> getAllMusic();

    void deleteByPath(String path);
}
