/*
 * Base ViewModel with access to the Application. It sends results to LiveData through postResult,
 * where a lazily created LoopRetryManager can take over LoopRetryBean results for polling and
 * retry. The manager is cleared along with the model, and shouldRetry returns false until the
 * first LoopRetryBean has created the manager.
 */
package app.retry;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.viewmodel.LoopRetryBean;

/**
 * 带Application的ViewModel，增加轮询、重试功能
 *
 */
public abstract class AppLoopViewModel extends AndroidViewModel {

    protected MutableLiveData<LoopRetryBean> loopRetryData = new MutableLiveData<>();
    /**
     * Created under the instance lock when the first LoopRetryBean result arrives; volatile so
     * other threads see it once it is set.
     */
    private volatile LoopRetryManager loopRetryHelper;

    public AppLoopViewModel(Application application) {
        super(application);
    }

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
        if (null == loopRetryHelper) {
            return false;
        } else {
            return loopRetryHelper.isMaxRetried(maxTryTimes);
        }
    }

    protected <T> void postResult(T result, MutableLiveData<T> liveData) {
        // Null results are dropped, so a caller that needs to signal failure with null must post
        // it itself.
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
            looping = loopRetryHelper.tryPostLiveData(result, liveData);
            if (looping) {
                loopRetryHelper.log("isLoopRetry return");
                return;
            }
        }
        // setValue delivers at once on the main thread. Other threads must use postValue, which
        // may merge several quick posts into one delivery.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            liveData.setValue(result);
        } else {
            liveData.postValue(result);
        }
    }

    protected Context getAppContext() {
        return BaseApp.getInstance().getApplicationContext();
    }

    public LiveData<LoopRetryBean> getLoopRetryData() {
        return loopRetryData;
    }
}
