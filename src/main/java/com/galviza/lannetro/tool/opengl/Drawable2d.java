/*
 * Holds a quad's vertex positions and texture coordinates as direct float buffers ready for
 * glVertexAttribPointer, taken either from the full-screen prefabs or from arrays the caller
 * gives. Replacing the vertices also recomputes the vertex count that draw calls use, while
 * replacing the texture coordinates leaves it alone.
 */
package com.galviza.lannetro.tool.opengl;

import java.nio.FloatBuffer;

/**
 * The vertices (x, y) and texture coordinates of a quad drawn as a triangle strip.
 * FULL_RECTANGLE has the usual texture orientation, FULL_RECTANGLE1 the one flipped vertically.
 */
public class Drawable2d {

    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    /**
     * Same corners as FULL_RECTANGLE_TEX_COORDS with v swapped between 0 and 1, so sampling
     * through it flips the picture vertically; e.g. the bottom-left vertex (-1, -1) reads v = 1.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS1 = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public enum Prefab {
        FULL_RECTANGLE, FULL_RECTANGLE1
    }

    public static final int COORDS_PER_VERTEX = 2;
    public static final int SIZEOF_FLOAT = 4;

    private FloatBuffer mVertexArray;
    private FloatBuffer mTexCoordArray;
    private int mVertexCount;

    public Drawable2d(Prefab shape) {
        // Any prefab other than FULL_RECTANGLE1 gets the usual coordinates; both prefabs share the
        // same positions.
        this(FULL_RECTANGLE_COORDS, shape == Prefab.FULL_RECTANGLE1 ? FULL_RECTANGLE_TEX_COORDS1 : FULL_RECTANGLE_TEX_COORDS);
    }

    public Drawable2d(float[] vertices, float[] texCoords) {
        updateVertexArray(vertices);
        updateTexCoordArray(texCoords);
    }

    public FloatBuffer getVertexArray() {
        return mVertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return mTexCoordArray;
    }

    public int getVertexCount() {
        return mVertexCount;
    }

    public int getCoordsPerVertex() {
        return COORDS_PER_VERTEX;
    }

    public int getVertexStride() {
        return COORDS_PER_VERTEX * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }

    public void updateVertexArray(float[] vertices) {
        mVertexArray = GlUtil.createFloatBuffer(vertices);
        // Two floats per vertex, so the 8 prefab floats give 4 vertices, the count a triangle
        // strip quad needs; integer division drops an odd trailing float.
        mVertexCount = vertices.length / COORDS_PER_VERTEX;
    }

    public void updateTexCoordArray(float[] texCoords) {
        // mVertexCount is not changed here, so the array should give two floats for each vertex
        // already set.
        mTexCoordArray = GlUtil.createFloatBuffer(texCoords);
    }
}
