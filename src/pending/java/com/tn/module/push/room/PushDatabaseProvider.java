package com.tn.module.push.room;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.l0_2;

import com.tn.module.push.TNPushManager;

public class PushDatabaseProvider {
    private volatile PushDatabase database;

    /**
     * The holder creates the instance on the first getInstance call; class initialization makes
     * that creation thread-safe.
     */
    private static final class InstanceHolder {
        static final PushDatabaseProvider instance = new PushDatabaseProvider();
    }

    public static PushDatabaseProvider getInstance() {
        return InstanceHolder.instance;
    }

    public PushDatabase getDatabase(){
        // The volatile field plus the second check under the lock build the database at most once.
        if(database == null){
            synchronized (this) {
                if (database == null) {
                    // Uses the application held by TNPushManager, so the first call needs that
                    // application to be set.
                    database = buildDatabase(TNPushManager.INSTANCE.getApplication());
                }
            }
        }
        return database;
    }

    public PushDatabase buildDatabase(Context context){
        // The database file is named "push-event".
        return l0_2.a(context, PushDatabase.class,"push-event")
                .c()
                .e()
                .a(new RoomDatabase.b_2() {
                    @Override
                    public void a(SupportSQLiteDatabase db) {
                        super.a(db);

                    }
                    @Override
                    public void b(SupportSQLiteDatabase db) {
                        super.b(db);

                    }

                    @Override
                    public void c(SupportSQLiteDatabase db) {
                        super.c(db);
                    }
                }).d();
    }
    /**
     * Private so that the holder's instance is the only one.
     */
    private PushDatabaseProvider(){};
}
