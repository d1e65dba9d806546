/*
 * Backs the music screens with LiveData for the local music list, paged online music detail,
 * collect and book results, and loop-retry requests. getMusicList starts the local query on its
 * first call. loadMusicDetail fetches a page through HttpUtils with caching, falls back to a
 * stored response on error, and may post a retry request instead. The result fields are created
 * only in their getters, so getCollectResult and getBookResult must run before collectMusic and
 * bookMusic post to them.
 */
package app.music;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.base.viewmodel.LoopRetryBean;
import com.talriza.chat.camera.music.bean.MusicDetail;
import com.talriza.chat.camera.music.util.MusicResponseCacheUtil;
import com.talriza.chat.camera.recorder.common.base.Result;
import com.talriza.chat.camera.recorder.common.util.MusicQuery;
import com.talriza.chat.discover.viewmodel.CategoryRetryBean;
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.CommonUtils;

import app.util2.AndroidUtils;

import executor.AppExecutors;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import app.retry.AppLoopViewModel;

public class MusicViewModel extends AppLoopViewModel {
    /**
     * Created by the first collect or book call and reused after that.
     */
    private UseOkHttp okHttp;

    private MutableLiveData<List<MusicQuery.MediaEntity>> musicListData;
    private MutableLiveData<MusicDetail> musicDetailData;
    private MutableLiveData<Result> collectResult;
    private MutableLiveData<Result> bookResult;


    /**
     * Receives loop-retry requests for categoryId -1; other categories use the inherited
     * loopRetryData.
     */
    protected MutableLiveData<LoopRetryBean> retryData = new MutableLiveData<>();

    public MusicViewModel(Application application) {
        super(application);
    }

    /**
     * The query runs as an AsyncTask on the shared thread pool; its callback uses postValue, which
     * is valid off the main thread.
     */
    private void loadMusicList() {
        MusicQuery musicQuery = new MusicQuery(getApplication());

        musicQuery.setOnResProgressListener(data -> onMusicLoaded(data));
        musicQuery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onMusicLoaded(ArrayList<MusicQuery.MediaEntity> data) {
        musicListData.postValue(data);
    }

    /**
     * The request URL is built from page, category and page size, and is also the key for caching
     * and reading back the raw response.
     */
    public void loadMusicDetail(int page, int categoryId, int pageSize) {
        final String requestUrl = MusicResponseCacheUtil.Companion.getInstance().buildPageUrl(page, categoryId,
                pageSize);

        HttpUtils.getInstance().getForCache(requestUrl,
                new HttpUtils.HttpCallback<Boolean>(true) {
            @Override
            public Boolean parseResponse(String json) {
                return parseDetail(json, false, null);
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                // A failure reported on the main thread is moved to the fixed executor, so the
                // cache read and JSON parsing in onFailure stay off it.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    AppExecutors.getInstance().getFixedExecutor()
                            .submit(() -> onFailure(errorCode, errorMessage, false));
                } else {
                    onFailure(errorCode, errorMessage, false);
                }
            }

            // If the network is up and the code counts as an error, a false shouldRetry(85) posts
            // a LoopRetryBean carrying this category, page size and page. A true result, no
            // network or a non-error code falls back to the cache instead.
            private void onFailure(int errorCode, String errorMessage, boolean fromCache) {
                        // schedule a loop retry when the network is up but the request failed
                        if (AndroidUtils.isNetworkAvailable()
                                && CommonUtils.isErrorCode(errorCode)) {
                            if (!shouldRetry(85)) {
                                if (categoryId == -1) {
                                    postResult(new LoopRetryBean(85, true, new CategoryRetryBean(categoryId, String.valueOf(pageSize), page)),
                                            retryData);
                                } else {
                                    postResult(new LoopRetryBean(85, true, new CategoryRetryBean(categoryId, String.valueOf(pageSize), page)),
                                            loopRetryData);
                                }
                            } else {
                                respBaseOnCache(errorCode, errorMessage, fromCache);
                            }
                        } else {
                            respBaseOnCache(errorCode, errorMessage, fromCache);
                        }
            }

            private void respBaseOnCache(int errorCode, String errorMessage, boolean fromCache) {
                // On a live failure the cached raw response and stored entities for this category
                // and size are read; a non-empty cache is parsed with fromCache true. If that
                // parse fails, fromCache stays true, so the cache is not read again and an error
                // MusicDetail with the code and message is posted.
                if (!fromCache) {
                    String cache = MusicResponseCacheUtil.Companion.getInstance().getCachedResponse(requestUrl);
                    List<MusicQuery.MediaEntity> musicList = MusicResponseCacheUtil.Companion.getInstance().getMediaEntities(categoryId, pageSize);
                    if (!TextUtils.isEmpty(cache)) {
                        parseDetail(cache, true, musicList);
                        return;
                    }
                }
                MusicDetail musicDetail = new MusicDetail();
                musicDetail.code = errorCode;
                musicDetail.msg = errorMessage;
                postResult(musicDetail, musicDetailData);
            }

            // A response that does not parse goes to onFailure with code -99 and the same
            // fromCache flag. The method returns TRUE whether parsing succeeded or failed.
            private Boolean parseDetail(String json, boolean fromCache, List<MusicQuery.MediaEntity> musicList) {
                final MusicDetail musicDetail = JsonUtils.fromJson(json,
                        MusicDetail.class);
                if (musicDetail == null) {
                    onFailure(-99, "", fromCache);
                } else {
                    // A parsed list is tagged with the requested category id.
                    if (musicDetail.data.music_list != null) {
                        musicDetail.data.music_category_id = categoryId;
                    }
                    // A live response is posted, saved through VsSpaceManager and cached by URL. A
                    // cached one is posted only after attachMusicList merges in the stored
                    // entities.
                    if (!fromCache) {
                        postResult(musicDetail, musicDetailData);
                        saveMusicDetail(musicDetail);
                        MusicResponseCacheUtil.Companion.getInstance().cacheResponse(requestUrl, json);
                    } else {
                        postResult(attachMusicList(musicDetail, musicList), musicDetailData);
                    }
                }
                return Boolean.TRUE;
            }
        }, false);
    }

    private void saveMusicDetail(MusicDetail musicDetail) {
        VsSpaceManager.Companion.getInstance().cacheMusicDetail(musicDetail);
    }

    /**
     * Stored entities win over the parsed list when non-empty, and a Result is created if the
     * response had none. For example, no list plus 3 stored entities gives a new Result holding
     * those 3 after filterDownloadedMusic. With neither list, the detail is returned unchanged.
     */
    private MusicDetail attachMusicList(MusicDetail musicDetail, List<MusicQuery.MediaEntity> musicList) {
        if (musicDetail == null) {
            return null;
        }
        MusicDetail.Result result = musicDetail.data.music_list;
        if (result != null || (musicList != null && !musicList.isEmpty())) {
            List<MusicQuery.MediaEntity> tmp = (musicList == null || musicList.isEmpty()) ? result.list : musicList;
            if (result == null) {
                result = new MusicDetail.Result<>();
                musicDetail.data.music_list = result;
            }
            List<MusicQuery.MediaEntity> list = VsSpaceManager.Companion.getInstance().filterDownloadedMusic(tmp);
            result.list = list;
            return musicDetail;
        }
        return musicDetail;
    }

    public void collectMusic(String id, int shouldCollect) {
        if (okHttp == null) {
            okHttp = new UseOkHttp();
        }
        okHttp.addMusicCollect(id, shouldCollect, (type, code, msg, data, ext) -> {
            onCollectResult(type, code, msg, data, ext);
        });
    }

    private void onCollectResult(int type, int code, String msg, Object data, Object ext) {
        // data is cast to String and parsed as a Result; if parsing gives null, a Result holding
        // only the callback code is posted.
        Result result = JsonUtils.fromJson((String) data, Result.class);
        if (result == null) {
            result =  new Result();
            result.code = code;
        }
        collectResult.postValue(result);
    }

    public void bookMusic(String musicId) {
        if (okHttp == null) {
            okHttp = new UseOkHttp();
        }
        okHttp.bookMusic(musicId, (type, code, msg, data, ext) -> {
            onBookResult(type, code, msg, data, ext);
        });
    }

    private void onBookResult(int type, int code, String msg, Object data, Object ext) {
        // Like onCollectResult, but the fallback Result also copies the callback message.
        Result result = JsonUtils.fromJson((String)data, Result.class);
        if (result == null) {
            result = new Result();
            result.code = code;
            result.msg = msg;
        }
        bookResult.postValue(result);
    }

    public LiveData<Result> getBookResult() {
        if (bookResult == null) {
            bookResult = new MutableLiveData<>();
        }
        return bookResult;
    }

    public LiveData<Result> getCollectResult() {
        if (collectResult == null) {
            collectResult = new MutableLiveData<>();
        }
        return collectResult;
    }

    /**
     * Only the first call creates the LiveData and starts the local query; later calls return the
     * same instance.
     */
    public LiveData<List<MusicQuery.MediaEntity>> getMusicList() {
        if (musicListData == null) {
            musicListData = new MutableLiveData<>();
            loadMusicList();
        }
        return musicListData;
    }

    public LiveData<MusicDetail> getMusicDetail() {
        if (musicDetailData == null) {
            musicDetailData = new MutableLiveData<>();
        }
        return musicDetailData;
    }


    @Override
    protected void onCleared() {
        super.onCleared();
    }

    /**
     * Unlike the other LiveData fields, retryData is created at construction, so this getter never
     * returns null.
     */
    public LiveData<LoopRetryBean> getRetryData() {
        return retryData;
    }
}
