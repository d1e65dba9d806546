package app.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.i1_2;
import com.google.android.exoplayer2.k_2;
import com.google.android.exoplayer2.m_2;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.a_2;
import com.google.android.exoplayer2.upstream.p_2;
import com.google.android.exoplayer2.upstream.s_2;
import com.talriza.chat.VshowApplication;

/**
 * Process-wide holder for one shared player so that pager pages hand playback between each other
 * instead of each building its own.
 */
public class PlayerManager {

    private static PlayerManager instance;

    private final static Object lock = new Object();

    private i1_2 player;

    private p_2 mediaSource;

    /**
     * -1 means no page owns playback. Otherwise this is the pager index of the page last passed to
     * play().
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

    /**
     * Clears the singleton as well, so the next getInstance() builds a fresh manager with
     * playingPosition back at -1.
     */
    public void release() {

        playingPosition = -1;

        if (player != null) {

            player.release();
            player = null;
        }

        instance = null;
    }

    /**
     * A null context falls back to the application instance. Only the application context reaches
     * the player, so it never keeps an activity alive.
     */
    public i1_2 getPlayer(Context context) {

        if (context == null){

            context = VshowApplication.getInstance();
        }

        if (player == null) {

            k_2 renderersFactory = new k_2(context.getApplicationContext());
            a_2.d_2 trackSelectionFactory = new a_2.d_2();

            DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            player = m_2.a(context.getApplicationContext(),
                    renderersFactory, trackSelector);
        }

        return player;
    }

    /**
     * The factory is built on the first call and reused, so only the first userAgent is ever used.
     * Later values are ignored.
     */
    public com.google.android.exoplayer2.source.m_2 createMediaSource(Context context, String userAgent, Uri dataSource) {

        if (context == null){

            context = VshowApplication.getInstance();
        }

        if (mediaSource == null){

            mediaSource = new p_2(context.getApplicationContext(), userAgent, null);
        }

        return new com.google.android.exoplayer2.source.g_2.b_2(mediaSource).d(new s_2(1)).f(dataSource);
    }

    /**
     * Only acts when the caller owns playback, so a page leaving the screen cannot pause a newer
     * page.
     */
    public void pause(int position) {

        if (playingPosition == position && player != null){
            player.k(false);
        }
    }

    /**
     * Records ownership even while no player exists yet.
     */
    public void play(int position) {

        playingPosition = position;

        if (player != null){
            player.k(true);
        }
    }

    public int getPlayingPosition() {

        return playingPosition;
    }
}
