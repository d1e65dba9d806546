package intentflags;

import com.talriza.chat.utils.CommonUtils;

import app.push.util.PushDeviceInfo;

/**
 * PendingIntent flags of the permanent notification's actions, and whether its clear action is offered (on the
 * supported brands, like CustomTransNotification's clear button).
 */
public final class PendingIntentFlags {

    private PendingIntentFlags() {
    }

    public static int defaultFlags() {
        return PushDeviceInfo.INSTANCE.getPendingIntentFlags();
    }

    public static boolean isEnabled() {
        return CommonUtils.isSupportedBrand();
    }
}
