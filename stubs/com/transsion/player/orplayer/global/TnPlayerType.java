// Stand-in for the Transsion player SDK (vendor, not in the tree, not served): the player engines.
package com.transsion.player.orplayer.global;

public enum TnPlayerType {
    EXO, ALIYUN, SYSTEM
}
