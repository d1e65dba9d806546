/*
 * Gets a stored event's row id, or -1 when EventCache skips storing it.
 */
package app.events;

/**
 * 数据库插入事件监听
 */
public interface EventInsertCallback {
    void onEventInserted(long id);
}
