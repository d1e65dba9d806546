/*
 * Serializable holder for one push message, with string fields named after the payload keys. It
 * can be built from a payload map, from a MessageModel, or empty and then filled through setters.
 * getData turns the fields back into a map. String flags equal to "1" are read by the isDisplay
 * methods, which use different defaults. getDisplaySound maps display_sound to one of three int
 * constants. Equality and hashing rest only on message_id.
 */
package com.melvirex.sdk.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@Keep
public class NewStylePushMessage implements Serializable {
    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 8940199405193994740L;
    protected String image;

    protected String avatar_url;  //头像地址

    protected String userid;

    protected String from_type;

    protected String image_size;

    protected String desc;

    protected String deeplink;

    protected String message_id;

    protected String type;

    protected String sex; //性别

    protected String create_time;

    protected String source;

    protected String style;


    protected String id;

    protected String user_id;

    protected String activityid; //活动id

    protected String muiscid; //音乐id

    protected String awake_client_type;
    protected String image_list;
    protected String chartletid; //贴纸id
    protected String os_image_list;

    protected String user_name; //用户名

    protected String title;

    protected String body;

    protected String duet_video_id;

    protected String os_style;

    protected String receive_id;

    protected String html_url;

    /**
     * Holds the raw sound choice. getDisplaySound reads it and rewrites displaySound from it on
     * every call.
     */
    private String display_sound;

    /**
     * Any value stored through setDisplaySound is overwritten by the next getDisplaySound call.
     */
    private int displaySound;
    protected String at;

    /**
     * Set only through setAutoHide. It is not read from the payload map and not written by
     * getData.
     */
    private boolean isAutoHide;


    /**
     * The four is_display flags are not filled by either constructor or written by getData. They
     * are set only through their setters.
     */
    private String is_display_sound;

    private String is_display_vibrate;

    private String is_display_bright;

    private String is_display_sink;

    /**
     * The only values getDisplaySound returns.
     */
    public static final int DEFAULT_SOUND = 0;
    public static final int CUSTOM_SOUND_1 = 1;
    public static final int CUSTOM_SOUND_2 = 2;


    public NewStylePushMessage() {
    }

    /**
     * A null or empty map leaves every field null. Only 15 keys are copied, so keys such as
     * user_id, id, display_sound or the is_display flags stay null even when the map has them.
     */
    public NewStylePushMessage(Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        awake_client_type = data.get("awake_client_type");
        body = data.get("body");
        deeplink = data.get("deeplink");
        desc = data.get("desc");
        from_type = data.get("from_type");
        image = data.get("image");
        image_list = data.get("image_list");
        image_size = data.get("image_size");
        message_id = data.get("message_id");
        source = data.get("source");
        style = data.get("style");
        title = data.get("title");
        type = data.get("type");
        os_image_list = data.get("os_image_list");
        os_style = data.get("os_style");
    }

    /**
     * A null model leaves every field null. getSource() is dereferenced without a check, so a
     * non-null model must have a non-null source. body and image_list are not copied from the
     * model.
     */
    public NewStylePushMessage(MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }

        awake_client_type = messageModel.getAwakeClientType();
        deeplink = messageModel.getDeeplink();
        desc = messageModel.getDesc();
        // from_type takes the source's value while source takes the model's source name, so the
        // two fields come from different getters.
        from_type = messageModel.getSource().getValue();
        image = messageModel.getImage();
        image_size = messageModel.getImageSize();
        message_id = messageModel.getMessageId();
        source = messageModel.getSourceName();
        // A null style on the model leaves style null rather than throwing.
        style = messageModel.getStyle() != null ? messageModel.getStyle().getCode() : null;
        title = messageModel.getTitle();
        type = messageModel.getType();
        os_image_list = messageModel.getOsImageList();
        os_style = messageModel.getOsStyle();
    }

    public String getActivityid() {
        return activityid;
    }

    public String getAt() {
        return at;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getAwake_client_type() {
        return awake_client_type;
    }

    public String getBody() {
        return body;
    }

    public String getChartletid() {
        return chartletid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDesc() {
        return desc;
    }

    public String getDisplay_sound() {
        return display_sound;
    }

    public String getDuet_video_id() {
        return duet_video_id;
    }

    public String getFrom_type() {
        return from_type;
    }

    public String getHtml_url() {
        return html_url;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_list() {
        return image_list;
    }

    public String getImage_size() {
        return image_size;
    }

    public String getIs_display_bright() {
        return is_display_bright;
    }

    public String getIs_display_sink() {
        return is_display_sink;
    }

    public String getIs_display_sound() {
        return is_display_sound;
    }

    public String getIs_display_vibrate() {
        return is_display_vibrate;
    }

    public String getMessage_id() {
        return message_id;
    }

    public String getMuiscid() {
        return muiscid;
    }

    public String getOs_image_list() {
        return os_image_list;
    }

    public String getOs_style() {
        return os_style;
    }

    public String getReceive_id() {
        return receive_id;
    }

    public String getSex() {
        return sex;
    }

    public String getSource() {
        return source;
    }

    public String getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isAutoHide() {
        return isAutoHide;
    }

    /**
     * Off unless the flag is exactly "1". A null or any other string gives false.
     */
    public boolean isDisplayBright() {
        return is_display_bright != null && is_display_bright.equals("1");
    }

    /**
     * Same rule as isDisplayBright: only "1" turns it on.
     */
    public boolean isDisplaySink() {
        return is_display_sink != null && is_display_sink.equals("1");
    }

    /**
     * On by default. A null flag gives true, "1" gives true, and any other value such as "0" gives
     * false.
     */
    public boolean isDisplaySound() {
        return is_display_sound == null || is_display_sound.equals("1");
    }

    /**
     * Same default-on rule as isDisplaySound.
     */
    public boolean isDisplayVibrate() {
        return is_display_vibrate == null || is_display_vibrate.equals("1");
    }

    public void setActivityid(String activityid) {
        this.activityid = activityid;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setAutoHide(boolean autoHide) {
        isAutoHide = autoHide;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setAwake_client_type(String awake_client_type) {
        this.awake_client_type = awake_client_type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setChartletid(String chartletid) {
        this.chartletid = chartletid;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The stored value lasts only until getDisplaySound recomputes displaySound from
     * display_sound.
     */
    public void setDisplaySound(int displaySound) {
        this.displaySound = displaySound;
    }

    public void setDisplay_sound(String display_sound) {
        this.display_sound = display_sound;
    }

    public void setDuet_video_id(String duet_video_id) {
        this.duet_video_id = duet_video_id;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_list(String image_list) {
        this.image_list = image_list;
    }

    public void setImage_size(String image_size) {
        this.image_size = image_size;
    }

    public void setIs_display_bright(String is_display_bright) {
        this.is_display_bright = is_display_bright;
    }

    public void setIs_display_sink(String is_display_sink) {
        this.is_display_sink = is_display_sink;
    }

    public void setIs_display_sound(String is_display_sound) {
        this.is_display_sound = is_display_sound;
    }

    public void setIs_display_vibrate(String is_display_vibrate) {
        this.is_display_vibrate = is_display_vibrate;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMuiscid(String muiscid) {
        this.muiscid = muiscid;
    }

    public void setOs_image_list(String os_image_list) {
        this.os_image_list = os_image_list;
    }

    public void setReceive_id(String receive_id) {
        this.receive_id = receive_id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * For example, "2" gives CUSTOM_SOUND_2 (2), while "3" or null gives DEFAULT_SOUND (0). The
     * result is also written back into displaySound.
     */
    public int getDisplaySound() {
        if (display_sound != null) {
            if (display_sound.equals("1")) {
                displaySound = CUSTOM_SOUND_1;
            } else if (display_sound.equals("2")) {
                displaySound = CUSTOM_SOUND_2;
            } else {
                displaySound = DEFAULT_SOUND;
            }
        } else {
            displaySound = DEFAULT_SOUND;
        }
        return displaySound;
    }

    /**
     * Puts 29 keys, with null values kept as null entries in the HashMap. display_sound, the
     * is_display flags and isAutoHide are left out. Passing the result to the map constructor
     * restores only the 15 keys that constructor reads.
     */
    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();

        data.put("message_id", message_id);
        data.put("title", title);
        data.put("desc", desc);
        data.put("type", type);
        data.put("from_type", from_type);
        data.put("style", style);
        data.put("deeplink", deeplink);
        data.put("image", image);
        data.put("image_size", image_size);
        data.put("image_list", image_list);

        data.put("create_time", create_time);
        data.put("awake_client_type", awake_client_type);
        data.put("body", body);
        data.put("os_image_list", os_image_list);
        data.put("os_style", os_style);
        data.put("source", source);
        data.put("duet_video_id", duet_video_id);

        data.put("userid", userid);
        data.put("muiscid", muiscid);
        data.put("activityid", activityid);
        data.put("html_url", html_url);
        data.put("chartletid", chartletid);
        data.put("user_id", user_id);
        data.put("user_name", user_name);
        data.put("sex", sex);
        data.put("id", id);
        data.put("avatar_url", avatar_url);
        data.put("receive_id", receive_id);
        data.put("at", at);
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The exact-class check makes an instance of a subclass unequal to this class even with
        // the same message_id.
        if (o == null || getClass() != o.getClass()) return false;

        NewStylePushMessage that = (NewStylePushMessage) o;
        // Two messages whose message_id are both null count as equal.
        return message_id != null ? message_id.equals(that.message_id) : that.message_id == null;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null message_id hashes to 0, so all such messages share one bucket.
        return message_id != null ? message_id.hashCode() : 0;
    }

}
