/*
 * Notification groups as a fixed set of three instances, each holding a tag, a numeric code and a
 * key. Static lookups map a key, a tag or a token comparison to one of these instances.
 * Unrecognized non-empty keys and tags fall back to CMS, and the tpush key or tag maps to
 * UNSPECIFIED. Instances can be compared by identity because the constructor is private.
 */
package com.melvirex.sdk.model;

import android.text.TextUtils;

public final class PushGroup {
    /**
     * A null tag and key with code -1 mark the absence of a group.
     */
    public static final PushGroup UNSPECIFIED = new PushGroup(null, -1, null);
    public static final PushGroup PERMANENT = new PushGroup("lannetro.group.tag.permanent", 3203, "lannetro.group.key.permanent");
    public static final PushGroup CMS = new PushGroup("lannetro.group.tag.cms", 3202, "lannetro.group.key.cms");

    private final String tag;//分组tag
    private final int code;//分组分Code
    private final String key;//分组kv

    private PushGroup(String tag, int code, String key) {
        this.tag = tag;
        this.code = code;
        this.key = key;
    }

    /**
     * An empty or null key gives UNSPECIFIED, and so does the tpush key. Any other unrecognized
     * key, such as "foo", gives CMS.
     */
    public static PushGroup fromKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return UNSPECIFIED;
        }
        switch (key) {
            case "lannetro.group.key.cms":
                return CMS;
            case "lannetro.group.key.permanent":
                return PERMANENT;
            case "lannetro.group.key.tpush":
                return UNSPECIFIED;
            default:
                break;
        }
        return CMS;
    }

    /**
     * resolveForToken never returns null, so the result is UNSPECIFIED or CMS and depends only on
     * filterToken.
     */
    public static PushGroup resolve(String currToken, String filterToken, int orignalGroupCode) {
        final PushGroup group = resolveForToken(currToken, filterToken, null);
        if (group != null) {
            return group;
        }
        return CMS;
    }

    /**
     * Gives UNSPECIFIED only when filterToken equals TokenType.DEFAULT's value. Any other value,
     * including null, gives CMS.
     */
    public static PushGroup resolveForToken(String token, String filterToken, String key) {
        if (isDefaultToken(filterToken)) {
            return UNSPECIFIED;
        }
        return CMS;
    }

    /**
     * The tag must be non-null, because a switch on a null String throws NullPointerException.
     * Unknown tags give CMS.
     */
    public static PushGroup fromTag(String tag) {
        switch (tag) {
            case "lannetro.group.tag.cms":
                return CMS;
            case "lannetro.group.tag.permanent":
                return PERMANENT;
            case "lannetro.group.tag.tpush":
                return UNSPECIFIED;
            default:
                return CMS;
        }
    }

    public static boolean isNullOrUnspecified(PushGroup group) {
        return group == null || group == UNSPECIFIED;
    }


    private static boolean isDefaultToken(String token) {
        return TextUtils.equals(TokenType.DEFAULT.getValue(), token);
    }

    public String getKey() {
        return this.key;
    }

    public int getCode() {
        return this.code;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isUnspecified() {
        return this == UNSPECIFIED;
    }

    /**
     * CMS (3202) and PERMANENT (3203) are in range. UNSPECIFIED (-1) is not.
     */
    public boolean isKnownGroup() {
        return 3201 <= this.code && this.code <= 3203;
    }
}
