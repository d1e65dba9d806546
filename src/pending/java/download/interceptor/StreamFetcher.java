/*
 * Copies one buffer-sized chunk of a block's data from the input stream into the shared
 * multi-point output on each fetch call. Each call checks for interruption, lets the download
 * strategy inspect the network, reads once, writes the bytes at this block's index, and adds them
 * to the chain's pending callback count. That count is flushed when the dispatcher reports a
 * progress moment. The call returns the number of bytes read, or -1 at end of stream, in which
 * case nothing is written.
 */
package download.interceptor;

import com.tn.lib.download.DownloadManager2;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.dispatcher.CallbackDispatcher;
import com.liulishuo.okdownload.core.download.DownloadChain;
import com.liulishuo.okdownload.core.exception.InterruptException;
import com.liulishuo.okdownload.core.file.MultiPointOutputStream;

import java.io.IOException;
import java.io.InputStream;

public class StreamFetcher implements FetchInterceptor {

    private final int blockIndex;
    private final InputStream inputStream;
    private final byte[] buffer;
    private final MultiPointOutputStream outputStream;
    private final DownloadTask taskInfo;
    private final CallbackDispatcher dispatcher;

    public StreamFetcher(int blockIndex, InputStream inputStream, MultiPointOutputStream outputStream, DownloadTask taskInfo) {
        this.blockIndex = blockIndex;
        this.inputStream = inputStream;
        this.buffer = new byte[taskInfo.getReadBufferSize()];
        this.outputStream = outputStream;
        this.taskInfo = taskInfo;
        dispatcher = DownloadManager2.getInstance().getCallbackDispatcher();
    }

    @Override
    public long fetch(DownloadChain chain) throws IOException {
        if (chain.getCache().isInterrupt())
            throw InterruptException.SIGNAL;

        DownloadManager2.getInstance().getDownloadStrategy().inspectNetwork(chain.getTask());

        final int readLen = inputStream.read(buffer);
        // -1 is passed back unchanged to signal end of stream. If the buffer has length 0, read
        // returns 0 instead, and 0 is written and returned.
        if (readLen == -1) {
            return readLen;
        }

        outputStream.write(blockIndex, buffer, readLen);
        chain.increaseCallbackBytes(readLen);

        if (dispatcher.isFetchProcessMoment(taskInfo))
            chain.flushNoCallbackIncreaseBytes();

        return readLen;
    }
}
