package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.effect.type.MakeupType;

/**
 * Control different effects
 *
 */
public interface EffectControl {

    /**
     * Set filter
     *
     * @param proName effect
     * @param iniName effect parameters
     */
    void setFilter(String proName, String iniName);

    /**
     * Set filter ratio
     *
     * @param ratio ratio of filter
     */
    void setFilterRatio(final float ratio);


    /**
     * Set filter intensity
     *
     * @param intensity intensity
     */
    void setFilterIntensity(final float intensity);


    /**
     * Whether or not to open the effects of beauty face
     *
     * @param enable
     */
    void enableBeautyFace(boolean enable);


    /**
     * Set beauty face intensity
     *
     * @param beautyType see BeautyType
     * @param intensity  intensity
     */
    void setBeautyIntensity(int beautyType, float intensity);

    /**
     * Turns one beauty type on or off by itself. beautyType takes the same values as in
     * setBeautyIntensity. Note that setMakeupGroup takes makeupStatus before keepRatio, which is
     * the reverse of setMakeupType.
     */
    void enableBeauty(int beautyType, boolean enable);

    /**
     * Set makeup effects
     *
     * @param type    see MakeupType
     * @param proName effect
     * @param keepRatio if keepRatio is true, use the original effect ratio
     * @param makeupStatus see {@link com.galviza.lannetro.effect.wrapper.EffectEngine}
     * @param showGrade  used to select the elements of showing different state
     */
    void setMakeupType(MakeupType type, String proName, boolean keepRatio, boolean makeupStatus, int showGrade);

    /**
     * Set makeup status
     *
     * @param makeupStatus see {@link com.galviza.lannetro.effect.wrapper.EffectEngine}
     */
    void setMakeupStatus(boolean makeupStatus);

    /**
     * Set up makeup groups
     *
     * @param proName    effect
     * @param keepRatio  effect ratio
     * @param makeupStatus See {@link com.galviza.lannetro.effect.wrapper.EffectEngine}
     * @param showGrade    used to select the elements of showing different state
     */
    void setMakeupGroup(String proName, boolean makeupStatus, boolean keepRatio, int showGrade);

    /**
     * Set up makeup intensity
     *
     * @param type      see MakeupType
     * @param iniName   effect parameters
     * @param intensity intensity
     */
    void setMakeupIntensity(MakeupType type, String iniName, float intensity);

    /**
     * Set sticker
     *
     * @param stickerType see {@link StickerType}
     * @param path        sticker effect
     */
    void setSticker(StickerType stickerType, String path);

    /**
     * Reset sticker
     */
    void resetSticker();

    /**
     * Whether to start the effect of face detection
     *
     * @param enable
     */
    void enableFaceDetector(boolean enable);

    /**
     * Recreate the editing effects (such as beauty/filter effect)
     */
    void repeatingInitEffect();

    /**
     * Set whether the effect is initialized in sync
     *
     * @param exec
     */
    void setSyncCreateEffect(boolean exec);
}
