/*
 * A Room row of the queries table, holding a query name, the time it was last recorded and how
 * often it was searched.
 */
package com.talriza.chat.camera.music.database.db

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose

@Entity(tableName = "queries")
data class QueryRecentInfo(
        @PrimaryKey(autoGenerate = true)
        @Expose(serialize = false, deserialize = false)
        var _id:Long?,
        var date: Long,
        val name: String?,
        var count: Int,
        val type: Int) {

}
