/*
 * Process-wide static settings: an MVMode defaulting to MVENCODE, plus an API key string.
 */
package app.mv.common;

import com.rentevo.mvlibrary.model.MVMode;

public class MvConfig {
    public static MVMode mode = MVMode.MVENCODE;

    public static String apiKey;
}
