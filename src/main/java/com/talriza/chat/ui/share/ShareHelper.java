package com.talriza.chat.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talriza.chat.me.setting.settings.SettingsActivity;

/**
 * Share-sheet actions of the aggregate (hashtag / sticker / music) page: copy its short link, and
 * report it through the settings report form (the same "report" page SettingsActivity opens for a
 * video), whose result comes back under requestCode.
 */
public class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void copyToClipboard(Context context, String text) {
        ShareVideoMentor.getInstance().copyToClipboard(context, text);
    }

    /**
     * topic names the reported page for the caller; the form itself takes only the id.
     */
    public void report(Activity activity, String id, String topic, int requestCode) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra("report", true);
        intent.putExtra("resourecebvideoid", id);
        activity.startActivityForResult(intent, requestCode);
    }
}
