package config;

/**
 * Request codes shared by pages that start others for a result.
 */
public final class RequestCodes {

    /** The login page opened before publishing (PublishActivity); distinct from its edit (2004) and cover (2002) codes. */
    public static final int REQUEST_PUBLISH_LOGIN = 2003;

    private RequestCodes() {
    }
}
