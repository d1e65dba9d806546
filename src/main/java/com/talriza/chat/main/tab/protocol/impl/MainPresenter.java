/*
 * MainPresenter relays model results to an attached AfVideoListListener view and runs two one-off
 * jobs on the default executor. A single callback field forwards loaded objects, videos and
 * errors, but only while a view is attached. initExploreLandingAbAsync rewrites the saved
 * explore-landing A/B preference into a code/data envelope and reports it. uploadMobileInfoAsync
 * collects device details, posts them, stores the returned model grade and then asks ShootConfig
 * to fetch its config. The public load methods each pass the same callback to a different model
 * call.
 */
package com.talriza.chat.main.tab.protocol.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.camera.recorder.config.shoot.ShootConfig;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.ui.activity.home.bean.AfMobileInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.utils.AppPreferences;
import com.talriza.chat.utils.DeviceUtils;

import app.videolist.AfVideoListCallback;
import app.videolist.AfVideoListListener;

import app.util2.AndroidUtils;

import executor.AppExecutors;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter<AfVideoListListener> {

    private MainModel model;

    /**
     * Shared by loadFeed, loadMore and loadRecommend. Each method checks isViewAttached before
     * calling getView, so results that arrive after the view detaches are dropped.
     */
    private AfVideoListCallback listener = new AfVideoListCallback() {
        @Override
        public void onObjectsLoaded(@NonNull ArrayList<Object> objects) {
            if (isViewAttached()) {
                getView().onObjectsLoaded(objects);
            }
        }

        @Override
        public void onVideosLoaded(@NonNull List<AfVideoInfo> feed) {
            if (isViewAttached()) {
                getView().onVideosLoaded(feed);
            }
        }

        @Override
        public void onError(int statusCode, String msg) {
            if (isViewAttached()) {
                getView().onError(statusCode, msg);
            }
        }
    };

    public MainPresenter() {
        model = new MainModel();
    }

    /**
     * Runs off the calling thread through initExploreLandingAbAsync. Only two stored shapes are
     * rewritten: a missing or empty value, and one that starts with '-'. Any other saved value
     * leaves jArr null, so nothing is written or reported.
     */
    private static void initExploreLandingAb() {
        String exploreLandingAbItem = AppPreferences.getInstance().getString("explore_landing_ab_item", null);
        JSONArray jArr = null;
        try {
            if (TextUtils.isEmpty(exploreLandingAbItem)) {
                // No saved item: use the default group
                jArr = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ab_name", "explore_landing_ab");
                jsonObject.put("ab_group", "Z");
                jsonObject.put("ab_value", "");
                jsonObject.put("ab_group_rate", 1);
                jsonObject.put("ab_status", 1);
                jArr.put(jsonObject);
            } else if (exploreLandingAbItem.startsWith("-")) {
                // Saved item marked with a leading '-': restore it without the marker
                String abItem = exploreLandingAbItem.substring(1);
                jArr = new JSONArray();
                // If the text after '-' is not a JSON object, a JSONException is thrown here; the
                // outer catch swallows it and the preference stays unchanged.
                jArr.put(new JSONObject(abItem));
            }

            if (jArr != null) {
                // The array is wrapped as {"code":0,"data":[...]}. The saved value then neither is
                // empty nor starts with '-', so a later call matches no branch and does nothing.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 0);
                    jsonObject.put("data", jArr);
                    String apsItem = jsonObject.toString();
                    AppPreferences.getInstance().putString("explore_landing_ab_item", apsItem);

                    // Event id 100298 is reported with the same envelope string that was just
                    // saved.
                    StatisticsManager.reportSimpleItem(
                            100298,
                            jsonObject.toString(),
                            "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Callback for postMobileInfo. tag is parsed as a JSON string, and grade is read from "data"
     * only when status is 0. For example, {"data":3} gives 3. A nonzero status, or a missing,
     * non-numeric or zero data value, leaves grade 0, which falls back to
     * DeviceUtils.getDefaultModelGrade.
     */
    private static void handleGradeResult(int reqId, int status, String msg, Object tag, Object ext) {

        int grade = 0;
        if (status == 0) {
            JsonObject jsonObj = JsonUtils.parseJsonObject((String) tag);
            if (jsonObj != null) {
                JsonElement data_json = jsonObj.get("data");
                if (data_json != null) {
                    try {
                        grade = data_json.getAsInt();
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }

        if (grade == 0) {
            grade = DeviceUtils.getDefaultModelGrade();
        }

        // The grade is saved to preferences and to the shared osInfo, along with the current time.
        // Only after that is ShootConfig asked to fetch, so the fetch starts after the new grade
        // is in place.
        AppPreferences.getInstance().setModelGradeData(grade);
        VshowApplication.osInfo.setModel_grade(grade);
        AppPreferences.getInstance().setModelGradeSevenTime(System.currentTimeMillis());
        ShootConfig.Companion.getInstance().fetchConfigWithRetry(1);
    }

    private void uploadMobileInfo() {

        AfMobileInfo mobileInfo = new AfMobileInfo();
        mobileInfo.brand_name = VshowApplication.osInfo.getBrand();
        mobileInfo.model_name = VshowApplication.osInfo.getModelNumber();
        mobileInfo.os = VshowApplication.osInfo.getOsVersion();
        // Resolution is written as width, "x", height, for example "1080x2340".
        mobileInfo.resolution = AndroidUtils.getScreenWidth(VshowApplication.getApp()) + "x" + AndroidUtils.getScreenHeight(VshowApplication.getApp());

        // scale supplies the RAM figure. When it is not yet positive, getTotalMemoryGb is called
        // first and its return value is discarded, so the line below formats whatever scale holds
        // afterwards.
        if (VshowApplication.getApp().scale <= 0.0) {
            VshowApplication.getApp().getTotalMemoryGb();
        }
        // Uses five decimals in the default locale plus "G". For example, 3.5 gives "3.50000G" in
        // an English locale; some locales use a comma as the decimal separator.
        mobileInfo.ram = String.format(Locale.getDefault(), "%.5f", VshowApplication.getApp().scale) + "G";


        mobileInfo.cpu_num = DeviceUtils.getCpuNum();
        mobileInfo.cpu_speed = DeviceUtils.getCpuSpeed();

        mobileInfo.main_board = DeviceUtils.getMainBoard();
        mobileInfo.cpu_type = DeviceUtils.getCpuType();
        model.postMobileInfo(mobileInfo, (reqId, status, msg, tag, ext) -> {
            handleGradeResult(reqId, status, msg, tag, ext);
        });
    }


    public void initExploreLandingAbAsync() {
        AppExecutors.getInstance().getDefaultExecutor().submit(MainPresenter::initExploreLandingAb);
    }

    public void refresh() {
        model.syncTime();
    }

    public void loadFeed() {
        model.fetchPopularVideoCache(listener);
    }

    public void loadMore() {
        model.fetchShareUrl(listener);
    }

    public void uploadMobileInfoAsync() {
        // Submitted to the default executor, so the device queries and the post run off the
        // caller's thread.
        AppExecutors.getInstance().getDefaultExecutor().submit(this::uploadMobileInfo);
    }

    public void loadRecommend() {
        model.reportGoogleUtm(null, listener);
    }
}
