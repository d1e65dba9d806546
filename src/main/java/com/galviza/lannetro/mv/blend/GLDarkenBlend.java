/*
 * Supplies GLBlendBasic a colorBlend that takes the per-channel minimum, so overlay (0.2,0.8,0.5)
 * on base (0.6,0.3,0.5) yields (0.2,0.3,0.5).
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 变暗
 */
public class GLDarkenBlend extends GLBlendBasic {
    private static final String DARKEN_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)   \n" +
            "{                                          \n" +
            "    return min(overlay, base);             \n" +
            "}                                          \n";

    public GLDarkenBlend() {
        super(DARKEN_SHADER_CODE);
    }
}
