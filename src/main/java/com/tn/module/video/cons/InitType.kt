/*
 * Labels how a video load began; VideoDotReport turns it into a numeric previd code.
 */
package com.tn.module.video.cons

enum class InitType {
    OTHER,
    LAST,
    NEXT,
    REFRESH,
    COVER,
    LOSS,
}
