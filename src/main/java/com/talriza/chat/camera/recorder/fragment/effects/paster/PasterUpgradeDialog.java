package com.talriza.chat.camera.recorder.fragment.effects.paster;

/**
 * The prompt for a sticker this app version cannot use: PasterDialogHelper's store dialog
 * (show(activity, stringRes, itemId)).
 */
public class PasterUpgradeDialog extends PasterDialogHelper {
}
