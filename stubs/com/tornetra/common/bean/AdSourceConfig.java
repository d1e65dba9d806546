// Stand-in for the Tornetra ad-mediation SDK's common module (vendor, not in the tree, not served): how an ad source is started (debug build, test device).
package com.tornetra.common.bean;

public class AdSourceConfig {
    public boolean isDebug;
    public boolean testDevice;
}
