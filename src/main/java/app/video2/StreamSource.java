/*
 * Contract for a stream that reports how many bytes it has and can be closed.
 */
package app.video2;

import com.snail.sdk.exo.videocache.file.ProxyCacheException;

public interface StreamSource {

    long available() throws ProxyCacheException;

    void close() throws ProxyCacheException;
}
