// Stand-in for the Transsion baselib module (not in the tree, not served): the app-wide MMKV store (id "room_app").
package com.transsion.baselib.report.launch;

import com.tencent.mmkv.MMKV;

public final class RoomAppMMKV {
    private RoomAppMMKV() {
    }

    public static MMKV getMMKV() {
        return MMKV.mmkvWithID("room_app");
    }
}
