// Stands in for a futures library's callback: invoke gets the value, onFailure the error.
package futures

interface ResultCallback {
    fun invoke(result: Any?)
    fun onFailure(throwable: Throwable?)
}
