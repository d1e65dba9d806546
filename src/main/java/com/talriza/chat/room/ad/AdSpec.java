/*
 * Empty marker interface with no methods; AdSpecImpl implements it.
 */
package com.talriza.chat.room.ad;

public interface AdSpec {
}
