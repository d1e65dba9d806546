package com.talriza.chat.camera.recorder.fragment.effects.paster;

import androidx.fragment.app.FragmentActivity;

/**
 * The prompt for a sticker this app version cannot use: PasterDialogHelper's store dialog, with
 * its text taken from a string resource.
 */
public class PasterUpgradeDialog extends PasterDialogHelper {

    public void show(FragmentActivity activity, int resId, String itemId) {
        showDialogByResId(activity, resId, itemId);
    }
}
