package com.talriza.chat.data;

/**
 * The event reports under the names some screens use; each hands on to StatisticsManager.
 */
public class StatisticsReporter {

    public static void reportEvent(int eventId) {
        StatisticsManager.reportSimpleType(eventId);
    }

    public static void reportEvent(int eventId, String tagFlag) {
        StatisticsManager.reportTypeAndTag(eventId, tagFlag);
    }

    public static void reportClick(int eventId) {
        StatisticsManager.reportSimpleType(eventId);
    }

    /** Marks pageId as the page now shown (its duration is reported when it is left). */
    public static void setPageId(int pageId) {
        StatisticsManager.onPageSwitch(pageId, null, null);
    }
}
