package ratio;

/**
 * Cover sizes by a post's ratio type (the recorder's ratios: 0/1 = 9:16, 2 = 1:1, 3 = 4:5, 4 = 5:4,
 * 5 = 16:9, as RecordVideoFragment.applyRatioSize exports them), in px for a 720 px-wide screen; the
 * album list scales them by screenWidth / 720.
 */
public final class RatioUtils {

    /** The cover width on a 720 px-wide screen; the height follows the ratio. */
    private static final int COVER_WIDTH = 480;

    private RatioUtils() {
    }

    /** {width, height}; an unknown type is shown as 9:16. */
    public static int[] getSizeForRatio(int ratioType) {
        switch (ratioType) {
            case 2:
                return new int[]{COVER_WIDTH, COVER_WIDTH};
            case 3:
                return new int[]{COVER_WIDTH, COVER_WIDTH * 5 / 4};
            case 4:
                return new int[]{COVER_WIDTH, COVER_WIDTH * 4 / 5};
            case 5:
                return new int[]{COVER_WIDTH, COVER_WIDTH * 9 / 16};
            default:
                return new int[]{COVER_WIDTH, COVER_WIDTH * 16 / 9};
        }
    }
}
