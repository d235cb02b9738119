// Stands in for OkHttp's unreadable response body: keeps only the content type and length of a
// body whose bytes were dropped.
package network;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.BufferedSource;

public final class UnreadableResponseBody extends ResponseBody {
    private final MediaType contentType;
    private final long contentLength;

    public UnreadableResponseBody(MediaType contentType, long contentLength) {
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public BufferedSource source() {
        throw new IllegalStateException("Unreadable ResponseBody: its bytes were not kept");
    }
}
