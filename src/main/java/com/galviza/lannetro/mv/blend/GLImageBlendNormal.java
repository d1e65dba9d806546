package com.galviza.lannetro.mv.blend;

/**
 * Normal (source-over): the overlay replaces the base where it is opaque.
 */
public class GLImageBlendNormal extends GLImageBlendColor {

    public GLImageBlendNormal() {
        super("vec3 colorBlend(vec3 overlay, vec3 base)\n" +
                "{\n" +
                "    return overlay;\n" +
                "}\n");
    }
}
