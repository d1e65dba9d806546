package com.galviza;

/**
 * What kind of media a Clip holds. New clips are ANY_VIDEO_TYPE; copies keep the origin's type.
 */
public enum MediaType {
    ANY_VIDEO_TYPE,
    ANY_IMAGE_TYPE,
    ANY_AUDIO_TYPE
}
