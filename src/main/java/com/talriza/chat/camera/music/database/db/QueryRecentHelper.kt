/*
 * Records and clears recent search queries in the database through RecentDao. Writes are queued on
 * the app executor, so addQuery, clearAll and removeRecord return before the change is stored.
 * getAllRecords reads on the caller's thread.
 */
package com.talriza.chat.camera.music.database.db

import android.text.TextUtils
import app.database.DatabaseProvider
import executor.AppExecutors

object QueryRecentHelper {

    private val daoLazy = lazy { DatabaseProvider.getInstance().database.recentDao() }

    private fun getDao() = daoLazy.value

    fun addQuery(query: String?) {
        // Null or empty queries are not recorded.
        if (TextUtils.isEmpty(query)) return
        AppExecutors.getInstance().executor.execute {
            recordQuery(query)
        }
    }

    fun clearAll() {
        AppExecutors.getInstance().executor.execute {
            deleteAll()
        }
    }

    private fun deleteAll() {
        getDao().clear()
    }

    fun removeRecord(record: QueryRecentInfo?) {
        AppExecutors.getInstance().executor.execute {
            deleteRecord(record)
        }
    }

    private fun deleteRecord(record: QueryRecentInfo?) {
        getDao().delete(record)
    }

    private fun insertRecord(record: QueryRecentInfo?) {
        getDao().insert(record)
    }

    private fun bumpRecord(query: QueryRecentInfo?) {
        query?.run {
            // Changes the stored row in place, for example count 2 becomes 3 and date becomes now,
            // then updates it by its primary key.
            count += 1
            date = System.currentTimeMillis()
            getDao().update(this)
        }
    }

    /**
     * A repeated query bumps count and date instead of inserting a duplicate row. The lookup and
     * the write run together in the same executor task.
     */
    @Synchronized
    private fun recordQuery(query: String?) {
        query?.run {
            val saved = getDao().findByQuery(query)
            if (saved == null) {
                // A null id lets Room assign one, and a first search starts with count 1.
                val newRecord = QueryRecentInfo(null, System.currentTimeMillis(), query, 1, 1)
                insertRecord(newRecord)
            } else {
                bumpRecord(saved)
            }
        }
    }

    fun getAllRecords(): List<QueryRecentInfo>? {
        return getDao().getAll()
    }
}
