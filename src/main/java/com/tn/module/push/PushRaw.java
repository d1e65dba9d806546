/*
 * Holds two int constants for the named sound entries, whose values differ by one.
 */
package com.tn.module.push;

public final class PushRaw {
    public static final int push_custom_sound_1 = 2131820547;
    public static final int push_custom_sound_2 = 2131820548;
}
