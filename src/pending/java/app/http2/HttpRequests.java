package app.http2;

import java.nio.charset.Charset;

import network.HttpClient;
import network.HttpResponse;

public class HttpRequests {

    /**
     * Sends a GET request.
     *
     * @param url  the request url
     * @param time the timeout handed to the client
     * @return the response
     */
    public static HttpResponse get(final String url, final int time) {
        HttpClient client = HttpClientFactory.create();
        client.setTimeout(time);
        return client.get(url, null);
    }

    public static HttpResponse postJson(final String url, final int time, final String data) {
        HttpClient client = HttpClientFactory.create();
        client.setTimeout(time);
        // The body is always encoded as UTF-8 to match the JSON content type. A null data throws
        // before any request is sent.
        return client.post(url, "application/json", data.getBytes(Charset.forName("UTF-8")));
    }
}
