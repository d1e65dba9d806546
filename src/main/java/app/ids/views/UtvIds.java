/*
 * Holds four int constants assigned in a static initializer rather than at declaration, so none is
 * a compile-time constant and each use reads the field at run time.
 */
package app.ids.views;

public final class UtvIds {
    public static final int utvLeftIconView;
    public static final int utvTopIconView;
    public static final int utvRightIconView;
    public static final int utvBottomIconView;

    static {
        utvLeftIconView = 2131364509;
        utvTopIconView = 2131364511;
        utvRightIconView = 2131364510;
        utvBottomIconView = 2131364508;
    }
}
