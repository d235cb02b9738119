// Stands in for a multi-role holder of Flutter's embedding: kind 23 handles the flutter/platform
// method channel for its io.sentry.MultiRoleHandler owner (system UI overlays, UI mode, system bars
// style); other kinds hold a target (a key event BasicMessageChannel, or the
// io.sentry.MultiRoleHandler handler registered on them).
package embedding

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.sentry.MultiRoleHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChannelHolder(kind: Int, private val owner: Any?) : MethodChannel.MethodCallHandler {
    @JvmField
    var target: Any? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val platform = owner as MultiRoleHandler
        try {
            when (call.method) {
                "SystemChrome.setEnabledSystemUIOverlays" ->
                    MultiRoleHandler.decodeSystemUiOverlays(platform, JSONArray(call.arguments as List<*>))
                "SystemChrome.setEnabledSystemUIMode" ->
                    MultiRoleHandler.decodeSystemUiMode(platform, call.arguments as String)
                "SystemChrome.setSystemUIOverlayStyle" ->
                    MultiRoleHandler.decodeSystemChromeStyle(platform, JSONObject(call.arguments as Map<*, *>))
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
