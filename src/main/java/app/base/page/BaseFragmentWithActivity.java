package app.base.page;

import android.app.Activity;
import android.content.Context;

import com.talriza.chat.base.ui.BaseFragment;

/**
 * Fragment that keeps a reference to its host Activity and its last hidden flag.
 */
public abstract class BaseFragmentWithActivity extends BaseFragment {
    protected Activity hostActivity;
    private boolean hiddenState = false;

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        // Stored before super so anything super.setUserVisibleHint calls already sees the new value through
        // isHiddenState.
        hiddenState = hidden;
        super.setUserVisibleHint(hidden);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the attached context is not an Activity.
        setHostActivity((Activity) context);
    }

    protected void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public final boolean isHiddenState() {
        return hiddenState;
    }

    /*
     * Page hooks that the camera pages (DuetVideoPlayFragment, TrendVideoPlayFragment2) override; this base
     * runs no logic of its own through them yet.
     */
    protected void initData() {
    }

    protected void onInitPage() {
    }

    protected boolean needAudioFocus() {
        return true;
    }

    protected boolean isDefaultEnabled() {
        return true;
    }
}
