package anim;

import app.video.CpuBlacklist;

/**
 * Whether Lottie animations are turned off (static drawables instead): on the blacklisted low-end CPUs.
 */
public final class AnimationPolicy {

    private AnimationPolicy() {
    }

    public static boolean isLottieDisabled() {
        return CpuBlacklist.Companion.isBlacklistedHardware();
    }
}
