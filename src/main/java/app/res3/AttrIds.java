/*
 * Republishes the app's R.attr attribute ids as int constants with the same names, so code can
 * refer to them through this class. The fields are listed in alphabetical order and come in two
 * kinds. Most copy their R.attr value in the declaration; the rest are declared without a value
 * and get it in the static block at the end. Once the class has been initialized, every field
 * holds exactly the R.attr id it is named after. There are no methods and no other state.
 */
package app.res3;

import com.talriza.chat.R;

/**
 * Holds only static constants. With no declared constructor, Java supplies a public no-argument
 * one, but an instance carries nothing, so callers use the fields through the class name.
 */
public final class AttrIds {
    /**
     * A field initialized in its declaration is a constant variable only if
     * R.attr.actionBarDivider is itself a static final field with a constant value. In that case,
     * code reading AttrIds.actionBarDivider gets the number fixed at compile time, does not
     * initialize this class, and sees a changed id only after it is rebuilt.
     */
    public static final int actionBarDivider = R.attr.actionBarDivider;
    public static final int actionBarItemBackground = R.attr.actionBarItemBackground;
    /**
     * actionBarPopupTheme is a blank final: it has no initializer here, so Java requires the
     * static block to assign it exactly once. A blank final is never a constant variable, so every
     * read goes through the field, and the first such read from outside initializes AttrIds and
     * runs the static block.
     */
    public static final int actionBarPopupTheme;
    /**
     * actionBarSize, like every field declared without an initializer, has one matching line in
     * the static block. Removing that line, or also giving the field an initializer here, stops
     * the class compiling.
     */
    public static final int actionBarSize;
    public static final int actionBarSplitStyle = R.attr.actionBarSplitStyle;
    public static final int actionBarStyle;
    public static final int actionBarTabBarStyle;
    public static final int actionBarTabStyle;
    public static final int actionBarTabTextStyle;
    public static final int actionBarTheme;
    public static final int actionBarWidgetTheme;
    /**
     * Direct and blank fields are interleaved because the list is sorted by name, not by kind. A
     * field's kind cannot be told from its neighbours, so check its declaration before adding or
     * moving an assignment.
     */
    public static final int actionButtonStyle = R.attr.actionButtonStyle;
    public static final int actionDropDownStyle;
    public static final int actionLayout = R.attr.actionLayout;
    public static final int actionMenuTextAppearance = R.attr.actionMenuTextAppearance;
    public static final int actionMenuTextColor = R.attr.actionMenuTextColor;
    /**
     * The actionMode* run mixes both kinds. actionModePopupWindowStyle and actionModeStyle are
     * blank and set in the static block; every other actionMode* field takes its id here.
     */
    public static final int actionModeBackground = R.attr.actionModeBackground;
    public static final int actionModeCloseButtonStyle = R.attr.actionModeCloseButtonStyle;
    public static final int actionModeCloseContentDescription = R.attr.actionModeCloseContentDescription;
    public static final int actionModeCloseDrawable = R.attr.actionModeCloseDrawable;
    public static final int actionModeCopyDrawable = R.attr.actionModeCopyDrawable;
    public static final int actionModeCutDrawable = R.attr.actionModeCutDrawable;
    public static final int actionModeFindDrawable = R.attr.actionModeFindDrawable;
    public static final int actionModePasteDrawable = R.attr.actionModePasteDrawable;
    public static final int actionModePopupWindowStyle;
    public static final int actionModeSelectAllDrawable = R.attr.actionModeSelectAllDrawable;
    public static final int actionModeShareDrawable = R.attr.actionModeShareDrawable;
    public static final int actionModeSplitBackground = R.attr.actionModeSplitBackground;
    public static final int actionModeStyle;
    public static final int actionModeTheme = R.attr.actionModeTheme;
    public static final int actionModeWebSearchDrawable = R.attr.actionModeWebSearchDrawable;
    public static final int actionOverflowButtonStyle;
    public static final int actionOverflowMenuStyle;
    public static final int actionProviderClass = R.attr.actionProviderClass;
    public static final int actionViewClass = R.attr.actionViewClass;
    public static final int activityChooserViewStyle = R.attr.activityChooserViewStyle;
    /**
     * alertDialogButtonGroupStyle gets its id here, while alertDialogCenterButtons,
     * alertDialogStyle and alertDialogTheme below are assigned in the static block.
     */
    public static final int alertDialogButtonGroupStyle = R.attr.alertDialogButtonGroupStyle;
    public static final int alertDialogCenterButtons;
    public static final int alertDialogStyle;
    public static final int alertDialogTheme;
    public static final int allowStacking = R.attr.allowStacking;
    public static final int alphabeticModifiers = R.attr.alphabeticModifiers;
    public static final int arrowHeadLength = R.attr.arrowHeadLength;
    public static final int arrowShaftLength = R.attr.arrowShaftLength;
    public static final int autoCompleteTextViewStyle;
    /**
     * Each value is the id that names an attribute, not the attribute's value. autoSizeMaxTextSize
     * holds no size; reading the size means looking this id up in a theme or a styled attribute
     * array.
     */
    public static final int autoSizeMaxTextSize = R.attr.autoSizeMaxTextSize;
    public static final int autoSizeMinTextSize = R.attr.autoSizeMinTextSize;
    public static final int autoSizePresetSizes = R.attr.autoSizePresetSizes;
    public static final int autoSizeStepGranularity = R.attr.autoSizeStepGranularity;
    public static final int autoSizeTextType = R.attr.autoSizeTextType;
    public static final int background = R.attr.background;
    public static final int backgroundSplit = R.attr.backgroundSplit;
    public static final int backgroundStacked = R.attr.backgroundStacked;
    public static final int backgroundTint = R.attr.backgroundTint;
    public static final int backgroundTintMode = R.attr.backgroundTintMode;
    public static final int barLength = R.attr.barLength;
    public static final int borderlessButtonStyle = R.attr.borderlessButtonStyle;
    /**
     * All five buttonBar* fields take their ids directly. Further down, buttonStyle is one of the
     * blank ones, while buttonStyleSmall next to it is direct.
     */
    public static final int buttonBarButtonStyle = R.attr.buttonBarButtonStyle;
    public static final int buttonBarNegativeButtonStyle = R.attr.buttonBarNegativeButtonStyle;
    public static final int buttonBarNeutralButtonStyle = R.attr.buttonBarNeutralButtonStyle;
    public static final int buttonBarPositiveButtonStyle = R.attr.buttonBarPositiveButtonStyle;
    public static final int buttonBarStyle = R.attr.buttonBarStyle;
    public static final int buttonCompat = R.attr.buttonCompat;
    public static final int buttonGravity = R.attr.buttonGravity;
    public static final int buttonIconDimen = R.attr.buttonIconDimen;
    public static final int buttonPanelSideLayout = R.attr.buttonPanelSideLayout;
    public static final int buttonStyle;
    public static final int buttonStyleSmall = R.attr.buttonStyleSmall;
    public static final int buttonTint = R.attr.buttonTint;
    public static final int buttonTintMode = R.attr.buttonTintMode;
    public static final int checkMarkCompat = R.attr.checkMarkCompat;
    public static final int checkMarkTint = R.attr.checkMarkTint;
    public static final int checkMarkTintMode = R.attr.checkMarkTintMode;
    /**
     * checkboxStyle and checkedTextViewStyle are both blank, unlike the checkMark* fields just
     * above them.
     */
    public static final int checkboxStyle;
    public static final int checkedTextViewStyle;
    public static final int closeIcon = R.attr.closeIcon;
    public static final int closeItemLayout = R.attr.closeItemLayout;
    public static final int collapseContentDescription = R.attr.collapseContentDescription;
    public static final int collapseIcon = R.attr.collapseIcon;
    public static final int color = R.attr.color;
    /**
     * Among the color* fields, colorAccent, colorButtonNormal, the three colorControl* fields,
     * colorPrimary and colorSwitchThumbNormal are blank. colorBackgroundFloating, colorError and
     * colorPrimaryDark are direct, so reads of those three may be constants, while reads of the
     * blank ones always go through this class.
     */
    public static final int colorAccent;
    public static final int colorBackgroundFloating = R.attr.colorBackgroundFloating;
    public static final int colorButtonNormal;
    public static final int colorControlActivated;
    public static final int colorControlHighlight;
    public static final int colorControlNormal;
    public static final int colorError = R.attr.colorError;
    public static final int colorPrimary;
    public static final int colorPrimaryDark = R.attr.colorPrimaryDark;
    public static final int colorSwitchThumbNormal;
    public static final int commitIcon = R.attr.commitIcon;
    public static final int contentDescription = R.attr.contentDescription;
    public static final int contentInsetEnd = R.attr.contentInsetEnd;
    public static final int contentInsetEndWithActions = R.attr.contentInsetEndWithActions;
    public static final int contentInsetLeft = R.attr.contentInsetLeft;
    public static final int contentInsetRight = R.attr.contentInsetRight;
    public static final int contentInsetStart = R.attr.contentInsetStart;
    public static final int contentInsetStartWithNavigation = R.attr.contentInsetStartWithNavigation;
    public static final int controlBackground = R.attr.controlBackground;
    public static final int customNavigationLayout = R.attr.customNavigationLayout;
    public static final int defaultQueryHint = R.attr.defaultQueryHint;
    public static final int dialogCornerRadius = R.attr.dialogCornerRadius;
    public static final int dialogPreferredPadding = R.attr.dialogPreferredPadding;
    /**
     * dialogTheme is blank, while dialogCornerRadius and dialogPreferredPadding above take their
     * ids directly.
     */
    public static final int dialogTheme;
    public static final int displayOptions = R.attr.displayOptions;
    public static final int divider = R.attr.divider;
    public static final int dividerHorizontal = R.attr.dividerHorizontal;
    public static final int dividerPadding = R.attr.dividerPadding;
    public static final int dividerVertical = R.attr.dividerVertical;
    /**
     * The drawable* run, from drawableBottomCompat through drawableTopCompat, is entirely direct.
     */
    public static final int drawableBottomCompat = R.attr.drawableBottomCompat;
    public static final int drawableEndCompat = R.attr.drawableEndCompat;
    public static final int drawableLeftCompat = R.attr.drawableLeftCompat;
    public static final int drawableRightCompat = R.attr.drawableRightCompat;
    public static final int drawableSize = R.attr.drawableSize;
    public static final int drawableStartCompat = R.attr.drawableStartCompat;
    public static final int drawableTint = R.attr.drawableTint;
    public static final int drawableTintMode = R.attr.drawableTintMode;
    public static final int drawableTopCompat = R.attr.drawableTopCompat;
    public static final int drawerArrowStyle = R.attr.drawerArrowStyle;
    /**
     * dropDownListViewStyle is blank, while dropdownListPreferredItemHeight just below, whose name
     * differs in case, is direct.
     */
    public static final int dropDownListViewStyle;
    public static final int dropdownListPreferredItemHeight = R.attr.dropdownListPreferredItemHeight;
    public static final int editTextBackground = R.attr.editTextBackground;
    public static final int editTextColor = R.attr.editTextColor;
    /**
     * editTextStyle is the only blank editText* field; editTextBackground and editTextColor above
     * are direct.
     */
    public static final int editTextStyle;
    public static final int elevation = R.attr.elevation;
    public static final int emojiCompatEnabled = R.attr.emojiCompatEnabled;
    public static final int expandActivityOverflowButtonDrawable = R.attr.expandActivityOverflowButtonDrawable;
    public static final int firstBaselineToTopHeight = R.attr.firstBaselineToTopHeight;
    public static final int fontFamily = R.attr.fontFamily;
    public static final int fontVariationSettings = R.attr.fontVariationSettings;
    public static final int gapBetweenBars = R.attr.gapBetweenBars;
    public static final int goIcon = R.attr.goIcon;
    public static final int height = R.attr.height;
    public static final int hideOnContentScroll = R.attr.hideOnContentScroll;
    public static final int homeAsUpIndicator = R.attr.homeAsUpIndicator;
    public static final int homeLayout = R.attr.homeLayout;
    public static final int icon = R.attr.icon;
    public static final int iconTint = R.attr.iconTint;
    public static final int iconTintMode = R.attr.iconTintMode;
    public static final int iconifiedByDefault = R.attr.iconifiedByDefault;
    /**
     * imageButtonStyle is blank and assigned in the static block.
     */
    public static final int imageButtonStyle;
    public static final int indeterminateProgressStyle = R.attr.indeterminateProgressStyle;
    public static final int initialActivityCount = R.attr.initialActivityCount;
    public static final int isLightTheme = R.attr.isLightTheme;
    public static final int itemPadding = R.attr.itemPadding;
    public static final int lastBaselineToBottomHeight = R.attr.lastBaselineToBottomHeight;
    public static final int layout = R.attr.layout;
    public static final int lineHeight = R.attr.lineHeight;
    public static final int listChoiceBackgroundIndicator = R.attr.listChoiceBackgroundIndicator;
    public static final int listChoiceIndicatorMultipleAnimated = R.attr.listChoiceIndicatorMultipleAnimated;
    public static final int listChoiceIndicatorSingleAnimated = R.attr.listChoiceIndicatorSingleAnimated;
    public static final int listDividerAlertDialog = R.attr.listDividerAlertDialog;
    public static final int listItemLayout = R.attr.listItemLayout;
    public static final int listLayout = R.attr.listLayout;
    /**
     * listMenuViewStyle and listPopupWindowStyle are the only blank list* fields; the listChoice*
     * and listPreferredItem* ids around them are direct.
     */
    public static final int listMenuViewStyle;
    public static final int listPopupWindowStyle;
    public static final int listPreferredItemHeight = R.attr.listPreferredItemHeight;
    public static final int listPreferredItemHeightLarge = R.attr.listPreferredItemHeightLarge;
    public static final int listPreferredItemHeightSmall = R.attr.listPreferredItemHeightSmall;
    public static final int listPreferredItemPaddingEnd = R.attr.listPreferredItemPaddingEnd;
    public static final int listPreferredItemPaddingLeft = R.attr.listPreferredItemPaddingLeft;
    public static final int listPreferredItemPaddingRight = R.attr.listPreferredItemPaddingRight;
    public static final int listPreferredItemPaddingStart = R.attr.listPreferredItemPaddingStart;
    public static final int logo = R.attr.logo;
    public static final int logoDescription = R.attr.logoDescription;
    public static final int maxButtonHeight = R.attr.maxButtonHeight;
    public static final int measureWithLargestChild = R.attr.measureWithLargestChild;
    public static final int menu = R.attr.menu;
    public static final int multiChoiceItemLayout = R.attr.multiChoiceItemLayout;
    public static final int navigationContentDescription = R.attr.navigationContentDescription;
    public static final int navigationIcon = R.attr.navigationIcon;
    public static final int navigationMode = R.attr.navigationMode;
    public static final int numericModifiers = R.attr.numericModifiers;
    public static final int overlapAnchor = R.attr.overlapAnchor;
    public static final int paddingBottomNoButtons = R.attr.paddingBottomNoButtons;
    public static final int paddingEnd = R.attr.paddingEnd;
    public static final int paddingStart = R.attr.paddingStart;
    public static final int paddingTopNoTitle = R.attr.paddingTopNoTitle;
    public static final int panelBackground = R.attr.panelBackground;
    /**
     * panelMenuListTheme is blank, while panelBackground and panelMenuListWidth take their ids
     * here.
     */
    public static final int panelMenuListTheme;
    public static final int panelMenuListWidth = R.attr.panelMenuListWidth;
    public static final int popupMenuStyle = R.attr.popupMenuStyle;
    public static final int popupTheme = R.attr.popupTheme;
    public static final int popupWindowStyle = R.attr.popupWindowStyle;
    public static final int preserveIconSpacing = R.attr.preserveIconSpacing;
    public static final int progressBarPadding = R.attr.progressBarPadding;
    public static final int progressBarStyle = R.attr.progressBarStyle;
    public static final int queryBackground = R.attr.queryBackground;
    public static final int queryHint = R.attr.queryHint;
    /**
     * radioButtonStyle and ratingBarStyle are blank, while ratingBarStyleIndicator and
     * ratingBarStyleSmall are direct, so a base style and its variants can differ in kind.
     */
    public static final int radioButtonStyle;
    public static final int ratingBarStyle;
    public static final int ratingBarStyleIndicator = R.attr.ratingBarStyleIndicator;
    public static final int ratingBarStyleSmall = R.attr.ratingBarStyleSmall;
    public static final int searchHintIcon = R.attr.searchHintIcon;
    public static final int searchIcon = R.attr.searchIcon;
    /**
     * searchViewStyle and seekBarStyle are both blank and assigned in the static block.
     */
    public static final int searchViewStyle;
    public static final int seekBarStyle;
    public static final int selectableItemBackground = R.attr.selectableItemBackground;
    public static final int selectableItemBackgroundBorderless = R.attr.selectableItemBackgroundBorderless;
    public static final int showAsAction = R.attr.showAsAction;
    public static final int showDividers = R.attr.showDividers;
    public static final int showText = R.attr.showText;
    public static final int showTitle = R.attr.showTitle;
    public static final int singleChoiceItemLayout = R.attr.singleChoiceItemLayout;
    public static final int spinBars = R.attr.spinBars;
    public static final int spinnerDropDownItemStyle = R.attr.spinnerDropDownItemStyle;
    /**
     * spinnerStyle is blank, while spinnerDropDownItemStyle above is direct.
     */
    public static final int spinnerStyle;
    public static final int splitTrack = R.attr.splitTrack;
    public static final int srcCompat = R.attr.srcCompat;
    /**
     * state_above_anchor keeps the underscore of its resource name, since each field is named
     * exactly as the R.attr entry it copies. A rename in the resources therefore has to be
     * repeated here, or the reference to R.attr fails to compile.
     */
    public static final int state_above_anchor = R.attr.state_above_anchor;
    public static final int subMenuArrow = R.attr.subMenuArrow;
    public static final int submitBackground = R.attr.submitBackground;
    public static final int subtitle = R.attr.subtitle;
    public static final int subtitleTextAppearance = R.attr.subtitleTextAppearance;
    public static final int subtitleTextColor = R.attr.subtitleTextColor;
    public static final int subtitleTextStyle = R.attr.subtitleTextStyle;
    public static final int suggestionRowLayout = R.attr.suggestionRowLayout;
    public static final int switchMinWidth = R.attr.switchMinWidth;
    public static final int switchPadding = R.attr.switchPadding;
    /**
     * switchStyle is blank, unlike switchMinWidth, switchPadding and switchTextAppearance around
     * it.
     */
    public static final int switchStyle;
    public static final int switchTextAppearance = R.attr.switchTextAppearance;
    public static final int textAllCaps = R.attr.textAllCaps;
    public static final int textAppearanceLargePopupMenu = R.attr.textAppearanceLargePopupMenu;
    public static final int textAppearanceListItem = R.attr.textAppearanceListItem;
    public static final int textAppearanceListItemSecondary = R.attr.textAppearanceListItemSecondary;
    public static final int textAppearanceListItemSmall = R.attr.textAppearanceListItemSmall;
    public static final int textAppearancePopupMenuHeader = R.attr.textAppearancePopupMenuHeader;
    public static final int textAppearanceSearchResultSubtitle = R.attr.textAppearanceSearchResultSubtitle;
    public static final int textAppearanceSearchResultTitle = R.attr.textAppearanceSearchResultTitle;
    public static final int textAppearanceSmallPopupMenu = R.attr.textAppearanceSmallPopupMenu;
    public static final int textColorAlertDialogListItem = R.attr.textColorAlertDialogListItem;
    /**
     * textColorSearchUrl is the only blank text* field; every textAppearance* field and textLocale
     * are direct.
     */
    public static final int textColorSearchUrl;
    public static final int textLocale = R.attr.textLocale;
    public static final int theme = R.attr.theme;
    public static final int thickness = R.attr.thickness;
    public static final int thumbTextPadding = R.attr.thumbTextPadding;
    public static final int thumbTint = R.attr.thumbTint;
    public static final int thumbTintMode = R.attr.thumbTintMode;
    public static final int tickMark = R.attr.tickMark;
    public static final int tickMarkTint = R.attr.tickMarkTint;
    public static final int tickMarkTintMode = R.attr.tickMarkTintMode;
    public static final int tint = R.attr.tint;
    public static final int tintMode = R.attr.tintMode;
    public static final int title = R.attr.title;
    public static final int titleMargin = R.attr.titleMargin;
    public static final int titleMarginBottom = R.attr.titleMarginBottom;
    public static final int titleMarginEnd = R.attr.titleMarginEnd;
    public static final int titleMarginStart = R.attr.titleMarginStart;
    public static final int titleMarginTop = R.attr.titleMarginTop;
    public static final int titleMargins = R.attr.titleMargins;
    public static final int titleTextAppearance = R.attr.titleTextAppearance;
    public static final int titleTextColor = R.attr.titleTextColor;
    public static final int titleTextStyle = R.attr.titleTextStyle;
    /**
     * toolbarNavigationButtonStyle and toolbarStyle are the last blank fields in the list.
     */
    public static final int toolbarNavigationButtonStyle;
    public static final int toolbarStyle;
    public static final int tooltipForegroundColor = R.attr.tooltipForegroundColor;
    public static final int tooltipFrameBackground = R.attr.tooltipFrameBackground;
    public static final int tooltipText = R.attr.tooltipText;
    public static final int track = R.attr.track;
    public static final int trackTint = R.attr.trackTint;
    public static final int trackTintMode = R.attr.trackTintMode;
    public static final int viewInflaterClass = R.attr.viewInflaterClass;
    public static final int voiceIcon = R.attr.voiceIcon;
    /**
     * The window* fields that close the list all take their ids in their declarations.
     */
    public static final int windowActionBar = R.attr.windowActionBar;
    public static final int windowActionBarOverlay = R.attr.windowActionBarOverlay;
    public static final int windowActionModeOverlay = R.attr.windowActionModeOverlay;
    public static final int windowFixedHeightMajor = R.attr.windowFixedHeightMajor;
    public static final int windowFixedHeightMinor = R.attr.windowFixedHeightMinor;
    public static final int windowFixedWidthMajor = R.attr.windowFixedWidthMajor;
    public static final int windowFixedWidthMinor = R.attr.windowFixedWidthMinor;
    public static final int windowMinWidthMajor = R.attr.windowMinWidthMajor;
    public static final int windowMinWidthMinor = R.attr.windowMinWidthMinor;
    public static final int windowNoTitle = R.attr.windowNoTitle;

    static {
        // Assignments follow the same alphabetical order as the declarations, so each blank field
        // sits at the same relative place in both lists.
        actionBarPopupTheme = R.attr.actionBarPopupTheme;
        actionBarSize = R.attr.actionBarSize;
        actionBarStyle = R.attr.actionBarStyle;
        actionBarTabBarStyle = R.attr.actionBarTabBarStyle;
        actionBarTabStyle = R.attr.actionBarTabStyle;
        actionBarTabTextStyle = R.attr.actionBarTabTextStyle;
        actionBarTheme = R.attr.actionBarTheme;
        actionBarWidgetTheme = R.attr.actionBarWidgetTheme;
        actionDropDownStyle = R.attr.actionDropDownStyle;
        actionModePopupWindowStyle = R.attr.actionModePopupWindowStyle;
        actionModeStyle = R.attr.actionModeStyle;
        actionOverflowButtonStyle = R.attr.actionOverflowButtonStyle;
        actionOverflowMenuStyle = R.attr.actionOverflowMenuStyle;
        alertDialogCenterButtons = R.attr.alertDialogCenterButtons;
        alertDialogStyle = R.attr.alertDialogStyle;
        alertDialogTheme = R.attr.alertDialogTheme;
        autoCompleteTextViewStyle = R.attr.autoCompleteTextViewStyle;
        buttonStyle = R.attr.buttonStyle;
        checkboxStyle = R.attr.checkboxStyle;
        checkedTextViewStyle = R.attr.checkedTextViewStyle;
        // colorPrimaryDark, colorError and colorBackgroundFloating have no line here, because
        // their declarations already give them ids.
        colorAccent = R.attr.colorAccent;
        colorButtonNormal = R.attr.colorButtonNormal;
        colorControlActivated = R.attr.colorControlActivated;
        colorControlHighlight = R.attr.colorControlHighlight;
        colorControlNormal = R.attr.colorControlNormal;
        colorPrimary = R.attr.colorPrimary;
        colorSwitchThumbNormal = R.attr.colorSwitchThumbNormal;
        dialogTheme = R.attr.dialogTheme;
        dropDownListViewStyle = R.attr.dropDownListViewStyle;
        editTextStyle = R.attr.editTextStyle;
        imageButtonStyle = R.attr.imageButtonStyle;
        listMenuViewStyle = R.attr.listMenuViewStyle;
        listPopupWindowStyle = R.attr.listPopupWindowStyle;
        panelMenuListTheme = R.attr.panelMenuListTheme;
        radioButtonStyle = R.attr.radioButtonStyle;
        ratingBarStyle = R.attr.ratingBarStyle;
        searchViewStyle = R.attr.searchViewStyle;
        seekBarStyle = R.attr.seekBarStyle;
        spinnerStyle = R.attr.spinnerStyle;
        switchStyle = R.attr.switchStyle;
        textColorSearchUrl = R.attr.textColorSearchUrl;
        toolbarNavigationButtonStyle = R.attr.toolbarNavigationButtonStyle;
        // A blank field added to the list needs its own line in this block before the class will
        // compile.
        toolbarStyle = R.attr.toolbarStyle;
    }
}
