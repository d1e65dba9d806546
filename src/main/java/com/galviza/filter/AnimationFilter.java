package com.galviza.filter;

/**
 * A clip animation entry (VideoFilter of type FILTER_TYPE_ANIMATION); the editors set its animation and times.
 */
public class AnimationFilter extends VideoFilter {
    public AnimationFilter() {
        super("animation", FILTER_TYPE_ANIMATION);
    }
}
