/*
 * Room lifecycle callback that AdDatabaseHolder registers. Each override only forwards to the base
 * callback and adds no work of its own.
 */
package ad.database

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

class AdDatabaseCallback : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
    }

    override fun onOpen(db: SupportSQLiteDatabase) {
        super.onOpen(db)
    }

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        super.onDestructiveMigration(db)
    }
}
