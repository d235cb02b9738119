package app.util;

import network.UnreadableResponseBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class ResponseUtils {
    /**
     * A null response is accepted. Otherwise the network, cache and prior responses must all be null, and the error message is
     * prefixed with name.
     */
    public static final void checkStandaloneResponse(String name, Response response) {
        if (response != null) {
            if (response.networkResponse() != null) {
                throw new IllegalArgumentException(name.concat(".networkResponse != null"));
            }
            if (response.cacheResponse() != null) {
                throw new IllegalArgumentException(name.concat(".cacheResponse != null"));
            }
            if (response.priorResponse() != null) {
                throw new IllegalArgumentException(name.concat(".priorResponse != null"));
            }
        }
    }

    /**
     * Rebuilds the response with a new UnreadableResponseBody made from the old body's content type and length.
     */
    public static final Response withBodyCopy(Response response) {
        Response.Builder builder = response.newBuilder();
        ResponseBody body = response.body();
        builder.body(new UnreadableResponseBody(body.contentType(), body.contentLength()));
        return builder.build();
    }
}
