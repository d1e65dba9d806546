/*
 * Builds a Head snapshot of device, network, session and account values, stores each distinct
 * snapshot once, and writes that row's id onto an event. attachHeadId hashes the JSON form of the
 * Head, then reuses the stored row with the same md5 or inserts a new one. getHead loads a stored
 * Head back by id. Both skip the database entirely if it was disabled when the single instance was
 * created.
 */
package statistics.head;

import android.text.TextUtils;

import app.stats2.AppEventDatabaseHolder;

import com.tn.lib.statistics.data.count.ReportEngine;
import com.tn.lib.statistics.room.head.table.Head;
import com.tn.lib.statistics.utils.EventJson;
import com.talriza.chat.data.count.Event1Min;

import device.osinfo.DeviceInfo;
import device.osinfo.NetworkMonitor;

import app.crypto.Md5Utils;
import app.util2.NetworkUtils2;

public class HeadRecorder {

    private static final Object lock = new Object();
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HeadRecorder instance;

    public static HeadRecorder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new HeadRecorder();
                }
            }
        }
        return instance;
    }

    private final HeadDao headDao;

    /**
     * The disabled check runs only once, here. If it changes later, headDao keeps its first value
     * for as long as the singleton lives.
     */
    private HeadRecorder() {
        if (NetworkMonitor.getInstance().isDbDisabled()) {
            headDao = null;
        } else {
            headDao = AppEventDatabaseHolder.getInstance().getDatabase().getUploadDao();
        }
    }

    public Head buildHead(DeviceInfo deviceInfo, Event1Min event) {
        Head head = new Head();
        // 若deviceInfo为null,返回结果为空的head
        if (null == deviceInfo) return head;

        head.deviceid = deviceInfo.deviceId;
        head.imei = deviceInfo.imei;
        head.imsi = deviceInfo.imsi;
        head.brand = deviceInfo.brand;
        head.client_version_code = deviceInfo.clientVersionCode;
        head.channel = deviceInfo.channel;
        head.os_version = deviceInfo.osVersion;
        head.version_code = deviceInfo.versionCode + "";
        head.Model = deviceInfo.model;
        // A non-empty netType carried on the event takes priority. The current network type is
        // used only when the event is null or its netType is empty; session_id below follows the
        // same rule.
        head.net_type = null != event && !TextUtils.isEmpty(event.netType) ? event.netType :
                NetworkUtils2.getNetType(NetworkMonitor.getInstance().getContext());
        head.gaid = !TextUtils.isEmpty(deviceInfo.gaid) ? deviceInfo.gaid : NetworkMonitor.getInstance().getGaid();
        head.sp_code = deviceInfo.spCode;
        head.platform = deviceInfo.platform;
        head.session_id = null != event && !TextUtils.isEmpty(event.sessionId) ? event.sessionId :
                ReportEngine.getInstance().getSessionId();
        head.android_id = deviceInfo.androidId;
        head.system_language = deviceInfo.systemLanguage;

        String accountType = NetworkMonitor.getInstance().getAccountType();
        // Whenever the account type is null or empty, user_id is stored as an empty string rather
        // than the value from getUserId. account_type keeps the raw value, which may be null.
        if (TextUtils.isEmpty(accountType)) {
            head.user_id = "";
        } else {
            head.user_id = NetworkMonitor.getInstance().getUserId();
        }
        head.account_type = accountType;
        head.current_channel = deviceInfo.currentChannel;

        return head;
    }

    public Event1Min attachHeadId(Event1Min event) {
        if (null == headDao) return event;

        Head head = buildHead(NetworkMonitor.getInstance().getDeviceInfo(), event);
        // md5 is still null when the JSON is produced, so the hash covers only the other fields.
        // Two events with equal device, network, session and account values therefore map to the
        // same row.
        String md5 = Md5Utils.md5(EventJson.toJsonAnnotation(head));
        head.md5 = md5;

        long headId = headDao.findIdByMd5(md5);
        // findIdByMd5 returns 0 on a miss, so only a positive id counts as found. An insert that
        // yields 0 or less leaves event.headId as it was.
        if (headId > 0) {
            event.headId = headId;
        } else {
            headId = headDao.insert(head);
            if (headId > 0) {
                event.headId = headId;
            }
        }

        return event;
    }

    public Head getHead(long headId) {
        return null == headDao ? null : headDao.findById(headId);
    }
}
