/*
 * Tracks which spans of notice ids have been fetched, are still on the server, or were cleared, as
 * a head-first list of ranges, alongside push and unread flags. addRangeForSync folds each fetch
 * into the list. A refresh adds or widens ranges at the head, and a load-more page fills the gap
 * that a REMOTE range marks, merging ranges once the gap closes. The getters read the list to
 * choose the next query. restore rebuilds the list from a saved max id and clear cursor, and
 * clearAll collapses it into one cleared range.
 */
package com.talriza.chat.data;

import androidx.annotation.Keep;

import com.talriza.chat.base.log.LogUtils;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

@Keep
public class NoticeStatus {
    public static final int NOTICE_REFRESH_ID = 0;

    public static final int STAT_DELETE = 0;
    public static final int STAT_SYNCED = 1;
    public static final int STAT_REMOTE = 2;
    private static final String TAG = "NoticeStatus";
    private static final boolean DEBUG = false;

    /**
     * Neighbouring ranges share a boundary id, with one range's end being the next one's start, as
     * doAdd and restore build them. Methods recreate the list or skip their work when it is null.
     */
    private List<NoticeRange> mRanges = new LinkedList<>();

    @SerializedName("isServePush")
    private boolean isServePush = true;
    private long unreadCount;
    private boolean unreadIndicator;

    public NoticeStatus() {
        setUnreadIndicator(false);
    }

    /**
     * In the ranges built here, start is the higher id and end the lower. The two-argument form
     * makes a REMOTE range with count 0, which getLoadRange returns as a query window.
     */
    public static class NoticeRange {
        public long start;
        public long end;
        int state;
        int count;

        NoticeRange(long start, long end) {
            this(start, end, STAT_REMOTE, 0);
        }

        NoticeRange(long start, long end, int state, int count) {
            this.start = start;
            this.end = end;
            this.state = state;
            this.count = count;
        }

        private String typeName() {
            return state == STAT_SYNCED ? "sync" : (state == STAT_REMOTE ? "remote" : "delete");
        }

        @Override
        public String toString() {
            return "Range [" + start + ", " + end + ", " + typeName() + ", " + count + "]";
        }
    }

    /**
     * Puts a SYNCED range low..middle at the head, followed by a REMOTE range middle..high when
     * remoteCount is positive. With no remote gap, it merges into the old head if that head is
     * SYNCED. Example: [SYNCED(100,50,10), DELETE(50,0)] with doAdd(120,100,100,5,0) gives
     * [SYNCED(120,50,15), DELETE(50,0)].
     */
    private void doAdd(long low, long middle, long high, int preCount, int remoteCount) {
        NoticeRange prevRange = null;
        if (mRanges.size() > 1) {
            prevRange = mRanges.get(0);
        }
        NoticeRange synced = new NoticeRange(low, middle, STAT_SYNCED, preCount);
        mRanges.add(0, synced);
        if (remoteCount > 0) {
            NoticeRange remote = new NoticeRange(middle, high, STAT_REMOTE, remoteCount);
            mRanges.add(1, remote);
        } else if (prevRange != null && prevRange.state == STAT_SYNCED) {
            synced.end = prevRange.end;
            synced.count += prevRange.count;
            mRanges.remove(1);
        }
    }

    private void printRanges(String action) {
        LogUtils.debugWithTag(TAG, "========= notice range " + action + " ==========");
        for (NoticeRange range : mRanges) {
            LogUtils.debugWithTag(TAG, action + "" + range.toString());
        }
    }

    /**
     * add notice to mRanges
     */
    public void addRangeForSync(long start, long end, long previousMin, int preCount, int remoteCount) {
        if (mRanges == null) {
            mRanges = new LinkedList<>();
        }
        // A first sync is either an empty list or one whose head is a cleared range, as clearAll
        // leaves it.
        boolean first = mRanges.isEmpty();
        if (!first) {
            NoticeRange range = mRanges.get(0);
            first = range.state == STAT_DELETE;
        }

        // add or update
        if (first) {
            // add a first item
            doAdd(start, end, previousMin, preCount, remoteCount);
            printRanges("Directly");
        } else {
            NoticeRange range = mRanges.get(0);
            // Refresh case: previousMin equal to the head's start means the fetched page ends
            // where the head begins, and pages that are not newer are ignored. With head
            // SYNCED(100,50,10), (120,110,100,5,3) adds SYNCED(120,110,5) and REMOTE(110,100,3),
            // while (120,100,100,5,0) stretches the head to SYNCED(120,50,15).
            if (previousMin == range.start) {
                if (start > range.start) {
                    if (end > range.start) {
                        doAdd(start, end, previousMin, preCount, remoteCount);
                    } else {
                        // update time stamp to newest
                        range.start = start;
                        range.count += preCount;
                    }
                    printRanges("Refresh");
                }
                return;
            }

            // Load-more case: current is the range whose end is previousMin, previous is the range
            // right after it, and range is the last earlier range whose end lies above start,
            // which the page extends downward.
            NoticeRange previous = null, current = null;
            range = null;
            for (NoticeRange item : mRanges) {
                if (current != null) {
                    previous = item;
                    break;
                }
                if (item.end == previousMin) {
                    current = item;
                } else if (item.end > start){
                    range = item;
                }
            }

            if (current == null || current.state != STAT_REMOTE) {
                LogUtils.warnWithTag(TAG, current == null ? "can not found match range" : "Expect remote, but exactly " + current.typeName());
                return;
            } else if (range == null || range.state != STAT_SYNCED) {
                LogUtils.warnWithTag(TAG, range == null ? "no prevRange, invalid load more." : "Expect synced, but exactly " + range.typeName());
                return;
            }

            // The gap is closed, so range absorbs current and, if SYNCED, the range after it.
            // Example: [SYNCED(200,150,5), REMOTE(150,100,20), SYNCED(100,50,10)] with previousMin
            // 100 becomes [SYNCED(200,50,35)].
            if (remoteCount == 0) {
                // merge ranges. case: little create time.
                long pre = current.end;
                if (previous != null && previous.state == STAT_SYNCED) {
                    pre = previous.end;
                    mRanges.remove(previous);
                    range.count += previous.count;
                }
                range.count += current.count;
                range.end = pre;
                mRanges.remove(current);
                printRanges("LoadMoreLittle");
            } else {
                // The boundary moves down. With the same list and (149,130,100,8,12), range
                // becomes SYNCED(200,130,13) and current becomes REMOTE(130,100,12).
                current.start = end;
                current.count -= preCount;
                range.end = end;
                range.count += preCount;
                printRanges("LoadMorePage");
            }
        }
    }

    /**
     * Sums every count into the head range, then keeps only that range marked DELETE, or leaves
     * the list empty when edit is true. Example: [SYNCED(120,50,15), DELETE(50,0,2)] becomes
     * [DELETE(120,50,17)].
     */
    public void clearAll(boolean edit) {
        unreadIndicator = false;
        if (mRanges == null || mRanges.isEmpty()) {
            LogUtils.infoWithTag(TAG, "mRange is null or empty");
            return;
        }
        NoticeRange range = mRanges.get(0);
        // merge all counts into the first range
        for (int i = 1; i < mRanges.size(); i++) {
            NoticeRange iRange = mRanges.get(i);
            range.count += iRange.count;
        }
        mRanges.clear();
        if (edit) {
            return;
        }
        mRanges.add(range);
        range.state = STAT_DELETE;
        printRanges("ClearAll");
    }

    public NoticeRange getFirstRemoteRange() {
        if (mRanges == null || mRanges.size() == 0) {
            return null;
        }
        for (NoticeRange range : mRanges) {
            if (range.state == STAT_REMOTE) {
                return range;
            }
        }
        return null;
    }

    /**
     * An empty list yields REMOTE(0,0). With more, a head that is not REMOTE yields (0,
     * head.start). Otherwise the first REMOTE range is returned, then (0, head.start) for a
     * cleared head, else (0,0). REMOTE ranges are returned as the list's own objects, so changing
     * them changes this state.
     */
    public NoticeRange getLoadRange(boolean more) {
        if (mRanges == null || mRanges.size() == 0) {
            // query with id 0
           return new NoticeRange(0, 0);
        }
        if (more) {
            // query first local range
            NoticeRange first = mRanges.get(0);
            if (first.state == STAT_REMOTE) {
                LogUtils.infoWithTag(TAG, "the first range is remote, why? " + first);
                return first;
            }
            return new NoticeRange(0, first.start);
        } else {
            for (NoticeRange range : mRanges) {
                if (range.state == STAT_REMOTE) {
                    return range;
                }
            }
            NoticeRange first = mRanges.get(0);
            if (first.state == STAT_DELETE) {
                return new NoticeRange(0, first.start);
            }
            LogUtils.infoWithTag(TAG, "no more data to load, please check loadMore method, now just refresh");
            return new NoticeRange(0, 0);
        }
    }

    /**
     * Returns the start of the first SYNCED or DELETE range in list order, or 0 when there is
     * none.
     */
    public long getMaxMessageId() {
        if (mRanges == null || mRanges.isEmpty()) {
            return 0;
        }
        for (NoticeRange range : mRanges) {
            if (range.state == STAT_SYNCED || range.state == STAT_DELETE) {
                return range.start;
            }
        }
        return 0;
    }

    public int getRemoteCount() {
        int result = 0;
        if (mRanges == null || mRanges.size() == 0) {
            return result;
        }
        for (NoticeRange range : mRanges) {
            if (range.state != STAT_REMOTE) {
                continue;
            }
            result += range.count;
        }
        return result;
    }

    public boolean isLoadMore() {
        if (mRanges == null || mRanges.size() == 0) {
            return false;
        }
        for (NoticeRange range : mRanges) {
            if (range.state == STAT_REMOTE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds ranges only on an empty list, and only when maxId is at least the cursor and the
     * two are not both zero. Examples: restore(100,40) gives [SYNCED(100,40,0), DELETE(40,0,0)],
     * restore(40,40) gives [DELETE(40,0,0)], and restore(100,0) gives [SYNCED(100,0,0)].
     */
    public void restore(long maxId, long cursor) {
        if (maxId < cursor) {
            LogUtils.errorWithTag(TAG, "restore status error, maxId " + maxId + " greater than clearId" + cursor);
            return;
        } else if (maxId == 0 && cursor == 0) {
            LogUtils.errorWithTag(TAG, "none data, abandon restore");
            return;
        }
        if (mRanges == null) {
            mRanges = new LinkedList<>();
        }
        if (!mRanges.isEmpty()) {
            LogUtils.errorWithTag(TAG, "ranges is not empty, abandon restore");
            return;
        }
        if (maxId == cursor) {
            mRanges.add(new NoticeRange(cursor, 0, STAT_DELETE, 0));
        } else {
            if (maxId > 0) {
                mRanges.add(new NoticeRange(maxId, cursor, STAT_SYNCED, 0));
            }
            if(cursor > 0){
                mRanges.add(new NoticeRange(cursor, 0, STAT_DELETE, 0));
            }
        }
        printRanges("restore");
    }

    public boolean getServePush() {
        return isServePush;
    }

    public long getUnreadCount() {
        return unreadCount;
    }

    public boolean isUnreadIndicator() {
        // A positive unread count keeps this true even when the flag is cleared.
        return unreadIndicator || unreadCount > 0;
    }

    public void setServePush(boolean servePush) {
        isServePush = servePush;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUnreadIndicator(boolean unreadIndicator) {
        this.unreadIndicator = unreadIndicator;
    }
}
