package app.util;

import H4.A_2;
import H4.y_2;
import H4.z_2;
import I4.a_2;

public abstract class ResponseUtils {
    /**
     * A null response is accepted. Otherwise X, Y and Z must all be null, and the error message is
     * prefixed with name.
     */
    public static final void checkStandaloneResponse(String name, z_2 response) {
        if (response != null) {
            if (response.X != null) {
                throw new IllegalArgumentException(name.concat(".networkResponse != null"));
            }
            if (response.Y != null) {
                throw new IllegalArgumentException(name.concat(".cacheResponse != null"));
            }
            if (response.Z != null) {
                throw new IllegalArgumentException(name.concat(".priorResponse != null"));
            }
        }
    }

    /**
     * Rebuilds the response with a new a_2 body made from the old body's c() and a().
     */
    public static final z_2 withBodyCopy(z_2 response) {
        y_2 builder = response.a();
        A_2 body = response.W;
        builder.g = new a_2(body.c(), body.a());
        return builder.a();
    }
}
