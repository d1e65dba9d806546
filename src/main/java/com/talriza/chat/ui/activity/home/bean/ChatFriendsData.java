/*
 * Carries a list of users for a chat friends response.
 */
package com.talriza.chat.ui.activity.home.bean;

import java.util.List;

public class ChatFriendsData {
    public List<AfUserInfo> chatList;
}
