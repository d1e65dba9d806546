/*
 * Serializable value holder for sharing an album. The constructor copies its seven arguments, in
 * order, into the public fields of the same names.
 */
package com.talriza.chat.me.person.photo;

import java.io.Serializable;

public class PhotoShareIMInfo implements Serializable {
    public String albumId;
    public String cover;
    public String desc;
    public String avatar;
    public String userName;
    public int width;
    public int height;
    public PhotoShareIMInfo(String albumId,String cover,String desc,String avatar,String userName,int width,int height) {
        this.albumId = albumId;
        this.cover = cover;
        this.desc = desc;
        this.avatar = avatar;
        this.userName = userName;
        this.width=width;
        this.height=height;
    }
}
