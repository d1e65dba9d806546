/*
 * Abstract page base that gives each page a ComeFromTracker delegate for path ids, come-from
 * params and state logging. It also registers a language receiver and an optional lifecycle
 * holder, and watches connectivity on request. A page view is logged on every resume when logging
 * is on. loopRetry defers LoopRetryBean refreshes while the page is not resumed: they are chained
 * in pendingRetry, saved and restored with the instance state, and drained in onResume.
 * getResources and onConfigurationChanged keep the font scale at its default.
 */
package app.base.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.lifecycle.LiveData;

import app.base.DefaultActivity;
import app.util2.AndroidUtils;
import app.util2.NetworkUtils2;
import app.util2.ToastUtils2;
import testing.MonkeyDetector;
import app.monkey.MonkeyExclusion;
import app.receiver.InnerActionReceiver;

import com.talriza.chat.base.app.ComeFrom;
import com.talriza.chat.base.app.IntentRouter;
import com.talriza.chat.base.glide.GlideMemoryHelper;
import com.talriza.chat.base.log.LogManager;
import com.talriza.chat.base.log.LogRecord;
import com.talriza.chat.base.net.ConnectivitySnifferManager;
import com.talriza.chat.base.receiver.LanguageReceiver;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

import java.io.Serializable;
import lifecycle.ActivityLifecycleListener;

public abstract class BasePageActivity extends DefaultActivity implements MonkeyExclusion,
    PageParamsHolder, LogParamProvider, PageViewConfig, PathIdHolder, ActivityHost {
  /**
   * Set by setCameraActivity and read through isCameraActivityFlag.
   */
  public boolean cameraActivityFlag = false;
  /**
   * Made in the constructor and never reassigned; every path-id, come-from and state-logging call
   * forwards to it.
   */
  private LogParamProvider pageDelegate;
  /**
   * Created only when MonkeyDetector.isUserMonkey() is true; finish and onDestroy both unregister
   * it and null it, so it is unregistered once.
   */
  private InnerActionReceiver pageTracker;
  private LanguageReceiver languageReceiver;
  protected PageViewConfig pageLogger;
  /**
   * Head of a chain linked through getOther; beans wait here until onResume refreshes them, and
   * the chain is saved with the instance state.
   */
  private LoopRetryBean pendingRetry;

  /**
   * 是否恢复的标志
   */
  protected volatile boolean resumed = false;

  public BasePageActivity() {
    this.pageDelegate = new ComeFromTracker();
  }

  protected void setFullScreenStatus() {
    Window window = getWindow();
    View decorView = window.getDecorView();
    // Dark icons with immersive mode, drawn on a white bar.
    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE;
    decorView.setSystemUiVisibility(option);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(Color.WHITE);
  }

  /**
   * 是否开启了log输出
   */
  protected abstract boolean isLogEnabled();

  /**
   * Null unless buildActivityHolder returns one; each lifecycle hook checks it.
   */
  private ActivityLifecycleListener activityHolder;

  private void refreshRetryBeans() {
    // Refreshes each bean in chain order, then empties the queue. For example, A→B→C gives
    // onRefreshData(A), then B, then C.
    if (pendingRetry.getOther() == null) {
      onRefreshData(pendingRetry);
    } else {
      for (LoopRetryBean bean = pendingRetry; bean != null; bean = bean.getOther()) {
        onRefreshData(bean);
      }
    }
    pendingRetry = null;
  }

  @Override
  public void addParam(Intent intent, ComeFrom comeFrom) {
    pageDelegate.addParam(intent, comeFrom);
  }

  /**
   * 当网络可用时的回调
   */
  public void onConnectivityAvailable() {
  }

  /**
   * 当网络不可用时的回调
   */
  public void onConnectivityUnAvailable() {
  }

  private void onConnectivityChanged(boolean isAvailable) {
    if (isAvailable)
      onConnectivityAvailable();
    else
      onConnectivityUnAvailable();

    NetworkUtils2.setNetworkEnabled(isAvailable);
  }

  private void registerLanguageReceiver() {
    if (languageReceiver == null) {
      languageReceiver = new LanguageReceiver(this);
    }
    languageReceiver.register();
  }

  private void enqueueRetry(LoopRetryBean bean) {
    // Appends bean at the tail unless the same instance is already queued. With queue A→B,
    // enqueuing C sees B with no next, cuts C's old link and sets B's next to C, giving A→B→C;
    // enqueuing B again returns inside the loop.
    if (pendingRetry == bean) {
      return;
    }
    if (pendingRetry != null) {
      LoopRetryBean first = pendingRetry.getOther();
      if (first != null) {
        for (LoopRetryBean other = first; other != null; other = other.getOther()) {
          if (other == bean) {
            return;
          }
          if (other.getOther() == null) {
            // The bean's old link is cut so the chain ends at it.
            if (bean.getOther() != null) {
              bean.setOther(null);
            }
            other.setOther(bean);
            return;
          }
        }
        // Not reached: the loop returns once it meets the bean or the tail; nothing is added.
        return;
      }
      // Only the head is queued, so bean becomes the second element.
      if (bean.getOther() != null) {
        bean.setOther(null);
      }
      pendingRetry.setOther(bean);
    } else {
      // Empty queue: bean becomes the head.
      pendingRetry = bean;
    }
  }

  private void unregisterLanguageReceiver() {
    if (languageReceiver != null) {
      languageReceiver.unregister();
      // Nulled so the next register builds a new receiver.
      languageReceiver = null;
    }
  }

  protected void observeConnectivity(boolean ongoing) {
    // With ongoing true and the network up, nothing is observed; the null check stops double
    // observing.
    if (ongoing && NetworkUtils2.isNetworkAvailable(this)) {
      return;
    }
    if (connectivityLiveData == null) {
      connectivityLiveData = ConnectivitySnifferManager.INSTANCE.getConnectiveLiveData();
      connectivityLiveData.observe(this, connectivityObserver);
    }
  }

  protected void removeConnectivityObserver() {
    if (connectivityLiveData != null) {
      connectivityLiveData.removeObserver(connectivityObserver);
      connectivityLiveData = null;
    }
  }

  @Override
  public void finish() {
    super.finish();
    if (pageTracker != null) {
      // Unregistered here and in onDestroy; nulling it stops the second place from unregistering
      // again.
      pageTracker.unregisterReceiver(this);
      pageTracker = null;
    }
  }

  @Override
  public Resources getResources() {
    Resources resources = super.getResources();
    Configuration config = resources.getConfiguration();
    // Any fontScale other than 1.0 makes the resources switch to a default Configuration whose
    // fontScale is 1.0, so text ignores the system font size. For example, 1.3 becomes 1.0 on the
    // next call.
    if (config.fontScale != 1.0f) {
      Configuration configuration = new Configuration();
      configuration.setToDefaults();
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
    return resources;
  }

  /**
   * 定义页面初始化的一般生命周期
   *
   * @param savedInstanceState 存储上个Activity状态的数据
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A layout id of 0 sets no content view; the holder, language receiver and tracker init follow
    // in that order.
    int layoutId = layoutInflate();
    if (layoutId != 0) {
      setContentView(layoutId);
    }
    activityHolder = buildActivityHolder();
    if (activityHolder != null) {
      activityHolder.onActivityCreated(this, getClass().getSimpleName());
    }
    registerLanguageReceiver();
    init(getIntent());

    // 进行monkey拦截
    if (MonkeyDetector.isUserMonkey()) {
      pageTracker = new InnerActionReceiver();
      pageTracker.onActivityCreated(this);
    }

    if (savedInstanceState != null) {
      // Lets the delegate log the restored Bundle.
      pageDelegate.logRestoreInstanceState(savedInstanceState);
    }
  }

  /**
   * @return the layout set as content view in onCreate; 0 sets none.
   */
  protected int layoutInflate() {
    return 0;
  }

  /**
   * @return the holder told when this page is created, shown, hidden and destroyed; null for none.
   */
  protected ActivityLifecycleListener buildActivityHolder() {
    return null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (activityHolder != null) {
      activityHolder.onActivityDestroyed(this, getClass().getSimpleName());
    }
    if (pageTracker != null) {
      pageTracker.unregisterReceiver(this);
      pageTracker = null;
    }

    unregisterLanguageReceiver();
    // Glide memory is cleared on destroy only in the isUserMonkey case.
    if (MonkeyDetector.isUserMonkey()) {
      GlideMemoryHelper.clearMemory(getApplicationContext(), false);
    }
    pageLogger = null;
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    if (configuration.fontScale != 1.0f) {
      // Called only for its effect of resetting the font scale.
      getResources();
    }
  }

  /**
   * 处理新打开的Activity传递过来的数据
   *
   * @param intent 新Activity要传递到当前Activity的数据
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The new intent's params reach the tracker through init.
    init(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
    if (activityHolder != null) {
      activityHolder.onActivityHidden(this, getClass().getSimpleName());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    if (activityHolder != null) {
      activityHolder.onActivityShown(this, getClass().getSimpleName());
    }
    logPageView(); // 页面可见时，立即上报页面日志
    // Beans queued while the page was not resumed are refreshed once it is visible.
    if (pendingRetry != null) {
      refreshRetryBeans();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Reads the chain saved by onSaveInstanceState; instanceof also rejects a missing entry. This
    // runs before onResume, which then drains the chain.
    Serializable data = savedInstanceState.getSerializable("key_loop_retry_bean");
    if (data instanceof LoopRetryBean) {
      pendingRetry = (LoopRetryBean) data;
    }
    pageDelegate.logRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (pendingRetry != null) {
      // Written only when something is queued, so an empty queue adds no entry.
      outState.putSerializable("key_loop_retry_bean", pendingRetry);
    }
    pageDelegate.logSaveInstanceState(outState);
  }

  public void pvLog(LogRecord logRecord) {
    pvLog(this, logRecord);
  }

  public void pvLog(PageViewConfig pageLogSource, LogRecord logRecord) {
    // Nothing is logged when isLogEnabled is false. The page id and class name come from the given
    // source, so another PageViewConfig can log under its own id.
    if (isLogEnabled()) {
      LogManager.INSTANCE.logEvent(
          pageLogSource.getPageId(),
          pageLogSource.getClsName(),
          logRecord);
    }
  }

  /**
   * 设置状态栏是否透明，view是否填充状态栏
   *
   * @param fitSystemWindow 是否填充状态栏
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  protected void setTranslucentStatus(boolean fitSystemWindow) {
    Window window = getWindow();
    // The layout always goes under the status bar, whatever fitSystemWindow says.
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // Fitting pages keep their bar colour; the rest get a transparent bar.
    if (!fitSystemWindow) {
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }

  /**
   * 显示Toast
   *
   * @param res 文字
   */
  protected final void showToast(int res) {
    showToast(getString(res));
  }

  /**
   * 显示Toast
   *
   * @param message 字符串
   */
  protected final void showToast(String message) {
    ToastUtils2.getInstance().show(getLifecycle(), getApplicationContext(), message);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
    // startActivity also reaches this method, with requestCode -1, so the router sees every start
    // before the platform runs it.
    IntentRouter.Launcher.startForResult(this, intent, requestCode, options);
    super.startActivityForResult(intent, requestCode, options);
  }

  /**
   * 设置状态栏是否透明，view是否填充状态栏，并且设置状态栏中的文字图标是否为黑色
   *
   * @param fitsSystemWindow 是否填充状态栏
   * @param isBlackText      状态栏文字和图标是否为黑色
   */
  @TargetApi(Build.VERSION_CODES.KITKAT)
  protected void setTranslucentStatus(boolean fitsSystemWindow, boolean isBlackText) {
    Window window = getWindow();
    int option = isBlackText ? (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) : (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    window.getDecorView().setSystemUiVisibility(option);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // The bar is made transparent whatever fitsSystemWindow says.
    window.setStatusBarColor(Color.TRANSPARENT);
  }

  /**
   * 记录该页面被查看的情况
   */
  protected void logPageView() {
    // A null record logs just the page id and class name of this page.
    pvLog(this, null);
  }

  protected void startConnectivityWatch() {
    observeConnectivity(true);
  }

  @Override
  public void exitActivity() {
    finish();
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  @Override
  public String getClsName() {
    return getClass().getSimpleName();
  }

  @Override
  public int getPageId() {
    // Default page id; subclasses override it to log under their own id.
    return 1000;
  }

  @Override
  public String getPathID() {
    return pageDelegate.getPathID();
  }

  @Override
  public boolean hadPathId() {
    return pageDelegate.hadPathId();
  }

  @Override
  public void init(Intent intent) {
    // A null intent is ignored, so onCreate with no intent leaves the tracker as it was.
    if (intent != null) {
      pageDelegate.init(intent);
    }
  }

  @Override
  public void init(Bundle data) {
    pageDelegate.init(data);
  }

  @Override
  public boolean isActivityFinishing() {
    return isFinishing();
  }

  @Override
  public boolean isCameraActivityFlag() {
    return cameraActivityFlag;
  }

  public void loopRetry(LoopRetryBean bean) {
    // Only beans with retry set are handled. When resumed, the bean is refreshed at once;
    // otherwise it is queued, and onResume refreshes it.
    if (bean != null && bean.getRetry()) {
      final boolean isResumed = AndroidUtils.isLifecycleResumed(getLifecycle());
      if (isResumed) {
        onRefreshData(bean);
      } else {
        enqueueRetry(bean);
      }
    }
  }

  @Override
  public void addParam(Bundle data, ComeFrom comeFrom) {
    pageDelegate.addParam(data,comeFrom);
  }

  @Override
  public ComeFrom logComeFrom() {
    return pageDelegate.logComeFrom();
  }

  @Override
  public boolean pvEnable() {
    return isLogEnabled();
  }

  /**
   * 重试时刷新数据
   *
   * @param bean 要重试的数据
   */
  public void onRefreshData(LoopRetryBean bean) {
  }

  public void setCameraActivity() {
    cameraActivityFlag = true;
  }

  @Override
  public void setLogComeFrom(ComeFrom comeFrom) {
    pageDelegate.setLogComeFrom(comeFrom);
  }

  /**
   * 监听网络变化
   */
  private LiveData<Boolean> connectivityLiveData = null;
  /**
   * Field initialisers run before the constructor body, so the observer exists from construction
   * even though it is declared last.
   */
  private final Observer<Boolean> connectivityObserver = this::onConnectivityChanged;
}
