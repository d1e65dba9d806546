/*
 * Runs one pass of a separable Gaussian blur on the GPU. The shader pair is generated from radius
 * and sigma, so the weights and sample offsets are baked into the source as constants. Subclasses
 * choose the axis by setting texelWidthOffset and texelHeightOffset in runOnDrawTasks, which
 * drawFrameOffScreen calls after binding the program and recording the frame size. Changing the
 * radius or sigma deletes the program, regenerates both shaders and reloads the locations. Each
 * draw renders the input texture into a frame buffer taken from a cache, returns it still locked
 * and unlocks the input. The constructor and all setters issue GL calls, so they need a current GL
 * context.
 */
package com.galviza.lannetro.mv.gaussian;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.util.Locale;

public abstract class GLGaussianBlurBase {
    private final static String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                                       \n" +
            "attribute vec4 aPosition;                                                      \n" +
            "attribute vec2 inputTextureCoordinate;                                         \n" +
            "varying vec2 textureCoordinate;                                                \n" +
            "void main() {                                                                  \n" +
            "    gl_Position = uMVPMatrix * aPosition;                                      \n" +
            "    textureCoordinate = inputTextureCoordinate;                                \n" +
            "}                                                                              \n";

    private final static String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;                                                       \n" +
            "varying vec2 textureCoordinate;                                                \n" +
            "uniform sampler2D inputImageTexture;                                           \n" +
            "void main() {                                                                  \n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);            \n" +
            "}                                                                              \n";

    private int mProgramHandle;
    private int muMVPMatrixLoc;
    private final Drawable2d mDrawable2d;
    private int maPositionLoc;
    private int maTextureCoordLoc;
    private int mInputTextureHandle;
    /**
     * The constructor overwrites these defaults. A radius below 1 or a sigma of zero or less
     * selects the pass-through shaders.
     */
    private int mRadius = 4;
    private float mSigma = 2.0f;

    /**
     * Target of the most recent draw, and the buffer that draw returns.
     */
    protected FrameBuffer mOutputFrameBuffer;
    /**
     * Recorded at the start of each draw so subclasses can compute a one-texel step from the
     * current size.
     */
    protected int mFrameBufferWidth;
    protected int mFrameBufferHeight;

    public GLGaussianBlurBase(int radius, float sigma) {
        mRadius = radius;
        mSigma = sigma;

        // Both builders derive the same pair count, so the two shaders agree on the
        // blurCoordinates size of 1 + 2·min(ceil(radius/2), 7) and can link.
        mProgramHandle = GlUtil.createProgram(generateOptimizedVertexShaderString(radius, sigma).toString(),
                generateOptimizedFragmentShaderString(radius, sigma).toString());
        mDrawable2d = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
        getLocations();
    }

    /**
     * Deletes the program if one exists. The setters call it immediately before initProgram
     * replaces the handle.
     */
    private void destroyProgram() {
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = -1;
        }
    }

    /**
     * Builds the fragment shader, which sums the centre texel and symmetric neighbour samples with
     * normalised Gaussian weights; each pair of adjacent weights is merged into one weight used on
     * both sides. Example for radius 4 and sigma 2: the normalised weights are about 0.2042,
     * 0.1801, 0.1238, 0.0663 and 0.0276. That gives a centre weight of 0.2042 and pair weights of
     * 0.3039 and 0.0939, and 0.2042 + 2·0.3039 + 2·0.0939 ≈ 1.0.
     */
    @SuppressLint("DefaultLocale")
    private StringBuilder generateOptimizedFragmentShaderString(int radius, float sigma) {
        // The pass-through shaders declare no texel offset uniforms. The lookup in setFloat then
        // returns -1, and GL ignores glUniform1f at location -1.
        if (radius < 1 || sigma <= 0) {
            return new StringBuilder(FRAGMENT_SHADER_2D);
        }

        //计算高斯权重
        float[] standardGaussianWeights = new float[radius + 2];
        //全部权重计算后再归一化
        float sumOfWeights = 0.0f;
        // The array has one spare slot past the radius, which stays 0. For an odd radius the last
        // pair's second index (radius + 1) therefore reads zero; radius 3, for example, pairs
        // indices 1–2 and 3–4.
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // This is the normal density exp(-i²/2σ²)/sqrt(2πσ²) at distance i. Its scale cancels
            // out in the normalisation below.
            standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                //除中心点外两侧对称，权重计两次
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        //归一化高斯权重
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            // After this step the centre plus twice each side sums to 1, so the blur keeps overall
            // brightness.
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        //相邻两个权重合并为一次采样，最多通过 varying 传递 7 对偏移
        int numberOfOptimizedOffsets = radius / 2 + radius % 2;
        // The count is ceil(radius/2); radius 5 gives 3. The cap of 7 matches the vertex builder,
        // and radius 16 gives 8 pairs, one of which is handled as overflow below.
        int trueNumberOfOptimizedOffsets = Math.min(numberOfOptimizedOffsets, 7);

        StringBuilder shaderStringBuilder = new StringBuilder();
        // Locale.US keeps '.' as the decimal separator, so every %f literal is valid GLSL whatever
        // the device locale.
        shaderStringBuilder.append(String.format(Locale.US, "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform highp float texelWidthOffset;\n" +
                "uniform highp float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n", 1 + trueNumberOfOptimizedOffsets * 2));
        shaderStringBuilder.append("void main() {\n" +
                "lowp vec4 sum = vec4(0.0);\n");
        // blurCoordinates[0] is the unshifted coordinate, so the centre weight is applied exactly
        // once.
        shaderStringBuilder.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n", standardGaussianWeights[0]));

        for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < trueNumberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
            int firstWeightIndex = currentBlurCoordinateIndex * 2 + 1;
            int secondWeightIndex = currentBlurCoordinateIndex * 2 + 2;
            // The merged weight is applied twice: odd slot 2i+1 holds the +offset sample and even
            // slot 2i+2 holds the −offset sample of the same pair.
            float optimizedWeight = standardGaussianWeights[firstWeightIndex] + standardGaussianWeights[secondWeightIndex];
            shaderStringBuilder.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", firstWeightIndex, optimizedWeight));
            shaderStringBuilder.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", secondWeightIndex, optimizedWeight));
        }

        //超出 varying 数量的偏移在片元着色器中计算
        if (numberOfOptimizedOffsets > trueNumberOfOptimizedOffsets) {
            // singleStepOffset is declared only when overflow samples need it.
            shaderStringBuilder.append("highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
        }
        for (int currentOverflowOffset = trueNumberOfOptimizedOffsets; currentOverflowOffset < numberOfOptimizedOffsets; currentOverflowOffset++) {
            int firstWeightIndex = currentOverflowOffset * 2 + 1;
            float firstWeight = standardGaussianWeights[firstWeightIndex];
            int secondWeightIndex = currentOverflowOffset * 2 + 2;
            float secondWeight = standardGaussianWeights[secondWeightIndex];
            float optimizedWeight = firstWeight + secondWeight;
            // This uses the same weight-averaged offset as the vertex builder, computed here
            // because no varying slot is left. For radius 16, the eighth pair merges weights 15
            // and 16.
            float optimizedOffset = (firstWeight * firstWeightIndex + secondWeight * secondWeightIndex) / optimizedWeight;
            shaderStringBuilder.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight));
            shaderStringBuilder.append(String.format(Locale.US, "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n", optimizedOffset, optimizedWeight));
        }

        // Writes the accumulated sum unchanged and closes main.
        return shaderStringBuilder.append("gl_FragColor = sum; \n }");
    }

    /**
     * Builds the vertex shader, which computes every sample coordinate per vertex so the fragment
     * shader only reads varyings. Each merged offset is the weight-averaged position of its two
     * texels. For radius 4 and sigma 2 that is (0.1801·1 + 0.1238·2)/0.3039 ≈ 1.407 and (0.0663·3
     * + 0.0276·4)/0.0939 ≈ 3.294 texels.
     */
    @SuppressLint("DefaultLocale")
    private StringBuilder generateOptimizedVertexShaderString(int radius, float sigma) {
        if (radius < 1 || sigma <= 0) {
            return new StringBuilder(VERTEX_SHADER);
        }

        //计算高斯权重
        float[] standardGaussianWeights = new float[radius + 2];
        //全部权重计算后再归一化
        float sumOfWeights = 0.0f;
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0) / (2.0 * Math.pow(sigma, 2.0))));
            if (currentGaussianWeightIndex == 0) {
                sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
            } else {
                //除中心点外两侧对称，权重计两次
                sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
            }
        }

        //归一化高斯权重
        for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
            standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
        }

        //相邻两个权重合并为一次采样，最多通过 varying 传递 7 对偏移
        int numberOfOptimizedOffsets = Math.min(radius / 2 + radius % 2, 7);
        //合并后的采样偏移：两个像素位置按权重插值
        float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];
        for (int i = 0; i < numberOfOptimizedOffsets; i++) {
            int firstWeightIndex = i * 2 + 1;
            float firstWeight = standardGaussianWeights[firstWeightIndex];
            int secondWeightIndex = i * 2 + 2;
            float secondWeight = standardGaussianWeights[secondWeightIndex];
            // When the second weight is the zero spare slot, the offset equals firstWeightIndex
            // exactly; radius 1, for example, gives an offset of 1.0.
            optimizedGaussianOffsets[i] = (firstWeight * firstWeightIndex + secondWeight * secondWeightIndex) / (firstWeight + secondWeight);
        }

        StringBuilder shaderStringBuilder = new StringBuilder();
        shaderStringBuilder.append(String.format(Locale.US, "\n" +
                "uniform mat4 uMVPMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform float texelWidthOffset;\n" +
                "uniform float texelHeightOffset;\n" +
                "varying highp vec2 blurCoordinates[%d];\n" +
                "void main()\n" +
                "{\n" +
                "gl_Position = uMVPMatrix * aPosition;\n" +
                "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n", 1 + numberOfOptimizedOffsets * 2));
        // The attribute is declared as vec4 but fed two floats per vertex, so only .xy carries
        // data.
        shaderStringBuilder.append("blurCoordinates[0] = inputTextureCoordinate.xy;\n");
        for (int i = 0; i < numberOfOptimizedOffsets; i++) {
            // The +offset goes in odd slots and the −offset in even slots, in the order the
            // fragment shader reads them.
            shaderStringBuilder.append(String.format(Locale.US, "blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * (%f);", i * 2 + 1, optimizedGaussianOffsets[i]));
            shaderStringBuilder.append(String.format(Locale.US, "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * (%f);", i * 2 + 2, optimizedGaussianOffsets[i]));
        }

        return shaderStringBuilder.append("}\n");
    }

    /**
     * Fetches the locations drawFrameOffScreen uses; the texel offset uniforms are looked up per
     * call in setFloat instead. Locations belong to one program, so this must run again after
     * every rebuild.
     */
    private void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(
                mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
    }

    /**
     * Rebuilds from the stored mRadius and mSigma, so callers must update those fields first.
     */
    private void initProgram() {
        mProgramHandle = GlUtil.createProgram(generateOptimizedVertexShaderString(mRadius, mSigma).toString(),
                generateOptimizedFragmentShaderString(mRadius, mSigma).toString());
    }

    /**
     * Renders the input buffer's texture through this pass into a cache buffer of width × height
     * and returns that buffer locked.
     */
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inFrameBuffer, int width, int height, float[] matrix) {
        // runOnDrawTasks divides by these values; a width of 1080, for example, gives a step of
        // about 0.000926.
        mFrameBufferWidth = width;
        mFrameBufferHeight = height;
        GlUtil.checkGlError("draw start");
        mOutputFrameBuffer = framebufferCache.requestFramebufferWithProperties(width, height, false);
        mOutputFrameBuffer.lock();
        GlUtil.checkGlError("glBindFramebuffer");
        mOutputFrameBuffer.activateFramebufferForRendering();
        // Clears to transparent black so a reused cache buffer shows no old content.
        GLES20.glClearColor(0f, 0f, 0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");
        // Set input texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inFrameBuffer.getTextureId());
        // Points the sampler at texture unit 0, where the input was just bound.
        GLES20.glUniform1i(mInputTextureHandle, 0);
        GlUtil.checkGlError("glBindTexture");

        // Must come after glUseProgram, because glUniform writes only to the program currently in
        // use.
        runOnDrawTasks();

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, matrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Each vertex has two floats; the 8-byte stride is 2 × 4-byte floats.
        GLES20.glVertexAttribPointer(maPositionLoc, 2,
                GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2,
                GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // The full-rectangle strip covers the whole target, so every output pixel is blurred.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Done -- disable vertex array, texture, and program.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        // The input is unlocked here. In the two-pass blur this releases the intermediate buffer
        // from the first pass.
        inFrameBuffer.unlock();

        return mOutputFrameBuffer;
    }

    protected abstract void runOnDrawTasks();

    /**
     * Looks up the location by name on each call, so it only takes effect while this program is
     * bound.
     */
    protected void setFloat(final String locationName, final float floatValue) {
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgramHandle, locationName), floatValue);
    }

    /**
     * Rebuilds only when the value changes. Sigma is kept, so the new weights use the new radius
     * with the old sigma.
     */
    public void setRadius(int radius) {
        if (radius == mRadius) {
            return;
        }
        mRadius = radius;
        destroyProgram();
        initProgram();
        getLocations();
    }

    /**
     * Rounds sigma to the nearest integer and derives the radius from it, replacing any radius set
     * earlier. For sigma 2: sqrt(2π·4) ≈ 5.013, ln(5.013/256) ≈ −3.933 and sqrt(8·3.933) ≈ 5.61;
     * this floors to 5, which becomes radius 6. A sigma that rounds below 1, such as 0.4, gives
     * radius 0 and the pass-through shaders.
     */
    public void setSigma(float sigma) {
        if (sigma == mSigma) {
            return;
        }
        sigma = Math.round(sigma);
        mSigma = sigma;
        int newRadius = 0;
        if (mSigma >= 1) {
            // 取高斯权重不低于 1/256 的最大半径
            double lnResult = Math.log(1.0f / 256f * Math.sqrt(2.0 * Math.PI * Math.pow(mSigma, 2.0)));
            int gaosi = (int) Math.floor(Math.sqrt((-2.0 * Math.pow(mSigma, 2.0)) * lnResult));
            // 奇数半径加一，结果为偶数
            newRadius = (gaosi) % 2 + gaosi;
        }
        mRadius = newRadius;
        destroyProgram();
        initProgram();
        getLocations();
    }

    /**
     * Deletes the GL program, so it must run with the owning context current.
     */
    public void release() {
        destroyProgram();
    }
}
