// Stand-in for the Transsion player SDK (vendor, not in the tree, not served): the player settings a config item changes.
package com.transsion.player.longvideo.constants;

public enum LongVodPlayerConfigType {
    BITRATE, SPEED, SUBTITLE, AUDIO
}
