/*
 * Plain int codes for beauty, reshape and makeup options, numbered 0 to 13 with no gaps. Nothing
 * here checks that a value passed around is in that range.
 */
package com.galviza.lannetro.effect.type;

public final class EffectType {

    //BEAUTY_TYPE
    public static final int BEAUTY_FACE_SMOOTH = 0;//磨皮
    public static final int BEAUTY_FACE_WHITEN = 1;//美白

    public static final int BEAUTY_FACE_SHARPEN = 2; // 锐化
    public static final int BEAUTY_RESHAPE_NOSE_LEAN = 3; // 瘦鼻
    public static final int BEAUTY_RESHAPE_WHITEN_TEETH = 4;// 白牙
    public static final int BEAUTY_RESHAPE_SMILES_FOLDS = 5;// 法令纹

    public static final int BEAUTY_RESHAPE_REMOVE_POUCH = 6;// 去眼袋
    public static final int BEAUTY_NATURAL_LIGHT = 7;// 自然美颜

    /**
     * The face-slimming and makeup codes come in three pairs: default (8, 9), neutral (10, 11) and
     * male (12, 13).
     */
    public static final int BEAUTY_RESHAPE_X = 8; // 瘦脸
    public static final int BEAUTY_MAKEUP_FACIAL = 9;// 妆容

    public static final int BEAUTY_RESHAPE_X_NEUTRAL = 10; // 瘦脸中性妆

    public static final int BEAUTY_MAKEUP_FACIAL_NEUTRAL = 11; // 中性妆

    public static final int BEAUTY_RESHAPE_X_MALE = 12; // 瘦脸男妆
    public static final int BEAUTY_MAKEUP_FACIAL_MALE = 13; // 男妆

}
