/*
 * Crops the input by sampling only a sub-rectangle of the texture, given in pixels from the
 * top-left corner and turned into OpenGL's 0..1 coordinates with the origin at the bottom-left;
 * the drawing itself is inherited from BackgroundFilter.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;

import com.galviza.lannetro.mv.model.TextureInfo;
import com.rentevo.mvlibrary.utils.ShaderUtils;

/**
 * 剪切滤镜，通过参数裁剪输入纹理，
 * 参数坐标以左上角为起点，内部换算为以左下角为原点的OpenGL坐标
 */
public class CropFilter extends BackgroundFilter {
    public CropFilter(Context context) {
        super(context);
        vertexBuffer = ShaderUtils.toFloatBuffer(vertexCoords);
        textureBuffer = ShaderUtils.toFloatBuffer(textureCoords);
    }

    /**
     * 裁剪指定范围内的纹理
     *
     * @param info           裁剪区域，x是左边起始位置到纹理左边的距离，y是上边起点到纹理顶边的距离
     * @param textureWidth   输入纹理宽度
     * @param textureHeight  输入纹理高度
     */
    public void updateTexCoords(TextureInfo info, int textureWidth, int textureHeight) {
        if (info == null || textureWidth == 0 || textureHeight == 0) {
            return;
        }
        // Example: a region with x=20, y=10, width=100 and height=50 in a 200x100 texture gives
        // leftX 0.1, rightX 0.6, top 0.9 and bottom 0.4.
        float leftX = info.x * 1.0f / textureWidth;
        float rightX = leftX + info.width * 1.0f / textureWidth;
        float openglLeftY = 1.0f - info.y * 1.0f / textureHeight;
        float openglBottomY = openglLeftY - info.height * 1.0f / textureHeight;
        textureCoords = new float[]{
                leftX, openglBottomY,//左下角
                rightX, openglBottomY,//右下角
                leftX, openglLeftY,//左上角
                rightX, openglLeftY//右上角
        };
        // The buffer is rebuilt so the next draw samples only the cropped region; a null info or a
        // zero size returns early and keeps the previous coordinates.
        textureBuffer = ShaderUtils.toFloatBuffer(textureCoords);
    }
}
