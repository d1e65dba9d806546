package com.galviza.lannetro.mv.blend;

/**
 * @Description 两层相加并截断到 [0, 1]
 */
public class GLColorBurnBlend extends GLBlendBasic {
    /**
     * The sum is clamped, so 0.6 + 0.7 gives 1.0.
     */
    private static final String COLOR_BURN_SHADER_CODE =
            "vec3 colorBlend(vec3 overlay, vec3 base)   \n" +
            "{                                          \n" +
            "    return clamp(overlay + base, 0.0, 1.0);\n" +
            "}                                          \n";

    public GLColorBurnBlend() {
        super(COLOR_BURN_SHADER_CODE);
    }
}
