package dialog;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.talriza.chat.R;
import com.tn.module.video.manager.guide.ImageListGuideManager;

/**
 * The swipe hint over an image-list item (ImageListGuideManager): while it shows, the manager drags
 * the pager left as a demo and, when that ends, back again; a tap or back closes it, and the manager
 * then records the guide as shown.
 */
public class GuideDialogFragment extends GuideHintDialog {

    private ImageListGuideManager guideManager;

    public GuideDialogFragment() {
    }

    public void setGuideManager(ImageListGuideManager manager) {
        this.guideManager = manager;
    }

    public boolean isDialogShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    protected int getHintRes() {
        return R.string.left_all_guide;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (guideManager != null) {
            guideManager.startPagerAnimation(true);
        }
    }

    /** The demo drag to the left ended: drag back. */
    public void onLeftAnimationEnd() {
        if (guideManager != null && isDialogShowing()) {
            guideManager.startPagerAnimation(false);
        }
    }

    /** The drag back ended: the demo is over. */
    public void onRightAnimationEnd() {
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (guideManager != null) {
            guideManager.setShownFlag(true);
            guideManager.notifyDismissed();
        }
    }
}
