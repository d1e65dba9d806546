/*
 * Re-exposes the BadgeView attribute array and its nine attribute indices from the generated R
 * class under fixed names, so code that reads the view's attributes can refer to app.res instead
 * of R.
 */
package app.res;

import com.talriza.chat.R;

/**
 * The BadgeView attributes, by the names the view reads them with.
 */
public final class AppStyleable {
    /**
     * The array handed to obtainStyledAttributes; each index constant below is a position inside
     * it, so they must all come from the same R.
     */
    public static final int[] BadgeView = R.styleable.BadgeView;
    public static final int BadgeView_badgeBackgroundColor = R.styleable.BadgeView_badgeBackgroundColor;
    public static final int BadgeView_badgeBorderColor = R.styleable.BadgeView_badgeBorderColor;
    public static final int BadgeView_badgeBorderWidth = R.styleable.BadgeView_badgeBorderWidth;
    public static final int BadgeView_badgeNum = R.styleable.BadgeView_badgeNum;
    public static final int BadgeView_badgeNumColor = R.styleable.BadgeView_badgeNumColor;
    public static final int BadgeView_badgeNumPre = R.styleable.BadgeView_badgeNumPre;
    public static final int BadgeView_badgeNumSize = R.styleable.BadgeView_badgeNumSize;
    public static final int BadgeView_badgeRedSize = R.styleable.BadgeView_badgeRedSize;
    public static final int BadgeView_showNum = R.styleable.BadgeView_showNum;

    /**
     * Private constructor: the class only holds constants.
     */
    private AppStyleable() {
    }
}
