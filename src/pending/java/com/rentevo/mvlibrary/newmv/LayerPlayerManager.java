/*
 * Drives the video streams that sit behind and above the animated layers: a background clip, an
 * overlay clip paired with an alpha clip, up to three gs_N clips, and an optional still background
 * image. stop() builds every stream from files under Global.loadPathPrefix, so the mode, size and
 * decoder must be set before it runs. Each frame, MvPlayer calls frameAvailable to decode and
 * upload textures, then pause to draw the background. It then draws its layers, which hand gs
 * textures back through isCached and onInfo, and finally calls start to draw the overlay on top.
 * release frees the players, the filter and the image texture.
 */
package com.rentevo.mvlibrary.newmv;

import android.graphics.Bitmap;

import app.mv.common.AppContext;
import common.Global;
import render.LayerRenderer;

import com.rentevo.mvlibrary.model.MVMode;
import com.rentevo.mvlibrary.newmv.decode.Player;
import com.rentevo.mvlibrary.newmv.decode.Player2;
import com.rentevo.mvlibrary.newmv.decode.TimeSeekable;
import com.rentevo.mvlibrary.newmv.filter.BackgroundFilter;
import com.rentevo.mvlibrary.utils.BitmapUtils;
import com.rentevo.mvlibrary.utils.ShaderUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LayerPlayerManager implements LayerRenderer {
    private Player overlayPlayer;
    private Player2 alphaOverlayPlayer;
    private Player backgroundPlayer;
    private BackgroundFilter bgFilter;
    /**
     * Stored by onVideoSizeChanged and read only when players are created in stop(), so later
     * changes do not resize players that already exist.
     */
    private int width, height;
    private MVMode mode;
    /**
     * GL texture made from bg.png; it is valid only when bgFilter is non-null, because both are
     * created together.
     */
    private int bgTexture;
    /**
     * Decoder from setDecoder, handed to the background player as its callback, so it must be set
     * before stop() runs.
     */
    private TimeSeekable player;
    /**
     * Keyed gs_0 to gs_2; a key is present only when its file exists and its player prepared, and
     * isCached tests exactly that.
     */
    private Map<String, Player2> gsPlayers = new HashMap<>();

    /**
     * Mode and size must be set before stop() calls this; returns null if the constructor
     * or prepare fails.
     */
    private Player createPlayer(String path) {
        Player player = null;
        try {
            player = new Player(path);
            player.setMode(mode);
            player.setSize(width, height);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player = null;
        }
        return player;
    }

    /**
     * Builds a Player2 the same way createPlayer builds a Player; a null return here is what
     * frameAvailable, start and release guard against.
     */
    private Player2 createAlphaPlayer(String path) {
        Player2 alphaPlayer = null;
        try {
            alphaPlayer = new Player2(path);
            alphaPlayer.setMode(mode);
            alphaPlayer.setSize(width, height);
            alphaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            alphaPlayer = null;
        }
        return alphaPlayer;
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Draws the background layer: the video frame first, then bg.png through the filter, so the
     * still image lands over the video when both exist.
     */
    @Override
    public void pause() {
        if (backgroundPlayer != null) backgroundPlayer.draw();
        if (bgFilter != null) bgFilter.draw(bgTexture);
    }

    /**
     * Every stream decodes before any texture is updated; the overlay pair advances only when both
     * players exist, so one never moves on without the other.
     */
    @Override
    public void frameAvailable() {
        if (backgroundPlayer != null) backgroundPlayer.decodeFrame();
        for (Player2 gsPlayer : gsPlayers.values()) { gsPlayer.decodeFrame(); }
        if (overlayPlayer != null && alphaOverlayPlayer != null) {
            overlayPlayer.decodeFrame();
            alphaOverlayPlayer.decodeFrame();
        }
        if (backgroundPlayer != null) backgroundPlayer.updateTexture();
        for (Player2 gsPlayer : gsPlayers.values()){gsPlayer.updateTexture();}
        if (overlayPlayer != null && alphaOverlayPlayer != null) {
            overlayPlayer.updateTexture();
            alphaOverlayPlayer.updateTexture();
        }
    }

    /**
     * The overlay is drawn only as a pair: the alpha player draws using the color texture taken
     * from the overlay player.
     */
    @Override
    public void start() {
        if (overlayPlayer != null && alphaOverlayPlayer != null) {
            int overlayTexture = overlayPlayer.getTextureId();
            alphaOverlayPlayer.draw(overlayTexture);
        }
    }

    /**
     * MvLayer calls this with a layer it rendered into a framebuffer; the gs player for the key
     * draws with that texture, and unknown keys are ignored.
     */
    @Override
    public void onInfo(int texture, String key) {
        Player2 gs = getGsPlayer(key);
        if (gs != null) {
            gs.draw(texture);
        }
    }

    @Override
    public void setDecoder(TimeSeekable decoder) {
        player = decoder;
    }

    @Override
    public void stop() {
        // The still background is optional: if bg.png does not decode, no texture or filter is
        // made, and pause and release skip them.
        Bitmap bgPng = BitmapUtils.decodeFile(Global.loadPathPrefix + "bg.png");
        if (bgPng != null) {
            Bitmap cropped = BitmapUtils.transform(bgPng, false, true, true);
            bgTexture = ShaderUtils.loadTexture(cropped);
            bgFilter = new BackgroundFilter(AppContext.getContext());
        }

        // The background clip takes the decoder as its callback, which is why setDecoder has to
        // come first.
        backgroundPlayer = createPlayer(Global.loadPathPrefix + "bg.mp4");
        if (backgroundPlayer != null) {
            backgroundPlayer.setCallback(player);
            backgroundPlayer.start();
        }

        overlayPlayer = createPlayer(Global.loadPathPrefix + "overlay.mp4");
        if (overlayPlayer != null) overlayPlayer.start();

        alphaOverlayPlayer = createAlphaPlayer(Global.loadPathPrefix + "overlay_alpha.mp4");
        if (alphaOverlayPlayer != null) alphaOverlayPlayer.start();

        // Checks gs_0.mp4 to gs_2.mp4; a missing file or a failed prepare leaves that key out of
        // gsPlayers.
        for (int i = 0; i < 3; i++) {
            String gsKey = "gs_" + i;
            File gsFile = new File(Global.loadPathPrefix + gsKey + ".mp4");
            if (gsFile.exists()) {
                Player2 gsPlayer = createAlphaPlayer(gsFile.getAbsolutePath());
                if (gsPlayer != null) {
                    gsPlayer.start();
                    gsPlayers.put(gsKey, gsPlayer);
                }
            }
        }
    }

    /**
     * Always false here, so MvLayer never takes its onError branch with this renderer.
     */
    @Override
    public boolean canPlay(String key) {
        return false;
    }

    /**
     * True only when a gs player exists for the key; a layer whose name gave no gs key passes
     * null, and HashMap returns null for it, so the result is false.
     */
    @Override
    public boolean isCached(String key) {
        return getGsPlayer(key) != null;
    }

    public Player2 getGsPlayer(String key) {
        return gsPlayers.get(key);
    }

    @Override
    public void release() {
        if (backgroundPlayer != null) backgroundPlayer.release();
        for (Player2 gsPlayer : gsPlayers.values()){ gsPlayer.release(); }
        // Each overlay player is released on its own, since either may exist without the other.
        if (overlayPlayer != null) overlayPlayer.release();
        if (alphaOverlayPlayer != null) alphaOverlayPlayer.release();
        // bgTexture is deleted only together with the filter, since stop() creates both or
        // neither.
        if (bgFilter != null) {
            bgFilter.destroy();
            ShaderUtils.deleteTexture(bgTexture);
        }
    }
    /**
     * Stored only; players already built keep the mode they had when they were created.
     */
    @Override
    public void switchMode(MVMode mode) {
        this.mode = mode;
    }
    @Override
    public void reset() {}
    @Override
    public int getStatus() {
        return 0;
    }
    @Override
    public void onError(int errorCode, String msg, int extra) {}
}
