/*
 * Backs the discover screen. It issues GET requests for category pages, the board list, board
 * details, most-liked videos and most-joined duets, parses each JSON reply with Gson into beans,
 * and hands the result to postResult with the LiveData the screen observes. Banner loading and
 * follow/unfollow go through a BannerPresenter, which receives this object as its BannerCallback;
 * the presenter's results arrive in the overrides below. A failed request, a null parse result or
 * an exception while parsing is packed into a VideoItem on errorData. Each source uses its own
 * position value, so observers can tell where the failure came from.
 */
package app.discover;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talriza.chat.discover.common.bean.AfBannerInfo;
import com.talriza.chat.discover.common.bean.AfBoardInfo;
import com.talriza.chat.discover.common.bean.AfCataGroyInfo;
import com.talriza.chat.discover.common.bean.AfCollectInfo;
import com.talriza.chat.discover.common.bean.AfExploreHotInfo;
import com.talriza.chat.discover.common.bean.AfJoinDuetInfo;
import com.talriza.chat.discover.common.bean.AfRankInfo;
import com.talriza.chat.discover.common.bean.AfRankUserinfo;
import com.talriza.chat.discover.common.bean.Catagorydata;
import com.talriza.chat.discover.common.bean.CatagroyBean;
import com.talriza.chat.eventbusmodel.MeChangeInfo;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.callback5.BannerCallback;
import common.objectinfo.ObjectInfo;
import app.data2.VideoItem;
import app.data2.VideoListResult;
import de.greenrobot.event.EventBus;
import app.hosts.HostUrls;
import presenter.list.BannerPresenter;
import app.retry.LoopViewModel;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoverViewModel extends LoopViewModel implements BannerCallback {
    /**
     * Receives one VideoItem per failed request from any source; see postError for how its fields
     * are reused.
     */
    private final MutableLiveData<VideoItem> errorData = new MutableLiveData<>();
    private final MutableLiveData<List<AfExploreHotInfo>> exploreHotList = new MutableLiveData<>();
    private final MutableLiveData<List<AfCollectInfo>> collectList = new MutableLiveData<>();
    private final MutableLiveData<List<AfBannerInfo>> bannerList = new MutableLiveData<>();
    /**
     * Shared by loadJoinedDuets and loadLikedVideos. The former sets the result's duets field and
     * the latter its videos field, while hasMore and cursor carry the follow state and the
     * requested id.
     */
    private final MutableLiveData<VideoListResult> followData = new MutableLiveData<>();
    private final MutableLiveData<VideoListResult> followChangeData = new MutableLiveData<>();
    /**
     * This and userRankData are filled only through setCount and setUserRankData, never by a
     * request.
     */
    private final MutableLiveData<Integer> countData = new MutableLiveData<>();
    private final MutableLiveData<AfRankUserinfo> userRankData = new MutableLiveData<>();
    private final MutableLiveData<Catagorydata> categoryData = new MutableLiveData<>();
    private final MutableLiveData<List<AfBoardInfo>> boardList = new MutableLiveData<>();
    /**
     * A board-detail reply lands here or in boardDlData, depending on which key its data object
     * contains.
     */
    private final MutableLiveData<AfRankInfo> boardTcData = new MutableLiveData<>();
    private final MutableLiveData<AfRankInfo> boardDlData = new MutableLiveData<>();
    private final MutableLiveData<ObjectInfo> statusData = new MutableLiveData<>();
    private BannerPresenter loader;

    public DiscoverViewModel() {
        super();
        // The presenter is given this ViewModel as its BannerCallback, so banner, follow and
        // presenter error results come back through the overrides in this class.
        loader = new BannerPresenter(this);
    }

    /**
     * Reuses VideoItem's fields as an error record: position holds the source constant, type holds
     * the error code and title holds the message, while cover, count and description carry request
     * context. Callers with no id pass -2 for count and empty strings for the rest. Example: a
     * failed category load for id 7 and type t posts cover t and count 7.
     */
    private void postError(int type, int code, String json, String cover, int count, String description) {
        VideoItem item = new VideoItem();
        item.position = type;
        item.type = code;
        item.title = json;
        item.cover = cover;
        item.count = count;
        item.description = description;
        postResult(item, errorData);
    }

    /**
     * Public so the screen can publish paging state; position and the more flag travel together in
     * one ObjectInfo on statusData.
     */
    public void postStatus(int position, boolean more) {
        ObjectInfo info = new ObjectInfo();
        info.position = position;
        info.hasNext = more;
        postResult(info, statusData);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // Presenter failures are reported with source constant 42 and no request context, so count
        // is -2.
        postError(42, errorCode, errorMessage, "", -2, "");
    }

    @Override
    public void onBannerMessage(String json) {
        // The follow change is broadcast on the EventBus before it is posted. VideoListResult is
        // reused here: cursor holds the user id and hasMore holds whether this was a follow
        // request.
        MeChangeInfo info = MeChangeInfo.fromJson(json);
        EventBus.getDefault().post(info);
        VideoListResult result = new VideoListResult();
        result.cursor = info.getUserId();
        result.hasMore = !info.isUnfollowRequest();
        postResult(result, followChangeData);
    }

    @Override
    public void onBannersLoaded(List<AfBannerInfo> banners) {
        postResult(banners, bannerList);
    }

    /**
     * Delegates to the presenter; no request is built here.
     */
    public void followUser(String id, boolean follow) {
        loader.follow(id, follow);
    }

    public LiveData<List<AfBannerInfo>> getBannerList() {
        return bannerList;
    }

    public LiveData<List<AfBoardInfo>> getBoardList() {
        return boardList;
    }

    /**
     * Returned as MutableLiveData, so callers can also post to it; the same holds for
     * getErrorData.
     */
    public MutableLiveData<VideoListResult> getFollowChangeData() {
        return followChangeData;
    }

    public LiveData<ObjectInfo> getStatusData() {
        return statusData;
    }

    public LiveData<VideoListResult> getFollowData() {
        return followData;
    }

    public LiveData<AfRankInfo> getBoardTcData() {
        return boardTcData;
    }

    public LiveData<Catagorydata> getCategoryData() {
        return categoryData;
    }

    public LiveData<AfRankUserinfo> getUserRankData() {
        return userRankData;
    }

    public LiveData<AfRankInfo> getBoardDlData() {
        return boardDlData;
    }

    public LiveData<Integer> getCount() {
        return countData;
    }

    public MutableLiveData<VideoItem> getErrorData() {
        return errorData;
    }

    /**
     * Reloads only the banners; category, board and video data are reloaded by their own load
     * calls.
     */
    public void refresh() {
        loader.loadBanners();
    }

    /**
     * page and id go into the query string. type and flag are never sent; they are copied into the
     * result and the error record so the observer can match a reply to its request.
     */
    public void loadCategory(int page, int id, String type, boolean flag) {
        String api = HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/catagory-list?page=" + page + "&category_id=" + id;
        HttpUtils.getInstance().get(api, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                List<CatagroyBean> beans = new ArrayList<>();
                List<AfCataGroyInfo> infos = new ArrayList<>();
                Catagorydata data = new Catagorydata();
                data.catagoryid = id;
                data.catagorytype = type;
                data.isBackground = flag;
                // A null parse result, and any exception below such as a missing data object or
                // has_next, ends in the callback's own onError with code -99, so nothing reaches
                // categoryData.
                JsonObject root = JsonUtils.parseObject(json);
                try {
                    if (root == null) {
                        // Unqualified onError here resolves to this callback's override, not the
                        // ViewModel's. The error is therefore tagged with source constant 92 and
                        // this request's category context.
                        onError(-99, "");
                        return;
                    }
                    JsonObject o = root.getAsJsonObject("data");
                    if (o.has("valid")) {
                        // Each entry is re-serialized and parsed on its own; CatagoryList stays
                        // unset when the key is absent.
                        for (JsonElement item : o.getAsJsonArray("valid")) {
                            CatagroyBean bean = JsonUtils.fromJson(item.toString(), CatagroyBean.class);
                            beans.add(bean);
                        }
                        data.CatagoryList = beans;
                    }
                    // Gson renders a JSON null as the text "null", so this skips an explicit null
                    // list as well as a missing one.
                    if (o.has("list") && !"null".equals(o.get("list").toString())) {
                        for (JsonElement item : o.getAsJsonArray("list")) {
                            AfCataGroyInfo bean = JsonUtils.fromJson(item.toString(), AfCataGroyInfo.class);
                            // The nested video_info object is parsed a second time as a user bean
                            // and attached to the video, so user fields are read from the video
                            // object itself.
                            if (((JsonObject) item).get("video_info") != null && !"null".equals(((JsonObject) item).get("video_info").toString())) {
                                AfUserInfo info = JsonUtils.fromJson(((JsonObject) item).get("video_info").toString(), AfUserInfo.class);
                                bean.video_info.mUserinfo = info;
                            }
                            infos.add(bean);
                        }
                        data.CatagoryDataList = infos;
                    }
                    // has_next is read from the top level of the reply, not from data.
                    data.hasNext = root.get("has_next").getAsBoolean();
                    // A page counts as loaded only when it brought items. Example: requesting page
                    // 3 and getting an empty or absent list gives _page 2, so the next request
                    // asks for page 3 again.
                    data._page = data.CatagoryDataList != null && !data.CatagoryDataList.isEmpty() ? page : page - 1;
                    postResult(data, categoryData);
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(-99, "");
                }
            }

            @Override
            public void onError(int code, String errorCode) {
                // Runs the base callback handling first, then posts the error with the category
                // type in cover and the id in count.
                super.onError(code, errorCode);
                postError(92, code, errorCode, type, id, "");

            }
        }, HttpUtils.PRIORITY, false, false, null, true);
    }

    /**
     * Posts to followData, reusing VideoListResult: hasMore holds is_followed and cursor holds the
     * requested id.
     */
    public void loadJoinedDuets(String id) {
        String api = HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/most-joined-duets?id=" + id;
        HttpUtils.getInstance().get(api, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int code, String errorCode) {
                super.onError(code, errorCode);
                postError(95, code, errorCode, "", -2, "");
            }

            @Override
            public void onSuccess(String json) {
                VideoListResult result = new VideoListResult();
                List<AfJoinDuetInfo> infos = new ArrayList<>();
                JsonObject root = JsonUtils.parseObject(json);
                if (root != null) {
                    try {
                        // If is_followed is absent, hasMore and cursor keep whatever values a new
                        // VideoListResult has.
                        if (root.has("is_followed")) {
                            result.hasMore = root.get("is_followed").getAsBoolean();
                            result.cursor = id;
                        }
                        if (root.has("data") && !"null".equals(root.get("data").toString())) {
                            for (JsonElement element : root.getAsJsonArray("data")) {
                                AfJoinDuetInfo info = JsonUtils.fromElement(element, AfJoinDuetInfo.class);
                                infos.add(info);
                            }
                            result.duets = infos;
                        }
                        // Posted even when data is missing or null; in that case duets stays
                        // unset.
                        postResult(result, followData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(-99, "");
                    }
                } else {
                    onError(-99, "");
                }
            }
        }, HttpUtils.PRIORITY, false, false, null, true);
    }

    /**
     * At most one board is handled per reply. If data has both keys, only the tc board is posted.
     * If it has neither, nothing is posted and no error is raised.
     */
    public void loadBoardDetail(String code) {
        String api = HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/board-detail?code=" + code;
        HttpUtils.getInstance().get(api, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                super.onError(errorCode, errorMessage);
                // The board code goes into description so the observer knows which board failed.
                postError(93, errorCode, errorMessage, "", -2, code);
            }

            @Override
            public void onSuccess(String json) {
                JsonObject root = JsonUtils.parseObject(json);
                try {
                    if (root == null) {
                        onError(-99, "");
                        return;
                    }
                    JsonObject o = root.getAsJsonObject("data");
                    if (o.has("lannetro_board_tc")) {
                        AfRankInfo info = JsonUtils.fromJson(o.get("lannetro_board_tc").toString(), AfRankInfo.class);
                        // A null bean posts nothing for this reply.
                        if (info != null) {
                            JsonObject tc = o.getAsJsonObject("lannetro_board_tc");
                            // current_user is parsed on its own and attached; an explicit JSON
                            // null is skipped, leaving whatever the first parse produced.
                            if (tc.has("current_user") && !TextUtils.isEmpty(tc.get("current_user").toString())) {
                                if (!"null".equals(tc.get("current_user").toString())) {
                                    AfRankUserinfo userinfo = JsonUtils.fromJson(tc.get("current_user").toString(), AfRankUserinfo.class);
                                    info.current_user = userinfo;
                                }
                            }
                            postResult(info, boardTcData);
                        }
                    } else if (o.has("lannetro_board_dl")) {
                        AfRankInfo info = JsonUtils.fromJson(o.get("lannetro_board_dl").toString(), AfRankInfo.class);
                        if (info != null) {
                            JsonObject dl = o.getAsJsonObject("lannetro_board_dl");
                            if (dl.has("current_user") && !TextUtils.isEmpty(dl.get("current_user").toString())) {
                                AfRankUserinfo userinfo = JsonUtils.fromJson(dl.get("current_user").toString(), AfRankUserinfo.class);
                                info.current_user = userinfo;
                            }
                            postResult(info, boardDlData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(-99, "");
                }
            }
        }, HttpUtils.PRIORITY, false, false, null, true);
    }

    /**
     * Loads a user's most-liked videos into followData. The reply-level is_followed value is
     * copied onto every video and its user.
     */
    public void loadLikedVideos(String id) {
        String api = HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/most-likes-videos?id=" + id;
        HttpUtils.getInstance().get(api, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int code, String errorCode) {
                super.onError(code, errorCode);
                postError(94, code, errorCode, "", -2, "");
            }

            @Override
            public void onSuccess(String json) {
                VideoListResult result = new VideoListResult();
                List<AfVideoInfo> infos = new ArrayList<>();
                JsonObject root = JsonUtils.parseObject(json);
                if (root != null) {
                    try {
                        if (root.has("is_followed")) {
                            result.hasMore = root.get("is_followed").getAsBoolean();
                            result.cursor = id;
                        }
                        if (root.has("data") && !"null".equals(root.get("data").toString())) {
                            for (JsonElement element : root.getAsJsonArray("data")) {
                                AfVideoInfo info = JsonUtils.fromElement(element, AfVideoInfo.class);
                                // The same element is parsed twice, once as a video and once as a
                                // user, so one JSON object supplies both beans.
                                AfUserInfo userInfo = JsonUtils.fromElement(element, AfUserInfo.class);
                                // Elements that do not parse into a video bean are dropped; a null
                                // user bean is still attached.
                                if (info != null) {
                                    info.mUserinfo = userInfo;
                                    // All three follow flags take the reply-level is_followed
                                    // value held in hasMore.
                                    info.myFollowing = result.hasMore;
                                    info.follow_status = result.hasMore;
                                    if (userInfo != null) {
                                        userInfo.setFollowStatus(result.hasMore);
                                    }
                                    infos.add(info);
                                }
                            }
                            result.videos = infos;
                        }
                        postResult(result, followData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(-99, "");
                    }
                } else {
                    onError(-99, "");
                }
            }
        }, HttpUtils.PRIORITY, false, false, null, true);
    }

    /**
     * Lists all boards. A missing data array throws and goes to the error path with source
     * constant 91.
     */
    public void loadBoardList() {
        String api = HostUrls.Companion.getBaseUrl() + "lannetro/search/v2/board-list";
        HttpUtils.getInstance().get(api, new HttpUtils.HttpCallback() {
            @Override
            public void onError(int code, String errorCode) {
                super.onError(code, errorCode);
                postError(91, code, errorCode, "", -2, "");
            }

            @Override
            public void onSuccess(String json) {
                List<AfBoardInfo> infos = new ArrayList<>();
                JsonObject root = JsonUtils.parseObject(json);
                if (root != null) {
                    try {
                        for (JsonElement element : root.getAsJsonArray("data")) {
                            AfBoardInfo info = JsonUtils.fromElement(element, AfBoardInfo.class);
                            infos.add(info);
                        }
                        postResult(infos, boardList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(-99, "");
                    }
                } else {
                    onError(-99, "");
                }
            }
        }, HttpUtils.PRIORITY, false, false, null, true);
    }

    /**
     * Lets the screen publish a rank entry; setCount does the same for the count.
     */
    public void setUserRankData(AfRankUserinfo userinfo) {
        postResult(userinfo, userRankData);
    }

    public void setCount(int count) {
        postResult(count, countData);
    }
}
