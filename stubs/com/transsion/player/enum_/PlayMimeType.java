// Stand-in for the Transsion player SDK (vendor, not in the tree, not served): media container kinds.
package com.transsion.player.enum_;

public enum PlayMimeType {
    MP4, HLS, DASH, OTHER
}
