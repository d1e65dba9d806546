package com.galviza.lannetro.tool.constants;

/**
 * Constants shared by the effect renderers.
 */
public final class EffectConstants {

    private EffectConstants() {
    }

    /** The kind of texture a frame arrives in: a normal 2D texture or an external (camera) one. */
    public enum TextureFormat {
        TEXTURE_2D,
        TEXTURE_OES
    }
}
