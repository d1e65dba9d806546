/*
 * Loads MV list pages and single MV details and feeds them to the MvDetailCallback. Page requests
 * run on the VsExecutor. Each response tagged 74 is parsed from data.data_list and has_next, and
 * the preset MV's urls are patched into any entry with the same id. Detail lookups first search a
 * merged list: the MvListCache copy, rewritten to local file paths, plus the MvDetailCache
 * entries. Only when the id is not found there does a network request go out. Any failed detail
 * fetch falls back to the preset MV.
 */
package app.presenter2;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talriza.chat.data.bean.MvDetailBean;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.PresetMvHelper;

import app.media.callback.MvDetailCallback;
import app.media2.MvListCache;
import app.util2.FileUtils2;
import executor.AppExecutors;
import json.JsonUtils;
import mv.creation.MvDetailCache;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MvListPresenter {

    private final MvDetailCallback view;
    private UseOkHttp httpClient;
    /**
     * Asked for listMvInfos and told to replaceCurrent and cacheCurrent whenever the preset MV is
     * matched or details are looked up.
     */
    private MvDetailCache cache;

    public MvListPresenter(MvDetailCallback view) {
        this.view = view;
        if (httpClient == null) {
            httpClient = new UseOkHttp();
        }
        if (cache == null) {
            cache = new MvDetailCache();
        }
    }

    public void showCachedMvList() {
        List<MvDetailInfo> mvDetailInfos = cache.listMvInfos();
        view.onMvDetailsRefreshed(mvDetailInfos);
    }

    private void onMvListResponse(int what, int code, String resp, Object data, Object userData,
            int position, int category_type) {
        if (what != 74) {
            return;
        }
        // data must be a JSON string shaped as {"data":{"data_list":[...],"has_next":bool}}. If
        // has_next is absent, hasMore stays false.
        if (0 == code) {
            JsonObject dataObj = JsonUtils.parseObject((String) data);
            try {
                JsonObject jo = dataObj.getAsJsonObject("data");
                JsonArray jsonArray = jo.getAsJsonArray("data_list");
                boolean hasMore = false;
                if (jo.has("has_next")) {
                    hasMore = jo.get("has_next").getAsBoolean();
                }
                List<MvDetailInfo> mvDetailInfos = JsonUtils.fromJsonArray(jsonArray, MvDetailInfo.class);
                MvDetailInfo presetMvDetail = PresetMvHelper.getPresetMvDetail();
                // to_add is false here, so the preset MV is only updated in place when the server
                // list holds its id, never inserted.
                updateMvInList(presetMvDetail, mvDetailInfos, false);
                //保存一下返回的页码
                if (hasMore) {
                    // userData is cast to Integer and stored under mv_page_id only while more
                    // pages remain.
                    saveMvPageId((Integer) userData);
                }
                if (mvDetailInfos != null) {
                    // The real hasMore is forwarded only for position 1; every other position
                    // reports true. For example, a position-0 page with has_next false still tells
                    // the view there is more.
                    view.onMvDetailsLoaded(mvDetailInfos, position == 1 ? hasMore : true,
                        category_type);
                    /*
                     * 缓存一下首页的数据结果
                     */
                    if (position == 1) {
                        MvListCache.saveMvListAsync(mvDetailInfos);
                    }
                }
            } catch (Exception e) {
                List<MvDetailInfo> mvDetailInfo = new ArrayList<>();
                view.onMvDetailsLoaded(mvDetailInfo, false, category_type);
            }
        } else {
            // A failed first-position load still gives the view a list, holding only the preset MV
            // when one exists. Failures at other positions go to onMvRequestFailed.
            if (position == 1) {
                List<MvDetailInfo> mvDetailInfo = new ArrayList<>();
                MvDetailInfo presetMvDetail = PresetMvHelper.getPresetMvDetail();
                updateMvInList(presetMvDetail, mvDetailInfo, true);
                view.onMvDetailsLoaded(mvDetailInfo, false, category_type);
            } else {
                view.onMvRequestFailed(what, code, resp);
            }

        }
    }

    private void onMvDetailResponse(int what, int code, String resp, Object data, Object userData) {
        // No what check is made here. A transport failure, an unparsable body or a body code other
        // than 0 all end in onMvDetailSelected with the preset MV.
        if (0 == code) {
            MvDetailBean mvDetailBean = JsonUtils.fromJson((String) data, MvDetailBean.class);
            if (mvDetailBean != null && mvDetailBean.getCode() == 0) {
                view.onMvDetailSelected(mvDetailBean.getData());
            } else {
                view.onMvDetailSelected(PresetMvHelper.getPresetMvDetail());
            }
        } else {
            view.onMvDetailSelected(PresetMvHelper.getPresetMvDetail());
        }
    }

    /**
     * Finds the first entry with the preset's mv_id and copies the preset's video, material and
     * picture urls onto it. It saves that entry as the preset and calls replaceCurrent before
     * cacheCurrent. With to_add set and no match, the preset is put at index 0.
     */
    private void updateMvInList(MvDetailInfo presetMvDetail, List<MvDetailInfo> mvDetailInfos,
            boolean to_add) {
        if (presetMvDetail == null || mvDetailInfos == null) {
            return;
        }
        boolean modify = false;
        for (MvDetailInfo mvDetailInfo : mvDetailInfos) {
            if (TextUtils.equals(mvDetailInfo.getMv_id(), presetMvDetail.getMv_id())) {
                mvDetailInfo.setVideo_url(presetMvDetail.getVideo_url());
                mvDetailInfo.setMaterial_url(presetMvDetail.getMaterial_url());
                mvDetailInfo.setPicture_url(presetMvDetail.getPicture_url());
                modify = true;
                PresetMvHelper.savePresetMv(mvDetailInfo);
                if (cache == null) {
                    cache = new MvDetailCache();
                }
                cache.replaceCurrent();
                break;
            }
        }
        if (to_add && !modify) {
            mvDetailInfos.add(0, presetMvDetail);
        }
        if (cache != null) {
            cache.cacheCurrent();
        }
    }

    /**
     * Appends each server MV whose mv_id is not in the cache list, changing and returning
     * cacheMvList itself. For example, cache [a,b] and server [b,c] give [a,b,c]. Appended items
     * follow Hashtable iteration order, not server order. An empty or null cache list returns
     * serverMvList as it is.
     */
    private List<MvDetailInfo> mergeMvLists(List<MvDetailInfo> cacheMvList,
            List<MvDetailInfo> serverMvList) {
        //得到各自Map形式列表
        if (cacheMvList == null || cacheMvList.size() <= 0) {
            return serverMvList;
        }
        Map<String, MvDetailInfo> cacheMvMap = new Hashtable<String, MvDetailInfo>();
        for (MvDetailInfo info : cacheMvList) {
            cacheMvMap.put(info.getMv_id(), info);
        }
        Map<String, MvDetailInfo> serverMvMap = new Hashtable<String, MvDetailInfo>();
        for (MvDetailInfo info : serverMvList) {
            serverMvMap.put(info.getMv_id(), info);
        }
        //找出cacheMvList新增的Mv并合并
        for (Map.Entry<String, MvDetailInfo> entryCache : serverMvMap.entrySet()) {
            if (!cacheMvMap.containsKey(entryCache.getKey())) {
                cacheMvList.add(entryCache.getValue());
            }
        }
        return cacheMvList;
    }

    // Looks the MV up in the cached lists first and requests its details from the server otherwise
    private void fetchMvDetail(String mv_id) {
        if (cache != null) {
            cache.cacheCurrent();
        }
        List<MvDetailInfo> cacheMvList = MvListCache.loadMvList();
        if (cacheMvList != null && cacheMvList.size() > 0) {
            for (int i = 0; i < cacheMvList.size(); i++) {
                MvDetailInfo mvDetailInfo = cacheMvList.get(i);
                // These entries are marked as needing no download, and their urls are pointed at
                // files under FileUtils2.mvListDir named by mv_id.
                mvDetailInfo.needDownload = false;
                if (!TextUtils.isEmpty(mvDetailInfo.android_image_url)) {
                    mvDetailInfo.android_image_url =
                            FileUtils2.mvListDir + mvDetailInfo.getMv_id() + ".webp";
                }
                // remote picture urls are replaced by the local file path
                if (mvDetailInfo.getPicture_url().startsWith("http") && mvDetailInfo.getPicture_url()
                        .endsWith(".jpg")) {
                    mvDetailInfo.setPicture_url(
                            FileUtils2.mvListDir + mvDetailInfo.getMv_id() + ".jpg");
                }
                // For example, mv_id "7" with a remote picture url ending in .png becomes
                // mvListDir + "7.png". A url ending in neither extension is kept.
                if (mvDetailInfo.getPicture_url().startsWith("http") && mvDetailInfo.getPicture_url()
                        .endsWith(".png")) {
                    mvDetailInfo.setPicture_url(
                            FileUtils2.mvListDir + mvDetailInfo.getMv_id() + ".png");
                }
            }
        }
        // Cached-file entries come first. Only ids found nowhere else are added from the
        // MvDetailCache.
        cacheMvList = mergeMvLists(cacheMvList, cache.listMvInfos());
        // The first entry with a matching id is delivered, and no network request is made.
        for (MvDetailInfo mvInfo : cacheMvList) {
            if (TextUtils.equals(mv_id, mvInfo.getMv_id())) {
                view.onMvDetailSelected(mvInfo);
                return;
            }
        }
        httpClient
                .mvDetail(mv_id, (what, code, resp, data, userData) -> onMvDetailResponse(what,
                        code, resp, data, userData));
    }

    private void fetchMvPage(int mv_category_id, int po, int page) {
        requestMvPage(mv_category_id, po, page);
    }

    private void onMvPageResponse(int position, int category_type, int what, int code, String resp,
            Object data, Object userData) {
        onMvListResponse(what, code, resp, data, userData, position, category_type);
    }

    private void fetchMvDetailInternal(String mvId) {
        fetchMvDetail(mvId);
    }

    private void requestMvPage(int category_type, int position, int reqPage) {
        httpClient.AfGetMvList(category_type, position, reqPage,
                (what, code, resp, data, userData) -> onMvPageResponse(position, category_type,
                        what,
                        code, resp, data, userData));
    }

    /**
     * Any failure while writing the preference is swallowed, so the saved page id may be left
     * stale.
     */
    private void saveMvPageId(int reqPage) {
        try {
            AppPreferences.getInstance()
                    .putInt("mv_page_id", reqPage);
        } catch (Exception e) {

        }
    }

    /**
     * Uses position 0, so has_next is never forwarded and the result is not written to
     * MvListCache.
     */
    public void loadMvPage(int category_type, int reqPage) {
        loadMvPageAsync(category_type, 0, reqPage);
    }

    /**
     * Only the request call runs on the VsExecutor. The response handlers run on whatever thread
     * UseOkHttp uses for its callback.
     */
    public void loadMvPageAsync(int category_type, int position, int reqPage) {
        AppExecutors.getInstance().getVsExecutor()
                .submit(() -> fetchMvPage(category_type, position, reqPage));
    }

    public void loadMvDetail(String mvId) {
        AppExecutors.getInstance().getVsExecutor()
                .submit(() -> fetchMvDetailInternal(mvId));
    }
}
