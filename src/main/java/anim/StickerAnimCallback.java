package anim;

/**
 * The recorder's sticker start countdown (StickerStartAnimImpl): started, one tick per step with the time left
 * (0 on the last one), ended.
 */
public interface StickerAnimCallback {
    void onStart();

    void onAnimationTick(long times);

    void onAnimationEnd();
}
