/*
 * Room database for statistics events; Room generates the implementations of its two abstract DAO
 * getters.
 */
package com.tn.lib.statistics.room;

import androidx.room.RoomDatabase;

import com.tn.lib.statistics.room.event.EventDao;

import statistics.head.HeadDao;

public abstract class AppEventDatabase extends RoomDatabase {
    public abstract EventDao getEventDao();

    public abstract HeadDao getUploadDao();
}
