// Stand-in for Fast Android Networking (not served by the registry): wraps a request body and reports
// the bytes written to an UploadProgressListener on the main thread.
package com.androidnetworking.internal;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class RequestProgressBody extends RequestBody {
    private final RequestBody requestBody;
    private final UploadProgressListener listener;

    public RequestProgressBody(RequestBody requestBody, UploadProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        if (listener == null) {
            requestBody.writeTo(sink);
            return;
        }
        final long total = contentLength();
        final Handler main = new Handler(Looper.getMainLooper());
        Sink counting = new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                final long done = written;
                main.post(() -> listener.onProgress(done, total));
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        requestBody.writeTo(buffered);
        buffered.flush();
    }
}
