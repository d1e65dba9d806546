/*
 * Receives the row id of an inserted event, or -1 when reporting is disabled.
 */
package com.tn.lib.statistics.room.event;

public interface InsertCallback {
    void onInserted(long id);
}
