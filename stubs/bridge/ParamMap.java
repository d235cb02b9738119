// Stand-in for the named-argument lookup of Flutter's MethodCall, which
// io.flutter.plugin.common.MethodCall implements.
package bridge;

public interface ParamMap {
    <T> T argument(String key);
}
