package com.talriza.chat.accounts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * The Facebook SDK opens each Graph connection in chunked streaming mode, also for a GET, which Android's client
 * lets pass and the JVM's HttpURLConnection under Robolectric refuses. This host shadow opens the connection with the
 * SDK's own headers and lets the JVM send the body whole.
 */
@Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
public class ShadowGraphConnection {

    @Implementation
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK.16.0.0");
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
