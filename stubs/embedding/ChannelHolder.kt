// Stands in for a multi-role holder of Flutter's embedding: kind 23 handles the flutter/platform
// method channel for its io.sentry.l1_2 owner (system UI overlays, UI mode, system bars style);
// other kinds hold a target (a key event BasicMessageChannel, or the io.sentry.l1_2 handler
// registered on them).
package embedding

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.l1_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChannelHolder(kind: Int, private val owner: Any?) : MethodChannel.MethodCallHandler {
    @JvmField
    var target: Any? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val platform = owner as l1_2
        try {
            when (call.method) {
                "SystemChrome.setEnabledSystemUIOverlays" -> l1_2.d(platform, JSONArray(call.arguments as List<*>))
                "SystemChrome.setEnabledSystemUIMode" -> l1_2.f(platform, call.arguments as String)
                "SystemChrome.setSystemUIOverlayStyle" -> l1_2.g(platform, JSONObject(call.arguments as Map<*, *>))
                else -> {
                    result.notImplemented()
                    return
                }
            }
            result.success(null)
        } catch (e: JSONException) {
            result.error("error", e.message, null)
        } catch (e: NoSuchFieldException) {
            result.error("error", e.message, null)
        }
    }
}
