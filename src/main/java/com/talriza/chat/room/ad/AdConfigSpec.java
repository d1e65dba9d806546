/*
 * Empty marker interface with no methods; AdConfigSpecImpl implements it.
 */
package com.talriza.chat.room.ad;

public interface AdConfigSpec {
}
