package tag;

/**
 * The log tag of the list adapter that last bound its rows (TrendAdapter sets it).
 */
public final class TagHolder {

    public static String tag = "";

    private TagHolder() {
    }
}
