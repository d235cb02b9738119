// Stands in for Flutter's key event channel reply pieces: kind 6 is the channel reply that reads
// {"handled": bool} from the framework's answer (null or unreadable: not handled) and hands it to
// the wrapped kind 0 adapter, which tells the key event's callback.
package embedding

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import org.json.JSONException
import org.json.JSONObject

class ReplyAdapter(kind: Int, private val wrapped: Any?) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        var handled = false
        if (reply != null) {
            try {
                handled = (reply as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (wrapped as ReplyAdapter).onFrameworkResponse(handled)
    }

    fun onFrameworkResponse(handled: Boolean) {
        (wrapped as KeyHandledCallback).onKeyEventHandled(handled)
    }
}
