/*
 * Holds two public constant arrays, one of URL scheme names and one of host names.
 */
package app.config;

public class UrlConfig {

    public static final String[] schemes = new String[]{"videoapp", "https", "http"};
    public static final String[] hosts = new String[]{"com.videoapp.example", "www.videoapp.example", "s.videoapp.example", "share.videoapp.example", "url.shortlink.example"};

}
