package com.galviza.lannetro.mv.blend;

/**
 * Multiply: the product of the two colours (darkens).
 */
public class GLImageBlendMultiply extends GLImageBlendColor {

    public GLImageBlendMultiply() {
        super("vec3 colorBlend(vec3 overlay, vec3 base)\n" +
                "{\n" +
                "    return overlay * base;\n" +
                "}\n");
    }
}
