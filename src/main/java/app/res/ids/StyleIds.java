/*
 * Holds style resource ids written as plain integer literals instead of R references, so
 * regenerating resources leaves these values exactly as written.
 */
package app.res.ids;

public final class StyleIds {
    /**
     * Unlike AttrIds, nothing here is linked to the generated resource table.
     */
    public static final int TextAppearance_Compat_Notification = 2131952087;
    public static final int TextAppearance_Compat_Notification_Info = 2131952088;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131952090;
    public static final int TextAppearance_Compat_Notification_Time = 2131952093;
    public static final int TextAppearance_Compat_Notification_Title = 2131952095;
    public static final int Widget_Compat_NotificationActionContainer = 2131952353;
    public static final int Widget_Compat_NotificationActionText = 2131952354;
    public static final int Widget_Support_CoordinatorLayout = 2131952487;
}
