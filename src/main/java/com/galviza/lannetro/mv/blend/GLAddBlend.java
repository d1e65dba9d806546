/*
 * Supplies GLBlendBasic with a colorBlend that sums overlay and base per channel, so overlay 0.3
 * on base 0.5 gives 0.8 before alpha mixing.
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 线性减淡
 */
public class GLAddBlend extends GLBlendBasic {
    private static final String ADD_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)   \n" +
            "{                                          \n" +
            "    return overlay + base;                 \n" +
            "}                                          \n";

    public GLAddBlend() {
        super(ADD_SHADER_CODE);
    }
}
