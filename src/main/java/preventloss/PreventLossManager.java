package preventloss;

import com.google.gson.JsonElement;

/**
 * Holds the server's "preventLossConfig" from the common config (MainModel); a missing key clears it.
 */
public final class PreventLossManager {

    private static final PreventLossManager INSTANCE = new PreventLossManager();

    private volatile JsonElement config;

    private PreventLossManager() {
    }

    public static PreventLossManager getInstance() {
        return INSTANCE;
    }

    public void applyConfig(JsonElement preventLossConfig) {
        config = preventLossConfig == null || preventLossConfig.isJsonNull() ? null : preventLossConfig;
    }

    public JsonElement getConfig() {
        return config;
    }
}
