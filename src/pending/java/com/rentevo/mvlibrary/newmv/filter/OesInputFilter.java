/*
 * Draws an external OES texture through the oes_input fragment shader with the rotated coordinate
 * set. Overriding getTextureTarget makes every bind in the base class that asks for the target use
 * GL_TEXTURE_EXTERNAL_OES.
 */
package com.rentevo.mvlibrary.newmv.filter;

import android.content.Context;
import android.opengl.GLES11Ext;

import com.galviza.lannetro.tool.utils.Rotation;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.TexCoordUtils;

/**
 * OES纹理滤镜
 */
public class OesInputFilter extends BackgroundFilter {
    protected float[] rotatedTexCoords = TexCoordUtils.getRotatedTexCoords(Rotation.ROTATION_180, true, false);

    public OesInputFilter(Context context) {
        super(context, ShaderUtils.loadShader(context, "shader/vertex_normal.glsl"),
                ShaderUtils.loadShader(context, "shader/fragment_oes_input.glsl"));
        vertexBuffer = ShaderUtils.toFloatBuffer(vertexCoords);
        textureBuffer = ShaderUtils.toFloatBuffer(rotatedTexCoords);
    }

    @Override
    public int getTextureTarget() {
        // External textures can only be bound to this target; binding one to GL_TEXTURE_2D raises
        // a GL error and leaves nothing sampled.
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }
}
