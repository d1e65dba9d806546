/*
 * Uploads stored events as a `Runnable`. Each run checks `UploadPolicy`, then takes pending events
 * from `EventStore` and marks them as uploading. It groups the events by `headId` and posts each
 * group as JSON through `UseOkHttp`. Events with type 200000 or more go to `uploadLog1MinX`, and
 * all others go to `uploadLog1Min`. Batches that exceed a size limit are split. Each batch's
 * callback removes its events on success, or restores them on failure, for request type 51.
 * `uploadState` picks which store state is queried, and it falls back to 0 after every read.
 */
package com.talriza.chat.data.count;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.UseOkHttp;
import com.talriza.chat.room.head.table.Head;

import eventdb.EventStore;

import json.GsonHelper;

import headstore.HeadRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import policy.UploadPolicy;

public class ConnectionProcessor implements Runnable {
    private static final String TAG = "ConnectionProcessor";
    /**
     * The limits are compared against the length of the JSON string, in characters.
     */
    private static final int MAX_BODY_POST_LIMIT_MOBILE = 1024*2;
    private static final int MAX_BODY_POST_LIMIT_WIFI = 1024*4;

    private final UseOkHttp okHttp;
    /**
     * Selects the `EventStore` state to query. It is read and written only inside synchronized
     * methods, so `setUploadState` and `getAndUpdate` do not interleave.
     */
    private int uploadState;

    public ConnectionProcessor(){
        okHttp = new UseOkHttp();
        uploadState = 0;
    }

    private void addToMap(Map<Long, List<Event1Min>> eventMap, Event1Min eventItem){
        if (null == eventMap) {
            eventMap = new TreeMap<>();
        }
        // Events are bucketed by `headId`, creating the list on the first event for that id.
        Long userId = eventItem.headId;
        List<Event1Min> urlData = eventMap.get(userId);
        if (null == urlData) {
            urlData = new ArrayList<>();
        }
        urlData.add(eventItem);
        eventMap.put(userId, urlData);
    }

    /**
     * Reads the events for the current state and marks them uploading before returning them. If
     * nothing is found, it returns null without marking anything.
     */
    private synchronized List<Event1Min> getAndUpdate(){

        List<Event1Min> eventData   = null;
        if (uploadState == -1) {
            // -1 collects the events of states 0, 3 and 4 together
            List<Event1Min> webData     = EventStore.getInstance().query(0);
            List<Event1Min> clientData  = EventStore.getInstance().query(3);
            List<Event1Min> groupData   = EventStore.getInstance().query(4);
            eventData   = new ArrayList<>();
            if (null != webData) { eventData.addAll(webData); }
            if (null != clientData) { eventData.addAll(clientData); }
            if (null != groupData) { eventData.addAll(groupData); }
        } else {
            eventData = EventStore.getInstance().query(uploadState);
        }
        // After a single read the state returns to 0, so a state set by `setUploadState` applies
        // to one run only.
        if (uploadState != 0) { uploadState = 0; }
        if (null == eventData || eventData.size() <= 0) {
            return null;
        }
        EventStore.getInstance().markUploading(eventData);
        return eventData;
    }

    /**
     * The listed connection types get 4096. Any other type gets 2048.
     */
    private int getPostLimit() {
        String connType = VshowApplication.H.getNetworkType();
        if ("3G".equals(connType)
                || "4G".equals(connType)
                || "Wifi".equals(connType)
                || "none".equals(connType)
                || "offline".equals(connType)) {
            return MAX_BODY_POST_LIMIT_WIFI;
        }

        return MAX_BODY_POST_LIMIT_MOBILE;
    }

    /**
     * Trims events from the end of the list until the JSON fits the limit or one event is left,
     * then posts what remains. The trimmed events are sent by a recursive call. For example, with
     * 5 events, a limit of 4096 and JSON of 5000 characters, dropping the last event may bring the
     * JSON to 4000. Then 4 events are posted and [e5] is posted next. A single event over the
     * limit is still sent as is.
     */
    private void reportEvent(List<Event1Min> eventList, Map<String, String> urlData, final boolean isClientLog) {
        String post = GsonHelper.toJson(eventList);
        List<Event1Min> overflow    = null;
        int postLimit = getPostLimit();
        while (null != post && post.length() > postLimit && eventList.size() > 1) {
            if (null == overflow) {
                overflow    = new ArrayList<>();
            }
            // Inserting at index 0 keeps the overflow events in their original order.
            overflow.add(0, eventList.remove(eventList.size() - 1));
            post = GsonHelper.toJson(eventList);
        }

        if (null == post || post.length() == 0) {
            return;
        }

        if (isClientLog) {
            // The callback holds eventList after trimming, so only the events in this post are
            // removed on success or restored on failure. Callbacks whose requestType is not 51 change
            // nothing.
            okHttp.uploadLog1MinX(post, urlData, (requestType, code, msg, data, extra) -> {
                if (code == 0 && requestType == 51) {
                    EventStore.getInstance().removeUploaded(eventList);
                } else if(code != 0 && requestType == 51) {
                    EventStore.getInstance().restoreFailed(eventList);
                }
            });
        } else {
            okHttp.uploadLog1Min(post, urlData, (requestType, code, msg, data, extra) -> {
                if (code == 0 && requestType == 51) {
                    EventStore.getInstance().removeUploaded(eventList);
                } else if(code != 0 && requestType == 51) {
                    EventStore.getInstance().restoreFailed(eventList);
                }
            });
        }

        // Each overflow batch adds one level of recursion.
        if (overflow != null && !overflow.isEmpty()) {
            reportEvent(overflow, urlData, isClientLog);
        }
    }

    /**
     * Sends each head's events in turn. A "X-Trassnet-Client" header carrying the `Head` as JSON
     * is added only when `headId` is positive and the repository returns a head. Otherwise the
     * header map is null.
     */
    private void uploadClientLog(Map<Long, List<Event1Min>> clientHeadDataMap, boolean newApi) {
        for (Map.Entry<Long, List<Event1Min>> entry : clientHeadDataMap.entrySet()) {
            Long headId = entry.getKey();
            List<Event1Min> urlData = entry.getValue();
            Map<String, String> header = null;
            if (null != headId && headId > 0) {
                Head clientHead = HeadRepository.getInstance().getHead(headId);
                if (null != clientHead) {
                    header = new HashMap<>();
                    header.put("X-Trassnet-Client", GsonHelper.toJson(clientHead));
                }
            }
            reportEvent(urlData, header, newApi);
        }
    }

    @Override
    public void run() {
        // Returning here happens before `getAndUpdate`, so a state set by `setUploadState` is kept
        // for a later run.
        if (UploadPolicy.isUploadBlocked()) { return; }
        List<Event1Min> eventData = getAndUpdate();
        if (null == eventData) {
            return;
        }
        // `TreeMap` makes heads upload in ascending `headId` order.
        Map<Long, List<Event1Min>> clientHeadDataMap = new TreeMap<>();
        Map<Long, List<Event1Min>> clientHeadDataMapX = new TreeMap<>();


        for (Event1Min urlItem : eventData) {
            if (isClientLog(urlItem)) {
                addToMap(clientHeadDataMapX, urlItem);
                continue;
            }
            addToMap(clientHeadDataMap, urlItem);
        }
        // An empty map is harmless here, because the loop simply does nothing.
        uploadClientLog(clientHeadDataMap, false);
        if (!clientHeadDataMapX.isEmpty()) {
            uploadClientLog(clientHeadDataMapX, true);
        }
    }

    private boolean isClientLog(Event1Min urlItem) {
        return null != urlItem && urlItem.type >= 200000;
    }

    /**
     * Takes effect at the next `getAndUpdate`. A value of -1 merges the events of states 0, 3 and
     * 4.
     */
    public synchronized void setUploadState(int state) {
        uploadState = state;
    }
}
