// Stand-in for a futures library's callback: onSuccess gets the value, onFailure the error.
package futures;

public interface FutureCallback<V> {
    void onSuccess(V result);

    void onFailure(Throwable t);
}
