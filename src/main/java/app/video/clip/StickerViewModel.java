/*
 * Holds LiveData streams for text colors, text sticker pages, downloaded stickers, gallery and
 * pure-color canvas patterns, and error codes. Patterns, colors and sticker pages come from
 * HttpUtils requests whose callbacks post into the matching stream. On failure each request either
 * posts a LoopRetryBean with its own code to loopRetryData or falls back to an error value. Local
 * stickers are read and written through a RearStickerDao on the executor from getVsExecutor(), so
 * initEditor must run before refreshStickers or addSticker have any effect.
 */
package app.video.clip;

import androidx.lifecycle.MutableLiveData;

import com.androidnetworking.common.Priority;
import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.edit.bean.RearSticker;
import com.talriza.chat.camera.edit.bean.TextEditorColorBean;
import com.talriza.chat.camera.edit.bean.TextStickerBean;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.VideoCanvasPattern;
import com.talriza.chat.utils.CommonUtils;

import app.cache.StickerCache;
import app.database.DatabaseProvider;
import app.hosts.HostUrls;
import app.retry.LoopViewModel;
import app.sticker.RearStickerDao;
import app.util2.AndroidUtils;
import executor.AppExecutors;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class StickerViewModel extends LoopViewModel {

    private final MutableLiveData<TextEditorColorBean> textColors;
    private final MutableLiveData<TextStickerBean> textStickers;
    private final MutableLiveData<List<RearSticker>> stickers;
    private final MutableLiveData<List<VideoCanvasPattern>> patterns;
    private final MutableLiveData<List<VideoCanvasPattern>> pureColorPatterns;
    private final MutableLiveData<Integer> errorCode;
    /**
     * Guards loadCanvasPatterns against overlapping requests, and both pattern callbacks clear it.
     */
    private boolean loading = false;

    public StickerViewModel() {
        textColors = new MutableLiveData<>();
        textStickers = new MutableLiveData<>();
        stickers = new MutableLiveData<>();
        patterns = new MutableLiveData<>();
        pureColorPatterns = new MutableLiveData<>();
        errorCode = new MutableLiveData<>();
    }

    /**
     * Keeps only non-null stickers that StickerCache reports as downloaded, and posts an empty
     * list when the DAO returns null. Nothing is posted while editor is unset.
     */
    private void loadEditorStickers() {
        if (editor != null) {
            List<RearSticker> result = new ArrayList<>();
            // This local shadows the LiveData field, which is why the post below uses
            // this.stickers.
            List<RearSticker> stickers = editor.getAll();
            if (stickers != null) {
                for (RearSticker sticker : stickers) {
                    if (sticker != null && StickerCache.getInstance().isStickerDownloaded(sticker)) {
                        result.add(sticker);
                    }
                }
            }
            postResult(result, this.stickers);
        }
    }

    /**
     * Splits the response by isPureColor. For example, with three patterns of which one is pure
     * color, the gallery stream gets two and the pure-color stream gets one.
     */
    private void onPatternsLoaded(final List<VideoCanvasPattern> patterns) {
        loading = false;
        List<VideoCanvasPattern> resultGallery = new ArrayList<>();
        List<VideoCanvasPattern> resultPureColor = new ArrayList<>();
        for (VideoCanvasPattern bean : patterns) {
            if (bean.isPureColor()) {
                resultPureColor.add(bean);
            } else {
                resultGallery.add(bean);
            }
        }
        // The gallery list is posted even when empty, but the pure-color list is posted only when
        // non-empty, so observers of that stream otherwise keep their last value.
        postResult(resultGallery, this.patterns);
        if (!resultPureColor.isEmpty()) {
            postResult(resultPureColor, this.pureColorPatterns);
        }
    }

    private void onPatternsError(int errorCode, String message) {
        loading = false;
        // Posts a retry request only when the code counts as an error, the network is up and
        // shouldRetry(109) returns false. Every other case ends in the error stream.
        if (CommonUtils.isErrorCode(errorCode) && AndroidUtils.isNetworkAvailable() && !shouldRetry(109)) {
            postResult(new LoopRetryBean(109), loopRetryData);
        } else {
            postResult(errorCode, this.errorCode);
        }
    }

    /**
     * A call made while a request is pending returns at once without queuing another request.
     */
    public void loadCanvasPatterns() {
        if (loading) {
            return;
        }
        loading = true;
        HttpUtils.getInstance().get(
                HostUrls.Companion.getTestApiHostLegacy() + "lannetro/video/canvas-bg/getlist",
                new HttpUtils.ListDataCallback<>(
                        VideoCanvasPattern.class,
                        this::onPatternsLoaded,
                        this::onPatternsError
                ),
                Priority.IMMEDIATE,
                true,
                false,
                null,
                true
        );
    }
    public MutableLiveData<List<VideoCanvasPattern>> getPureColorPatterns() {
        return pureColorPatterns;
    }

    public MutableLiveData<List<VideoCanvasPattern>> getPatterns() {
        return patterns;
    }

    public MutableLiveData<Integer> getErrorCode() {
        return errorCode;
    }

    public MutableLiveData<List<RearSticker>> getStickers() {
        return stickers;
    }

    public MutableLiveData<TextEditorColorBean> getTextColors() {
        return textColors;
    }

    public MutableLiveData<TextStickerBean> getTextStickers() {
        return textStickers;
    }

    /**
     * Null until initEditor runs, and loadEditorStickers and applyStickerToEditor skip their work
     * while it is null.
     */
    RearStickerDao editor;

    public void initEditor() {
        editor = DatabaseProvider.getInstance().getDatabase().rearStickerDao();
    }

    public void refreshStickers() {
        AppExecutors.getInstance().getVsExecutor().submit(this::loadEditorStickers);
    }

    /**
     * Writes the sticker first and only then queues a fresh read, so the stickers stream is
     * rebuilt after the insert.
     */
    private void applyStickerToEditor(RearSticker sticker) {
        if (editor != null) {
            editor.insertOrUpdate(sticker);
            refreshStickers();
        }
    }

    public void addSticker(final RearSticker sticker) {
        AppExecutors.getInstance().getVsExecutor().submit(() -> applyStickerToEditor(sticker));
    }

    public void postTextColors(TextEditorColorBean bean) {
        postResult(bean, textColors);
    }

    public void postTextStickers(TextStickerBean bean) {
        postResult(bean, textStickers);
    }

    public void loadTextColors() {
        HttpUtils.getInstance().getForCache(
                HostUrls.Companion.getTestApiHostLegacy() + "lannetro/video/text-color/getlist",
                new HttpUtils.HttpCallback<String>(true) {

                    @Override
                    public void onError(int errorCode, String msg) {
                        // Uses the same retry rule as the canvas patterns with code 11101, and
                        // otherwise runs the callback's default error handling.
                        if (CommonUtils.isErrorCode(errorCode) && AndroidUtils.isNetworkAvailable() && !shouldRetry(11101)) {
                            postResult(new LoopRetryBean(11101), loopRetryData);
                        } else {
                            super.onError(errorCode, msg);
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        TextEditorColorBean dataListBean = (TextEditorColorBean) JsonUtils.fromJson(json, TextEditorColorBean.class);
                        postTextColors(dataListBean);
                    }
                }, true);
    }

    /**
     * Pages through one sticker category, appending categoryId, pageId and pageSize unchanged as
     * query parameters.
     */
    public void loadStickerList(final int categoryId, final int pageId, final int pageSize) {
        HttpUtils.getInstance().getForCache(
                HostUrls.Companion.getTestApiHostLegacy() + "lannetro/video/post-chartlet/v2/getlist?category_id=" + categoryId +
                        "&page_id=" + pageId + "&page_size=" + pageSize,
                new HttpUtils.HttpCallback<String>(true) {
                    @Override
                    public void onError(int errorCode, String msg) {
                        // A negative categoryId never triggers a retry: the failure posts an empty
                        // TextStickerBean at once. Other categories use the retry rule with code
                        // 111102 and fall back to the same empty bean.
                        if (categoryId < 0) {
                            postTextStickers(new TextStickerBean());
                        } else {
                            if (CommonUtils.isErrorCode(errorCode) && AndroidUtils.isNetworkAvailable()
                                    && !shouldRetry(111102)) {
                                postResult(new LoopRetryBean(111102), loopRetryData);
                            } else {
                                postTextStickers(new TextStickerBean());
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String json) {
                        TextStickerBean textStickerBean = (TextStickerBean) JsonUtils.fromJson(json, TextStickerBean.class);
                        // Stamps the requested category on the parsed bean, and a null parse
                        // result is posted as is.
                        if (textStickerBean != null) {
                            textStickerBean.setCategoryId(categoryId);
                        }
                        postTextStickers(textStickerBean);
                    }
                },
                false
        );
    }
}
