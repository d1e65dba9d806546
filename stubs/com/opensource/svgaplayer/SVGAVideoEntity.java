// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served; an animation renderer, not rebuilt): a parsed animation. The stand-in does not decode SVGA files, so an entity has no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String source;

    public SVGAVideoEntity(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public int getFrames() {
        return 0;
    }
}
