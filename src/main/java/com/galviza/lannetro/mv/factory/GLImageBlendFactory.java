/*
 * Maps an integer blend-mode id to a new GLImageBlendBase instance, creating a fresh object on
 * every call. Six ids have their own classes: normal, add, lighten, multiply, screen and soft
 * light. Every other value, including the other declared ids and any negative or out-of-range
 * number, gets a normal blend.
 */
package com.galviza.lannetro.mv.factory;

import com.galviza.lannetro.mv.blend.GLImageBlendAdd;
import com.galviza.lannetro.mv.blend.GLImageBlendBase;
import com.galviza.lannetro.mv.blend.GLImageBlendLighten;
import com.galviza.lannetro.mv.blend.GLImageBlendMultiply;
import com.galviza.lannetro.mv.blend.GLImageBlendNormal;
import com.galviza.lannetro.mv.blend.GLImageBlendScreen;
import com.galviza.lannetro.mv.blend.GLImageBlendSoftLight;

public class GLImageBlendFactory {

    /**
     * Ids run from 0x00 to 0x10. Only the ones named in the switch below choose a class other than
     * normal.
     */
    private static final int BLEND_NORMAL_TYPE = 0x00;
    private static final int BLEND_MULTIPLY_TYPE = 0x01;
    private static final int BLEND_SCREEN_TYPE = 0x02;
    private static final int BLEND_OVERLAY_TYPE = 0x03;
    private static final int BLEND_DARKEN_TYPE = 0x04;
    private static final int BLEND_LIGHTEN_TYPE = 0x05;
    private static final int BLEND_COLOR_DODGE_TYPE = 0x06;
    private static final int BLEND_COLOR_BURN_TYPE = 0x07;
    private static final int BLEND_HARD_LIGHT_TYPE = 0x08;
    private static final int BLEND_SOFT_LIGHT_TYPE = 0x09;
    private static final int BLEND_DIFFERENCE_TYPE = 0x0A;
    private static final int BLEND_EXCLUSION_TYPE = 0x0B;
    private static final int BLEND_HUE_TYPE = 0x0C;
    private static final int BLEND_SATURATION_TYPE = 0x0D;
    private static final int BLEND_COLOR_TYPE = 0x0E;
    private static final int BLEND_LUMINOSITY_TYPE = 0x0F;
    private static final int BLEND_ADD_TYPE = 0x10;

    /**
     * Never returns null. For example, 0x10 yields GLImageBlendAdd, while 0x03 or 99 falls to the
     * default case and yields GLImageBlendNormal.
     */
    public static GLImageBlendBase getBlendModeType(int nBlendModeId) {

        GLImageBlendBase instance;
        switch (nBlendModeId) {
            case BLEND_NORMAL_TYPE:
                instance = new GLImageBlendNormal();
                break;
            case BLEND_ADD_TYPE:
                instance = new GLImageBlendAdd();
                break;
            case BLEND_LIGHTEN_TYPE:
                instance = new GLImageBlendLighten();
                break;
            case BLEND_MULTIPLY_TYPE:
                instance = new GLImageBlendMultiply();
                break;
            case BLEND_SCREEN_TYPE:
                instance = new GLImageBlendScreen();
                break;
            case BLEND_SOFT_LIGHT_TYPE:
                instance = new GLImageBlendSoftLight();
                break;
            // The fallback matches case 0x00, so unknown ids still produce a usable blend.
            default:
                instance = new GLImageBlendNormal();
                break;

        }

        return instance;
    }
}
