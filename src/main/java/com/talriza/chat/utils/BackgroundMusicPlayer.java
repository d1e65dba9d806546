/*
 * Plays one background audio file at a time through one shared, lazily created instance that owns
 * a single MediaPlayer. playLooped hands a path to play. When the path is unchanged, play stops
 * and re-prepares the current player so it restarts. When the path is new, it releases the old
 * player and builds a new prepared one. pause, resume, stop and rewind all act on that player and
 * do nothing useful once it is null. release frees it and clears the remembered path, so the next
 * play builds a fresh player; startPosition and duration, in milliseconds, shape resume and
 * rewind.
 */
package com.talriza.chat.utils;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.talriza.chat.base.log.LogUtils;

public class BackgroundMusicPlayer {

    private static BackgroundMusicPlayer instance;

    private MediaPlayer player;
    private String currentPath;
    /**
     * Millisecond offset that resume and rewind seek back to; resume seeks only when it is above
     * zero, and rewind treats negatives as zero.
     */
    int startPosition = 0;
    /**
     * Length in ms of the segment rewind repeats, where zero or less turns rewind off. Example:
     * startPosition 2000 and duration 5000 make rewind jump back to 2000 once the position reaches
     * 7000.
     */
    int duration = 0;

    /**
     * Returns a player ready for start. It returns null for an empty path or when setDataSource or
     * prepare throws, and a half-built player is released first so its native resources are freed.
     */
    private MediaPlayer createPlayer(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            return player;
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            return null;
        }
    }

    public static BackgroundMusicPlayer getInstance() {
        if (instance == null) {
            instance = new BackgroundMusicPlayer();
        }
        return instance;
    }

    private BackgroundMusicPlayer() {
        reset();
    }

    private void play(String bgMusic, boolean isLoop, int videoLength,
                              MediaPlayer.OnCompletionListener onCompletionListener) {
        // A new path, including the first call when currentPath is null, swaps players.
        // currentPath is stored even if creation failed, so repeating that path later takes the
        // else branch and finds player null.
        if (!TextUtils.equals(currentPath, bgMusic)) {
            if (player != null) {
                player.release();
            }
            player = createPlayer(bgMusic);
            currentPath = bgMusic;
        } else {
            // Same path: a started player must be stopped and prepared again before start, which
            // restarts it from the beginning.
            if (player != null) {
                player.stop();
                try {
                    player.prepare();
                } catch (Exception e) {
                    Log.e("BackgroundMusic", "playBackgroundMusic: error state");
                }
            }
        }


        if (player == null) {
            Log.e("BackgroundMusic", "playBackgroundMusic: background media player is null");
            return;
        }


        Log.e("BackgroundMusic", "playBackgroundMusic: " + bgMusic);
        player.setLooping(isLoop);
        try {
            // videoLength is a start offset in ms; playLooped passes 0, so playback begins at the
            // start of the file.
            if (videoLength > 0) {
                player.seekTo(videoLength);
            }
            player.start();
            player.setOnCompletionListener(onCompletionListener);
        } catch (Exception e) {
            Log.e("BackgroundMusic", "playBackgroundMusic: error state");
        }
    }


    /**
     * Drops the references without releasing the player; release calls player.release() first and
     * then this.
     */
    private void reset() {
        player = null;
        currentPath = null;
        Log.e("BackgroundMusic", "reset");
    }


    public void release() {
        if (player != null) {
            player.release();
        }
        reset();
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }


    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    /**
     * isPaused is also true after stop or completion, so this may try to start a stopped player;
     * exceptions from seekTo or start are caught and logged.
     */
    public void resume() {
        if (isPaused()) {
            try {
                if (startPosition > 0) {
                    player.seekTo(startPosition);
                }
                player.start();
            } catch (Exception e) {
                Log.e("BackgroundMusic", "resumeBackgroundMusic: error state " + e);
            }
        } else {
            LogUtils.errorWithTag("BackgroundMusic", "resumeBackgroundMusic error");
        }
    }

    public void rewind() {
        if (duration <= 0 || player == null) {
            return;
        }
        Log.e("BackgroundMusic", "rewindBackgroundMusic, currentPosition " + getCurrentPosition());
        Log.e("BackgroundMusic", "rewindBackgroundMusic, duration  " + duration + ", start " + startPosition);

        // Restarts only once the position passes the end of the segment; stop and prepare return
        // the player to a state where seekTo and start are valid.
        if (getCurrentPosition() >= duration + startPosition) {
            try {
                player.stop();
                player.prepare();
                player.seekTo(Math.max(startPosition, 0));
                player.start();
            } catch (Exception e) {
                Log.e("BackgroundMusic", "rewindBackgroundMusic: error state " + e);
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public boolean isPaused() {
        return player != null && !player.isPlaying();
    }

    /**
     * isLoop sets MediaPlayer looping; the listener is attached only after start succeeds.
     */
    public void playLooped(String bgMusic,
                          boolean isLoop,
                          MediaPlayer.OnCompletionListener onCompletionListener) {
        play(bgMusic, isLoop, 0, onCompletionListener);
    }
}
