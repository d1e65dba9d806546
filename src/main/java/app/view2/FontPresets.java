/*
 * Builds five typefaces once, when the class loads, and exposes them in an array whose order
 * matches fontFamilyNames, so one index picks both a family name and its typeface.
 */
package app.view2;

import android.graphics.Typeface;

/**
 * Provide font presets for font choice.
 */
public class FontPresets {
    /**
     * Entries 0 and 1 share the same family and differ only in style, normal and bold, when their
     * typefaces are created.
     */
    public static String[] fontFamilyNames = new String[]{"sans-serif", "sans-serif", "serif-monospace", "casual", "cursive"};
    private static Typeface sansSerifNormal = Typeface.create(fontFamilyNames[0], Typeface.NORMAL);
    private static Typeface sansSerifBold = Typeface.create(fontFamilyNames[1], Typeface.BOLD);
    private static Typeface serifMonospace = Typeface.create(fontFamilyNames[2], Typeface.NORMAL);
    private static Typeface casualFont = Typeface.create(fontFamilyNames[3], Typeface.NORMAL);
    private static Typeface cursiveFont = Typeface.create(fontFamilyNames[4], Typeface.NORMAL);
    public static Typeface[] fonts = new Typeface[]{sansSerifNormal, sansSerifBold, serifMonospace, casualFont, cursiveFont};
}
