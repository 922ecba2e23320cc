/*
 * Wraps an OkHttp response body so each read from its source tells a listener how many bytes of
 * the url have arrived. Content type and length come straight from the wrapped body; only the
 * source is replaced by a counting one.
 */
package com.dranonex.framework.module.glide;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 边读边报告进度的响应体
 */
public class ProgressResponseBody extends ResponseBody {
    private final String url;
    private final ResponseBody body;
    private final OnProgressListener listener;
    /**
     * Created on the first source() call and reused, so every caller reads through the same
     * counter.
     */
    private BufferedSource source;

    public ProgressResponseBody(String url, ResponseBody body, OnProgressListener listener) {
        this.url = url;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                // Running total of bytes read across all read calls.
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n;
                    try {
                        n = super.read(sink, byteCount);
                    } catch (IOException e) {
                        // A failed read is reported as done with its error, then rethrown to the
                        // caller.
                        listener.onProgress(url, read, contentLength(), true, e);
                        throw e;
                    }
                    // -1 marks the end of the stream and adds nothing. For example, reads of 8192
                    // and 1808 followed by -1 report 8192, then 10000, then 10000 with isDone
                    // true.
                    read += n == -1 ? 0 : n;
                    // totalBytes is the wrapped body's length, which OkHttp gives as -1 when it is
                    // unknown.
                    listener.onProgress(url, read, contentLength(), n == -1, null);
                    return n;
                }
            });
        }
        return source;
    }
}
