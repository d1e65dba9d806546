/*
 * Builds a Head record of device, app and session fields for a per-minute event, then stores each
 * distinct Head once in the head table, keyed by an MD5 of its JSON, so the event only carries the
 * row id. attachHeadId drives the flow: buildHead, hash, getIdByMd5, insert if no row matches,
 * then set headId. One lazily created instance holds the DAO. If MonkeyDetector.isUserMonkey() is
 * true at construction, the DAO is null and every DAO-backed method does nothing.
 */
package app.head.cache;

import android.text.TextUtils;

import app.database.DatabaseProvider;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.net.NetworkTypeUtils;
import com.talriza.chat.data.OSInfo;
import com.talriza.chat.data.StatisticsManager;
import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.head.table.Head;
import com.talriza.chat.utils.AppPreferences;

import json.JsonUtils;

import login.LoginLauncher;

import testing.MonkeyDetector;

import java.util.List;

public class HeadCache {

    /**
     * volatile is needed for the double-checked locking in getInstance, so a thread that reads a
     * non-null instance also sees its finished constructor.
     */
    private static volatile HeadCache instance;
    private final static Object lock = new Object();
    private final HeadDao dao;

    private HeadCache() {
        // The DAO is chosen once and never changes, so each method below must check it for null.
        dao = MonkeyDetector.isUserMonkey() ? null : DatabaseProvider.getInstance().getDatabase().getHeadDao();
    }

    public static HeadCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HeadCache();
                }
            }
        }
        return instance;
    }

    public void clearCache() {
        if (dao != null) {
            dao.clear();
        }
    }

    public void deleteHead(long id) {
        if (dao != null) {
            dao.deleteById(id);
        }
    }

    public List<Long> getAllIds() {
        // Callers get null, not an empty list, when there is no DAO.
        return dao != null ? dao.getAllIds() : null;
    }

    public Head buildHead(OSInfo info, Event1Min min) {
        Head head = new Head();
        if (info == null) {
            // With no OS info the new Head is returned without filling any field.
            return head;
        }
        head.deviceid = info.getDeviceid();
        head.imei = info.getImei();
        head.imsi = info.getImsi();
        head.brand = info.getBrand();
        head.client_version_code = info.getClientVersionCode();
        head.channel = info.getChannel();
        head.os_version = info.getOsVersion();
        // Concatenation turns whatever getVersioncode returns into text, e.g. 57 becomes "57".
        head.version_code = "" + info.getVersioncode();
        head.Model = info.getModelNumber();
        // A non-empty netType recorded on the event wins over the current network type, so a late
        // event keeps its own value.
        head.net_type = min != null && !TextUtils.isEmpty(min.netType) ?
                min.netType : NetworkTypeUtils.getNetworkType(VshowApplication.getAppContext());
        head.user_id = AppPreferences.getDefault().getUserId();
        head.gaid = info.getgaid();
        head.sp_code = info.getSpCode();
        head.platform = info.getPlatform();
        // The session id follows the same rule: the event's own id first, else the current one.
        head.session_id = min != null && !TextUtils.isEmpty(min.sessionId)
                ? min.sessionId : StatisticsManager.getInstance().getCurrentSessionId();
        head.android_id = info.getAndroidId();
        head.system_language = info.getLanguage();
        // account_type stays null when none of the three checks holds, and is then stored as SQL
        // NULL.
        head.account_type = LoginLauncher.isLoggedIn() ?
                "visitor" : AppPreferences.getDefault().isNormalUser() ?
                "normal" : AppPreferences.getDefault().isVirtualUser() ? "virtual" : null;
        head.current_channel = info.getCurrentChannel();
        return head;
    }

    /**
     * min must not be null while the DAO exists, because headId is set on it. It is returned as
     * given when no row id is obtained.
     */
    public Event1Min attachHeadId(Event1Min min) {
        if (dao == null) {
            return min;
        }
        Head head = buildHead(VshowApplication.osInfo, min);
        // The hash is taken before md5 is assigned, so it covers only the other fields, and any
        // change (say a new session id) gives a new row.
        head.md5 = UseOkHttp.getStringMD5(JsonUtils.toJson(head));
        // Reuse a stored head with the same md5, otherwise insert a new one
        long id = dao.getIdByMd5(head.md5);
        // getIdByMd5 returns 0 when nothing matches, so a positive id means an existing row is
        // reused.
        if (id > 0) {
            min.headId = id;
        } else {
            id = dao.insert(head);
            // A non-positive insert result leaves min.headId unchanged.
            if (id > 0) {
                min.headId = id;
            }
        }
        return min;
    }
}
