/*
 * Runnable that uploads stored statistics events. Each run fetches the events for the current
 * upload state and marks them ready. It then splits them by type into normal and client logs and
 * groups each set by headId in ascending order. Each group is posted with a header built from its
 * Head, and a body over the network's size cap is split across several posts. uploadState is
 * shared with setUploadState under the object's monitor and is reset to 0 after each fetch, so a
 * state set from outside lasts for one run only.
 */
package com.tn.lib.statistics.data.count;

import androidx.annotation.Keep;

import com.tn.lib.statistics.api.ApiService;
import com.tn.lib.statistics.room.event.EventHelper;
import com.tn.lib.statistics.room.head.table.Head;
import com.tn.lib.statistics.utils.EventJson;
import com.talriza.chat.data.count.Event1Min;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.api.ReportCallback;

import device.osinfo.NetworkMonitor;

import statistics.head.HeadRecorder;

import app.util2.NetworkUtils2;
import logging.Logger2;

@Keep
public class ConnectionProcessor implements Runnable {

    /**
     * Body caps in characters of JSON, chosen per network type by getPostLimit: 2048 or 4096.
     */
    private static final int MAX_BODY_POST_LIMIT_MOBILE = 2 * 1024;
    private static final int MAX_BODY_POST_LIMIT_WIFI = 4 * 1024;
    private static final String TAG = "EventOld";
    public static final String GALVIZA_HEADER = "X-Trassnet-Client";
    public static final int ST_TYPE_1MIN_CLIENT_LOG_VIDEO = 200000;
    private int adIndex = 0;
    /**
     * Selects which stored events the next fetch reads: 0, 3 or 4 read that one state, and -1
     * reads all three together.
     */
    private int uploadState = 0;

    public ConnectionProcessor(String cb) {

    }

    @Keep
    private void addToMap(Map<Long, List<Event1Min>> map, Event1Min event) {
        if (map == null) {
            map = new TreeMap<>();
        }

        List<Event1Min> listEvent = map.get(event.headId);
        if (listEvent == null) {
            listEvent = new ArrayList<Event1Min>();
        }
        listEvent.add(event);
        map.put(event.headId, listEvent);
    }

    /**
     * Synchronized with setUploadState, so a state change can never land between reading the state
     * and resetting it to 0. Returns null when nothing is found, and only non-empty lists are
     * marked ready.
     */
    private synchronized List<Event1Min> getAndUpdate() {

        List<Event1Min> events;
        //-1时同时获取状态为0、3、4的事件
        if (uploadState == -1) {
            List<Event1Min> eventsInit = EventHelper.getInstance().getEvents(0);
            List<Event1Min> eventsUploadFailed = EventHelper.getInstance().getEvents(3);
            List<Event1Min> eventsNeedFastUpload = EventHelper.getInstance().getEvents(4);
            events = new ArrayList<>();
            if (eventsInit != null) {
                events.addAll(eventsInit);
            }
            if (eventsUploadFailed != null) {
                events.addAll(eventsUploadFailed);
            }
            if (eventsNeedFastUpload != null) {
                events.addAll(eventsNeedFastUpload);
            }
        } else {
            events = EventHelper.getInstance().getEvents(uploadState);
        }
        //上传过程中，标记状态为原始状态
        if (uploadState != 0) {
            uploadState = 0;
        }
        int eventCount = events != null ? events.size() : 0;
        if (eventCount <= 0)
            return null;
        EventHelper.getInstance().markReady(events);
        return events;
    }

    /**
     * Example: "4G" or "Wifi" gives 4096, while any other string, such as "2G", gives 2048.
     */
    private int getPostLimit() {
        String nettype = NetworkUtils2.getNetworkType(NetworkMonitor.getInstance().getContext());

        if ("3G".equals(nettype)
                || "4G".equals(nettype)
                || "Wifi".equals(nettype) || "none".equals(nettype) || "offline".equals(nettype)) {
            return MAX_BODY_POST_LIMIT_WIFI;
        } else {
            return MAX_BODY_POST_LIMIT_MOBILE;

        }
    }

    @Keep
    private void reportEvent(List<Event1Min> events, Map<String, String> headers, boolean clientReport) {

        String body = EventJson.toJsonAnnotation(events);
        List<Event1Min> events2 = null;

        int limit = getPostLimit();
        while (body != null && body.length() > limit
                && events.size() > 1) {
            if (events2 == null) {
                events2 = new ArrayList<Event1Min>();
            }
            Event1Min e = events.remove(events.size() - 1);
            // Inserting at index 0 keeps the dropped events in their original order.
            events2.add(0, e);
            body = EventJson.toJsonAnnotation(events);
        }

        if (NetworkMonitor.getInstance().isDebug()) {
            String debugInfo = "upload length=" + ((body != null) ? body.length() : 0)
                    + "," + body;
            if (clientReport) {
                Logger2.log(TAG, debugInfo);
            } else {
                Logger2.log(TAG, debugInfo);
            }
        }

        if (body != null && body.length() != 0) {
            Logger2.log(TAG, "Start report-------");
            if (clientReport) {
                Logger2.log(TAG, "Start reportClient-------");
                // The callbacks receive the list after trimming has finished, so success or
                // failure applies only to the events in this body.
                ApiService.Companion.reportClient(body, headers, new ReportCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.log(TAG, "reportClient onSuccess");
                        EventHelper.getInstance().markUploadingAsync(events);
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Logger2.log(TAG, "reportClient failure code:" + errCode + ",message:" + errMsg);
                        EventHelper.getInstance().resetEvents(events);
                    }
                });
            } else {
                Logger2.log(TAG, "Start reportService-------");
                ApiService.Companion.reportServer(body, headers, new ReportCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.log(TAG, "reportService onSuccess ");
                        EventHelper.getInstance().markUploadingAsync(events);
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Logger2.log(TAG, "reportService failure code:" + errCode + ",message:" + errMsg);
                        EventHelper.getInstance().resetEvents(events);
                    }
                });
            }
            // Runs right after the request is handed off, without waiting for its callback, so the
            // split posts can be in flight together.
            if (events2 != null && !events2.isEmpty()) {
                reportEvent(events2, headers, clientReport);
            }
        } else {
            Logger2.log(TAG, "The data is empty");
        }
    }

    /**
     * 按headId分组上传事件，每组附带对应Head生成的请求头
     *
     * @param map  按headId分组的事件
     */
    @Keep
    private void uploadClientLog(Map<Long, List<Event1Min>> map, boolean clientReport) {
        // Each entry is sent separately, in the map's key order.
        printUploadMap(map);
        for (Map.Entry<Long, List<Event1Min>> item : map.entrySet()) {
            Long headId = item.getKey();
            List<Event1Min> eventList = item.getValue();
            Map<String, String> extHeader = new HashMap<>();
            // A headId that is null or not positive, or one with no recorded Head, is sent with
            // no headers. Otherwise the Head is sent as JSON in one header.
            if (headId != null && headId > 0) {
                Head head = HeadRecorder.getInstance().getHead(headId);
                if (head != null) {
                    extHeader.put(GALVIZA_HEADER, EventJson.toJsonAnnotation(head));
                }
            }
            reportEvent(eventList, extHeader, clientReport);
        }
    }

    public void printUploadMap(Map<Long, List<Event1Min>> map) {
        if (NetworkMonitor.getInstance().isDebug()) {
            for (Long key : map.keySet()) {
                Logger2.log(TAG, "upload map: key=" + key +
                        ", value=" + EventJson.toJson(map.get(key)));
            }
        }
    }

    @Override
    public void run() {
        if (NetworkMonitor.getInstance().isUploadDisabled())
            return;

        NetworkMonitor.getInstance().setUploadState(uploadState);
        if (NetworkMonitor.getInstance().isDebug()) {
            Logger2.log(TAG, "upload state " + getStatusStr(uploadState));
        }
        List<Event1Min> events = getAndUpdate();
        if (events == null) {
            Logger2.log(TAG, "Event is empty");
            return;
        }

        //每个map都按照headId从小到大递增排序
        Map<Long, List<Event1Min>> normalLogMap = new TreeMap<>();
        Map<Long, List<Event1Min>> clientLogMap = new TreeMap<>();
        for (Event1Min event : events) {
            if (isClientLog(event)) {
                addToMap(clientLogMap, event);
            } else {
                addToMap(normalLogMap, event);
            }
        }
        //上传普通日志
        uploadClientLog(normalLogMap, false);
        //上传客户端日志
        if (!clientLogMap.isEmpty()) {
            uploadClientLog(clientLogMap, true);
        }
    }

    private boolean isClientLog(Event1Min min) {
        // A null event counts as normal. Example: type 200000 is a client log, type 199999 is not.
        if (min != null && min.type >= ST_TYPE_1MIN_CLIENT_LOG_VIDEO) {
            return true;
        }
        return false;
    }

    public String getStatusStr(int state) {
        switch (state) {
            case 0:
                return "init";
            case 1:
                return "uploading";
            case 2:
                return "uploadSuccess";
            case 3:
                return "uploadFailed";
            case 4:
                return "needFastUpload";
            default:
                // Unknown states print as their number, for example -1 gives "-1".
                return state + "";
        }
    }

    /**
     * If called while getAndUpdate holds the monitor, this waits and writes after the reset to 0,
     * so the value takes effect on the next fetch.
     */
    public synchronized void setUploadState(int state) {
        uploadState = state;
    }
}
