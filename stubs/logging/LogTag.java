// Stands in for a camera library's log tag: the Android log tag checked with Log.isLoggable and
// the prefix put on each message.
package logging;

public final class LogTag {
    public final String tag;

    public LogTag(String tag) {
        this.tag = tag;
    }

    public String format(String message) {
        return "[" + tag + "] " + message;
    }
}
