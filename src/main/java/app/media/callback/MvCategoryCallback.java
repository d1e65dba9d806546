/*
 * Callback reporting a chosen MV category and the result code of a page request.
 */
package app.media.callback;

import com.talriza.chat.camera.mvlist.bean.MvCategoryTabBean;

public interface MvCategoryCallback {

    void onMvCategorySelected(MvCategoryTabBean category);

    void onMvPageResult(int code, int requestPage, String errorMsg);
}
