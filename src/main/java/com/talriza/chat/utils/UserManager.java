package com.talriza.chat.utils;

/**
 * The app's preference store under the name the user code uses: UserManager.getInstance() is
 * AppPreferences.getInstance(), one shared store.
 */
public class UserManager extends AppPreferences {
    private UserManager() {
    }
}
