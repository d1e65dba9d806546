// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served; an animation renderer, not rebuilt): playback callbacks of an SVGAImageView.
package com.opensource.svgaplayer;

public interface SVGACallback {
    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
