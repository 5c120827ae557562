/*
 * Wraps an OkHttp response body so that every read posts a ProgressInfo to RxBus with the running
 * byte count, while type and length come from the wrapped body.
 */
package cn.ixdemex.datarecovery.update.download;

import cn.ixdemex.datarecovery.bus.RxBus;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {
    Response response;

    public ProgressResponseBody(Response response) {
        this.response = response;
    }

    @Override
    public MediaType contentType() {
        return response.body().contentType();
    }

    @Override
    public long contentLength() {
        return response.body().contentLength();
    }

    @Override
    public BufferedSource source() {
        // Each call wraps a new forwarding source whose counter starts at zero.
        return Okio.buffer(new ForwardingSource(response.body().source()) {
            long bytesRead = 0;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // End of stream returns -1 and adds nothing, so the last event repeats the full
                // count. Total is contentLength, which OkHttp reports as -1 when the length is
                // unknown.
                bytesRead += read == -1 ? 0 : read;
                RxBus.getInstance().post(new ProgressInfo(contentLength(), bytesRead));
                return read;
            }
        });
    }
}
