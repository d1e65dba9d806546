/*
 * Maps the string style codes carried in push messages to a fixed set of style constants. Each
 * constant pairs its code with the BuilderSupplier class that builds that notification layout.
 * fromCode resolves a code to its constant, getCategory groups codes into numbered families, and
 * isLegacy marks the codes that MessageModel.isTextOnly treats as text only. The constructor is
 * private, so the Styles constants are the only instances and callers can compare them with ==.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

import com.melvirex.sdk.notification.BuilderSupplier;

import notification2.DualImageNotification;
import notification2.EmptyStyle;
import notification2.ImageStyle;
import notification2.MultiImageStyle;
import notification2.RandomColorStyle;
import notification2.RoundedImageStyle;
import notification2.ScaledImageNotification;
import notification2.ScaledImageNotificationAlt;
import notification2.SingleImageStyle;
import notification2.TextStyle;
import notification2.ThreeImageStyle;
import notification2.TitleBodyStyle;
import notification2.TitleFallbackStyle;
import notification2.TwoImageStyle;

public final class NotificationStyle {


    private final String code;
    private final Class<? extends com.melvirex.sdk.notification.BuilderSupplier> handlerClass;


    private NotificationStyle(String code, Class<? extends BuilderSupplier> handlerClass) {
        this.code = code;
        this.handlerClass = handlerClass;
    }

    public static NotificationStyle fromCode(String code) {
        // An empty or unrecognised code gives UNKNOWN, so callers always receive a non-null style.
        if (TextUtils.isEmpty(code)) return Styles.UNKNOWN;
        switch (code) {
            case "0":
                return Styles.PLAIN;
            case "1":
                return Styles.BIG_PICTURE;
            case "2":
                return Styles.INBOX;
            case "3":
                return Styles.CUSTOM_LAYOUT;
            case "4":
                return Styles.BANNER;
            case "5":
                return Styles.PROGRESS;
            case "6":
                return Styles.MESSAGING;
            case "7":
                return Styles.HEADS_UP;
            case "8":
                return Styles.CAROUSEL;
            case "9":
                return Styles.TIMED;
            case "20":
                return Styles.STACKED;
            case "21":
                return Styles.CALL;
            case "32":
                return Styles.AVATAR;
            default:
                return Styles.UNKNOWN;
        }
    }

    public Class<? extends BuilderSupplier> getHandlerClass() {
        return handlerClass;
    }
    /**
     * Groups codes into families: 1 for the picture styles, 2 for the text styles, 3 for "6", 4
     * for "7", and 0 for "0" and any other code. UNKNOWN has code "-1", so it falls to 0.
     */
    public int getCategory() {
        switch (getCode()) {
            //大图类
            case "1":
            case "4":
            case "5":
            case "8":
            case "20":
                return 1;
            //文本类
            case "2":
            case "3":
            case "9":
                return 2;
            //消息类
            case "6":
                return 3;
            //浮动类
            case "7":
                return 4;
            case "0":
            default:
                return 0;
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Package-private; it is true only for codes "0", "21" and "32".
     */
    boolean isLegacy() {
        return "0".equals(getCode()) || "21".equals(getCode()) || "32".equals(getCode());
    }

    /**
     * Interface fields are implicitly public static final, so each constant is created once when
     * Styles is first used.
     */
    public interface Styles {
        /**
         * UNKNOWN uses code "-1", which fromCode never maps, so it can only come from the empty or
         * default branches.
         */
        NotificationStyle UNKNOWN = new NotificationStyle("-1", EmptyStyle.EmptyStyleFactory.class);
        //notify style
        NotificationStyle PLAIN = new NotificationStyle("0", TitleFallbackStyle.TitleFallbackStyleFactory.class);
        NotificationStyle BIG_PICTURE = new NotificationStyle("1", RandomColorStyle.RandomColorStyleFactory.class);
        NotificationStyle INBOX = new NotificationStyle("2", TwoImageStyle.TwoImageStyleFactory.class);
        NotificationStyle CUSTOM_LAYOUT = new NotificationStyle("3", DualImageNotification.Factory.class);
        NotificationStyle BANNER = new NotificationStyle("4", ScaledImageNotification.Factory.class);
        NotificationStyle PROGRESS = new NotificationStyle("5", ScaledImageNotificationAlt.Factory.class);
        NotificationStyle MESSAGING = new NotificationStyle("6", ThreeImageStyle.ThreeImageStyleFactory.class);
        NotificationStyle HEADS_UP = new NotificationStyle("7", MultiImageStyle.MultiImageStyleFactory.class);
        NotificationStyle CAROUSEL = new NotificationStyle("8", SingleImageStyle.SingleImageStyleFactory.class);
        NotificationStyle TIMED = new NotificationStyle("9", RoundedImageStyle.RoundedImageStyleFactory.class);
        NotificationStyle STACKED = new NotificationStyle("20", ImageStyle.ImageStyleFactory.class);
        NotificationStyle CALL = new NotificationStyle("21", TitleBodyStyle.TitleBodyStyleFactory.class);
        NotificationStyle AVATAR = new NotificationStyle("32", TextStyle.TextStyleFactory.class);
    }
}
