package app.res5;

import com.talriza.chat.R;

/**
 * The color resources of the IM screens, by the names the code uses.
 */
public final class ColorRes {
    public static final int black_20_p = R.color.black_20_p;
    public static final int color_default_6 = R.color.color_default_6;
    public static final int im_receiver_bg_color = R.color.im_receiver_bg_color;

    private ColorRes() {
    }
}
