package com.galviza.lannetro.mv.blend;

/**
 * Lighten: the lighter of the two colours, per channel.
 */
public class GLImageBlendLighten extends GLImageBlendColor {

    public GLImageBlendLighten() {
        super("vec3 colorBlend(vec3 overlay, vec3 base)\n" +
                "{\n" +
                "    return max(overlay, base);\n" +
                "}\n");
    }
}
