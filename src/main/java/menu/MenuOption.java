package menu;

/**
 * One row of a MenuDialog: its text and text colour resources.
 */
public class MenuOption {
    private final int textRes;
    private final int colorRes;

    public MenuOption(int textRes, int colorRes) {
        this.textRes = textRes;
        this.colorRes = colorRes;
    }

    public int getTextRes() {
        return textRes;
    }

    public int getColorRes() {
        return colorRes;
    }
}
