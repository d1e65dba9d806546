// Stand-in for the hisavana SDK's common utils (com.cloud.sdk.commonutil, vendor, not served): Gson
// helpers; parse failures are thrown as GsonParseException.
package com.cloud.sdk.commonutil.gsonutil;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonUtil {
    private static final Gson GSON = new Gson();

    public static class GsonParseException extends Exception {
        public GsonParseException(Throwable cause) {
            super(cause);
        }
    }

    private GsonUtil() {
    }

    public static <T> T fromJson(String json, Class<T> type) throws GsonParseException {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new GsonParseException(e);
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
