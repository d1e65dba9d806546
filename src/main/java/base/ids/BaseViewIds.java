/*
 * Holds five int constants: base_fragment_demo is a compile-time constant that callers inline,
 * while the four set in the static block are read at run time.
 */
package base.ids;

public final class BaseViewIds {

    public static final int base_fragment_demo = 2131558484;

    public static final int base_view_empty;

    public static final int base_view_failed;

    public static final int base_view_loading;

    public static final int base_view_offline;

    static {
        base_view_empty = 2131558487;
        base_view_failed = 2131558488;
        base_view_loading = 2131558489;
        base_view_offline = 2131558490;
    }
}
