/*
 * Supplies GLBlendBasic a colorBlend that divides base by one minus overlay and caps at 1.0: with
 * overlay 0.5, base 0.3 gives 0.6 and base 0.6 gives 1.0.
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 颜色减淡
 */
public class GLColorDodgeBlend extends GLBlendBasic {
    private static final String COLOR_DODGE_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)    \n" +
            "{                                           \n" +
            "    return min(base / (1.0 - overlay), 1.0);\n" +
            "}                                           \n";

    public GLColorDodgeBlend() {
        super(COLOR_DODGE_SHADER_CODE);
    }
}
