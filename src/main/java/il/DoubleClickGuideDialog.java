package il;

import com.talriza.chat.R;

import dialog.GuideHintDialog;

/**
 * The double-tap-to-like hint of the video page (DoubleClickGuideManager).
 */
public class DoubleClickGuideDialog extends GuideHintDialog {

    @Override
    protected int getHintRes() {
        return R.string.video_guide_double_click_like;
    }
}
