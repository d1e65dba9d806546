/*
 * Contract for a step that opens a download chain's connection and hands back its HTTP response.
 */
package download.interceptor;

import app.net.HttpConnection;

import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

public interface ConnectInterceptor {
    HttpConnection.HttpResponse2 connect(DownloadChain chain) throws IOException;
}
