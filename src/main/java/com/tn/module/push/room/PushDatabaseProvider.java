/*
 * Keeps one process-wide Room database named push-event, built on the first getDatabase call from
 * the application held by TNPushManager.INSTANCE. The holder class creates the provider lazily on
 * the first getInstance call, and getDatabase uses double-checked locking on the volatile field so
 * concurrent first callers build only one database.
 */
package com.tn.module.push.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.Room;

import com.tn.module.push.TNPushManager;

public class PushDatabaseProvider {
    private volatile PushDatabase database;

    private static final class InstanceHolder {
        static final PushDatabaseProvider instance = new PushDatabaseProvider();
    }

    public static PushDatabaseProvider getInstance() {
        return InstanceHolder.instance;
    }

    public PushDatabase getDatabase(){
        if(database == null){
            synchronized (this) {
                if (database == null) {
                    database = buildDatabase(TNPushManager.INSTANCE.getApplication());
                }
            }
        }
        return database;
    }

    public PushDatabase buildDatabase(Context context){
        // Main-thread queries are allowed, and a schema version change without a migration drops
        // and recreates the tables, losing stored rows; the callbacks only defer to the defaults.
        return Room.databaseBuilder(context, PushDatabase.class,"push-event")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);

                    }
                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);

                    }

                    @Override
                    public void onDestructiveMigration(SupportSQLiteDatabase db) {
                        super.onDestructiveMigration(db);
                    }
                }).build();
    }
    /**
     * Private so getInstance is the only way to reach the provider.
     */
    private PushDatabaseProvider(){};
}
