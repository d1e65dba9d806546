/*
 * Declares the storage calls EventHelper uses to insert, fetch, update and move Event1Min rows
 * between integer upload states.
 */
package com.tn.lib.statistics.room.event;

import com.talriza.chat.data.count.Event1Min;

import java.util.List;

public interface EventDao {
    void insert(Event1Min... events);

    long insertOne(Event1Min event);

    void update(List<Event1Min> events);

    List<Event1Min> queryEvents(int uploadState, int limit);

    void recoverUploadState(int oldValue, int newValue);

    void markUploading(List<Event1Min> events);
}
