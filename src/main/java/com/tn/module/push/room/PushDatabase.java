/*
 * Room database whose only DAO is returned by getMessageDao.
 */
package com.tn.module.push.room;

import androidx.room.RoomDatabase;

public abstract class PushDatabase extends RoomDatabase {
    public abstract PushOperationDao getMessageDao();
}
