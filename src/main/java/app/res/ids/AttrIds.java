package app.res.ids;

/**
 * Attribute resource ids as fixed constants. Each value must equal the id in the app's built
 * resources, or a lookup resolves to a different attribute.
 */
public final class AttrIds {
    public static final int alpha = 2130968646;
    public static final int coordinatorLayoutStyle = 2130968931;
    public static final int font = 2130969122;
    public static final int fontProviderAuthority = 2130969124;
    public static final int fontProviderCerts = 2130969125;
    public static final int fontProviderFetchStrategy = 2130969126;
    public static final int fontProviderFetchTimeout = 2130969127;
    public static final int fontProviderPackage = 2130969128;
    public static final int fontProviderQuery = 2130969129;
    public static final int fontStyle = 2130969131;
    public static final int fontVariationSettings = 2130969132;
    public static final int fontWeight = 2130969133;
    public static final int keylines = 2130969469;
    public static final int layout_anchor = 2130969479;
    public static final int layout_anchorGravity = 2130969480;
    public static final int layout_behavior = 2130969481;
    public static final int layout_dodgeInsetEdges = 2130969526;
    public static final int layout_insetEdge = 2130969535;
    public static final int layout_keyline = 2130969536;
    public static final int statusBarBackground = 2130969954;
    public static final int ttcIndex = 2130970136;
}
