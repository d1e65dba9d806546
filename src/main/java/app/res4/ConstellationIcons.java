/*
 * Holds twelve int constants for the ic_constellation_* icons, with consecutive values in
 * declaration order, so code can refer to each icon by name.
 */
package app.res4;

public final class ConstellationIcons {
    /**
     * These are compile-time constants, so the compiler copies their values into calling code, and
     * changing one means recompiling those callers.
     */
    public static final int ic_constellation_aqu = 2131231590;
    public static final int ic_constellation_ari = 2131231591;
    public static final int ic_constellation_can = 2131231592;
    public static final int ic_constellation_cap = 2131231593;
    public static final int ic_constellation_gem = 2131231594;
    public static final int ic_constellation_leo = 2131231595;
    public static final int ic_constellation_lib = 2131231596;
    public static final int ic_constellation_pis = 2131231597;
    public static final int ic_constellation_sag = 2131231598;
    public static final int ic_constellation_sco = 2131231599;
    public static final int ic_constellation_tau = 2131231600;
    public static final int ic_constellation_vir = 2131231601;
}
