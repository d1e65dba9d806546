/*
 * Contract for a fetch step on a download chain that returns a long, such as a count of bytes
 * read.
 */
package download.interceptor;

import com.liulishuo.okdownload.core.download.DownloadChain;

import java.io.IOException;

public interface FetchInterceptor {
    long fetch(DownloadChain chain) throws IOException;
}
