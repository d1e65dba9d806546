/*
 * Sorts out the push data carried by the Intent that opened the app and keeps the result for one
 * later reader. `handleIntent` wraps the Intent in a `DeepLinkParser`. `fillPushInfo` sorts the
 * push into one of several categories and writes them into a fresh `LogRecord`.
 * `resolveResultCode` then sets `pendingId`. `getPushInfo` hands that record only to a caller
 * whose id matches `pendingId`. `reset` clears both fields, which live in one shared singleton.
 */
package com.talriza.chat.message;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tn.module.push.permanent.bean.PermanentNotification;
import com.talriza.chat.base.log.LogRecord;

import app.util2.AndroidUtils;

/**
 * 处理包含 push 信息的 Intent
 * 负责：push 信息提取、pendingId 判定
 */
public class PushIntentHandler {

    /**
     * Declared volatile so the unlocked first check in `getInstance` never sees a half-built
     * instance from another thread.
     */
    private static volatile PushIntentHandler instance;
    private static final Object LOCK = new Object();

    /**
     * A value of -1 means no resource video id was found. `handleIntent` overwrites it on every
     * call, so an earlier `setPendingId` does not survive a new Intent.
     */
    private int pendingId = -1;
    private LogRecord pushInfo = null;

    private PushIntentHandler() {}

    public static PushIntentHandler getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PushIntentHandler();
                }
            }
        }
        return instance;
    }

    public void reset() {
        pendingId = -1;
        pushInfo = null;
    }

    /**
     * Because `pendingId` starts at -1, a caller passing -1 also gets the record when no resource
     * video id was present. After `reset`, `pushInfo` is null, so every id yields null.
     */
    public LogRecord getPushInfo(int id) {
        return pendingId == id ? pushInfo : null;
    }

    /**
     * Ignored until `handleIntent` has built a record, so an id is never claimed while there is
     * nothing to return.
     */
    public void setPendingId(int id) {
        if (pushInfo != null) {
            pendingId = id;
        }
    }

    /**
     * 处理推送 Intent
     */
    void handleIntent(Intent intent, Uri data) {
        DeepLinkParser parser = new DeepLinkParser(intent);
        // The record is filled before `pendingId` is resolved, so `pushInfo` is never null once
        // `pendingId` can be 1.
        fillPushInfo(data, parser);
        pendingId = resolveResultCode(parser);
    }

    /**
     * 填充推送信息到 LogRecord
     */
    private void fillPushInfo(Uri data, DeepLinkParser parser) {
        // A non-positive notification id takes the launch-package branch with message code "6".
        // Any positive id goes through the recommendation, permanent and generic checks below, in
        // that order.
        int id = parser.getNotificationId();
        pushInfo = new LogRecord();

        if (id <= 0) {
            pushInfo.method = AndroidUtils.getLaunchPkg(data);
            pushInfo.path = AndroidUtils.stripLaunchPkgParam(data);
            pushInfo.message = "6";
        } else {
            // Reads the same "msg_cms_type_rec" key that `PushMsgShowHelper.resolveFromType`
            // writes as "true" for RECFCM pushes.
            final boolean fromPushSdk = "true".equals(parser.getParam("msg_cms_type_rec"));
            String msgId = parser.getMessageId();
            String recId = parser.getRecId();
            String recAlg = parser.getRecAlg();

            // All four conditions must hold. For example, msgId "rec_42" with non-empty recId and
            // recAlg gives code "1", with path "push" when the SDK flag was set, else "pull".
            if (!TextUtils.isEmpty(recId)
                    && !TextUtils.isEmpty(recAlg)
                    && msgId != null
                    && msgId.startsWith("rec_")) {
                pushInfo.category = recId;
                pushInfo.source = recAlg;
                pushInfo.method = msgId;
                pushInfo.path = fromPushSdk ? "push" : "pull";
                pushInfo.message = "1";
            } else if (parser.isPermanentNotification()) {
                PermanentNotification pn = parser.getPermanentNotification();
                // When the parser returns no `PermanentNotification`, category and source stay
                // null, but method, path and code are still set.
                if (pn != null) {
                    pushInfo.category = pn.getRecId();
                    pushInfo.source = pn.getRecAlg();
                }
                pushInfo.method = msgId;
                pushInfo.path = "pull";
                pushInfo.message = "2";
            } else {
                String from = parser.getExtraSource();
                // Extra source "1" maps to path "push", "0" maps to "pull", and anything else,
                // including null, maps to an empty path.
                boolean fromPush = !TextUtils.isEmpty(from) && "1".equals(from);
                boolean fromPull = !TextUtils.isEmpty(from) && "0".equals(from);
                pushInfo.method = msgId;
                pushInfo.path = fromPush ? "push" : (fromPull ? "pull" : "");

                if ("true".equals(parser.getMsgCmsType())) {
                    pushInfo.message = "4";
                } else {
                    int pushType = parser.getPushType();
                    // For example, pushType 7 gives code "3". pushType 5 gives "5" with the path
                    // forced to "push" when the parser reports the push SDK, and "4" otherwise.
                    if (8 == pushType
                            || 3 == pushType
                            || 2 == pushType
                            || 7 == pushType
                            || 1 == pushType) {
                        pushInfo.message = "3";
                    } else if (parser.isFromPushSdk()) {
                        pushInfo.path = "push";
                        pushInfo.message = "5";
                    } else {
                        pushInfo.message = "4";
                    }
                }
            }
        }
    }

    /**
     * 判定 pendingId：带有资源视频 id 时返回 1
     */
    private int resolveResultCode(DeepLinkParser parser) {
        // Only the presence of a resource video id matters here; every other Intent resets
        // `pendingId` to -1.
        if (parser.hasResourceVideoId()) {
            return 1;
        }
        return -1;
    }
}
