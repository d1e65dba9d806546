/*
 * Declares the app database as an abstract RoomDatabase that exposes one DAO for user relations
 * and one for message counts.
 */
package com.lannetro.im.user.room;

import androidx.room.RoomDatabase;

import com.lannetro.im.user.room.table.UserMsgDao;
import com.lannetro.im.user.room.table.UserRelationDao;

import kotlin.Metadata;

@Metadata
public abstract class AppRoomDatabase extends RoomDatabase {

    public abstract UserRelationDao getUserRelationDao();

    public abstract UserMsgDao getUserMsgDao();

}
