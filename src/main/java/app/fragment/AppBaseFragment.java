/*
 * Base for fragments that build their content view once and hand the same view back each time the
 * framework asks for one. Clicks delivered to this fragment as a listener pass through a
 * lifecycle-bound ClickGuard before reaching onContentClick. It also maps numeric error codes to
 * toast messages and posts delayed work on a main handler while attached.
 */
package app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;

import app.base.page.BaseFragmentWithActivity;

import app.util2.ClickGuard;

import app.storage2.HandlerThreadManager;

public abstract class AppBaseFragment extends BaseFragmentWithActivity implements View.OnClickListener {
    private View      rootView;
    protected String  logTag;

    private ClickGuard clickGuard;

    /**
     * Falls back to the simple class name only while logTag is empty, so a subclass can preset its
     * own tag.
     */
    private String tag() {
        if (TextUtils.isEmpty(logTag)) {
            logTag = getClass().getSimpleName();
        }
        return logTag;
    }

    /**
     * Called only when no view is cached, so at most once per fragment instance.
     */
    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container,
                                              Bundle savedInstanceState);

    protected void onContentClick(View v) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append("onCreate: ").append(toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = createContentView(inflater, container, savedInstanceState);
        }
        // The cached view may still sit in the container from an earlier view creation; a View can
        // have only one parent, so it is detached before the framework adds it again.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        new StringBuilder().append("onCreateView: ").append(toString());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new StringBuilder().append("onDestroy: ").append(toString());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tag();
        new StringBuilder().append("onDetach: ").append(toString());
    }

    /**
     * 110005 and -99 only show a message; 110000 also tells the application the token expired; any
     * other code shows the generic request error.
     */
    protected void showErrorMessage(int code) {
        if (code == 110005) {
            showToastRes(com.talriza.chat.net.R.string.no_more_data);
        }else if (code == 110000) {
            showToastRes(com.talriza.chat.net.R.string.base_token_expired);
            VshowApplication.getInstance().onTokenExpired();
        }else if (code == -99) {
            showToastRes(com.talriza.chat.net.R.string.base_network_unavailable);
        }else  {
            showToastRes(R.string.request_error);
        }
    }
    @Override
    public void onPause() {
        tag();
        new StringBuilder().append("onPause: ").append(toString());
        super.onPause();
    }

    /**
     * The runnable is posted on the main handler only when getActivity() returns non-null. Otherwise it is
     * dropped, not queued.
     */
    protected void runDelayed(Runnable runnable, int delayMillis) {
        // Only the attach state at posting time is checked; once posted, the runnable runs after
        // delayMillis even if the fragment detaches meanwhile.
        Object attach = getActivity();
        if (attach != null) {
            HandlerThreadManager.getInstance().getMainHandler().postDelayed(runnable, delayMillis);
        }
    }

    @Override
    public void onResume() {
        tag();
        new StringBuilder().append("onResume: ").append(toString());
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tag();
        new StringBuilder().append("setUserVisibleHint: ").append(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        // Created lazily on the first click and bound to this fragment's lifecycle.
        if (clickGuard == null) {
            clickGuard = new ClickGuard(getLifecycle());
        }

        // Rapid repeat clicks are dropped here; subclasses override onContentClick, not onClick,
        // to keep this filter.
        if (clickGuard.isRapidClickView(v)) {
            return;
        }

        onContentClick(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        tag();
        new StringBuilder().append("onAttach: ").append(toString());
    }
}
