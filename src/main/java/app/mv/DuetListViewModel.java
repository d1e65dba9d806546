/*
 * Loads duet lists one category at a time through DuetListPresenter and publishes the results,
 * list state, loading state and errors through LiveData. refreshCategory, refreshFirstPage and
 * loadNextPage start requests. The presenter answers through onDuetDataLoaded on success or
 * onTabSelected on failure. Two maps are shared between these paths: pageIdByCategory holds the
 * page to continue from, and duetsByCategory accumulates items so showCachedDuets can republish
 * them without a request. A buildModel of 1 makes the success callback also publish the tutorial
 * URL and the category list.
 */
package app.mv;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.camera.recorder.bean.DuetInfo;
import com.talriza.chat.net.response.duet.CategoryListBean;
import com.talriza.chat.net.response.duet.DuetDataBean;
import com.talriza.chat.net.response.duet.DuetDataListResponse;
import com.talriza.chat.net.response.duet.DuetListBean;
import com.talriza.chat.net.response.duet.DuetTabBean;
import com.talriza.chat.ui.activity.home.bean.OnErrorBean;

import app.base2.ViewModelFactory;
import app.media.callback.DuetTabCallback;
import app.presenter2.DuetListPresenter;
import app.retry.AppLoopViewModel;
import common.objectinfo.ObjectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DuetListViewModel extends AppLoopViewModel
        implements DuetTabCallback {

    /**
     * Cached by getInstance; the owner passed on the first call decides which ViewModelStore the
     * instance comes from.
     */
    private static volatile DuetListViewModel instance;
    private String tutorialVideoUrl;
    /**
     * Maps a category id to the last page id that returned items and reported more pages, so
     * loadNextPage continues from it.
     */
    private HashMap<Integer, Integer> pageIdByCategory;
    /**
     * Maps a category id to its items accumulated across pages; reset on page-1 loads and dropped
     * in onCleared.
     */
    private HashMap<Integer, List<DuetInfo>> duetsByCategory;


    /**
     * Receives only page-1 beans; loadMoreResult receives every later page.
     */
    private MutableLiveData<DuetListBean> refreshResult = new MutableLiveData<>();

    private MutableLiveData<DuetListBean> loadMoreResult = new MutableLiveData<>();

    /**
     * Each value carries the category id in position and whether more pages can be loaded in
     * hasNext.
     */
    private MutableLiveData<ObjectInfo> listState = new MutableLiveData<>();

    private MutableLiveData<String> tutorialUrlData = new MutableLiveData<>();

    private MutableLiveData<ObjectInfo> errorData = new MutableLiveData<>();

    private MutableLiveData<CategoryListBean> categoryListData = new MutableLiveData<>();

    private MutableLiveData<ObjectInfo> duetListData = new MutableLiveData<>();

    /**
     * hasNext here means "loading in progress": true from postLoading, false from
     * postLoadingFinished.
     */
    private MutableLiveData<ObjectInfo> loadingState = new MutableLiveData<>();


    DuetListPresenter duetLoader;

    public DuetListViewModel(Application application) {
        super(application);
        duetLoader = new DuetListPresenter(this);
    }

    /**
     * Falls back to page 1 when the map does not exist yet or has no entry, e.g. category 5 never
     * saved gives 1, saved 3 gives 3.
     */
    private int getPageId(int category) {
        if (pageIdByCategory == null) {
            pageIdByCategory = new HashMap<>();
            return 1;
        }
        Integer integer = pageIdByCategory.get(category);
        if (integer == null) {
            return 1;
        }
        return integer.intValue();
    }

    /**
     * Starts a first-page load: it empties the cached items for the category, marks the list as
     * having more pages, posts the loading state, then asks the presenter.
     */
    private void loadCategory(DuetTabBean categoryItem,int buildModel){
        Integer category = (categoryItem==null?null:categoryItem.getCategory_id());
        if(category==null){
            return;
        }
        if(duetsByCategory!=null){
            List<DuetInfo> infos  = duetsByCategory.get(category);
            if(infos!=null){
                infos.clear();
            }
        }
        ObjectInfo state = new ObjectInfo();
        state.hasNext = true;
        state.position = category;
        // setValue publishes synchronously, which LiveData only allows on the main thread, so
        // observers see the reset state before any result arrives.
        listState.setValue( state);
        int pageId = getPageId(category);
        // A saved page above 1 is reset to 1; with nothing saved getPageId already returns 1.
        if(pageId>1){
            pageId = 1;
        }
        // Posted before the request so the loading indicator comes before the callback's
        // postLoadingFinished.
        postLoading(category);
        duetLoader.loadDuetList(pageId,categoryItem,buildModel);
    }

    private void savePageId(int pageId, int category) {
        if (pageIdByCategory == null) {
            pageIdByCategory = new HashMap<>();
        }
        pageIdByCategory.put(category, pageId);
    }

    private void postLoading(int category) {
        ObjectInfo state = new ObjectInfo();
        state.hasNext = true;
        state.position = category;
        postResult(state, loadingState);
    }

    private void postLoadingFinished(int category) {
        ObjectInfo state = new ObjectInfo();
        state.hasNext = false;
        state.position = category;
        postResult(state, loadingState);
    }

    /**
     * Double-checked locking on the volatile field; later calls return the cached instance and
     * ignore their owner argument.
     */
    public static DuetListViewModel getInstance(ViewModelOwner owner) {
        if (instance == null) {
            synchronized (DuetListViewModel.class) {
                if (instance == null) {
                    instance = new ViewModelProvider(owner.getViewModelStore(),
                            new ViewModelFactory(VshowApplication.getInstance())).get(DuetListViewModel.class);
                }
            }
        }
        return instance;
    }

    public void refreshCategory(DuetTabBean category){
        Integer category_id = (category==null?null:category.getCategory_id());
        if(category_id==null){
            return;
        }
      int buildModel = 0;
      // buildModel becomes 1 only for category id 0 while no tutorial URL is stored, e.g. the
      // first refresh of category 0 gives 1, and refreshes after a non-null URL arrives give 0.
      if(tutorialVideoUrl==null&&category_id==0){
          buildModel = 1;
      }
      loadCategory(category,buildModel);
    }

    public LiveData<String> getTutorialUrl() {
        return tutorialUrlData;
    }

    /**
     * Always uses buildModel 1, so the tutorial URL and category list are republished on every
     * call.
     */
    public void refreshFirstPage(DuetTabBean category) {
       loadCategory(category,1);
    }

    /**
     * Requests the saved page plus one, e.g. saved 2 gives 3 and nothing saved gives 2. It posts
     * no loading state and does not touch listState.
     */
    public void loadNextPage(DuetTabBean category) {
        Integer category_id = (category==null?null:category.getCategory_id());
        if(category_id==null){
            return;
        }
        int pageId = getPageId(category_id);
        int page = pageId + 1;
        duetLoader.loadDuetList(page,category,0);
    }

    public LiveData<ObjectInfo> getListState() {
        return listState;
    }

    public LiveData<CategoryListBean> getCategoryList() {
        return categoryListData;
    }

    public LiveData<ObjectInfo> getDuetList() {
        return duetListData;
    }

    /**
     * Failure path from the presenter: it ends the loading state, then posts an ObjectInfo whose
     * data is the OnErrorBean, whose position is the category id and whose code is errorType.
     */
    @Override
    public void onTabSelected(int errorCode, String msg,
                              int pageType, int errorType, DuetTabBean data,int buildModel) {
        Integer category = (data==null?null:data.getCategory_id());
        if(category==null){
            return;
        }
        postLoadingFinished(category);
        OnErrorBean errorBean = new OnErrorBean();
        errorBean.setCode(errorCode);
        errorBean.setMsg(msg);
        ObjectInfo errorObject = new ObjectInfo();
        errorObject.data = errorBean;
        errorObject.position = category;
        errorObject.code = errorType;
        postResult(errorObject, errorData);
    }

    @Override
    public void onDuetDataLoaded(DuetDataListResponse result, int pageId,DuetTabBean category,int buildModel) {
        Integer category_id = (category==null?null:category.getCategory_id());
        if(category_id==null){
            return;
        }
        postLoadingFinished(category_id);
        DuetDataBean data = result.getData();
        // Only buildModel 1 refreshes the tutorial URL and category list; storing the URL is what
        // makes refreshCategory switch to buildModel 0.
        if(buildModel ==1){
            tutorialVideoUrl = (data==null?null:data.getTutorialVideoUrl());
            postResult(tutorialVideoUrl,tutorialUrlData);
            postResult((data==null?null:data.getCategoryList()),categoryListData);
        }
        DuetListBean duetInfos = (data==null?null:data.getDuetList());
        if(duetInfos!=null){
            // Tags the bean with its category so observers of refreshResult and loadMoreResult can
            // tell which tab it belongs to.
            duetInfos.setCategoryId(category_id);
        }
        if (pageId == 1) {
            postResult(duetInfos, refreshResult);
        } else {
            postResult(duetInfos, loadMoreResult);
        }
        List<DuetInfo> duetInfoList = (duetInfos == null ? null : duetInfos.getList());
        if (duetInfoList == null) {
            duetInfoList = new ArrayList<>();
        }
        // The page is saved only when it had items and hasNext is true. For example, if page 3
        // comes back empty, 2 stays saved and the next loadNextPage asks for 3 again.
        if(!(duetInfoList.size()<=0||duetInfos==null||!duetInfos.getHasNext())){
            savePageId(pageId, category_id);
        }
        ObjectInfo info = new ObjectInfo();
        // Uses the same condition as the save above, so hasNext is true exactly when the page was
        // saved.
        info.hasNext = (duetInfoList.size()<=0||duetInfos==null||!duetInfos.getHasNext())?false:true;
        info.position = category_id;
        postResult(info, listState);

        if(duetsByCategory==null){
            duetsByCategory = new HashMap<>();
        }
        List<DuetInfo> infos  = duetsByCategory.get(category_id);
        if(infos==null){
            infos = new ArrayList<>();
        }
        // A page-1 response replaces the cached items instead of appending to them.
        if(pageId==1){
            infos.clear();
        }
        for(DuetInfo duet:duetInfoList){
            if(duet==null){
                continue;
            }
            // Stamps each item with the tab's category id, and fills a missing title from the tab
            // for every category other than 0.
            duet.duet_category_id = category.getCategory_id();
            if(TextUtils.isEmpty(duet.duet_category_title)&&category_id!=0){
                duet.duet_category_title = category.getTitle();
            }

        }
        infos.addAll(duetInfoList);
        duetsByCategory.put(category_id,infos);
        ObjectInfo duetInfo = new ObjectInfo();
        duetInfo.position = category_id;
        duetInfo.data = infos;
        // Publishes the whole accumulated list for the category, not just the page that arrived.
        postResult(duetInfo, duetListData);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if(duetsByCategory!=null){
            duetsByCategory.clear();
            duetsByCategory = null;
        }
    }

    /**
     * Republishes the cached items for a tab without a network request; a category with nothing
     * cached gets an empty list.
     */
    public void showCachedDuets(DuetTabBean category){
        if(category==null){
            return;
        }
        if(duetsByCategory==null){
            duetsByCategory = new HashMap<>();
        }
        Integer category_id = category.getCategory_id();
        if(category_id==null){
            return;
        }
        List<DuetInfo> infos  = duetsByCategory.get(category_id);
        if(infos==null){
            infos = new ArrayList<>();
        }
        ObjectInfo duetInfo = new ObjectInfo();
        duetInfo.position = category_id;
        duetInfo.data = infos;
        postResult(duetInfo, duetListData);
    }

    public LiveData<DuetListBean> getRefreshResult() {
        return refreshResult;
    }

    public LiveData<DuetListBean> getLoadMoreResult() {
        return loadMoreResult;
    }

    /**
     * Returned as MutableLiveData, so callers can also set or clear the error value.
     */
    public MutableLiveData<ObjectInfo> getErrorResult() {
        return errorData;
    }

    public LiveData<ObjectInfo> getLoadingState() {
        return loadingState;
    }
}
