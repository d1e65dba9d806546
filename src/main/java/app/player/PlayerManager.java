/*
 * Keeps one process-wide ExoPlayer and one data source factory, each built lazily on first
 * request. Pages share the player by recording which index last called play, and pause acts only
 * when its index matches, so a page leaving view does not stop another page's playback. release
 * drops the player, resets the index and clears the singleton, so the next getInstance builds a
 * fresh manager.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.talriza.chat.VshowApplication;

public class PlayerManager {

    private static PlayerManager instance;

    private final static Object lock = new Object();

    private SimpleExoPlayer player;

    private DefaultDataSourceFactory mediaSource;

    /**
     * -1 means no page is playing.
     */
    private int playingPosition = -1;

    private PlayerManager() {

    }

    public static PlayerManager getInstance() {

        if (instance == null){

            synchronized (lock) {

                instance = new PlayerManager();
            }
        }

        return instance;
    }

    public void release() {

        playingPosition = -1;

        if (player != null) {

            player.release();
            player = null;
        }

        instance = null;
    }

    /**
     * A null context falls back to the application instance, and only the application context
     * reaches the player builder, so the player does not keep an activity.
     */
    public SimpleExoPlayer getPlayer(Context context) {

        if (context == null){

            context = VshowApplication.getInstance();
        }

        if (player == null) {

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context.getApplicationContext());
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(context.getApplicationContext(), trackSelectionFactory);

            player = new SimpleExoPlayer.Builder(context.getApplicationContext(), renderersFactory)
                    .setTrackSelector(trackSelector)
                    .build();
        }

        return player;
    }

    public MediaSource createMediaSource(Context context, String userAgent, Uri dataSource) {

        if (context == null){

            context = VshowApplication.getInstance();
        }

        // The factory is built once with the first caller's user agent, and later calls reuse it
        // whatever userAgent they pass.
        if (mediaSource == null){

            mediaSource = new DefaultDataSourceFactory(context.getApplicationContext(), userAgent, null);
        }

        // The error policy is given a minimum loadable retry count of 1.
        return new ProgressiveMediaSource.Factory(mediaSource).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(1)).createMediaSource(dataSource);
    }

    public void pause(int position) {

        if (playingPosition == position && player != null){
            player.setPlayWhenReady(false);
        }
    }

    public void play(int position) {

        // The index is stored even when no player exists yet, so a later pause with the same index
        // still matches.
        playingPosition = position;

        if (player != null){
            player.setPlayWhenReady(true);
        }
    }

    public int getPlayingPosition() {

        return playingPosition;
    }
}
