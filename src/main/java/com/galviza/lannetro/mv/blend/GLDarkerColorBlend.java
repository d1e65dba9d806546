/*
 * Supplies GLBlendBasic a colorBlend that keeps whichever whole color has the lower weighted
 * luminance, rather than a per-channel minimum, and equal luminance picks base. For example,
 * overlay (1,0,0) scores 0.299 against 0.5 for base gray 0.5, so the overlay wins.
 */
package com.galviza.lannetro.mv.blend;

/**
 * @Description 深色
 */
public class GLDarkerColorBlend extends GLBlendBasic {
    private static final String DARKER_COLOR_SHADER_CODE =
            "const mediump vec3 weight = vec3(0.299, 0.587, 0.114);               \n" +
            "vec3 colorBlend(vec3 overlay, vec3 base)                             \n" +
            "{                                                                    \n" +
            "    return dot(overlay, weight) < dot(base, weight) ? overlay : base;\n" +
            "}                                                                    \n";

    public GLDarkerColorBlend() {
        super(DARKER_COLOR_SHADER_CODE);
    }
}
