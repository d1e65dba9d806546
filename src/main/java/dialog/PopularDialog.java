package dialog;

import com.talriza.chat.R;

/**
 * The popular feed's network-error notice (shown once when the first load fails with no video on screen); any tap closes it.
 */
public class PopularDialog extends GuideHintDialog {

    @Override
    protected int getHintRes() {
        return R.string.lannetro_network_error_tap_retry;
    }
}
