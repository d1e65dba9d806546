/*
 * Turns mask tags into cached GL image textures. A tag with a list of images picks one through its
 * source index modulo the list size; a tag with no list falls back to the Lottie asset's own file.
 * Each texture is decoded from a bitmap cropped to the asset size, flipped, uploaded and then
 * recycled, and is cached by tag until release() deletes all of them. Negative results are
 * sentinels: -1 means no source, -2 means an .mp4 video, and -3 means an empty list for
 * getTextureIndex.
 */
package com.galviza.lannetro.mv.component;

import android.graphics.Bitmap;

import com.airbnb.lottie.LottieImageAsset;
import com.galviza.lannetro.mv.model.SourceInfo;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.utils.BitmapUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GLTextureComponent {

    private final Map<String, Integer> mTextureHashMap = new HashMap<>();

    /**
     * Source index per mask tag, taken from SourceInfo; it may be null, in which case list-based
     * lookups return -1.
     */
    private final Map<String, Integer> mImageSourceMap;

    private final String mFolder;

    public GLTextureComponent(String folder, SourceInfo sourceInfo) {
        mFolder = folder;
        mImageSourceMap = sourceInfo.sourceIndex;
    }

    private int createTextureWithAsset(LottieImageAsset asset) {
        if (asset == null) {
            return -1;
        }
        // The parts are joined with no separator added, so the folder and directory names must
        // carry their own trailing separators.
        String file = mFolder + asset.getDirName() + asset.getFileName();
        if (file.contains(".mp4")) {
            return -2;
        }
        return createTextureWithFile(file, asset.getWidth(), asset.getHeight());
    }

    private int createTextureWithFile(String filePath, int targetWidth, int targetHeight) {
        File file = new File(filePath);
        Bitmap bitmap = BitmapUtil.cropBitmapFromFile(file, targetWidth, targetHeight);
        bitmap = BitmapUtil.flipBitmap(bitmap, false, true,true);
        int texture = GlUtil.createImageTexture(bitmap);
        if (bitmap != null) {
            // The bitmap is only needed for the upload and is recycled right after.
            bitmap.recycle();
        }
        return texture;
    }

    public int getTextureIndex(List<String> imgList, String maskTag) {
        if (imgList == null || imgList.size() == 0) {
            return -3;
        }

        if (mImageSourceMap == null) {
            return -1;
        }
        Integer sourceIndexArray = mImageSourceMap.get(maskTag);
        if (sourceIndexArray != null) {
            // Example: a source index of 5 and three images select index 2.
            return sourceIndexArray % imgList.size();
        }

        return -1;
    }

    /**
     * Loads and caches the texture for the given mask tag.
     * Returns -2 for video sources and -1 when no source is found.
     */
    public int loadTexture(List<String> imgList, String maskTag, LottieImageAsset asset) {
        Integer sourceIndex = mTextureHashMap.get(maskTag);
        if (sourceIndex != null) {
            return sourceIndex;
        }

        if (imgList == null || imgList.isEmpty()) {
            int texture = createTextureWithAsset(asset);
            // A -2 result is not cached, so each call checks the asset again.
            if (texture == -2) {
                return texture;
            }
            mTextureHashMap.put(maskTag, texture);
            return texture;
        }
        if (mImageSourceMap == null) {
            return -1;
        }
        Integer sourceIndexArray = mImageSourceMap.get(maskTag);
        if (sourceIndexArray != null) {
            int textureIndex = sourceIndexArray % imgList.size();
            if (imgList.get(textureIndex).contains(".mp4")) {
                return -2;
            }

            // The asset must be non-null on this path, because its width and height set the crop
            // size.
            int texture = createTextureWithFile(imgList.get(textureIndex), asset.getWidth(), asset.getHeight());
            mTextureHashMap.put(maskTag, texture);
            return texture;
        }

        return -1;
    }

    public void release() {
        for (Integer texture : mTextureHashMap.values()) {
            // Every cached id is deleted and the map is then cleared, so later loads create fresh
            // textures.
            GlUtil.deleteTextureId(new int[]{texture});
        }
        mTextureHashMap.clear();
    }

    public String getMoviePath(LottieImageAsset asset) {
        // Built the same way as in createTextureWithAsset, so it gives the file of an asset for
        // which loadTexture returned -2.
        return mFolder + asset.getDirName() + asset.getFileName();
    }
}
