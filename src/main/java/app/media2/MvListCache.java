/*
 * Stores a list of MvDetailInfo objects as JSON in ACache under the key "mv_list". Saving runs on
 * the app's default executor, and loading runs on the calling thread. The preferences entry
 * "mvlist" is an extra source: when it holds JSON, the load copies that JSON into ACache and then
 * empties the preference, so later loads read only from ACache.
 */
package app.media2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.utils.ACache;
import com.talriza.chat.utils.AppPreferences;
import executor.AppExecutors;

import java.lang.reflect.Type;
import java.util.List;

public class MvListCache {
    private static void saveMvList(List dataList) {
        // Emptying the preference first means a later load cannot copy old preference JSON over
        // the value written here.
        AppPreferences.getInstance().putString(MV_LIST_NAME, "");
        // A null list removes the cache entry, so loadMvList then returns null unless the
        // preference holds JSON.
        if (dataList == null) {
            ACache.get(VshowApplication.getInstance()).remove("mv_list");
        } else {
            Type listType = new TypeToken<List<MvDetailInfo>>() {
            }.getType();
            String json = new Gson().toJson(dataList, listType);
            new StringBuilder().append("saveMvList: ").append(json);
            ACache.get(VshowApplication.getInstance()).put("mv_list", json);
        }
    }

    public static void saveMvListAsync(final List dataList) {
        AppExecutors.getInstance().getDefaultExecutor().submit(new Runnable() {
            @Override
            public void run() {
                saveMvList(dataList);
            }
        });
    }

    /**
     * Returns null when both sources are empty, and otherwise returns whatever Gson parses from
     * the JSON.
     */
    public static List<MvDetailInfo> loadMvList() {
        List<MvDetailInfo> tmpList = null;

        String json = AppPreferences.getInstance().getString(MV_LIST_NAME, "");

        if (TextUtils.isEmpty(json)) {
            json = ACache.get(VshowApplication.getInstance()).getAsString("mv_list");
        } else {
            // Moves the preference JSON into ACache and empties the preference, so the copy
            // happens only once.
            ACache.get(VshowApplication.getInstance()).put("mv_list", json);
            AppPreferences.getInstance().putString(MV_LIST_NAME, "");
        }

        if (!TextUtils.isEmpty(json)) {
            Type listType = new TypeToken<List<MvDetailInfo>>() {
            }.getType();

            Gson gson = new Gson();

            tmpList = gson.fromJson(json, listType);

            new StringBuilder().append("loadmvlist: ").append(tmpList == null ? "null" : tmpList.toString());
        }

        return tmpList;
    }

    private static final String MV_LIST_NAME = "mvlist";

}
