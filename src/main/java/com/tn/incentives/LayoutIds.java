/*
 * Named layout ids for the incentive screens. Each constant is the R.layout field of the same
 * name, spelled exactly as R spells it.
 */
package com.tn.incentives;

import com.talriza.chat.R;

/** Layout ids of the incentive screens. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int incentives_actiivty_tornetra_guide_click = R.layout.incentives_actiivty_tornetra_guide_click;
    public static final int incentives_activity_download_app = R.layout.incentives_activity_download_app;
    public static final int incentives_activity_tornetra_video_ad = R.layout.incentives_activity_tornetra_video_ad;
    public static final int incentives_activity_video_ad = R.layout.incentives_activity_video_ad;
}
