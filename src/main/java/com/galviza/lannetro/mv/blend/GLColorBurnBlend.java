package com.galviza.lannetro.mv.blend;

/**
 * @Description 颜色加深混合，结果截断到 [0, 1]
 */
public class GLColorBurnBlend extends GLBlendBasic {
    /**
     * The burn result is clamped, so base 0.6 with overlay 0.5 gives 0.2.
     */
    private static final String COLOR_BURN_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)   \n" +
            "{                                          \n" +
            "    return clamp(1.0 - (1.0 - base) / overlay, 0.0, 1.0);\n" +
            "}                                          \n";

    public GLColorBurnBlend() {
        super(COLOR_BURN_SHADER_CODE);
    }
}
