/*
 * Supplies GLBlendBasic a colorBlend that returns the absolute per-channel difference, which
 * ignores order: overlay 0.2 with base 0.7, or the reverse, both give 0.5.
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 差值
 */
public class GLDifferenceBlend extends GLBlendBasic {
    private static final String DIFFERENCE_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)   \n" +
            "{                                          \n" +
            "    return abs(overlay - base);            \n" +
            "}                                          \n";

    public GLDifferenceBlend() {
        super(DIFFERENCE_SHADER_CODE);
    }
}
