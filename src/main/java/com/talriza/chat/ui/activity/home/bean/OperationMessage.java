/*
 * Models an operation or push message parsed from JSON: its display options, the optional body and
 * rec string maps, and a validity window. toDbInfo flattens it into an OperationMsgInfo row whose
 * extra column holds this object's full JSON, and fromDbInfo restores the stored columns into this
 * object, keeping that JSON in extra. getMetaData turns extra, or a fresh serialization when extra
 * is empty, into a flat string map. The extra field is the state these three methods share.
 */
package com.talriza.chat.ui.activity.home.bean;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.talriza.chat.net.interceptor.JsonBodyToMapHelper;
import com.talriza.chat.room.msg.OperationMsgInfo;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class OperationMessage implements Serializable {
    /**
     * Same text as the start_time and end_time serialized names used below.
     */
    private static final String MSG_VALID_START_TIME = "start_time";
    private static final String MSG_VALID_END_TIME = "end_time";

    public static final String IMAGE_SMALL = "small";
    public static final String IMAGE_LARGE = "big";

    public static final String REC = "rec";
    public static final String REC_ID = "recId";
    public static final String REC_ALG = "recAlg";
    public static final String TYPE_OFFLINE_VIDEO = "offline_video";
    public static final String TYPE_OFFLINE_FUNCTION = "offline_function";
    public static final String TYPE_OFFLINE_PERMANENT = "offline_permanent";

    public static final String AWAKE_CLIENT_TYPE = "awake_client_type";
    public static final String AWAKE_DELAY_TIME = "awake_delay_time";

    public static final String FROM_TYPE = "from_type";
    public static final String FROM_TYPE_CMS = "cms";

    public static final String IS_DISPLAY_BRIGHT = "is_display_bright";
    public static final String IS_DISPLAY_SINK = "is_display_sink";
    public static final String IS_AUTO_HIDE = "isAutoHide";

    public static final String MSG_FCM_TYPE = "fcmMsgType";

    /**
     * Key names for flattened message maps; getMetaData copies the FIELD_ID value under
     * FIELD_MESSAGE_ID.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_DESC = "desc";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_NETWORK_STATUS = "network_status";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_OS_IMAGE_LIST = "os_image_list";
    public static final String FIELD_IMAGE_LIST = "image_list";
    public static final String FIELD_BTN_TXT = "btn_txt";
    public static final String FIELD_MESSAGE_ID = "message_id";
    public static final String FIELD_BODY = "body";
    public static final String FIELD_OS_STYLE = "os_style";
    public static final String FIELD_IMAGE_SIZE = "image_size";
    public static final String FIELD_STYLE = "style";
    public static final String FIELD_DISPLAY_MODE = "display_mode";

    public static final String FIELD_DEEPLINK = "deeplink";

    @SerializedName(value = "id")
    public String id;

    @SerializedName(value = "ver")
    public long ver = 0;

    @SerializedName(value = "title")
    public String title;

    @SerializedName(value = "type")
    public String type;

    /** 内容*/
    @SerializedName(value = "desc")
    public String desc;

    @SerializedName(value = "image")
    public String image;

    /**
     * image_size ：
     * 大： big
     * 小：small
     * 图片的尺寸
     */
    @SerializedName(value = "image_size", alternate = "imageSize")
    public String imageSize = IMAGE_SMALL;

    /**
     * 网络状态 networkStatus: 0:离线 1:在线
     */
    @SerializedName(value = "network_status")
    public int networkStatus;

    /**
     * 优先级
     */
    @SerializedName(value = "priority")
    public int priority;

    /**
     * Free-form string map, which toDbInfo stores as its own JSON column.
     */
    @SerializedName(value = "body")
    public Map<String, String> body;

    /**
     * Read by getRecId and getRecAlg through its id and alg keys; toDbInfo also stores it as its
     * own JSON column.
     */
    @SerializedName(value = "rec")
    public Map<String, String> rec;

    @SerializedName(value = "deeplink")
    public String deeplink;

    @SerializedName(value = "image_list")
    public String imageList;

    @SerializedName(value = "style")
    public String style;

    @SerializedName(value = "os_style")
    public String osStyle;

    @SerializedName(value = "os_image_list")
    public String osImageList;

    @SerializedName(value = "display_mode")
    public int displayMode;

    @SerializedName(value = "is_display_sound")
    public String isDisplaySound;

    @SerializedName(value = "is_display_vibrate")
    public String isDisplayVibrate;

    @SerializedName(value = "display_sound")
    public String displaySound;

    @SerializedName(value = "is_display_bright")
    public String isDisplayBright;

    @SerializedName(value = "is_display_sink")
    public String isDisplaySink;

    /**
     * True only for big, ignoring case; null or the small default gives false.
     */
    public boolean isLargeImage(){
        return IMAGE_LARGE.equalsIgnoreCase(imageSize);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return image;
    }

    public String getContent() {
        return desc;
    }

    public boolean isOnlineMsg() {
        // Only 1 counts as online; 0 and any other value read as offline.
        return networkStatus == 1;
    }

    @SerializedName(value = "start_time")
    public long msgValidStartTime;
    @SerializedName(value = "end_time")
    public long msgValidEndTime;

    @SerializedName(value = "config_id")
    public String configId;

    public long getVersion() {
        return ver;
    }

    public String getRecId() {
        // Null when rec is absent or lacks the key; getRecAlg behaves the same.
        return rec == null ? null : rec.get("id");
    }

    public String getRecAlg() {
        return rec == null ? null : rec.get("alg");
    }

    /**
     * 是否为离线消息
     * @param type string
     * @return is off line msg
     */
    public static boolean isOfflineMessage(String type) {
        // A null type matches none of the three constants, so it returns false.
        return  TextUtils.equals(type, OperationMessage.TYPE_OFFLINE_VIDEO) ||
                TextUtils.equals(type, OperationMessage.TYPE_OFFLINE_FUNCTION) ||
                TextUtils.equals(type, OperationMessage.TYPE_OFFLINE_PERMANENT);
    }

    public boolean isAutoHide;

    /**
     * Raw JSON of the whole message: set by fromDbInfo, read by getMetaData, and blanked by
     * toDbInfo while it serializes.
     */
    public String extra;

    public Map<String, String> getDataBody() {
        return body;
    }

    public OperationMsgInfo toDbInfo() {
        // extra is cleared during serialization so the new JSON does not nest the previously
        // stored JSON inside itself; the finally block restores it even if toJson throws. The
        // resulting JSON becomes the row's extra, while body and rec are also stored as separate
        // JSON strings.
        String savedExtra = this.extra;
        this.extra = null;
        String extra;
        try {
            extra = JsonUtils.toJson(this);
        } finally {
            this.extra = savedExtra;
        }
        return new OperationMsgInfo(null, 1, extra, id, ver, title, type, desc,
                image, imageSize, networkStatus, priority, JsonUtils.toJson(body),
                JsonUtils.toJson(rec), msgValidStartTime, msgValidEndTime, configId, 1,
                null, 0, isAutoHide, showDate, displayMode);
    }

    /**
     * Boxed, so an unset show date can stay null.
     */
    public Long showDate;

    /**
     * Overwrites this object's fields from a stored row and returns this for chaining. Null start
     * or end times become 0. Fields without a column, such as deeplink or style, are not restored
     * here, though they can remain inside the restored extra JSON.
     */
    public OperationMessage fromDbInfo(OperationMsgInfo dbInfo) {
        id = dbInfo.getMsgId();
        ver = dbInfo.getVer();
        title = dbInfo.getTitle();
        type = dbInfo.getType();
        desc = dbInfo.getDesc();
        image = dbInfo.getImage();
        imageSize = dbInfo.getImageSize();
        networkStatus = dbInfo.getNetworkStatus();
        priority = dbInfo.getPriority();
        extra = dbInfo.getExtra();
        isAutoHide = dbInfo.isAutoHide();
        msgValidStartTime = dbInfo.getMsgValidStartTime() == null ? 0 : dbInfo.getMsgValidStartTime();
        msgValidEndTime = dbInfo.getMsgValidEndTime() == null ? 0 : dbInfo.getMsgValidEndTime();
        configId = dbInfo.getConfigId();
        String bodystr = dbInfo.getBody();
        // An empty or unparsable body string leaves body at its current value; parse errors are
        // swallowed.
        if (!TextUtils.isEmpty(bodystr)) {
            try {
                body = JsonUtils.fromJson(bodystr, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception ignore) {

            }
        }
        String recStr = dbInfo.getRec();
        // Same handling as body: an empty or unparsable rec string keeps the current map.
        if (!TextUtils.isEmpty(recStr)) {
            try {
                rec = JsonUtils.fromJson(recStr, new TypeToken<Map<String, String>>() {
                }.getType());
            } catch (Exception ignore) {
            }
        }
        showDate = dbInfo.getShowData();
        displayMode = dbInfo.getDisplayMode();
        return this;
    }

    public Map<String, String> getMetaData() {
        Map<String, String> result = new HashMap<>();
        try {
            // Prefers the stored extra JSON, which can hold fields that fromDbInfo does not
            // restore; otherwise this object is serialized now.
            String json = TextUtils.isEmpty(extra) ? JsonUtils.toJson(this) : extra;
            Map<String, String> data = JsonBodyToMapHelper.getInstance().toMap(json);
            // 把消息的id同时放到message_id下
            String id = data.get(FIELD_ID);
            // Example: a message with id 9 yields a map holding both id and message_id set to 9;
            // an empty id adds no message_id.
            if (!TextUtils.isEmpty(id)) {
                data.put(FIELD_MESSAGE_ID, id);
            }
            return data;
        } catch (Exception e) {
            // Any exception is logged and an empty map is returned instead.
            Log.e("TAG", e.getMessage(), e);
        }
        return result;
    }
}
