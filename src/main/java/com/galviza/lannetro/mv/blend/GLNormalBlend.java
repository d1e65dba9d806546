/*
 * Draws a second texture over a first using source-over with a premultiplied overlay, keeping the
 * first texture's alpha. The vertex shader applies uMVPMatrix to positions and passes two
 * coordinate sets, one per sampler. Both shader sources go to GLBlendBasic, and nothing else is
 * overridden here.
 */
package com.galviza.lannetro.mv.blend;

public class GLNormalBlend extends GLBlendBasic {
    /**
     * Output color is base·(1−a) + overlay.rgb, where a is the overlay alpha, so overlay.rgb is
     * treated as already multiplied by a. Example: base 0.8 and overlay rgb 0.3 at alpha 0.5 give
     * 0.8·0.5 + 0.3 = 0.7. Alpha always comes from the base texel, and a zero overlay alpha
     * returns the base texel as is.
     */
    private static final String FRAGMENT_SHADER_2D = ""
            + "precision mediump float;                                                           \n"
            + "                                                                                   \n"
            + "varying highp vec2 textureCoordinate;                                              \n"
            + "varying highp vec2 textureCoordinate2;                                             \n"
            + "                                                                                   \n"
            + "uniform sampler2D inputImageTexture;                                               \n"
            + "uniform sampler2D inputImageTexture2;                                              \n"
            + "                                                                                   \n"
            + "void main()                                                                        \n"
            + "{                                                                                  \n"
            + "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);          \n"
            + "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate2);        \n"
            + "                                                                                   \n"
            + "    if (subColor.a > 0.0)                                                          \n"
            + "    {                                                                              \n"
            + "        gl_FragColor = vec4(supColor.rgb * (1.0 - subColor.a) + subColor.rgb, supColor.a);\n"
            + "    }                                                                              \n"
            + "    else                                                                           \n"
            + "    {                                                                              \n"
            + "        gl_FragColor = supColor;                                                   \n"
            + "    }                                                                              \n"
            + "}                                                                                  \n";

    /**
     * The vertex shader is built inline and declares aPosition, inputTextureCoordinate,
     * inputTextureCoordinate2 and uMVPMatrix. Any code that looks these up by name must use the
     * same spellings.
     */
    public GLNormalBlend() {
        super(""
                        + "uniform mat4 uMVPMatrix;                                                           \n"
                        + "                                                                                   \n"
                        + "attribute vec4 aPosition;                                                          \n"
                        + "attribute vec2 inputTextureCoordinate;                                             \n"
                        + "attribute vec2 inputTextureCoordinate2;                                            \n"
                        + "                                                                                   \n"
                        + "varying vec2 textureCoordinate;                                                    \n"
                        + "varying vec2 textureCoordinate2;                                                   \n"
                        + "                                                                                   \n"
                        + "void main()                                                                        \n"
                        + "{                                                                                  \n"
                        + "    gl_Position = uMVPMatrix * aPosition;                                          \n"
                        + "    textureCoordinate = inputTextureCoordinate;                                    \n"
                        + "    textureCoordinate2 = inputTextureCoordinate2;                                  \n"
                        + "}                                                                                  \n",
                FRAGMENT_SHADER_2D);
    }

}
