package app.norvolin;

/**
 * Shared constants and the share/server addresses that the server config fills in at run time.
 */
public final class ShareConfig {

    private ShareConfig() {
    }

    // ---- addresses from the server's "serverandresource" config (empty until it answers) ----
    public static String shareServerAddr = "";
    public static String shareResourceAddr = "";
    public static String aboutUsAddr = "";
    public static String shareActivityServerAddr = "";

    // ---- share links; empty means "ask the server for the link" ----
    public static String videoShareBaseUrl = "";
    public static String coverShareBaseUrl = "";
    public static String activityShareUrl = "";
    public static String activityCoverShareUrl = "";
    public static String duetShareUrl = "";
    public static String shareBaseUrl = "";
    public static String imageHostUrl = "";
    public static String defaultShareUrl = "";
    public static String shareDomain = "";

    // ---- deep-link state ----
    public static String shareUrl = "";
    public static String deepLinkSourceId = "";
    public static String h5Source = "";
    /** Cleared when the statistics event 100032 is sent. */
    public static Object instance;

    // ---- web pages (privacy, terms, community) ----
    public static final String WEB_BASE_URL = "https://h5.service.example";
    public static final String BASE_URL = WEB_BASE_URL;

    // ---- share_h5_type of the common-share-info request ----
    public static final int VIDEO_SHARE = 1;
    public static final int ACTIVITY_SHARE = 2;
    public static final int MUSIC_SHARE = 3;
    public static final int DUET_SHARE = 4;
    public static final int AGG_SHARE_1 = 5;
    public static final int AGG_SHARE_2 = 6;
    public static final int AGG_SHARE_3 = 7;
    public static final int MUSIC_SHARE_TYPE = MUSIC_SHARE;
    /** The share type that the watermark download asks for. */
    public static int shareWaterUrl = VIDEO_SHARE;

    // ---- ConfirmDialog styleType: which button is highlighted ----
    public static final int DEFAULT = 0;
    public static final int LEFT_HIGHLIGHT = 1;
    public static final int RIGHT_HIGHLIGHT = 2;
    public static final int CONFIRM_STYLE = RIGHT_HIGHLIGHT;
    public static final int confirmStyle = RIGHT_HIGHLIGHT;
    public static final int dialogStyle = RIGHT_HIGHLIGHT;
    public static final int DIALOG_STYLE = RIGHT_HIGHLIGHT;
    public static final int dialogType = RIGHT_HIGHLIGHT;
    public static final int confirmDialogOption = RIGHT_HIGHLIGHT;
    public static final int TEXT_STYLE = RIGHT_HIGHLIGHT;
    public static final int SETTING_DIALOG_STYLE = RIGHT_HIGHLIGHT;
    public static final int DELETE_DIALOG_STYLE = RIGHT_HIGHLIGHT;
    public static final int UNFOLLOW_CONFIRM = RIGHT_HIGHLIGHT;
    public static final int deleteIcon = RIGHT_HIGHLIGHT;
    public static final int rightButtonColor = RIGHT_HIGHLIGHT;

    // ---- follow-verification panel types and their request codes ----
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_PHONE_CHECK = 2;
    public static final int TYPE_BIND_PHONE = TYPE_PHONE_CHECK;
    public static final int REQUEST_CODE_LOGIN = 1001;
    public static final int REQUEST_CODE_BIND_PHONE = 1002;
    public static final int LOGIN_SOURCE = REQUEST_CODE_LOGIN;
    public static final int PHONE_CHECK_SOURCE = REQUEST_CODE_BIND_PHONE;
    public static final int entranceSource = REQUEST_CODE_BIND_PHONE;

    // ---- music page request codes ----
    public static final int MUSIC_DETAIL_REQUEST = 1101;
    public static final int MUSIC_SHOOT_REQUEST = 1102;

    // ---- page size of the challenge / duet video lists ----
    public static final int INVEST_SOURCE = 20;
    public static final int DUET_SOURCE = 20;

    // ---- first entry of LannetroTranscoder.needCrop's result ----
    public static final int CROP_NEED_CROP = 1;
    public static final int CROP_NO_NEED_CROP = 2;
    public static final int CROP_ERROR = 3;
    public static final int CROP_SUCCESS = CROP_NEED_CROP;
    public static final int CROP_ROTATE = CROP_NO_NEED_CROP;
}
