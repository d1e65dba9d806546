package app.video.res;

/**
 * Callers compile this constant into their own code, so a changed value reaches them only after
 * they are recompiled.
 */
public final class VideoAnimRes {

    public static final int video_loading_anim = 2130772046;
}
