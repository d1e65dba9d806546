package com.talriza.chat.utils;

/**
 * The app's preference store under the name the login code uses: UserPreferences.getInstance() is
 * AppPreferences.getInstance(), one shared store.
 */
public class UserPreferences extends AppPreferences {
    private UserPreferences() {
    }
}
