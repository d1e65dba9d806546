/*
 * Declares the Room database whose one DAO accessor returns AdInfoDao.
 */
package com.tn.libad.room

import androidx.room.RoomDatabase
import app.ad.AdInfoDao

abstract class AdDatabase:RoomDatabase() {
    abstract fun getAdDao():AdInfoDao
}
