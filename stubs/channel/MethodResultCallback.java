// Stand-in for the reply half of Flutter's MethodChannel.Result (success or error), which
// io.flutter.plugin.common.MethodChannel.Result extends.
package channel;

public interface MethodResultCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
