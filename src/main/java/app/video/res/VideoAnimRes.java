/*
 * Re-exports the generated R.anim identifier for the loading animation under a video-module name.
 */
package app.video.res;

import com.talriza.chat.R;

public final class VideoAnimRes {

    public static final int video_loading_anim = R.anim.video_loading_anim;
}
