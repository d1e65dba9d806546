/*
 * Holds integer identifiers for raw resources as static constants; the values run consecutively
 * from 2131820544 to 2131820548.
 */
package com.talriza.chat;

public final class R$raw {
    public static final int custom_sound_1 = 2131820544;
    public static final int custom_sound_2 = 2131820545;
    public static final int firebase_common_keep = 2131820546;
    public static final int push_custom_sound_1 = 2131820547;
    public static final int push_custom_sound_2 = 2131820548;

    private R$raw() {
    }
}
