/*
 * Lazily builds one process-wide Room database named database-ad and hands it out. init must run
 * before getDatabase, which returns null until then.
 */
package ad.database

import android.content.Context
import androidx.room.Room
import com.tn.libad.room.AdDatabase

object AdDatabaseHolder {
    private var database: AdDatabase? = null

    fun init(context: Context) {
        if (database == null) {
            // When no migration path exists for a schema version change, Room drops and rebuilds
            // the tables instead of throwing.
            database = Room.databaseBuilder(
                context,
                AdDatabase::class.java, "database-ad"
            )
                .fallbackToDestructiveMigration()
                .addCallback(AdDatabaseCallback())
                .build()
        }
    }

    fun getDatabase(): AdDatabase? {
        return database
    }
}
