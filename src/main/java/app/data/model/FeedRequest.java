/*
 * Describes one feed request as a requestType code plus the fields that code uses, and lets
 * callers test a request against a source and a key. The userId/tag/count, userId/flag and extra
 * constructors build type 1 requests, which the isMatching methods test. Type 2 requests carry a
 * video list, and most of their constructors push that list into CacheManager as a side effect.
 * Type 3 carries a userId, an index and a video, and empty() gives type 4. Unset strings default
 * to "", count to -1 and the list and info to null.
 */
package app.data.model;

import android.text.TextUtils;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public class FeedRequest {
    private int requestType;
    private String source;
    private String userId = "";
    private String tag = "";
    private String extra = "";
    private int index;
    /**
     * -1 means no count; isMatchingCounted needs count above -1, so 0 already counts as set.
     */
    private int count = -1;
    private List<AfVideoInfo> items = null;
    private boolean refresh = false;
    private AfVideoInfo info = null;
    private boolean flagged = false;

    /**
     * Every public constructor and empty() chain here first, so source and requestType are set
     * before any type-specific field.
     */
    private FeedRequest(String source, int requestType) {
        this.source = source;
        this.requestType = requestType;
    }

    public boolean isMatchingFlagged(String source, String userId) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(userId, this.userId) && flagged;
    }

    /**
     * Example: new FeedRequest("home", "u1", "hot", 0) matches isMatchingCounted("home", "hot"),
     * while a request from the extra constructor keeps count -1 and never does.
     */
    public boolean isMatchingCounted(String source, String tag) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(tag, this.tag) && count > -1;
    }

    /**
     * Because unused strings stay "", a type 1 request built without extra still matches
     * isMatchingPlain(source, ""), and the same holds for userId in isMatchingUser, so these
     * checks overlap and do not identify which constructor was used.
     */
    public boolean isMatchingPlain(String source, String extra) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(extra, this.extra);
    }

    public boolean isMatchingUser(String source, String userId) {
        return requestType == 1 && TextUtils.equals(source, this.source) && TextUtils.equals(userId, this.userId);
    }

    public boolean isTypeFive(String videoId, String userId) {
        return requestType == 5;
    }

    public boolean isTypeFour() {
        return requestType == 4;
    }

    public boolean isTypeOneFor(String source) {
        // TextUtils.equals treats two nulls as equal, so a null source matches a request that was
        // built with a null source.
        return requestType == 1 && TextUtils.equals(source, this.source);
    }

    public boolean isTypeTwoFor(String source) {
        return requestType == 2 && TextUtils.equals(source, this.source);
    }

    public boolean isTypeThreeFor(String source) {
        return requestType == 3 && TextUtils.equals(source, this.source);
    }

    @Override
    public String toString() {
        return " requestType=" + requestType + ", source=" + getSource() + ", userId=" + getUserId();
    }

    // region // === Common Constructors
    public FeedRequest(String source, int requestType, AfVideoInfo info) {
        // This is the only constructor that takes any requestType, so it is the only way shown to
        // build a type 5 request.
        this(source, requestType);
        this.info = info;
    }

    public FeedRequest(String source, String userId, String tag, int count) {
        this(source, 1);
        this.userId = userId;
        this.tag = tag;
        this.count = count;
    }

    public FeedRequest(String source, String userId, boolean isFlag) {
        this(source, 1);
        this.userId = userId;
        this.flagged = isFlag;
    }

    public FeedRequest(String source, String extra) {
        this(source, 1);
        this.extra = extra;
    }

    public FeedRequest(String source, String userId, int index, AfVideoInfo info) {
        this(source, 3);
        this.userId = userId;
        this.index = index;
        this.info = info;
    }

    public FeedRequest(String source, List<AfVideoInfo> videos, boolean isRefresh, String userId) {
        this(source, 2);
        this.items = videos;
        this.refresh = isRefresh;
        this.userId = userId;
        // Caching happens as the request is built, so the videos reach CacheManager even if the
        // request is never posted or read.
        CacheManager.getInstance().cacheVideos(this.items);
    }

    public FeedRequest(String source, List<AfVideoInfo> videos, boolean isRefresh) {
        this(source, 2);
        this.items = videos;
        this.refresh = isRefresh;
        CacheManager.getInstance().cacheVideos(this.items);
    }

    public FeedRequest(String source, List<AfVideoInfo> videos, boolean isRefresh, String tag, int count) {
        this(source, 2);
        this.items = videos;
        this.refresh = isRefresh;
        this.tag = tag;
        this.count = count;
        CacheManager.getInstance().cacheVideos(this.items);
    }

    // the last flag is not used; unlike the others, this form does not cache the videos
    public FeedRequest(String source, List<AfVideoInfo> videos, boolean isRefresh, String extra, boolean marker) {
        this(source, 2);
        this.items = videos;
        this.refresh = isRefresh;
        this.extra = extra;
    }

    /**
     * Type 4 with an empty source; of the type and match checks, only isTypeFour returns true for
     * it.
     */
    public static FeedRequest empty() {
        return new FeedRequest("", 4);
    }

    // endregion //

    // region // === Common Getters
    public String getTag() {
        return tag;
    }

    public int getIndex() {
        return index;
    }

    public AfVideoInfo getInfo() {
        return info;
    }

    public int getCount() {
        return count;
    }

    public String getSource() {
        return source;
    }

    public String getUserId() {
        return userId;
    }

    public List<AfVideoInfo> getItems() {
        return items;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isRefreshing() {
        return refresh;
    }
    // endregion //
}
