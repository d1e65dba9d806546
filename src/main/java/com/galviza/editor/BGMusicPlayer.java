/*
 * Plays one local background-music file through an ExoPlayer instance. The constructor only stores
 * the path, start time, id and volumes. startMusicPlayer turns the path into a file URI source and
 * passes it to createMusicPlayer, which builds or reuses the player, prepares it, seeks to the
 * start time and leaves it paused. play and resume then start playback. All playback controls do
 * nothing while the player is null, which is the case before startMusicPlayer has succeeded and
 * after releaseMusicPlayer.
 */
package com.galviza.editor;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

class BGMusicPlayer {
    private static final String TAG = "BGMusicPlayer";
    private SimpleExoPlayer player;
    private String musicPath;//音乐路径
    private String musicId;//音乐id
    private long musicStartTime;//音乐开始时间
    private Context mContext;
    private float musicVolume;

    public float getOriginVolume() {
        return originVolume;
    }

    public void setOriginVolume(float originVolume) {
        this.originVolume = originVolume;
    }

    /**
     * Only stored and returned here. No code in this class applies it to the player.
     */
    private float originVolume;

    public BGMusicPlayer(Context context, String path, long start_time, String id, float volume, float origin_volume) {
        this.mContext = context;
        musicPath = path;
        musicStartTime = start_time;
        musicId = id;
        musicVolume = volume;
        originVolume = origin_volume;
    }

    /**
     * The player is built once and reused, so a later call prepares the same player with the new
     * source. A position of 0 or less skips the seek and playback starts from the beginning. A
     * null source creates the player but leaves it unprepared.
     */
    private void createMusicPlayer(MediaSource mediaSource, long position) {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(mContext.getApplicationContext()
                , new DefaultRenderersFactory(mContext.getApplicationContext())).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).build();
        }
        if (mediaSource != null) {
            player.prepare(mediaSource);
            if (position > 0) {
                player.setSeekParameters(SeekParameters.EXACT);
                player.seekTo(position);
            }
            // Keeps a freshly prepared player silent until play() or resume() is called.
            player.setPlayWhenReady(false);//重要！！！
        }
    }

    public void releaseMusicPlayer() {
        if (player != null) {
            // Clearing the player makes every control call a no-op until startMusicPlayer builds a
            // new player.
            player.stop(true);
            player.release();
            player = null;
        }
    }

    public void seek(long position) {
        if (player != null) {
            try {
                // EXACT makes the seek land on the requested millisecond instead of a nearby sync
                // point. Exceptions are logged here and not rethrown.
                player.setSeekParameters(SeekParameters.EXACT);
                player.seekTo(position);
            } catch (Exception e) {
                Log.e(TAG, "BGMusicPlayer seek parameters failed");
                e.printStackTrace();
            }
        }
    }

    public void setSpeed(float speedValue) {
        if (player != null) {
            // A value of 2.0f plays the music twice as fast, and 0.5f at half speed.
            player.setPlaybackParameters(new PlaybackParameters(speedValue));
        }
    }

    public void setVolume(float volume) {
        if (player != null) {
            // Changes only the player's volume. The musicVolume field keeps its stored value.
            player.setVolume(volume);
        }
    }

    public void startMusicPlayer() {
        // The user agent is built from the app package name and passed to the data source factory.
        String userAgent = Util.getUserAgent(mContext, mContext.getPackageName());
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(mContext, userAgent);

        Uri uri;
        // With a null path nothing is prepared, and the player stays null if it never existed.
        if (musicPath != null) {
            uri = Uri.fromFile(new File(musicPath));
            // The policy is constructed with a minimum loadable retry count of 1.
            createMusicPlayer(new ProgressiveMediaSource.Factory(defaultDataSourceFactory)
                            .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1))
                            .createMediaSource(uri)
                    , musicStartTime);
        }

    }

    public String getMusicId() {
        return musicId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public long getMusicStartTime() {
        return musicStartTime;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Behaves exactly like resume().
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public void setMusicPath(String musicPath) {
        this.musicPath = musicPath;
    }

    public void setMusicStartTime(long musicStartTime) {
        this.musicStartTime = musicStartTime;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void stop() {
        if (player != null) {
            // Resets the player but keeps the instance, so it must be prepared again through
            // startMusicPlayer before it can play.
            player.stop(true);
        }
    }
}
