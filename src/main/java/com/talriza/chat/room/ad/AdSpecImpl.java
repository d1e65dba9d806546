/*
 * Implements the empty AdSpec, and both static getters return an immutable empty list of classes.
 */
package com.talriza.chat.room.ad;

import java.util.Collections;
import java.util.List;

public final class AdSpecImpl implements AdSpec {

    public static List<Class<?>> getDependencies() {
        return Collections.emptyList();
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
