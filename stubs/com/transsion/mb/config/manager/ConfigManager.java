// Stand-in for the Transsion remote-config SDK (vendor, not served): the remote config service is not rebuilt;
// values set locally (setConfig) are answered, anything else is null, so callers use their defaults.
package com.transsion.mb.config.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Map<String, ConfigBean> values = new ConcurrentHashMap<>();

    public static final class ConfigBean {
        private final String key;
        private final String value;

        public ConfigBean(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public ConfigBean getConfig(String key) {
        return key == null ? null : values.get(key);
    }

    /** refresh: ask the server again (there is none here). */
    public ConfigBean getRemoteConfig(String key, boolean refresh) {
        return getConfig(key);
    }

    public void setConfig(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, new ConfigBean(key, value));
        }
    }
}
