/*
 * Supplies the screen formula as colorBlend; GLImageBlendColor does all the drawing.
 */
package com.galviza.lannetro.mv.blend;

/**
 * Screen: 1 - (1 - overlay)(1 - base) (lightens).
 */
public class GLImageBlendScreen extends GLImageBlendColor {

    public GLImageBlendScreen() {
        // Example: 0.5 and 0.5 give 0.75.
        super("vec3 colorBlend(vec3 overlay, vec3 base)\n" +
                "{\n" +
                "    return 1.0 - (1.0 - overlay) * (1.0 - base);\n" +
                "}\n");
    }
}
