package app.webres;

import android.text.TextUtils;

import java.net.URL;

public class UrlUtils {
    public static String extractOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // an unparsable url is returned unchanged
        String result = url;
        try {
            URL parsedUrl = new URL(url);
            int port = parsedUrl.getPort();
            result = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + (port != -1 ? ":" + port : "");
        } catch (Exception ignore) {

        }
        return result;
    }
}
