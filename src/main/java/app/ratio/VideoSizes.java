/*
 * Shared width-by-height pixel pairs, index 0 the width and index 1 the height. The arrays are
 * mutable, so writing an element changes it for every user.
 */
package app.ratio;

public class VideoSizes {
    /** 竖 */
    public static final int[] size544x960 = new int[]{544, 960};
    /** 方 */
    public static final int[] size544x544 = new int[]{544, 544};
    /** 竖 */
    public static final int[] size512x640 = new int[]{512, 640};
    /** 横 */
    public static final int[] size960x544 = new int[]{960, 544};
    /** 横 */
    public static final int[] size640x512 = new int[]{640, 512};
}
