/*
 * Lists the makeup categories. Each constant maps to a numeric id and a string key through switch
 * statements, not through the int given to its constructor.
 */
package com.galviza.lannetro.effect.type;

public enum MakeupType {
    MAKEUP_LIP_TYPE(1),//口红
    MAKEUP_EYESHADOW_TYPE(2),//眼影
    MAKEUP_EYEBROW_TYPE(3),//眉毛
    MAKEUP_BLUSHER_TYPE(4),//腮红
    MAKEUP_FACIAL_TYPE(5),//整体妆容
    MAKEUP_PUPIL_TYPE(6),//美瞳
    MAKEUP_EYEBROW2_TYPE(7),//男性眉毛
    ;

    /**
     * Set by the constructor but never read by any method here; getId and getKey do not use it.
     */
    private final int key;

    MakeupType(int key) {
        this.key = key;
    }

    /**
     * All seven constants have their own case, so the default branch is reached only if a constant
     * is added without one. The seven ids are all distinct.
     */
    public int getId() {
        switch (this) {
            case MAKEUP_LIP_TYPE:
                return 0x060100;
            case MAKEUP_EYESHADOW_TYPE:
                return 0x060600;
            case MAKEUP_EYEBROW_TYPE:
                return 0x060700;
            case MAKEUP_EYEBROW2_TYPE:
                return 0x040800;
            case MAKEUP_BLUSHER_TYPE:
                return 0x060200;
            case MAKEUP_FACIAL_TYPE:
                return 0x060800;
            case MAKEUP_PUPIL_TYPE:
                return 0x060400;
            default:
                return 0x000000;
        }
    }

    public String getKey() {
        switch (this) {
            case MAKEUP_LIP_TYPE:
                return "Internal_Makeup_Lips";
            case MAKEUP_EYESHADOW_TYPE:
                return "Internal_Makeup_Eye";
            // Both eyebrow constants share one key string even though their ids differ, so the key
            // alone cannot tell them apart.
            case MAKEUP_EYEBROW2_TYPE:
            case MAKEUP_EYEBROW_TYPE:
                return "Internal_Makeup_Brow";
            case MAKEUP_BLUSHER_TYPE:
                return "Internal_Makeup_Blusher";
            case MAKEUP_FACIAL_TYPE:
                return "Internal_Makeup_Facial";
            case MAKEUP_PUPIL_TYPE:
                return "Internal_Makeup_Pupil";
            // Returns null, like the zero id above, only for a constant that has no case.
            default:
                return null;
        }
    }
}
