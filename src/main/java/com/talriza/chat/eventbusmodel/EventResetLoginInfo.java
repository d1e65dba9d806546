/*
 * An empty serializable event; its type alone carries the signal.
 */
package com.talriza.chat.eventbusmodel;

import java.io.Serializable;

/**
 * 通知重设登陆信息
 */
public class EventResetLoginInfo implements Serializable {
    public EventResetLoginInfo() {
    }

}
