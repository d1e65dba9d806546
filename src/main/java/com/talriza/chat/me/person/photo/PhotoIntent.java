/*
 * Serializable set of launch parameters for PhotoDetailActivity, passed through the "photoIntent"
 * extra. index defaults to 0; the other fields keep Java defaults until the caller fills them.
 */
package com.talriza.chat.me.person.photo;

import com.talriza.chat.data.bean.PhotoAlbum;

import java.io.Serializable;
import java.util.List;

public class PhotoIntent implements Serializable {
    public int index = 0;
    public List<PhotoAlbum> photoAlbums;
    public PhotoAlbum photoAlbum;
    public String photoId;
    public String userId;
    public String avatar;
    public String userName;
    public String desc;
    public String channel;
    public boolean hasNex;
    public int width;
    public int height;
    public int page;
    public String albumId;
    public String cover;
}
