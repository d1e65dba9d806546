/*
 * Holds named int constants in blocks; each is set at its declaration except dataBinding, which
 * the static initializer assigns, and none of them change after class initialization.
 */
package app.ids.main;

public final class ViewIds {
    /**
     * Fields with a constant initializer are compile-time constants, so Java copies their values
     * into classes that use them; changing one takes effect there only after those classes are
     * recompiled.
     */
    public static final int none = 2131363375;
    public static final int blocking = 2131362074;
    public static final int async = 2131362018;
    public static final int forever = 2131362671;
    public static final int italic = 2131362880;
    public static final int normal = 2131363376;

    public static final int chronometer = 2131362246;
    public static final int left = 2131363100;
    public static final int right = 2131363743;
    public static final int time = 2131364097;
    public static final int title = 2131364110;
    public static final int text = 2131364056;
    public static final int text2 = 2131364058;
    public static final int top = 2131364139;
    public static final int bottom = 2131362075;
    public static final int start = 2131363962;
    public static final int end = 2131362502;

    public static final int action_container = 2131361891;
    public static final int action_divider = 2131361893;
    public static final int action_image = 2131361894;
    public static final int action_text = 2131361900;
    public static final int actions = 2131361901;
    public static final int icon_group = 2131362759;
    public static final int info = 2131362858;
    public static final int line1 = 2131363108;
    public static final int line3 = 2131363109;

    public static final int icon = 2131362755;
    public static final int notification_background = 2131363442;
    public static final int notification_main_column = 2131363455;
    public static final int notification_main_column_container = 2131363456;
    public static final int right_icon = 2131363746;
    public static final int right_side = 2131363747;

    /**
     * Declared without an initializer, so it is not a compile-time constant; each use reads the
     * field at run time and first triggers this class's initialization.
     */
    public static final int dataBinding;
    public static final int tag_transition_group = 2131364046;
    public static final int tag_unhandled_key_event_manager = 2131364047;
    public static final int tag_unhandled_key_listeners = 2131364048;

    static {
        // Assigning it here keeps the value out of other classes' compiled code.
        dataBinding = 2131362377;
    }
}
