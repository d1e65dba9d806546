/*
 * Same polling and retry posting logic as AppLoopViewModel, for view models that need no
 * Application. It also adds a second LiveData, loopRetryState, for subclasses.
 */
package app.retry;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

/**
 * 增加轮询、重试功能的基础ViewModel
 *
 */
public abstract class LoopViewModel extends ViewModel {

    protected MutableLiveData<LoopRetryBean> loopRetryData = new MutableLiveData<>();
    protected MutableLiveData<LoopRetryBean> loopRetryState = new MutableLiveData<>();
    private volatile LoopRetryManager loopRetryHelper;

    public void releaseLoopRetry() {
        if (null != loopRetryHelper) {
            loopRetryHelper.clear();
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        releaseLoopRetry();
    }

    public boolean shouldRetry(int maxTryTimes) {
        // With no manager, meaning no LoopRetryBean has been posted yet, this returns false.
        if (null == loopRetryHelper) {
            return false;
        } else {
            return loopRetryHelper.isMaxRetried(maxTryTimes);
        }
    }

    protected <T> void postResult(T result, MutableLiveData<T> liveData) {
        if (null == result) {
            return;
        }
        boolean looping = false;
        if (result instanceof LoopRetryBean) {
            synchronized (this) {
                if (null == loopRetryHelper) {
                    loopRetryHelper = new LoopRetryManager();
                }
            }
            // If the manager reports that it took the value, the value is not posted here as well;
            // otherwise it goes through the normal post below.
            looping = loopRetryHelper.tryPostLiveData(result, liveData);
            if (looping) {
                loopRetryHelper.log("isLoopRetry return");
                return;
            }
        }
        // Checking the current thread chooses setValue for immediate delivery on the main thread
        // and postValue on any other thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(result);
        } else {
            liveData.postValue(result);
        }
    }

    /**
     * Uses the BaseApp singleton, because this base class holds no Application.
     */
    protected Context getAppContext() {
        return BaseApp.getInstance().getApplicationContext();
    }

    public LiveData<LoopRetryBean> getLoopRetryData() {
        return loopRetryData;
    }
}
