/*
 * Room access to the queries table. update and delete match rows by primary key, and findByQuery
 * returns null when no row has that name.
 */
package com.talriza.chat.camera.music.database.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface RecentDao {
    @Insert
    fun insert(info: QueryRecentInfo?): Long

    @Update
    fun update(info: QueryRecentInfo)

    @Delete
    fun delete(info: QueryRecentInfo?)

    @Query("DELETE FROM queries")
    fun clear()

    @Query("SELECT * FROM queries")
    fun getAll(): List<QueryRecentInfo>?

    @Query("SELECT * FROM queries WHERE name =:query")
    fun findByQuery(query: String): QueryRecentInfo?
}
