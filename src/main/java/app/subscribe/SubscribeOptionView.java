/*
 * Shows a panel in the host activity whose texts and action depend on a type, either phone check
 * or login. showType stores the type, then inflates the panel from a ViewStub the first time or
 * shows it again later. A tap on the action button is throttled by ClickGuard, plays a click
 * animation, then opens PhoneCheckActivity or the login flow. The close view hides the panel and
 * keeps the stored type.
 */
package app.subscribe;

import android.animation.Animator;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.talriza.chat.R;
import com.talriza.chat.me.login.verification.phonecheck.PhoneCheckActivity;
import com.talriza.chat.utils.AnimUtils;

import app.norvolin.ShareConfig;

import app.util2.ClickGuard;

import login.LoginLauncher;

public class SubscribeOptionView implements View.OnClickListener {

    private androidx.appcompat.app.AppCompatActivity hostActivity;
    private ClickGuard clickThrottle;

    /**
     * Null until the first showType. hidePanel relies on it being set.
     */
    public View panel;

    private TextView headlineText;
    private TextView detailText;
    private TextView actionText;

    /**
     * Stays 0 until showType sets it. It is read both for the texts and to choose which screen to
     * launch.
     */
    private int subscribeType;

    public SubscribeOptionView(androidx.appcompat.app.AppCompatActivity hostActivity) {
        this.hostActivity = hostActivity;
        clickThrottle = new ClickGuard(hostActivity.getLifecycle());
    }

    /**
     * Only the first call inflates the layout. Later calls return early and show the existing
     * panel again with the texts for the current type.
     */
    private void setupViews() {
        if (panel != null) {
            panel.setVisibility(View.VISIBLE);
            panel.setOnClickListener(this);
            applyTypeTexts();
            return;
        }

        // Once the stub has been inflated it is no longer found, and the lookups below run against
        // whatever views are present.
        ViewStub stub = hostActivity.findViewById(R.id.single_dialog_stub);
        if (stub != null) {
            stub.setLayoutResource(R.layout.subscribe_option_layout);
            stub.inflate();
        }

        hostActivity.findViewById(R.id.subscribe_close).setOnClickListener(view -> hidePanel(view));
        panel = hostActivity.findViewById(R.id.subscribe_dialog_layout);
        // The panel gets a click listener, so taps on it are consumed, even though onClick acts
        // only on the button id.
        panel.setOnClickListener(this);

        headlineText = hostActivity.findViewById(R.id.subscribe_dialog_title);
        detailText = hostActivity.findViewById(R.id.subscribe_info);
        actionText = hostActivity.findViewById(R.id.subscribe_btn_text);
        applyTypeTexts();
        actionText.setOnClickListener(this);
    }

    private void applyTypeTexts() {
        // Any other type keeps the current texts.
        if (subscribeType == ShareConfig.TYPE_PHONE_CHECK) {
            actionText.setText(R.string.phone);
            headlineText.setText(R.string.mine_txt_title_follow);
            detailText.setText(R.string.txt_follow_phone_verification);
        } else if (subscribeType == ShareConfig.TYPE_LOGIN) {
            actionText.setText(R.string.google);
            headlineText.setText(R.string.mine_txt_title_follow);
            detailText.setText(R.string.txt_follow_google_verification);
        }
    }

    /**
     * Runs after the click animation. A type other than the two handled here does nothing.
     */
    private void launchSubscribe(View view, Animator animator) {
        if (subscribeType == ShareConfig.TYPE_PHONE_CHECK) {
            PhoneCheckActivity.start(hostActivity,
                    ShareConfig.PHONE_CHECK_SOURCE, 2);
        } else if (subscribeType == ShareConfig.TYPE_LOGIN) {
            LoginLauncher.startLikeLoginForResult(
                    hostActivity, ShareConfig.LOGIN_SOURCE, "third_music_subscribe");
        }
    }

    /**
     * The type is set before setupViews so the panel shows the matching texts.
     */
    public boolean showType(int type) {
        subscribeType = type;
        setupViews();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps that ClickGuard judges too rapid, with 300 as the limit, are dropped.
        if (clickThrottle.isRapidClickOn(v, 300)) {
            return;
        }
        switch (v.getId()) {
            case R.id.subscribe_btn_text: {
                AnimUtils.playClickAnimation(v, hostActivity.getLifecycle(),
                        (view, animator) -> launchSubscribe(view, animator));
                break;
            }
        }
    }

    private void hidePanel(View view) {
        // Only hides the panel. The views and the type stay, so the next showType reuses them.
        panel.setVisibility(View.GONE);
    }
}
