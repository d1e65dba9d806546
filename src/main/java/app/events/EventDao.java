/*
 * Declares the event table operations that EventCache calls; results come back synchronously, and
 * EventCache chooses the thread. Filters and ranges travel as ints and strings such as isMoment,
 * order, limit and a column name with value, whose meaning is left to the implementation.
 */
package app.events;

import com.talriza.chat.data.count.Event1Min;

import java.util.List;

public interface EventDao {
    /**
     * 获取Event
     */
    List<Event1Min> queryEvents(int isMoment, int order, String limit);

    List<Event1Min> queryEventsByFilter(int isMoment, int order, String limit, String col, String value);

    List<Event1Min> queryEventsPage(int isMoment, int order);

    void insertEvent(Event1Min... events);

    void insertEvents(List<Event1Min> events);

    /**
     * 插入并获取主键id
     */
    long insertEventAndGetId(Event1Min events);

    void deleteEvent(Event1Min... events);

    void update(List<Event1Min> events);

    void deleteBefore(int order);

    void deleteEvents(int order, int isMoment);

    void markEventsSent(int isMoment, String ids);

    List<Long> queryEventIds();

    void removeEvents(Event1Min... events);

    void deleteAll();
}
