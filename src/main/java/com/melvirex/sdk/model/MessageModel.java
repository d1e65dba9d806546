/*
 * Wraps one incoming push message with its statistics record and tag, and turns the raw string
 * fields into the objects that building a notification needs. Style, source, web notice type,
 * channel configuration and image URL arrays are each derived on first use and then cached in
 * fields. Launch and dismiss PendingIntents are also built once and reused. Bitmaps are cached by
 * URL through cacheBitmap and read back by URL or by image index, until recycleBitmaps frees them.
 * Two models are equal when their message ids match.
 */
package com.melvirex.sdk.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.talriza.chat.data.bean.NotificationStat;
import com.talriza.chat.ui.notification.NotificationUtil;
import com.talriza.chat.utils.CommonUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class MessageModel {

    private volatile NewStylePushMessage message;
    private volatile NotificationStyle style;
    private volatile PushSource source;
    private volatile Long timestamp;
    private volatile PendingIntent dismissIntent;
    private volatile PendingIntent activityIntent;
    private volatile PushGroup channelConfig;
    private volatile Map<String, Bitmap> bitmapCache;
    private volatile NotificationStat stat;
    private volatile String tag;
    /**
     * -1 means no id was assigned, so getNotificationId derives one from the type and message id.
     */
    private volatile int notificationId = -1;
    private volatile String typeName = null;
    private volatile String[] imageUrls;
    private volatile String[] osImageUrls;
    private volatile WebNoticeType webType;
    private volatile boolean debugMode = false;
    private volatile boolean forceDisplay = false;

    public MessageModel(NewStylePushMessage message, NotificationStat stat, String tag) {
        NewStylePushMessage messageObj = message;
        NotificationStat statObj = stat;
        // Null arguments are replaced with empty objects, so later code can read message and stat
        // without null checks.
        if (statObj == null) statObj = new NotificationStat("", "", "");
        if (messageObj == null) messageObj = new NewStylePushMessage();
        debugMode = CommonUtils.isDebugMode();
        this.message = messageObj;
        this.stat = statObj;
        this.tag = tag;
        // For a known web type the type name becomes its channel id, e.g. "web_comment_msg" gives
        // "lannetro_notice_comment"; for other types it stays null until setTypeName is called.
        WebNoticeType webclz = getWebType();
        if (webclz != WebNoticeType.UNKNOWN) {
            typeName = webclz.getChannelId();
        }
    }

    /**
     * An id above 0 is returned unchanged. Otherwise a persistent type returns its fixed code,
     * e.g. "web_follow_msg" gives 10083, so a new message of that type reuses the same id. Any
     * other type uses the absolute hash of the tag, or the current time cast to int when the tag
     * is empty.
     */
    public static int notificationId(int notificationId, String type, String tag) {
        if (notificationId > 0) {
            return notificationId;
        }
        WebNoticeType typeLimit = WebNoticeType.fromType(type);
        int result;
        if (typeLimit.isPersistent()) {
            // Persistent types share one fixed id per type
            result = typeLimit.getCode();
        } else {
            if (!TextUtils.isEmpty(tag)) {
                result = Math.abs(tag.hashCode());
            } else {
                result = Math.abs((int) System.currentTimeMillis());
            }
        }
        return result;
    }


    public PendingIntent createPendingIntent(Context context, Map<String, String> extraDataMap, String subType, boolean onHit) {
        // Once built, the intent is returned for every later call and the context, extras, subType
        // and onHit arguments are ignored.
        if (activityIntent != null) {
            return activityIntent;
        }
        int requestCode = getNotificationId();
        Intent intent = NotificationUtil.createLaunchIntent(context, getChannelConfig().getTag(), requestCode, subType,
                getType(), getMessageId(), hasImages(),
                false);
        intent.putExtra("push_type", getWebType().getOrder());
        intent.putExtra("extra_1", stat.extra_1);
        intent.putExtra("extra_2", stat.extra_2);
        // displayMode 1 gives "1"; any other mode gives "0" when onHit is true and "2" when it is
        // false.
        intent.putExtra("logBanner_id", (stat.displayMode == 1) ? "1" :
                (onHit ? "0" : "2")
        );
        if (!TextUtils.isEmpty(stat.prevId)) {
            intent.putExtra("prevId", stat.prevId);
        }
        if (extraDataMap != null) {
            // These entries are added last, so a key that matches an extra set above replaces that
            // extra's value.
            for (String key : extraDataMap.keySet()) {
                intent.putExtra(key, extraDataMap.get(key));
            }
        }
        activityIntent = PendingIntent.getActivity(context, requestCode, intent, CommonUtils.getPendingIntentFlags());
        return activityIntent;
    }

    public WebNoticeType getWebType() {
        if (webType == null) {
            webType = WebNoticeType.fromType(getType());
        }
        return webType;
    }

    public boolean hasRichContent() {
        // True when the notification can be shown without waiting for images: it has no images,
        // uses the plain style, or at least one bitmap is already cached.
        return !hasImages() ||
                getStyle() == NotificationStyle.Styles.PLAIN ||
                (bitmapCache != null && !bitmapCache.isEmpty());
    }

    public boolean hasImages() {
        if (message == null) {
            return false;
        }
        // forceDisplay makes the message count as having images even when no URL is present.
        if (forceDisplay) {
            return true;
        }

        String[] imageList = getImageUrls();
        return imageList != null && imageList.length != 0;
    }

    public boolean isTextOnly() {
        // In debug mode an OS style keeps the notification off the text-only path, even when the
        // style is legacy or the image list is empty.
        if (hasOsStyle() && isDebug()) {
            return false;
        }

        // Legacy styles (codes "0", "21", "32") are treated as text only, as is any message with
        // no image URLs.
        return (getStyle() != null ? getStyle().isLegacy() : false) || getImageUrls() == null
                || getImageUrls().length == 0;
    }

    public boolean isNoStyle() {
        return getStyle() == NotificationStyle.Styles.UNKNOWN;
    }

    public boolean hasOsStyle() {
        try {
            // A missing or non-numeric os_style makes parseInt throw; the catch turns that into
            // false, as it does for values of 0 or below.
            return Integer.parseInt(getOsStyle()) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isDebug() {
        return debugMode;
    }

    public void recycleBitmaps() {
        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            try {
                for (Bitmap b : bitmapCache.values()) {
                    // Bitmaps that are already recycled are skipped. After the loop the cache is
                    // cleared and set to null, so getBitmap returns null until cacheBitmap creates
                    // a new cache.
                    if (!b.isRecycled()) {
                        b.recycle();
                    }
                }
                bitmapCache.clear();
                bitmapCache = null;
            } catch (Exception ex) {
                logging.Logger2.error("MessageModel", "recycleBitmapCache error:", ex);
            }
        }
    }

    public void setTimestamp(Long timestamp) {
        // Only replaces a timestamp that is already set
        if (this.timestamp != null && this.timestamp != 0) {
            this.timestamp = timestamp;
        }
    }

    public void cacheBitmap(String url, Bitmap bitmap) {
        // Hashtable rejects null keys and values, and this check keeps both out. An empty URL is
        // also skipped. A URL that is already cached has its bitmap replaced.
        if (TextUtils.isEmpty(url) || bitmap == null) {
            return;
        }

        if (bitmapCache == null) {
            bitmapCache = new Hashtable<>();
        }
        bitmapCache.put(
                url,
                bitmap
        );
    }

    public void cacheBitmaps(List<MessageBitmap> bitmaps) {
        for (MessageBitmap pair : bitmaps) {
            cacheBitmap(pair.getUrl(), pair.getBitmap());
        }
    }

    public Bitmap getCachedBitmap(int index) {
        try {
            String images[] = getImageUrls();
            // An index past the end returns null. A negative index throws, and the catch logs it
            // and returns null.
            if (images != null && images.length > index) {
                return getBitmap(images[index]);
            }
        } catch (Exception ex) {
            logging.Logger2.error("MessageModel", "getCachedBitmap error:", ex);
        }
        return null;
    }

    @Override public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        if (message == null) return false;

        MessageModel o = (MessageModel) other;

        // Two null message ids count as equal here. hashCode returns 0 for a null id, which keeps
        // it consistent with this method.
        return TextUtils.equals(message.getMessage_id(), o.message.getMessage_id());
    }

    public Bitmap getBitmap(String url) {
        return !TextUtils.isEmpty(url) && bitmapCache != null
                ? bitmapCache.get(url) : null;
    }

    public Map<String, String> getData() {
        if (message != null) return message.getData();
        return new HashMap<>();
    }


    @Override public int hashCode() {

        if (message == null || message.getMessage_id() == null) return 0;

        return message.getMessage_id().hashCode();
    }

    public PendingIntent createDismissIntent(Context context) {
        if (dismissIntent != null) {
            return dismissIntent;
        }

        dismissIntent = NotificationUtil.createDeletePendingIntent(
                context,
                getMessageId(),
                getType(),
                stat
        );

        return dismissIntent;
    }

    public Long getTimestamp() {
        // A missing or zero timestamp is set to the current time on first read and kept after
        // that. This is what lets setTimestamp replace it from then on.
        if (timestamp == null || timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        return timestamp;
    }

    public PushSource getSource() {
        if (source == null) {
            // fromKey matches the from_type names such as "station"; an empty or unrecognised
            // value gives LOCAL.
            source = PushSource.fromKey(message.getFrom_type());
        }
        return source;
    }

    /** The source's numeric key ("1" rec_fcm ... "5" local). */
    public String getSourceName() {
        return getSource().getKey();
    }

    public String[] getImageUrls() {
        // In debug mode an OS style switches to the separate OS image list and skips the cache
        // used below.
        if (hasOsStyle() && debugMode) {
            return getOsImageUrls();
        }
        //如果有实际聚合的图片数量 就采用
        if (imageUrls != null) {
            return imageUrls;
        }
        String images = message.getImage_list();
        if (!TextUtils.isEmpty(images)) {
            imageUrls = images.split(",");
        }
        if (imageUrls != null) {
            return imageUrls;
        }
        images = message.getImage();
        if (!TextUtils.isEmpty(images)) {
            imageUrls = new String[]{images};
        }
        return imageUrls;
    }

    public PushGroup getChannelConfig() {
        if (channelConfig == null) {
            // Resolved from the type, the source's value name (e.g. "station") and the OS style.
            // setChannelConfig can supply a config before the first call, and then this lookup is
            // skipped.
            channelConfig = PushGroup.resolveForToken(
                    getType(),
                    getSource().getValue(),
                    getOsStyle()
            );
        }
        return channelConfig;
    }

    public NotificationStyle getStyle() {
        if (style == null) {
            // fromCode never returns null, so a missing or unknown style code is cached as
            // UNKNOWN.
            style = NotificationStyle.fromCode(message.getStyle());
        }
        return style;
    }

    public String[] getOsImageUrls() {
        if (osImageUrls != null) {
            return osImageUrls;
        }
        String images = message.getOs_image_list();
        if (!TextUtils.isEmpty(images)) {
            osImageUrls = images.split(",");
        }
        return osImageUrls;
    }

    public NewStylePushMessage getMessage() {
        return message;
    }

    public String getStyleName() {
        return message.getStyle();
    }

    public String getTitle() {
        return message.getTitle();
    }

    public String getType() {
        return message.getType();
    }

    public void setChannelConfig(PushGroup config) {
        this.channelConfig = config;
    }


    public String getAwakeClientType() {
        return message.getAwake_client_type();
    }

    public String getBody() {
        return message.getBody();
    }

    public String getTypeName() {
        return typeName;
    }

    public String getDeeplink() {
        return message.getDeeplink();
    }

    public String getDesc() {
        return message.getDesc();
    }

    public String getImage() {
        return message.getImage();
    }

    public String getImageSize() {
        return message.getImage_size();
    }

    public String getTag() {
        return tag;
    }

    public String getMessageId() {
        return message.getMessage_id();
    }

    public NotificationStat getStat() {
        return stat;
    }

    public int getNotificationId() {
        // The message id is passed as the tag, so non-persistent types get an id based on its
        // hash.
        return notificationId(notificationId, getType(), getMessageId());
    }

    public String getOsImageList() {
        return message.getOs_image_list();
    }

    public String getOsStyle() {
        return message.getOs_style();
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setForceDisplay(boolean forceDisplay) {
        this.forceDisplay = forceDisplay;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setStyle(NotificationStyle style) {
        // A null style is ignored, so getStyle never returns null once a style has been set or
        // derived.
        if (style == null) return;
        this.style = style;
    }
}
