// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): facts about this app start that are sent with config requests.
package com.tornetra.common.bean;

import java.util.HashMap;
import java.util.Map;

public final class AppStartInfo {
    public static volatile String channel = "";
    public static volatile boolean isFirstStartToday;
    public static volatile long activeTime;
    public static volatile Map<String, String> extInfo = new HashMap<>();

    private AppStartInfo() {
    }
}
