package com.talriza.chat.base.account;

import com.talriza.chat.data.CacheManager;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

/**
 * State of the signed-in account, read from the cached user info.
 */
public final class AccountState {

    private AccountState() {
    }

    /**
     * True when the signed-in account is blocked (its cached user info has status 1). With no
     * cached user it is false.
     */
    public static boolean isRestricted() {
        AfUserInfo self = CacheManager.getInstance().getUserInfo();
        return self != null && self.isBlocked();
    }
}
