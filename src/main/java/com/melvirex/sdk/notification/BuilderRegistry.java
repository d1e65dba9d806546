/*
 * Maps each NotificationStyle to a BuilderSupplier, creating and caching the supplier on first
 * request, so that getBuilder can hand out a BaseNotificationStyle for each call. The supplier
 * comes from instantiating the style's handler class reflectively. When that fails, or when no
 * style is given, the title-fallback factory is used instead.
 */
package com.melvirex.sdk.notification;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.melvirex.sdk.model.NotificationStyle;

import notification2.BaseNotificationStyle;
import notification2.TitleFallbackStyle;

/**
 * constructor register
 */
public final class BuilderRegistry {

    private BuilderRegistry() {

    }

    public static BuilderRegistry getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static volatile BuilderRegistry instance = new BuilderRegistry();
    }

    private volatile ConcurrentMap<NotificationStyle, BuilderSupplier> providers = new ConcurrentHashMap<>();

    /**
     * On a cache miss, a handler class that cannot be instantiated yields the fallback factory.
     * That factory is then cached under the style, so the reflective attempt is not repeated for
     * it.
     */
    private BuilderSupplier getOrCreateBuilder(NotificationStyle style) {
        BuilderSupplier builder = providers.get(style);
        if (builder == null) {
            Class<? extends BuilderSupplier> classObj = style.getHandlerClass();
            try {
                builder = classObj.newInstance();
            } catch (Exception e) {
                builder = new TitleFallbackStyle.TitleFallbackStyleFactory();
            }
            register(style, builder);
        }
        return builder;
    }

    private void register(NotificationStyle type, BuilderSupplier builder) {
        providers.put(type, builder);
    }

    public BaseNotificationStyle getBuilder(NotificationStyle style) {
        if (style == null) {
            return new TitleFallbackStyle.TitleFallbackStyleFactory().createBuilder();
        }
        return getOrCreateBuilder(style).createBuilder();
    }

}
