/*
 * Wraps a ResponseBody so each read from its source reports the running byte count, and any read
 * failure, to a ProgressListener. Type and length come from the wrapped body.
 */
package com.network.base;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 带读取进度回调的Body
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapped source is built once and reused, so the byte count keeps running across
        // every caller of source().
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long result = 0;
                try {
                    result = super.read(sink, byteCount);
                    // End of stream adds 0 but still reports once more. A 1000-byte body read as
                    // 600 then 400 gives onProgress 600, 1000, 1000. totalSize is the wrapped
                    // contentLength, which is -1 when unknown.
                    bytesRead += result != -1 ? result : 0;
                    if (listener != null) {
                        listener.onProgress(bytesRead, responseBody.contentLength());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(e);
                    }
                    throw e;
                }
                return result;
            }
        };
    }
}
