/*
 * Supplies the BaseNotificationStyle that BuilderRegistry hands out for each style.
 */
package com.melvirex.sdk.notification;

import notification2.BaseNotificationStyle;

/**
 * 建造节点提供者
 */
public interface BuilderSupplier {
    BaseNotificationStyle createBuilder();
}
