/*
 * Turns a pixel rectangle from TextureInfo into normalized 0..1 texture coordinates for a
 * width×height image, and builds a quad of vertex positions centred on the origin. Each array
 * holds four x,y pairs. The variants differ in whether y is flipped and in the order of the
 * corners.
 */
package com.galviza.lannetro.mv.utils;

import com.galviza.lannetro.mv.model.TextureInfo;

public class TextureUtil
{
    public static float[] getMultiColorTextureArray(TextureInfo textureInfo,int width, int height)
    {
        // Example: width 200, height 100, x 50, y 20 and a 100×40 rectangle give left 0.25, right
        // 0.75, and after the flip top 0.8, bottom 0.4. Float division means a width or height of
        // 0 yields infinity or NaN, not an exception.
        float left = (1.0f*textureInfo.x/width);
        float right = left+(1.0f*textureInfo.width/width);

        float top = 1.0f - (1.0f*textureInfo.y/height);
        float bottom = top - (1.0f*textureInfo.height/height);
        return new float[]{
                left, bottom,//左下
                right, bottom,//右下
                left, top,//左上
                right, top, //右上
        };
    }

    public static float[] getTextureArray(TextureInfo textureInfo, int width, int height)
    {
        float left = (1.0f*textureInfo.x/width);
        float right = left+(1.0f*textureInfo.width/width);

        // No flip here: the same example gives top 0.2 and bottom 0.6.
        float top = (1.0f*textureInfo.y/height);
        float bottom = top+(1.0f*textureInfo.height/height);

        return new float[]{
                left, top,//左上
                right, top,//右上
                left, bottom,//左下
                right, bottom, //右下

        };
    }

    /**
     * Produces the same values as getMultiColorTextureArray, but lists the top row first.
     */
    public static float[] getTextureArray2(TextureInfo textureInfo, int width, int height)
    {
        final float left = (1.0f*textureInfo.x/width);
        final float right = left+(1.0f*textureInfo.width/width);

        final float top = 1.0f - (1.0f*textureInfo.y/height);
        final float bottom = top - (1.0f*textureInfo.height/height);

        return new float[]{
                left, top,//左上
                right, top,//右上
                left, bottom,//左下
                right, bottom,//右下
        };
    }

    /**
     * x and y are half-extents: 1,1 spans -1..1 on both axes.
     */
    public static float[] getVertexArray(float x, float y)
    {
        return new float[]{
                -x, -y,//左下
                x, -y,//右下
                -x, y,//左上
                x, y,//右上
        };
    }
}
