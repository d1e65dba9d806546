package dialog;

import com.talriza.chat.R;

/**
 * The swipe-up hint of the video list (SwipeGuideManager).
 */
public class SwipeGuideDialog extends GuideHintDialog {

    @Override
    protected int getHintRes() {
        return R.string.common_guide_main_swipe;
    }
}
