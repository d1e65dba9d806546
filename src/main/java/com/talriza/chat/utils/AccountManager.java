package com.talriza.chat.utils;

/**
 * The app's preference store under the name the account code uses: AccountManager.getInstance()
 * is AppPreferences.getInstance(), one shared store.
 */
public class AccountManager extends AppPreferences {
    private AccountManager() {
    }
}
