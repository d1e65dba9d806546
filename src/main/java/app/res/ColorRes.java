package app.res;

import com.talriza.chat.R;

/**
 * The color resources of the base dialogs, by the names the code uses.
 */
public final class ColorRes {
    public static final int color_000000 = R.color.color_000000;
    public static final int transparent = R.color.transparent;
    public static final int white = R.color.white;

    private ColorRes() {
    }
}
