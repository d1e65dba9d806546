package com.talriza.chat.me.person.chat;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.talriza.chat.im.ui.chat.IMChatUI;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;

import app.profile.ProfileRepository;
import callback.ApiCallback;

/**
 * Opens the chat with a user whose IM id the page does not have yet: the user's counts carry the
 * IM id ("im_id"), so they are fetched first and the chat opens once an IM id comes back.
 */
public class PersonChatSender {

    public static final PersonChatSender INSTANCE = new PersonChatSender();

    private final ProfileRepository repository = new ProfileRepository();

    private PersonChatSender() {
    }

    /**
     * following is the page's follow state; IMChatUI.start takes none, so it is not passed on.
     * Nothing opens when the fragment has left its activity or no IM id comes back.
     */
    public void startChat(boolean following, String userId, Fragment fragment) {
        if (TextUtils.isEmpty(userId) || fragment == null) {
            return;
        }
        repository.getListCount(userId, new ApiCallback<AfListNumInfo>() {
            @Override
            public void onSuccess(AfListNumInfo info) {
                if (info == null || TextUtils.isEmpty(info.getImId()) || !fragment.isAdded()) {
                    return;
                }
                IMChatUI.Companion.start(fragment, info.getImId(), null, null, userId);
            }
        });
    }
}
