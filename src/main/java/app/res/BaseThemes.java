package app.res;

/**
 * Style resource ids of the base dialogs, as fixed constants (their values in the app's built
 * resources).
 */
public final class BaseThemes {
    public static final int BaseCustomDialog = 2131951858;
    public static final int BaseTranslucentDialogStyle = 2131951860;
    public static final int Base_Theme_LargeDialog = 2131951714;
    public static final int Theme_Hold_Dialog_Base = 2131952168;

    private BaseThemes() {
    }
}
