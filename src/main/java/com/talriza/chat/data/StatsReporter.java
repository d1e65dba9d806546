/*
 * Static aliases that map the event and page calls of older screens onto StatisticsManager,
 * keeping no state of their own. Int event ids go to reportSimpleType, reportTypeAndTag,
 * reportSimpleItem or reportWithIds by the arguments given; string names go to reportExtraPair;
 * page calls go to onPageSwitch or onPageSwitchWithIds.
 */
package com.talriza.chat.data;

/**
 * The event reports under the names the older screens use; each hands on to StatisticsManager.
 * Named events ("click_record", "login_succeed" ...) go out as StatisticsManager's key:value pair
 * event, with the name as key.
 */
public class StatsReporter {

    public static void reportEvent(int eventId) {
        StatisticsManager.reportSimpleType(eventId);
    }

    public static void reportEvent(int eventId, String tagFlag) {
        StatisticsManager.reportTypeAndTag(eventId, tagFlag);
    }

    public static void report(int eventId) {
        StatisticsManager.reportSimpleType(eventId);
    }

    public static void reportClick(int eventId) {
        StatisticsManager.reportSimpleType(eventId);
    }

    public static void report(int eventId, String itemType, String itemId) {
        StatisticsManager.reportSimpleItem(eventId, itemType, itemId);
    }

    public static void report(int eventId, String videoId, String activityId, String musicId) {
        // Video, activity and music ids fill the first id slots; the last two are null.
        // reportShare makes the same call.
        StatisticsManager.reportWithIds(eventId, videoId, activityId, musicId, null, null);
    }

    public static void reportShare(int eventId, String videoId, String activityId, String musicId) {
        StatisticsManager.reportWithIds(eventId, videoId, activityId, musicId, null, null);
    }

    public static void reportEvent(String eventName) {
        // The name is both key and value: "click_record" sends click_record:click_record.
        reportEvent(eventName, eventName);
    }

    public static void reportEvent(String eventName, String value) {
        StatisticsManager.reportExtraPair(eventName, value);
    }

    public static void report(String eventName) {
        reportEvent(eventName);
    }

    public static void reportAction(String eventName) {
        reportEvent(eventName);
    }

    public static void reportLaunch(String eventName, String source) {
        reportEvent(eventName, source);
    }

    /**
     * Reported under the key "follow" with the user id as value.
     */
    public static void reportFollow(String userId) {
        reportEvent("follow", userId);
    }

    public static void recordFollow(String userId) {
        reportFollow(userId);
    }

    /** Page changes: the page now shown; its duration is reported when it is left. */
    public static void reportPage(int pageId) {
        // The extra page arguments are passed as null.
        StatisticsManager.onPageSwitch(pageId, null, null);
    }

    public static void reportPageShow(int pageId) {
        reportPage(pageId);
    }

    public static void reportState(int pageId) {
        reportPage(pageId);
    }

    public static void setCurrentPage(int pageId) {
        reportPage(pageId);
    }

    public static void setPageId(int pageId) {
        reportPage(pageId);
    }

    public static void reportTabShow(int tab) {
        // The tab number goes as text: tab 2 sends tab_show:"2".
        reportEvent("tab_show", String.valueOf(tab));
    }

    public static void reportEnter(int pageId, String activityId, String musicId) {
        // Only the activity and music ids are given; the other id slots are null.
        StatisticsManager.onPageSwitchWithIds(pageId, null, activityId, musicId, null, null);
    }
}
