/*
 * Supplies GLBlendBasic a colorBlend that shifts the overlay by the base's weighted luminance
 * minus its own, unclamped: overlay (1,0,0) on base gray 0.5 gives (1.201, 0.201, 0.201).
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 颜色：保留叠加层的色相与饱和度，取底层的亮度
 */
public class GLColorBlend extends GLBlendBasic {
    private static final String COLOR_SHADER_CODE =
            "const mediump vec3 weight = vec3(0.299, 0.587, 0.114);         \n"+
            "vec3 colorBlend(vec3 overlay, vec3 base)                       \n"+
            "{                                                              \n"+
            "    return overlay + dot(base, weight) - dot(overlay, weight); \n"+
            "}                                                              \n";

    public GLColorBlend() {
        super(COLOR_SHADER_CODE);
    }
}
