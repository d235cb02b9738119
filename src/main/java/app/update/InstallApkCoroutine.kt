/*
 * Handles one method-channel call: reads the "path" argument, rejects a missing or empty file,
 * runs owner.installApk and converts the result to a map. runCatching captures success or any
 * exception, and MethodResultCallback receives it on the main dispatcher.
 */
package app.update

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class InstallApkCoroutine(private val call: MethodCall, private val owner: ApkUpdatePlugin, private val result: MethodChannel.Result) {
    suspend fun run() {
        val payload = runCatching {
            val path = call.argument<String>("path")
                ?: throw IllegalStateException("missing apk path")
            val file = File(path)
            if (!file.exists() || file.length() <= 0L) {
                throw IllegalStateException("apk missing or empty: $path")
            }
            owner.installApk(file).toMap()
        }
        withContext(Dispatchers.Main, MethodResultCallback(payload, result))
    }

}
