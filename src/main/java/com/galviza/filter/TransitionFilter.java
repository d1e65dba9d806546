package com.galviza.filter;

/**
 * A transition between two clips (VideoFilter of type FILTER_TYPE_TRANSITION); the editors set its model and times.
 */
public class TransitionFilter extends VideoFilter {
    public TransitionFilter() {
        super("transition", FILTER_TYPE_TRANSITION);
    }
}
