/*
 * Provides the connect and fetch steps for a download block. connect reruns the chain's connect
 * step after each RetryException, resetting the connection first, and sets no attempt limit of its
 * own. Any other IOException is recorded on the cache, reported to the output stream for this
 * block index, and rethrown. fetch only records fetch errors on the cache before rethrowing them.
 */
package download.interceptor;

import com.liulishuo.okdownload.core.download.DownloadCache;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.exception.RetryException;

import app.net.HttpConnection;

import java.io.IOException;

public class RetryInterceptor implements ConnectInterceptor, FetchInterceptor {

    @Override
    public HttpConnection.HttpResponse2 connect(DownloadChain chain) throws IOException {

        DownloadCache cache = chain.getCache();

        while (true) {
            try {
                // The interrupt flag is checked before every attempt, so an interrupt also ends
                // the retry loop.
                if (cache.isInterrupt())
                    throw InterruptException.SIGNAL;

                return chain.processConnect();
            } catch (IOException e) {
                if (!(e instanceof RetryException)) {
                    chain.getCache().catchException(e);
                    chain.getOutputStream().catchBlockConnectException(chain.getBlockIndex());
                    throw e;
                }

                chain.resetConnectForRetry();
            }
        }
    }

    @Override
    public long fetch(DownloadChain chain) throws IOException {
        try {
            return chain.processFetch();
        } catch (IOException e) {
            chain.getCache().catchException(e);
            throw e;
        }
    }
}
