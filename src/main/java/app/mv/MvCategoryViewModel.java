/*
 * Asks MvCategoryPresenter for the MV categories and publishes the chosen category or an error
 * through LiveData. refresh clears both values, then asks the presenter to reload starting from
 * category 1. The presenter answers through onMvCategorySelected or onMvPageResult. getInstance
 * keeps one shared instance in a static field.
 */
package app.mv;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.mvlist.bean.MvCategoryTabBean;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;

import app.base2.ViewModelFactory;
import app.media.callback.MvCategoryCallback;
import app.presenter2.MvCategoryPresenter;
import app.retry.AppLoopViewModel;
import common.objectinfo.ObjectInfo;

public class MvCategoryViewModel extends AppLoopViewModel
        implements MvCategoryCallback {
    private static volatile MvCategoryViewModel instance;
    /**
     * Static, so every refresh in the process reloads from the same category id.
     */
    private static int defaultCategoryId = 1;
    private MvCategoryPresenter categoryLoader;
    private MutableLiveData<MvCategoryTabBean> categoryData = new MutableLiveData<>();
    private MutableLiveData<OnErrorBean> errorData = new MutableLiveData<>();
    private MutableLiveData<ObjectInfo> stateData = new MutableLiveData<>();

    public MvCategoryViewModel(Application application) {
        super(application);
        categoryLoader = new MvCategoryPresenter(this);
    }

    /**
     * Double-checked locking; the owner matters only on the first call, after which the cached
     * instance is returned.
     */
    public static MvCategoryViewModel getInstance(ViewModelOwner owner) {
        if (instance == null) {
            synchronized (MvCategoryViewModel.class) {
                if (instance == null) {
                    instance = new ViewModelProvider(owner.getViewModelStore(),
                            new ViewModelFactory(VshowApplication.getInstance())).get(
                            MvCategoryViewModel.class);
                }
            }
        }
        return instance;
    }

    @Override
    public void onMvPageResult(int pageType, int errorType, String msg) {
        OnErrorBean errorBean = new OnErrorBean();
        errorBean.setCode(errorType);
        errorBean.setMsg(msg);
        postResult(errorBean, errorData);
    }

    /**
     * setValue clears the old error and category synchronously, so observers never see stale
     * values after the reload starts; LiveData requires the main thread for setValue.
     */
    public void refresh() {
        this.errorData.setValue(null);
        this.categoryData.setValue(null);
        categoryLoader.reloadCategories(defaultCategoryId);
    }

    @Override
    public void onMvCategorySelected(MvCategoryTabBean category) {
        postResult(category, categoryData);
    }

    public MutableLiveData<OnErrorBean> getErrorResult() {
        return errorData;
    }

    public MutableLiveData<MvCategoryTabBean> getCategoryResult() {
        return categoryData;
    }

}
