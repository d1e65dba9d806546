/*
 * Serves as the base activity for pages. It keeps the font scale at 1 on every Android version and
 * passes page-parameter and ComeFrom tracking to a ComeFromTracker delegate. It logs a page view
 * on each resume when a subclass enables it. loopRetry posts work through a LoopRetryManager. A
 * bean that comes back while the activity is resumed goes straight to onRefreshData; otherwise it
 * is chained onto pendingRetryBean. That chain is saved and restored with instance state and
 * replayed on the next onResume. When MonkeyDetector reports a monkey run, an InnerActionReceiver
 * is attached in onCreate and released again in finish or onDestroy.
 */
package app.base.page;

import logging.Logger2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import app.monkey.MonkeyExclusion;
import app.receiver.InnerActionReceiver;
import app.retry.LoopRetryManager;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.IntentRouter;
import com.talriza.chat.base.glide.GlideMemoryHelper;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import app.util2.AndroidUtils;
import app.util2.ToastUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;
import testing.MonkeyDetector;

public abstract class BaseActivity2 extends SwipeBackActivity
    implements MonkeyExclusion, PageParamsHolder, PageViewConfig, LogParamProvider, ActivityHost {

    /**
     * Simple class names that mark the framework activity class whose mFragments field
     * noteStateNotSavedCompat reads.
     */
    private final String[] activityClassNames = {"Activity", "FragmentActivity"};
    /**
     * Cached together with fragmentManagerTarget after the first successful lookup. If the method
     * was not found it stays null, so the reflective search runs again on every save.
     */
    private Method cachedNoteStateMethod;
    private Object fragmentManagerTarget;
    private final LogParamProvider delegate = new ComeFromTracker();
    private InnerActionReceiver leakTracker;
    public boolean mCameraActivityFlag = false;
    /**
     * Head of a chain of retry beans that arrived while the activity was not resumed, linked
     * through getOther. It survives recreation through the saved-state Bundle.
     */
    private LoopRetryBean pendingRetryBean;
    /**
     * Stays null until the first loopRetry call, so isRetryLimit answers false before then.
     */
    protected LoopRetryManager retryLimiter = null;

    @Override
    public void addParam(Intent intent, ComeFrom from) {
        delegate.addParam(intent, from);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Resources res = newBase.getResources();
        // On API levels above 24 the scale is pinned by building a context with fontScale 1;
        // getResources handles 24 and below.
        if (Build.VERSION.SDK_INT > 24 && res.getConfiguration().fontScale != 1) {
            Configuration configuration = res.getConfiguration();
            configuration.fontScale = 1;
            newBase = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public void finish() {
        // The null check and reset keep the receiver from being unregistered twice, since
        // onDestroy repeats the same release after finish.
        super.finish();
        if (leakTracker != null) {
            leakTracker.unregisterReceiver(this);
            leakTracker = null;
        }
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // On API 24 and below, any non-default font scale is undone by resetting the whole
        // configuration to defaults on each getResources call.
        if (Build.VERSION.SDK_INT <= 24 && resources.getConfiguration().fontScale != 1) {
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void init(Intent intent) {
        delegate.init(intent);
    }

    public boolean isRetryLimit(int type) {
        if (retryLimiter == null) {
            return false;
        }
        // A type counts as limited only once the manager reports it has reached its maximum
        // retries.
        return retryLimiter.isMaxRetried(type);
    }

    public void loopRetry(LoopRetryBean bean) {
        if (retryLimiter == null) {
            retryLimiter = new LoopRetryManager();
        }
        // A type that has used up its retries is logged and dropped without posting.
        if (retryLimiter.isMaxRetried(bean.getType())){
            Logger2.INSTANCE.log("LOOP_RETRY_TAG", "isRetryLimit type:" + bean.getType());
            return;
        }
        // The callback decides later whether the bean is delivered now or queued, depending on the
        // lifecycle state at that moment.
        retryLimiter.tryPost(bean, () -> retryOrQueue(bean));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The leak receiver exists only during monkey runs; in all other cases leakTracker stays
        // null and the release steps are skipped.
        if (MonkeyDetector.isUserMonkey()) {
            leakTracker = new InnerActionReceiver();
            leakTracker.onActivityCreated(this);
        }
        // A recreated activity logs the restored state here, and onRestoreInstanceState logs it
        // again through the delegate.
        if (savedInstanceState != null) {
            delegate.logRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (leakTracker != null) {
            leakTracker.unregisterReceiver(this);
            leakTracker = null;
        }
        // During monkey runs, Glide's memory cache is cleared on each destroy.
        if (MonkeyDetector.isUserMonkey()) {
            GlideMemoryHelper.clearMemory(getApplicationContext(), false);
        }
        if (retryLimiter != null) {
            // Drops whatever the retry manager still has pending, so no callback reaches a
            // destroyed activity.
            retryLimiter.clear();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key matches the one written in onSaveInstanceState. Anything that is not a
        // LoopRetryBean is ignored.
        Object data = savedInstanceState.getSerializable("key_loop_retry_bean");
        if (data instanceof LoopRetryBean) {
            pendingRetryBean = (LoopRetryBean) data;
        }
        delegate.logRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        logPageView();
        // Beans queued while paused, or restored from a previous instance, are delivered once the
        // page is visible again.
        if (pendingRetryBean != null) {
            refreshPendingData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the fragment manager is marked not saved only once the state Bundle
        // has been filled.
        noteStateNotSavedCompat();
        if (pendingRetryBean != null) {
            // Only the head is stored; the rest of the chain travels with it through the getOther
            // links.
            outState.putSerializable("key_loop_retry_bean", pendingRetryBean);
        }
        delegate.logSaveInstanceState(outState);
    }

    public void pvLog(LogRecord record) {
        pvLog(this, record);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The intent is first handed to IntentRouter.Launcher, and then the activity is still
        // started through super.
        IntentRouter.Launcher.startForResult(this, intent, requestCode, options);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void addParam(Bundle bundle, ComeFrom from) {
        delegate.addParam(bundle, from);
    }

    @Override
    public void init(Bundle bundle) {
        delegate.init(bundle);
    }

    public void pvLog(PageViewConfig config, LogRecord record) {
        // isPageLogEnabled defaults to false, so no page view reaches LogManager unless a subclass
        // overrides it.
        if (!isPageLogEnabled()) return;
        LogManager.INSTANCE.logEvent(config.getPageId(), config.getClsName(), record);
    }

    public final void showToast(String message) {
        ToastUtils2.getInstance().show(getLifecycle(), getApplicationContext(), message);
    }

    public final void showToast(int strResId) {
        String str = getString(strResId);
        showToast(str);
    }

    protected boolean isPageLogEnabled() {
        return false;
    }

    /**
     * override method for custom log
     */
    protected void logPageView() {
        // Called from every onResume with a null record. Overriding it replaces the default
        // page-view log.
        pvLog(this, null);
    }

    @Override
    public void exitActivity() {
        this.finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getClsName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int getPageId() {
        // Default page id reported to LogManager, unless a subclass overrides it.
        return 1000;
    }

    @Override
    public String getPathID() {
        return delegate.getPathID();
    }

    @Override
    public boolean hadPathId() {
        return delegate.hadPathId();
    }

    @Override
    public boolean isActivityFinishing() {
        return this.isFinishing();
    }

    @Override
    public boolean isCameraActivityFlag() {
        return mCameraActivityFlag;
    }

    @Override
    public ComeFrom logComeFrom() {
        return delegate.logComeFrom();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRefreshData(LoopRetryBean bean) {

    }

    @Override
    public boolean pvEnable() {
        return isPageLogEnabled();
    }

    @Override
    public void setLogComeFrom(ComeFrom comeFrom) {
        delegate.setLogComeFrom(comeFrom);
    }

    private void refreshPendingData() {
        // A single bean is delivered once. A chain, for example A→B→C, is walked head to tail and
        // calls onRefreshData three times in that order.
        if (pendingRetryBean.getOther() == null) {
            onRefreshData(pendingRetryBean);
        } else {
            LoopRetryBean head = pendingRetryBean;
            while (head != null) {
                onRefreshData(head);
                head = head.getOther();
            }
        }
        // Clearing the head means the next onResume does not deliver the same beans again.
        pendingRetryBean = null;
    }

    private Field findDeclaredField(Class<?> cls, String name) throws NoSuchFieldException {
        if (cls == null) {
            throw new NoSuchFieldException();
        }
        try {
            // Looks only in the given class. A missing field throws NoSuchFieldException, which
            // noteStateNotSavedCompat swallows.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } finally {
            cls = cls.getSuperclass();
        }
    }

    private Method findDeclaredMethod(Object target, String name, Class<?>... parameterTypes) {
        Class<?> clazz = target.getClass();
        // Walks from the runtime class up to, but not including, Object, and returns the first
        // declared match. It returns null when none is found.
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredMethod(name, parameterTypes);
            } catch (Exception e) {
                // ignore
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }

    private void noteStateNotSavedCompat() {
        try {
            // The fast path reuses the cached target and method. Any reflection failure in either
            // path is swallowed, so saving state never fails here.
            if (cachedNoteStateMethod != null && fragmentManagerTarget != null) {
                cachedNoteStateMethod.invoke(fragmentManagerTarget);
            } else {
                Class<?> cls = getClass();
                // Climbs the hierarchy until the simple name is Activity or FragmentActivity. If
                // neither appears, the walk reaches null and the resulting exception is swallowed.
                do {
                    cls = cls.getSuperclass();
                } while (!activityClassNames[0].equals(cls.getSimpleName()) && !activityClassNames[1].equals(cls.getSimpleName()));
                Field fragmentField = findDeclaredField(cls, "mFragments");
                if (fragmentField != null) {
                    fragmentManagerTarget = fragmentField.get(this);
                    // Looked up with no parameters on the object held in mFragments. Invoking it
                    // marks the fragment state as no longer saved.
                    cachedNoteStateMethod = findDeclaredMethod(fragmentManagerTarget, "noteStateNotSaved");
                    if (cachedNoteStateMethod != null) {
                        cachedNoteStateMethod.invoke(fragmentManagerTarget);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void queueRetryBean(LoopRetryBean retryBean) {
        // Re-queuing the current head is a no-op.
        if (pendingRetryBean == retryBean) {
            return;
        }
        if (pendingRetryBean != null) {
            LoopRetryBean head = pendingRetryBean.getOther();
            if (head != null) {
                while (head != null) {
                    // Appends only at the tail, and only if the bean is not already the tail. For
                    // example, A→B plus C gives A→B→C, while adding C again leaves it unchanged.
                    if (head.getOther() == null && retryBean != head) {
                        // The incoming bean's own link is cut so appending it cannot pull in
                        // another chain.
                        if (retryBean.getOther() != null) {
                            retryBean.setOther(null);
                        }
                        head.setOther(retryBean);
                        break;
                    }
                    head = head.getOther();
                }
            } else {
                if (retryBean.getOther() != null) {
                    retryBean.setOther(null);
                }
                // With a single queued bean, the new one becomes its successor, for example A plus
                // B gives A→B.
                pendingRetryBean.setOther(retryBean);
            }
        } else {
            // An empty queue takes the bean as its head.
            pendingRetryBean = retryBean;
        }
    }

    private void retryOrQueue(LoopRetryBean retryBean) {
        if (retryBean == null) return;
        // Beans whose retry flag is off are dropped without delivery or queuing.
        if (!retryBean.getRetry()) return;

        // A resumed page refreshes immediately; in any other state the bean waits in
        // pendingRetryBean for the next onResume.
        if (AndroidUtils.isLifecycleResumed(getLifecycle())) {
            onRefreshData(retryBean);
        } else {
            queueRetryBean(retryBean);
        }
    }
}
