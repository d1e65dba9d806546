// Stand-in for the Transsion player SDK (vendor, not in the tree, not served): the kinds of long-video page.
package com.transsion.player.longvideo.constants;

public enum LongVodPageType {
    DETAIL, TRAILER, LOCAL
}
