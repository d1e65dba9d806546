/*
 * Loads the MV category tabs on the shared VsExecutor. When offline, nothing is requested and the
 * view gets no callback. Only responses tagged 75 are handled: code 0 parses the data string into
 * a MvCategoryTabBean for onMvCategorySelected, and any other code goes to onMvPageResult.
 */
package app.presenter2;

import com.talriza.chat.camera.mvlist.bean.MvCategoryTabBean;
import com.talriza.chat.net.UseOkHttp;

import app.media.callback.MvCategoryCallback;
import app.util2.AndroidUtils;
import executor.AppExecutors;
import json.JsonUtils;

public class MvCategoryPresenter {

    private final MvCategoryCallback view;
    private UseOkHttp httpClient;

    public MvCategoryPresenter(MvCategoryCallback view) {
        this.view = view;
        // The field has no initializer, so this check always passes and each presenter creates its
        // own UseOkHttp.
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
    }

    private void onCategoryResponse(int what, int code, String resp, Object data, Object userData) {
        if (what != 75) {
            return;
        }
        // On success, data is cast to String and parsed as JSON. A non-zero code passes the raw
        // resp text to the view.
        if (0 == code) {
            MvCategoryTabBean tabBean = JsonUtils.fromJson((String) data, MvCategoryTabBean.class);
            view.onMvCategorySelected(tabBean);
        } else {
            view.onMvPageResult(what, code, resp);
        }
    }

    private void requestCategories(int type) {
        if (!AndroidUtils.isNetworkAvailable()) {
            return;
        }
        httpClient.AfGetMvCategoryList(type,
                (what, code, resp, data, userData) -> onCategoryResponse(what, code, resp, data, userData));
    }

    private void runCategoryRequest(int type) {
        requestCategories(type);
    }

    public void loadCategories(int type) {
        AppExecutors.getInstance().getVsExecutor().submit(() -> runCategoryRequest(type));
    }

    /**
     * Same as loadCategories. Nothing is cleared or cancelled first.
     */
    public void reloadCategories(int type) {
        loadCategories(type);
    }
}
