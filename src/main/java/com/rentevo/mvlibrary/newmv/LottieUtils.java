/*
 * Reads image sizes from an animation folder that holds a Lottie data.json. loadSizes makes one
 * Size for each image asset and gives it the position listed for that asset's id in the
 * sourceIndex map of sourceInfo.json, then sorts by that position. loadSizeInfo also lists the
 * asset sizes, without positions, and adds the overall composition size, converted by toDp. Types
 * 1, 2 and 3 skip the files and use fixed sizes. Exceptions are printed and swallowed, so a caller
 * gets an empty or partial result instead of an error.
 */
package com.rentevo.mvlibrary.newmv;

import android.content.Context;

import androidx.annotation.Keep;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.galviza.lannetro.mv.model.SourceInfo;
import com.rentevo.mvlibrary.utils.JsonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LottieUtils {

    /**
     * Divides pixels by the display density and drops the fraction: for example, 1080 at density
     * 3.0 gives 360.
     */
    private int toDp(Context context, int i) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (i / density);
    }

    public List<Size> loadSizes(int type, String path) {
        List<Size> sizes = new ArrayList<>();
        // These types never read the folder and always return exactly one entry.
        if (type == 1 || type == 2 || type == 3) {
            sizes.add(new Size(540, 960));
        } else {
            FileInputStream fileInputStream = null;
            try {
                SourceInfo sourceInfo = JsonUtils.readSourceInfo(path + File.separator + "sourceInfo.json");
                // Stays null when sourceInfo.json gives nothing, so every asset keeps index 0.
                Map<String, Integer> sourceIndex = null;
                if (sourceInfo != null) {
                    sourceIndex = sourceInfo.sourceIndex;
                }
                // Kept in a variable so the finally block can close it on both success and
                // failure.
                fileInputStream = new FileInputStream(path + File.separator + "data.json");
                com.airbnb.lottie.LottieComposition composition = LottieCompositionFactory.fromJsonInputStreamSync(fileInputStream,
                        path + File.separator + "data.json").getValue();
                Map<String, LottieImageAsset> assetMap = null;
                if (composition != null) {
                    assetMap = composition.getImages();
                }
                if (assetMap != null) {
                    Collection<LottieImageAsset> assetSet = assetMap.values();
                    for (LottieImageAsset asset : assetSet) {
                        Size size = new Size(asset.getWidth(), asset.getHeight());
                        if (sourceIndex != null) {
                            // An asset id missing from the map keeps index 0, so all such assets
                            // sort to the front.
                            Integer index = sourceIndex.get(asset.getId());
                            if (index != null) {
                                size.setIndex(index);
                            }
                        }
                        sizes.add(size);
                    }
                    // Collections.sort is stable, so sizes with the same index keep the map's
                    // iteration order.
                    Collections.sort(sizes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return sizes;
    }

    public PreviewSizes loadSizeInfo(Context context, int type, String path) {
        List<Size> sizes = new ArrayList<>();
        Size size = null;
        if (type == 1 || type == 2 || type == 3) {
            // The list entry and the overall size are separate objects with the same fixed
            // dimensions.
            sizes.add(new Size(544, 960));
            size = new Size(544, 960);
        } else {
            try {
                com.airbnb.lottie.LottieComposition file = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(path + File.separator + "data.json"),
                        path + File.separator + "data.json").getValue();
                Map<String, LottieImageAsset> assetMap = null;
                if (file != null) {
                    assetMap = file.getImages();
                    // The width and height come from the composition bounds and are then passed
                    // through toDp.
                    int width = file.getBounds().right - file.getBounds().left;
                    width = toDp(context, width);
                    int height = file.getBounds().bottom - file.getBounds().top;
                    height = toDp(context, height);
                    // size stays null if the composition is null or an exception is thrown, so
                    // getSize can return null.
                    size = new Size(width, height);
                }
                if (assetMap != null) {
                    Collection<LottieImageAsset> assetSet = assetMap.values();
                    for (LottieImageAsset asset : assetSet) {
                        // No index is set here, so the list is in the map's iteration order.
                        sizes.add(new Size(asset.getWidth(), asset.getHeight()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new PreviewSizes(sizes, size);
    }

    /**
     * A non-static inner class, so code outside LottieUtils needs a LottieUtils instance to create
     * one.
     */
    @Keep
    public class Size implements Comparable<Size> {
        int width;
        int height;
        int index;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Orders by index alone, lowest first. Width and height are ignored, so sizes with equal
         * index compare as equal.
         */
        @Override
        public int compareTo(Size o) {
            return this.index - o.index;
        }
    }

    /**
     * Pairs the list of asset sizes with the overall size, which may be null.
     */
    public class PreviewSizes {
        List<Size> sizes;
        Size size;

        public PreviewSizes(List<Size> sizes, Size size) {
            this.sizes = sizes;
            this.size = size;
        }

        public Size getSize() {
            return size;
        }
    }
}
