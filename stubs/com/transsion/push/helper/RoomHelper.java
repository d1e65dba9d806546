// Stand-in for the Transsion push SDK (vendor module, not in the tree, not served): reads the last shown push message (kept as JSON in the "push_msg" preferences).
package com.transsion.push.helper;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.transsion.baselib.db.notification.MsgBean;

public final class RoomHelper {
    private static final String PREFS = "push_msg";
    private static final String KEY_LAST = "last_msg";

    private RoomHelper() {
    }

    public static MsgBean getLastMsgBean(Context context) {
        if (context == null) {
            return null;
        }
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LAST, null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, MsgBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
