/*
 * Keeps one lazily created holder per process and, inside it, one Room AppEventDatabase stored as
 * database-event_new. initDatabase builds it at most once under the shared lock. getDatabase
 * builds it on first use with the context taken from NetworkMonitor, so callers need not
 * initialize it first.
 */
package app.stats2;

import androidx.sqlite.db.SupportSQLiteDatabase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.Room;

import com.tn.lib.statistics.room.AppEventDatabase;

import device.osinfo.NetworkMonitor;

public class AppEventDatabaseHolder {
    private static volatile AppEventDatabaseHolder instance;
    /**
     * Guards both holder creation and database building.
     */
    private static final Object lock = new Object();

    private volatile AppEventDatabase database;

    public static AppEventDatabaseHolder getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppEventDatabaseHolder();
                }
            }
        }
        return instance;
    }

    private AppEventDatabaseHolder() {
        // 私有构造函数，防止从外部实例化
    }

    public void initDatabase(Context context) {
        synchronized (lock) {
        if (database == null) {
            // allowMainThreadQueries stops Room from rejecting queries on the UI thread, so those
            // calls can block it; the callbacks below only call super.
            database = (AppEventDatabase) Room.databaseBuilder(context, AppEventDatabase.class, "database-event_new").allowMainThreadQueries()
                    .addCallback(new RoomDatabase.Callback() {
                        @Override
                        public void onCreate(@NonNull SupportSQLiteDatabase db) {
                            super.onCreate(db);
                        }

                        @Override
                        public void onDestructiveMigration(@NonNull SupportSQLiteDatabase db) {
                            super.onDestructiveMigration(db);
                        }

                        @Override
                        public void onOpen(@NonNull SupportSQLiteDatabase db) {
                            super.onOpen(db);
                        }
                    })
                    .build();
        }
        }
    }

    public AppEventDatabase getDatabase() {
        // A database already built is returned without taking the lock.
        if (database == null){
            initDatabase(NetworkMonitor.getInstance().getContext());
        }
        return database;
    }
}
