package com.galviza.lannetro.media.recoder;

/**
 * Which stream a recorder track carries.
 */
public enum MediaType {
    AUDIO,
    VIDEO
}
