/*
 * Maps each XML resource name to a fixed integer identifier through static constants, with a
 * private constructor so the class only serves as a namespace.
 */
package com.talriza.chat;

public final class R$xml {
    /**
     * Identifiers increase by one per entry, from 2132082688 here to 2132082701 at the last, so no
     * two names share a value.
     */
    public static final int appsflyer_backup_rules = 2132082688;
    public static final int authenticator = 2132082689;
    public static final int filepaths = 2132082690;
    public static final int network_security_config = 2132082691;
    public static final int provider_paths = 2132082692;
    public static final int remote_config_defaults = 2132082693;
    public static final int standalone_badge = 2132082694;
    public static final int standalone_badge_gravity_bottom_end = 2132082695;
    public static final int standalone_badge_gravity_bottom_start = 2132082696;
    public static final int standalone_badge_gravity_top_start = 2132082697;
    public static final int standalone_badge_offset = 2132082698;
    public static final int syncadapter = 2132082699;
    public static final int timeout_remote_config = 2132082700;
    public static final int util_code_provider_paths = 2132082701;

    private R$xml() {
    }
}
