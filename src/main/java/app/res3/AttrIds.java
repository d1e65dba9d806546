package app.res3;

/**
 * This class holds one int id per theme attribute name. Values rise in the same order as the
 * names, from actionBarDivider 0x7f040016 to windowNoTitle 0x7f070670's final entry windowNoTitle
 * 0x7f040670. No two names share a value; keep it so, since ids are compared as plain ints.
 */
public final class AttrIds {
    /**
     * A field given a literal at its declaration is a Java constant. Classes that read it copy the
     * number in when they are built, so changing a value here needs those classes rebuilt too.
     * Such fields can also serve as switch case labels.
     */
    public static final int actionBarDivider = 0x7f040016;
    public static final int actionBarItemBackground = 0x7f040017;
    /**
     * A blank final like this one gets its value in the static block below and is not a constant.
     * Reads go through the field at run time, the first read initializes this class, and the field
     * cannot be a switch case label. Java requires each one to be assigned exactly once there.
     */
    public static final int actionBarPopupTheme;
    public static final int actionBarSize;
    public static final int actionBarSplitStyle = 0x7f04001a;
    public static final int actionBarStyle;
    public static final int actionBarTabBarStyle;
    public static final int actionBarTabStyle;
    public static final int actionBarTabTextStyle;
    public static final int actionBarTheme;
    public static final int actionBarWidgetTheme;
    public static final int actionButtonStyle = 0x7f040021;
    public static final int actionDropDownStyle;
    public static final int actionLayout = 0x7f040023;
    public static final int actionMenuTextAppearance = 0x7f040024;
    public static final int actionMenuTextColor = 0x7f040025;
    public static final int actionModeBackground = 0x7f040026;
    public static final int actionModeCloseButtonStyle = 0x7f040027;
    public static final int actionModeCloseContentDescription = 0x7f040028;
    public static final int actionModeCloseDrawable = 0x7f040029;
    public static final int actionModeCopyDrawable = 0x7f04002a;
    public static final int actionModeCutDrawable = 0x7f04002b;
    public static final int actionModeFindDrawable = 0x7f04002c;
    public static final int actionModePasteDrawable = 0x7f04002d;
    public static final int actionModePopupWindowStyle;
    public static final int actionModeSelectAllDrawable = 0x7f04002f;
    public static final int actionModeShareDrawable = 0x7f040030;
    public static final int actionModeSplitBackground = 0x7f040031;
    public static final int actionModeStyle;
    public static final int actionModeTheme = 0x7f040033;
    public static final int actionModeWebSearchDrawable = 0x7f040034;
    public static final int actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle;
    public static final int actionProviderClass = 0x7f040037;
    /**
     * The numbers are not contiguous: actionProviderClass is 0x7f040037 and this one is
     * 0x7f040039. Never derive one id by adding one to a neighbor.
     */
    public static final int actionViewClass = 0x7f040039;
    public static final int activityChooserViewStyle = 0x7f04003a;
    public static final int alertDialogButtonGroupStyle = 0x7f040040;
    public static final int alertDialogCenterButtons;
    public static final int alertDialogStyle;
    public static final int alertDialogTheme;
    public static final int allowStacking = 0x7f040045;
    public static final int alphabeticModifiers = 0x7f040047;
    public static final int arrowHeadLength = 0x7f040052;
    public static final int arrowShaftLength = 0x7f040053;
    public static final int autoCompleteTextViewStyle;
    public static final int autoSizeMaxTextSize = 0x7f04005f;
    public static final int autoSizeMinTextSize = 0x7f040060;
    public static final int autoSizePresetSizes = 0x7f040061;
    public static final int autoSizeStepGranularity = 0x7f040062;
    public static final int autoSizeTextType = 0x7f040063;
    public static final int background = 0x7f040066;
    public static final int backgroundSplit = 0x7f04006e;
    public static final int backgroundStacked = 0x7f04006f;
    public static final int backgroundTint = 0x7f040070;
    public static final int backgroundTintMode = 0x7f040071;
    public static final int barLength = 0x7f04007e;
    public static final int borderlessButtonStyle = 0x7f04009e;
    public static final int buttonBarButtonStyle = 0x7f0400b9;
    public static final int buttonBarNegativeButtonStyle = 0x7f0400ba;
    public static final int buttonBarNeutralButtonStyle = 0x7f0400bb;
    public static final int buttonBarPositiveButtonStyle = 0x7f0400bc;
    public static final int buttonBarStyle = 0x7f0400bd;
    public static final int buttonCompat = 0x7f0400be;
    public static final int buttonGravity = 0x7f0400bf;
    public static final int buttonIconDimen = 0x7f0400c0;
    public static final int buttonPanelSideLayout = 0x7f0400c1;
    public static final int buttonStyle;
    public static final int buttonStyleSmall = 0x7f0400c4;
    public static final int buttonTint = 0x7f0400c5;
    public static final int buttonTintMode = 0x7f0400c6;
    public static final int checkMarkCompat = 0x7f0400d8;
    public static final int checkMarkTint = 0x7f0400d9;
    public static final int checkMarkTintMode = 0x7f0400da;
    public static final int checkboxStyle;
    public static final int checkedTextViewStyle;
    public static final int closeIcon = 0x7f040111;
    public static final int closeItemLayout = 0x7f040118;
    public static final int collapseContentDescription = 0x7f040119;
    public static final int collapseIcon = 0x7f04011a;
    public static final int color = 0x7f04011f;
    /**
     * The color group mixes both kinds. colorBackgroundFloating 0x7f040121 is an inline constant,
     * while colorAccent 0x7f040120 and colorButtonNormal 0x7f040122 on either side are set in the
     * static block. Which kind a field is depends only on where it is assigned, not on its value.
     */
    public static final int colorAccent;
    public static final int colorBackgroundFloating = 0x7f040121;
    public static final int colorButtonNormal;
    public static final int colorControlActivated;
    public static final int colorControlHighlight;
    public static final int colorControlNormal;
    public static final int colorError = 0x7f040126;
    public static final int colorPrimary;
    public static final int colorPrimaryDark = 0x7f04012e;
    public static final int colorSwitchThumbNormal;
    public static final int commitIcon = 0x7f040145;
    public static final int contentDescription = 0x7f04014e;
    public static final int contentInsetEnd = 0x7f04014f;
    public static final int contentInsetEndWithActions = 0x7f040150;
    public static final int contentInsetLeft = 0x7f040151;
    public static final int contentInsetRight = 0x7f040152;
    public static final int contentInsetStart = 0x7f040153;
    public static final int contentInsetStartWithNavigation = 0x7f040154;
    public static final int controlBackground = 0x7f04015f;
    public static final int customNavigationLayout = 0x7f040195;
    public static final int defaultQueryHint = 0x7f0401a0;
    public static final int dialogCornerRadius = 0x7f0401aa;
    public static final int dialogPreferredPadding = 0x7f0401ab;
    public static final int dialogTheme;
    public static final int displayOptions = 0x7f0401ae;
    public static final int divider = 0x7f0401af;
    public static final int dividerHorizontal = 0x7f0401b0;
    public static final int dividerPadding = 0x7f0401b1;
    public static final int dividerVertical = 0x7f0401b2;
    public static final int drawableBottomCompat = 0x7f0401b8;
    public static final int drawableEndCompat = 0x7f0401b9;
    public static final int drawableLeftCompat = 0x7f0401ba;
    public static final int drawableRightCompat = 0x7f0401bb;
    public static final int drawableSize = 0x7f0401bc;
    public static final int drawableStartCompat = 0x7f0401bd;
    public static final int drawableTint = 0x7f0401be;
    public static final int drawableTintMode = 0x7f0401bf;
    public static final int drawableTopCompat = 0x7f0401c0;
    public static final int drawerArrowStyle = 0x7f0401c1;
    public static final int dropDownListViewStyle;
    public static final int dropdownListPreferredItemHeight = 0x7f0401c3;
    public static final int editTextBackground = 0x7f0401c5;
    public static final int editTextColor = 0x7f0401c6;
    public static final int editTextStyle;
    public static final int elevation = 0x7f0401ca;
    public static final int emojiCompatEnabled = 0x7f0401cd;
    public static final int expandActivityOverflowButtonDrawable = 0x7f0401f1;
    public static final int firstBaselineToTopHeight = 0x7f04020d;
    public static final int fontFamily = 0x7f040223;
    public static final int fontVariationSettings = 0x7f04022c;
    public static final int gapBetweenBars = 0x7f040235;
    public static final int goIcon = 0x7f04023c;
    public static final int height = 0x7f040240;
    public static final int hideOnContentScroll = 0x7f040247;
    public static final int homeAsUpIndicator = 0x7f04024f;
    public static final int homeLayout = 0x7f040250;
    public static final int icon = 0x7f040267;
    public static final int iconTint = 0x7f04026d;
    public static final int iconTintMode = 0x7f04026e;
    public static final int iconifiedByDefault = 0x7f04026f;
    /**
     * Large gaps occur too: iconifiedByDefault is 0x7f04026f and imageButtonStyle is 0x7f040343.
     * Only the order of names matches the order of values.
     */
    public static final int imageButtonStyle;
    public static final int indeterminateProgressStyle = 0x7f040346;
    public static final int initialActivityCount = 0x7f040355;
    public static final int isLightTheme = 0x7f04035d;
    public static final int itemPadding = 0x7f04036a;
    public static final int lastBaselineToBottomHeight = 0x7f040382;
    public static final int layout = 0x7f040383;
    public static final int lineHeight = 0x7f0403c8;
    public static final int listChoiceBackgroundIndicator = 0x7f0403cb;
    public static final int listChoiceIndicatorMultipleAnimated = 0x7f0403cc;
    public static final int listChoiceIndicatorSingleAnimated = 0x7f0403cd;
    public static final int listDividerAlertDialog = 0x7f0403ce;
    public static final int listItemLayout = 0x7f0403cf;
    public static final int listLayout = 0x7f0403d0;
    public static final int listMenuViewStyle;
    public static final int listPopupWindowStyle;
    public static final int listPreferredItemHeight = 0x7f0403d3;
    public static final int listPreferredItemHeightLarge = 0x7f0403d4;
    public static final int listPreferredItemHeightSmall = 0x7f0403d5;
    public static final int listPreferredItemPaddingEnd = 0x7f0403d6;
    public static final int listPreferredItemPaddingLeft = 0x7f0403d7;
    public static final int listPreferredItemPaddingRight = 0x7f0403d8;
    public static final int listPreferredItemPaddingStart = 0x7f0403d9;
    public static final int logo = 0x7f0403da;
    public static final int logoDescription = 0x7f0403db;
    public static final int maxButtonHeight = 0x7f04040a;
    public static final int measureWithLargestChild = 0x7f040411;
    public static final int menu = 0x7f040412;
    public static final int multiChoiceItemLayout = 0x7f040435;
    public static final int navigationContentDescription = 0x7f040436;
    public static final int navigationIcon = 0x7f040437;
    public static final int navigationMode = 0x7f040439;
    public static final int numericModifiers = 0x7f040442;
    public static final int overlapAnchor = 0x7f04044e;
    public static final int paddingBottomNoButtons = 0x7f040450;
    public static final int paddingEnd = 0x7f040452;
    public static final int paddingStart = 0x7f040455;
    public static final int paddingTopNoTitle = 0x7f040456;
    public static final int panelBackground = 0x7f040459;
    public static final int panelMenuListTheme;
    public static final int panelMenuListWidth = 0x7f04045b;
    public static final int popupMenuStyle = 0x7f04047d;
    public static final int popupTheme = 0x7f04047e;
    public static final int popupWindowStyle = 0x7f04047f;
    public static final int preserveIconSpacing = 0x7f040483;
    public static final int progressBarPadding = 0x7f040485;
    public static final int progressBarStyle = 0x7f040486;
    public static final int queryBackground = 0x7f040499;
    public static final int queryHint = 0x7f04049a;
    public static final int radioButtonStyle;
    public static final int ratingBarStyle;
    public static final int ratingBarStyleIndicator = 0x7f0404c5;
    public static final int ratingBarStyleSmall = 0x7f0404c6;
    public static final int searchHintIcon = 0x7f0404f8;
    public static final int searchIcon = 0x7f0404f9;
    public static final int searchViewStyle;
    public static final int seekBarStyle;
    public static final int selectableItemBackground = 0x7f040502;
    public static final int selectableItemBackgroundBorderless = 0x7f040503;
    public static final int showAsAction = 0x7f040514;
    public static final int showDividers = 0x7f040517;
    public static final int showText = 0x7f04051c;
    public static final int showTitle = 0x7f04051d;
    public static final int singleChoiceItemLayout = 0x7f04052d;
    public static final int spinBars = 0x7f04053a;
    public static final int spinnerDropDownItemStyle = 0x7f04053b;
    public static final int spinnerStyle;
    public static final int splitTrack = 0x7f04053d;
    public static final int srcCompat = 0x7f040545;
    public static final int state_above_anchor = 0x7f04055c;
    public static final int subMenuArrow = 0x7f040572;
    public static final int submitBackground = 0x7f040573;
    public static final int subtitle = 0x7f040575;
    public static final int subtitleTextAppearance = 0x7f040577;
    public static final int subtitleTextColor = 0x7f040578;
    public static final int subtitleTextStyle = 0x7f040579;
    public static final int suggestionRowLayout = 0x7f04057d;
    public static final int switchMinWidth = 0x7f040580;
    public static final int switchPadding = 0x7f040581;
    public static final int switchStyle;
    public static final int switchTextAppearance = 0x7f040583;
    public static final int textAllCaps = 0x7f0405ab;
    public static final int textAppearanceLargePopupMenu = 0x7f0405b6;
    public static final int textAppearanceListItem = 0x7f0405b8;
    public static final int textAppearanceListItemSecondary = 0x7f0405b9;
    public static final int textAppearanceListItemSmall = 0x7f0405ba;
    public static final int textAppearancePopupMenuHeader = 0x7f0405bc;
    public static final int textAppearanceSearchResultSubtitle = 0x7f0405bd;
    public static final int textAppearanceSearchResultTitle = 0x7f0405be;
    public static final int textAppearanceSmallPopupMenu = 0x7f0405bf;
    public static final int textColorAlertDialogListItem = 0x7f0405c3;
    /**
     * textColorSearchUrl is set in the static block to 0x7f0405c4, right after the inline
     * textColorAlertDialogListItem 0x7f0405c3. Reordering declarations changes neither value.
     */
    public static final int textColorSearchUrl;
    public static final int textLocale = 0x7f0405c8;
    public static final int theme = 0x7f0405cc;
    public static final int thickness = 0x7f0405ce;
    public static final int thumbTextPadding = 0x7f0405d4;
    public static final int thumbTint = 0x7f0405d5;
    public static final int thumbTintMode = 0x7f0405d6;
    public static final int tickMark = 0x7f0405da;
    public static final int tickMarkTint = 0x7f0405db;
    public static final int tickMarkTintMode = 0x7f0405dc;
    public static final int tint = 0x7f0405df;
    public static final int tintMode = 0x7f0405e0;
    public static final int title = 0x7f0405e2;
    public static final int titleMargin = 0x7f0405e6;
    public static final int titleMarginBottom = 0x7f0405e7;
    public static final int titleMarginEnd = 0x7f0405e8;
    public static final int titleMarginStart = 0x7f0405e9;
    public static final int titleMarginTop = 0x7f0405ea;
    public static final int titleMargins = 0x7f0405eb;
    public static final int titleTextAppearance = 0x7f0405ec;
    public static final int titleTextColor = 0x7f0405ed;
    public static final int titleTextStyle = 0x7f0405ee;
    /**
     * Both toolbar style ids are blank finals. toolbarNavigationButtonStyle is 0x7f0405f5 and
     * toolbarStyle is 0x7f0405f6, set below.
     */
    public static final int toolbarNavigationButtonStyle;
    public static final int toolbarStyle;
    public static final int tooltipForegroundColor = 0x7f0405f7;
    public static final int tooltipFrameBackground = 0x7f0405f8;
    public static final int tooltipText = 0x7f0405fa;
    public static final int track = 0x7f040606;
    public static final int trackTint = 0x7f04060d;
    public static final int trackTintMode = 0x7f04060e;
    public static final int viewInflaterClass = 0x7f04063d;
    public static final int voiceIcon = 0x7f04063f;
    public static final int windowActionBar = 0x7f040667;
    public static final int windowActionBarOverlay = 0x7f040668;
    public static final int windowActionModeOverlay = 0x7f040669;
    public static final int windowFixedHeightMajor = 0x7f04066a;
    public static final int windowFixedHeightMinor = 0x7f04066b;
    public static final int windowFixedWidthMajor = 0x7f04066c;
    public static final int windowFixedWidthMinor = 0x7f04066d;
    public static final int windowMinWidthMajor = 0x7f04066e;
    public static final int windowMinWidthMinor = 0x7f04066f;
    public static final int windowNoTitle = 0x7f040670;

    static {
        // The assignments follow the declaration order and cover exactly the blank finals above.
        // Moving one of these values up to its declaration turns that field into a constant, which
        // changes how other classes read it. Dropping one here leaves a blank final unassigned,
        // which Java rejects.
        actionBarPopupTheme = 0x7f040018;
        actionBarSize = 0x7f040019;
        actionBarStyle = 0x7f04001b;
        actionBarTabBarStyle = 0x7f04001c;
        actionBarTabStyle = 0x7f04001d;
        actionBarTabTextStyle = 0x7f04001e;
        actionBarTheme = 0x7f04001f;
        actionBarWidgetTheme = 0x7f040020;
        actionDropDownStyle = 0x7f040022;
        actionModePopupWindowStyle = 0x7f04002e;
        actionModeStyle = 0x7f040032;
        actionOverflowButtonStyle = 0x7f040035;
        actionOverflowMenuStyle = 0x7f040036;
        alertDialogCenterButtons = 0x7f040041;
        alertDialogStyle = 0x7f040042;
        alertDialogTheme = 0x7f040043;
        autoCompleteTextViewStyle = 0x7f04005d;
        buttonStyle = 0x7f0400c3;
        checkboxStyle = 0x7f0400db;
        checkedTextViewStyle = 0x7f0400e4;
        colorAccent = 0x7f040120;
        colorButtonNormal = 0x7f040122;
        colorControlActivated = 0x7f040123;
        colorControlHighlight = 0x7f040124;
        colorControlNormal = 0x7f040125;
        colorPrimary = 0x7f04012d;
        colorSwitchThumbNormal = 0x7f040136;
        dialogTheme = 0x7f0401ac;
        dropDownListViewStyle = 0x7f0401c2;
        editTextStyle = 0x7f0401c8;
        imageButtonStyle = 0x7f040343;
        listMenuViewStyle = 0x7f0403d1;
        listPopupWindowStyle = 0x7f0403d2;
        panelMenuListTheme = 0x7f04045a;
        radioButtonStyle = 0x7f0404c0;
        ratingBarStyle = 0x7f0404c4;
        searchViewStyle = 0x7f0404fb;
        seekBarStyle = 0x7f040501;
        spinnerStyle = 0x7f04053c;
        switchStyle = 0x7f040582;
        textColorSearchUrl = 0x7f0405c4;
        toolbarNavigationButtonStyle = 0x7f0405f5;
        toolbarStyle = 0x7f0405f6;
    }
}
