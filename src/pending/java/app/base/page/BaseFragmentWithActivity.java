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
    public void d4(boolean hidden) {
        // Stored before super so anything super.d4 calls already sees the new value through
        // isHiddenState.
        hiddenState = hidden;
        super.d4(hidden);
    }

    @Override
    public void z2(Activity activity) {
        super.z2(activity);
    }

    @Override
    public void B2(Context context) {
        super.B2(context);
        // Throws ClassCastException if the attached context is not an Activity.
        setHostActivity((Activity) context);
    }

    protected void setHostActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public final boolean isHiddenState() {
        return hiddenState;
    }
}
