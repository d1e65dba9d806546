package dialog;

import com.talriza.chat.R;

/**
 * The following feed's network-error notice (shown when a load fails); any tap closes it.
 */
public class ErrorDialog extends GuideHintDialog {

    @Override
    protected int getHintRes() {
        return R.string.lannetro_network_error_tap_retry;
    }
}
