/*
 * Reads action bar sizing from the context's resources and configuration; instances come only from
 * create(context) because the constructor is private. Each method reads current values on every
 * call, so results follow configuration changes.
 */
package support.actionbar;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;

import app.res3.AttrIds;
import res.BoolRes;
import res.StyleRes;
import res.StyleableRes;

public class ActionBarConfig {

    private Context context;

    private ActionBarConfig(Context context) {
        this.context = context;
    }

    /**
     * Smallest width or width over 600 dp gives 5. Otherwise a screen narrower than 500 dp and
     * either at most 480 dp wide or at most 640 dp tall gives 3 from 360 dp wide, else 2; the rest
     * give 4. For example 411x731 dp gives 3.
     */
    public int getScreenSizeClass() {
        final Configuration config = context.getResources().getConfiguration();
        final int widthDp = config.screenWidthDp;
        final int heightDp = config.screenHeightDp;
        if (config.smallestScreenWidthDp <= 600
            && widthDp <= 600
            && (widthDp <= 960 || heightDp <= 720)
            && (widthDp <= 720 || heightDp <= 960)) {
            if (widthDp < 500
                && (widthDp <= 640 || heightDp <= 480)
                && (widthDp <= 480 || heightDp <= 640)) {
                if (widthDp >= 360) {
                    return 3;
                }
                return 2;
            }
            return 4;
        }
        return 5;
    }

    public int getActionBarHeight() {
        final TypedArray a = context.obtainStyledAttributes(null, StyleableRes.ActionBar, AttrIds.actionBarStyle, 0);
        // 0 is the fallback when the style sets no height.
        int height = a.getLayoutDimension(StyleableRes.ActionBar_height, 0);

        final Resources r = context.getResources();
        if (!hasEmbeddedTabs()) {
            // Without embedded tabs the height is capped at the stacked maximum.
            height = Math.min(height, r.getDimensionPixelSize(StyleRes.abc_action_bar_stacked_max_height));
        }
        // The TypedArray must be recycled after its last read and before returning.
        a.recycle();
        return height;
    }

    public static ActionBarConfig create(Context context) {
        return new ActionBarConfig(context);
    }

    public boolean isLegacyTargetSdk() {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // True when the app targets an API level below 14.
        return appInfo.targetSdkVersion < 14;
    }

    public int getHalfScreenWidth() {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer division rounds down: 1081 px gives 540.
        return metrics.widthPixels / 2;
    }

    public boolean showsOverflowMenuButton() {
        return true;
    }

    public int getStackedTabMaxWidth() {
        final Resources res = context.getResources();
        return res.getDimensionPixelSize(StyleRes.abc_action_bar_stacked_tab_max_width);
    }

    public boolean hasEmbeddedTabs() {
        final Resources res = context.getResources();
        return res.getBoolean(BoolRes.abc_action_bar_embed_tabs);
    }

}
