/*
 * Plays a local music file for a clip or a sticker through a lazily created ExoPlayer, answering
 * the StickerEditor calls. A clip's URL takes precedence over a sticker's music: addClip and
 * applySticker both route to preparePlayer, which rebuilds the media source and applies the start
 * offset, speed and repeat mode. A listener updates durationMs and the captured position when the
 * player becomes ready, and it completes seeks that seekTo deferred while playback was running.
 * release drops the player, and the next prepare creates a new one.
 */
package app.music.player;

import android.app.Application;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import app.sticker6.StickerEditor;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;
import app.util2.FileUtils2;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.expose.camera.bean.Sticker;

import java.io.File;

public class MusicPlayerImpl implements StickerEditor {
    /**
     * Path of the prepared file; it is null after stopPlayback, and getText returns it.
     */
    private String musicPath;
    /**
     * Start of the clip within the file in ms; seeks add it and durationMs subtracts it.
     */
    private int startOffset = 0;
    private long position;
    /**
     * Playable length after startOffset, set only when the player reaches STATE_READY; it stays 0
     * until then, which turns off wrapping in setClipDuration.
     */
    private int durationMs = 0;
    /**
     * Holds the reciprocal of the rate passed to setSpeed, and is reapplied on every prepare and
     * pause.
     */
    private float speed = 1.0f;
    private long lastPlayTime;
    /**
     * Seek target held while playing; 0 means none, so a seek to 0 issued during playback is
     * dropped.
     */
    private long pendingSeek;
    private int stickerId;
    private StickerEditor.ClipInfo source;

    /**
     * Written only by setVolume and compared with durationMs in pause.
     */
    private int prepareThreshold;
    private Sticker sticker;


    @Override
    public void setVolume(int volume) {
        prepareThreshold = volume;
    }


    private void stopPlayback() {
        musicPath = null;
        if (player != null) {
            player.stop(true);
        }
    }

    /**
     * An empty path stops playback and clears musicPath, while a path to a missing file returns
     * and leaves the current playback untouched.
     */
    private void preparePlayer(String musicPath, int offset, boolean repeat, boolean playWhenReady) {
        if (TextUtils.isEmpty(musicPath)) {
            stopPlayback();
            return;
        }
        if (!FileUtils2.fileExists(musicPath)) {
            return;
        }
        try {
            Application context = VshowApplication.getInstance();
            String userAgent = Util.getUserAgent(context, context.getPackageName());
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent);
            Uri fileUri = Uri.fromFile(new File(musicPath));
            // Builds a progressive source for the local file URI, with a load error policy whose
            // minimum retry count is 1.
            ProgressiveMediaSource audioSource = new ProgressiveMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(fileUri);
            // The player is created once with the listener attached; later calls stop and reset it
            // before preparing the new source.
            if (player == null) {
                player = ExoPlayerFactory.newSimpleInstance(context.getApplicationContext(), new DefaultRenderersFactory(context.getApplicationContext()), new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()));
                player.addListener(playerListener);
            } else {
                player.stop(true);
            }
            player.prepare(audioSource);
            // EXACT seek parameters are set only when there is an offset, so the clip starts at
            // that exact millisecond.
            if (offset > 0) {
                player.setSeekParameters(SeekParameters.EXACT);
                player.seekTo(offset);
            }
            try {
                player.setPlaybackParameters(new PlaybackParameters(speed));
            } catch (Exception e) {
                LogUtils.reportThrowable(e);
            }
            player.setPlayWhenReady(playWhenReady);
            // 2 and 0 are ExoPlayer's REPEAT_MODE_ALL and REPEAT_MODE_OFF, so sticker music loops
            // and clip audio plays once.
            player.setRepeatMode(repeat ? 2 : 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void pause() {
        if (player != null) {
            //准备阈值处理
            if (prepareThreshold > durationMs && player.getPlaybackState() == 0) return;
            try {
                player.setPlaybackParameters(new PlaybackParameters(speed));
            } catch (Exception e) {
                LogUtils.reportThrowable(e);
            }
            // 获取当前播放位置
            if (player.isPlaying()) {
                // Position is captured only while actually playing, so pausing an already paused
                // player keeps the earlier value.
                position = player.getCurrentPosition();
            }
            player.setPlayWhenReady(false);


        }
    }

    @Override
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long position) {
        // 播放时等待暂停进行seek，停止则立即进行seek。
        if (player != null) {
            // While playing, the target waits in pendingSeek until the listener sees a ready state
            // that is not playing; otherwise the seek happens now.
            if (player.isPlaying()) {
                pendingSeek = position;
            } else {
                // The offset is removed here and added back in setClipDuration: with startOffset
                // 2000, seekTo(5000) gives clip time 3000 and a player seek to 5000.
                position -= startOffset;
                pendingSeek = 0;
                setClipDuration(position);
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        // Stored as a reciprocal, so setSpeed(2) plays at 0.5x and setSpeed(0.5) plays at 2x.
        this.speed = 1 / speed;
        if (player != null) {
            try {
                player.setPlaybackParameters(new PlaybackParameters(this.speed));
            } catch (Exception e) {
                LogUtils.reportThrowable(e);
            }
        }

    }

    @Override
    public long getDuration() {
        return startOffset;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public String getText() {
        return musicPath;
    }

    @Override
    public void setClipDuration(long clipDuration) {
        if (player != null) {
            // Targets beyond a known length wrap by modulo when the state is non-zero: durationMs
            // 30000 and clip time 70000 give 10000, and the player seeks to startOffset plus
            // 10000.
            if (clipDuration > durationMs && durationMs > 0) {
                if (player.getPlaybackState() != 0) {
                    clipDuration %= durationMs;
                } else {
                    clipDuration = durationMs;
                }
            }
            player.seekTo(startOffset + clipDuration);
        }
    }

    @Override
    public int getIndex() {
        return stickerId;
    }

    @Override
    public Sticker getSticker() {
        return sticker;
    }

    @Override
    public void addClip(ClipInfo clip) {
        source = clip;
        // musicPath is assigned inside the condition; a clip with a URL wins and is prepared at
        // its start, without repeat and without auto-play.
        if (clip != null && !TextUtils.isEmpty(musicPath = clip.getUrl())) {
            startOffset = clip.getStart();
            preparePlayer(musicPath, startOffset, false, false);
        } else if (sticker != null && !TextUtils.isEmpty(musicPath = sticker.getMusicPath())) {
            startOffset = 0;
            preparePlayer(musicPath, 0, true, stickerId > 0);
        } else {
            startOffset = 0;
            stopPlayback();
        }
    }

    @Override
    public void applySticker(Sticker sticker, boolean replace, boolean play) {
        // The same reference is a no-op, so reapplying the current sticker does not restart its
        // music.
        if (this.sticker == sticker) return;
        if (sticker != null) {
            // stickerId is updated before the checks below, so it changes even when the method
            // returns early.
            stickerId = sticker.id;
        } else {
            stickerId = 0;
        }
        if (replace) {
            // With replace, a sticker without music becomes null, which clears the current sticker
            // and stops its music when no clip is loaded.
            if (sticker != null && TextUtils.isEmpty(sticker.getMusicPath())) {
                sticker = null;
            }
        } else if (this.sticker != null || sticker == null || TextUtils.isEmpty(sticker.getMusicPath())) {
            // Without replace, a sticker is applied only when none is set yet and the new one has
            // music.
            return;
        }
        this.sticker = sticker;
        // Playback changes only when no clip URL is loaded; otherwise the sticker is recorded and
        // the clip keeps playing.
        if (source == null || TextUtils.isEmpty(source.getUrl())) {
            if (sticker != null && !TextUtils.isEmpty(musicPath = sticker.getMusicPath())) {
                startOffset = 0;
                preparePlayer(musicPath, 0, true, play);
            } else {
                startOffset = 0;
                stopPlayback();
            }
        }
    }

    @Override
    public void reset() {
        // Clearing stickerId when the loaded music is the sticker's means a later addClip without
        // a clip will not start it playing.
        if (isSourceMatchingSticker()) {
            stickerId = 0;
        }
        pause();
    }

    @Override
    public void release() {
        stopPlayback();
        if (player != null) {
            // Set to null so the next preparePlayer builds a new player instead of using a
            // released one.
            player.release();
            player = null;
        }
    }

    public boolean isSourceMatchingSticker() {
        Sticker sticker = getSticker();
        return sticker != null && TextUtils.equals(sticker.getMusicPath(), getText());
    }

    private SimpleExoPlayer player;

    private Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY) {
                // For example, a player duration of 60000 with startOffset 15000 gives durationMs
                // 45000.
                durationMs = (int) (player.getDuration() - startOffset);
                // While playing, the position and wall-clock start are recorded; when paused, a
                // deferred seek runs now, because seekTo no longer sees the player as playing.
                if (playWhenReady) {
                    position = player.getCurrentPosition();
                    lastPlayTime = SystemClock.elapsedRealtime();
                } else if (pendingSeek > 0) {
                    MusicPlayerImpl.this.seekTo(pendingSeek);
                }
            }
        }
    };

}
