/*
 * Bridges Dart calls to APK update work. Engine attachment creates the context, an IO coroutine
 * scope and the method channel. Activity attachment keeps the current activity and registers for
 * activity results. Patching and APK lookup run on fresh threads and post their replies to the
 * main looper. Install runs in the scope and works through a root script, an unknown-sources gate,
 * an installer session and finally installApkAction. The permission step stores a deferred in
 * pendingInstallResult and onActivityResult completes it; detaching from the engine completes it
 * with false and cancels the scope.
 */
package app.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.network.RootNetworkHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest

/**
 * Platform channel handler for `com.zenbefen.app/delta`:
 *   - bspatch: applies a binary patch on a background thread
 *   - getOwnApk: returns the path of the installed APK
 *   - install: tries a root silent install, then a package installer session,
 *     then falls back to the system installer
 */
class ApkUpdatePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
    /**
     * Same steps as onAttachedToActivity; without the listener, the permission screen's result
     * would not reach onActivityResult.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activityBinding = binding
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    /**
     * Unregister before dropping the binding. With activity null, installApk records relaunch_ui
     * as false and requestUnknownSourcesPermission returns DENIED_BY_USER at once.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        activity = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        activity = binding.activity
        binding.addActivityResultListener(this)
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
        activity = null
    }

    /**
     * resultCode is ignored and the permission is re-read live: below O it counts as granted, and
     * a failing check counts as denied. Returning true marks the result as handled; other request
     * codes are left for other listeners.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQUEST_INSTALL_PERMISSION) {
            val ok = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                runCatching { context.packageManager.canRequestPackageInstalls() }.getOrDefault(false)
            pendingInstallResult?.complete(ok)
            pendingInstallResult = null
            return true
        }
        return false
    }


    private var channel: MethodChannel? = null
    /**
     * Null while detached from the engine; onMethodCall then answers install with an error.
     */
    private var scope: CoroutineScope? = null
    /**
     * Set in onAttachedToEngine; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context
    internal var activity: Activity? = null
    private var activityBinding: ActivityPluginBinding? = null


    /**
     * The deferred a permission request awaits; completed by onActivityResult, or with false by
     * onDetachedFromEngine.
     */
    internal var pendingInstallResult: CompletableDeferred<Boolean>? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        // SupervisorJob keeps one failed coroutine from cancelling the scope and the other calls
        // running in it.
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Dart must use this same channel name for its calls to reach onMethodCall.
        channel = MethodChannel(binding.binaryMessenger, "com.zenbefen.app/delta").also {
            it.setMethodCallHandler(this)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // Completing with false before cancelling resumes any install waiting on the permission
        // with a denial.
        pendingInstallResult?.complete(false)
        pendingInstallResult = null
        scope?.cancel()
        scope = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // install goes to the scope, and a null scope means detached, so the error is sent at
        // once; bspatch and getOwnApk start their own threads.
        when (call.method) {
            "bspatch" -> handleBspatch(call, result)
            "getOwnApk" -> handleGetOwnApk(result)
            "install" -> scope?.launch { handleInstall(call, result) }
                ?: result.error("delta_error", "IllegalStateException: plugin detached", null)
            else -> result.notImplemented()
        }
    }

    private fun handleBspatch(call: MethodCall, result: MethodChannel.Result) {
        // A plain thread keeps the patch off the platform thread; each reply is posted to the main
        // looper because MethodChannel.Result must be answered there.
        Thread {
            try {
                // The five arguments are read by name and destructured in order into the call to
                // patchAndVerify.
                val (oldPath, patchPath, newPath, expectedHash, isBrotli) = call.run {
                    DeltaPatchParams(
                        argument("oldPath"), argument("patchPath"),
                        argument("newPath"), argument("expectedHash"), argument("isBrotli")
                    )
                }
                // success(true) is posted only if this returns; any exception becomes a
                // delta_error naming the exception class and its message.
                BinaryDiffPatcher.patchAndVerify(oldPath, patchPath, newPath, expectedHash, isBrotli)
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    result.success(true)
                }
            } catch (e: Exception) {
                android.util.Log.e("ApkUpdate", "bspatch failed", e)
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    result.error("delta_error", "${e::class.java.simpleName}: ${e.message}", null)
                }
            }
        }.start()
    }

    private fun handleGetOwnApk(result: MethodChannel.Result) {
        Thread {
            try {
                val appInfo = context.packageManager.getApplicationInfo(context.packageName, 0)
                // sourceDir gives the path of the installed base APK.
                val apkPath = appInfo.sourceDir
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    result.success(apkPath)
                }
            } catch (e: Exception) {
                android.util.Log.e("ApkUpdate", "getOwnApk failed", e)
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    result.error("delta_error", "${e::class.java.simpleName}: ${e.message}", null)
                }
            }
        }.start()
    }

    private suspend fun handleInstall(call: MethodCall, result: MethodChannel.Result) {
        try {
            // A missing apkPath throws here and is reported as delta_error, like any other
            // failure.
            val apkPath = call.argument<String>("apkPath")!!
            val outcome = installApk(File(apkPath))
            // Back to the main thread for the reply; Dart receives the map built by
            // InstallResult.toMap.
            withContext(Dispatchers.Main) { result.success(outcome.encode()) }
        } catch (e: Exception) {
            android.util.Log.e("ApkUpdate", "install failed", e)
            withContext(Dispatchers.Main) {
                result.error("delta_error", "${e::class.java.simpleName}: ${e.message}", null)
            }
        }
    }

    internal suspend fun installApk(apkFile: File): InstallResult {
        // Captured first: true only while an activity is attached, and stored in the marker below.
        val relaunchUi = activity != null

        // Marks the pending update so the next launch can tell it came from a self-update.
        runCatching {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from P; older releases only have the int versionCode.
            val currentVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
                packageInfo.longVersionCode else @Suppress("DEPRECATION") packageInfo.versionCode.toLong()
            context.getSharedPreferences("roxi_update_relaunch", Context.MODE_PRIVATE).edit()
                .putLong("marked_at_ms", System.currentTimeMillis())
                .putLong("from_version_code", currentVersionCode)
                .putBoolean("relaunch_ui", relaunchUi)
                .commit()
        }

        val isRoot = app.update.FlutterPrefs.isRootAllowed()
        val shareHotspot = app.update.FlutterPrefs.prefs().getBoolean("flutter.vpn_share_hotspot_enabled", false)
        // Either flag enables the root attempt; a failed or throwing attempt is logged and falls
        // through to the normal path.
        if (isRoot || shareHotspot) {
            val packageName = context.packageName
            try {
                val script = ApkUpdateInstaller.buildUpdateScript(apkFile.absolutePath, apkFile.length(), packageName, relaunchUi)
                // The script gets up to 60 000 ms, and isCommitSuccess decides from the result
                // whether the install committed.
                val r = RootNetworkHelper.runRootScript(script, 60_000L)
                if (ApkUpdateInstaller.isCommitSuccess(r)) {
                    // Positional: ok, not aborted, channel root_silent, empty errorKind.
                    return InstallResult(true, false, "root_silent", "")
                }
                android.util.Log.w(
                    "A/ApkUpdateInstaller",
                    "Root silent install did not succeed (su=${r.suGranted} exit=${r.exitCode} timedOut=${r.timedOut}): ${r.getSummary()}",
                )
            } catch (e: Exception) {
                android.util.Log.w("A/ApkUpdateInstaller", "Root silent install threw exception: ${e.message}")
            }

        }
        // canRequestPackageInstalls exists from O; earlier releases have no per-app gate here, so
        // the gate counts as granted.
        val hasUnknown = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            InstallGateStatus.GRANTED
        } else {
            // If the check throws, it counts as granted here, unlike onActivityResult, where a
            // failing check counts as denied.
            val grantedByManager = runCatching { context.packageManager.canRequestPackageInstalls() }.getOrDefault(true)
            if (grantedByManager) {
                InstallGateStatus.GRANTED
            } else {
                // Suspend until the user toggles the setting and returns; then re-check live.
                withContext(Dispatchers.Main) { RequestUnknownSourcesPermission(this@ApkUpdatePlugin).request() }
            }
        }

        if (hasUnknown == InstallGateStatus.DENIED_BY_USER) {
            // The marker written above is cleared, since no update follows this denial.
            ApkUpdateInstaller.clearRelaunchMarker(context)
            return InstallResult(
                ok = false,
                userAborted = true,
                channel = "permission_denied",
                errorKind = "unknown_sources_not_granted",
            )
        }

        // The session install gets 15 000 ms. A null result means no outcome, and installApkAction
        // is used instead, on the main thread.
        val sessionDone = ApkUpdateInstaller.installViaSession(context, apkFile, timeoutMs = 15_000L)
        if (sessionDone != null) {
            return sessionDone
        }

        return withContext(Dispatchers.Main) { installApkAction(context, apkFile) }
    }

    /**
     * Without an activity this denies at once. Otherwise the deferred is stored where
     * onActivityResult will find it, the per-app unknown-sources settings screen opens for this
     * package, and the call suspends until the deferred completes.
     */
    private suspend fun requestUnknownSourcesPermission(): InstallGateStatus {
        val host = activity ?: return InstallGateStatus.DENIED_BY_USER
        val deferred = CompletableDeferred<Boolean>()
        pendingInstallResult = deferred
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
        host.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)
        return if (deferred.await()) InstallGateStatus.GRANTED else InstallGateStatus.DENIED_BY_USER
    }

    /** The reply to `install`: whether an install went ahead, whether the user stopped it, which way, and why not. */
    data class InstallResult(val ok: Boolean, val userAborted: Boolean, val channel: String, val errorKind: String) {
        /**
         * Keys match the field names, and this map is what Dart receives from install; encode
         * returns the same map.
         */
        fun toMap(): Map<String, Any> =
            mapOf("ok" to ok, "userAborted" to userAborted, "channel" to channel, "errorKind" to errorKind)

        fun encode(): Map<String, Any> = toMap()

        companion object {
            // The same reply as the installer session names it.
            operator fun invoke(launchedInstaller: Boolean, cancelled: Boolean, actionNeeded: String, errorCode: String) =
                InstallResult(launchedInstaller, cancelled, actionNeeded, errorCode)
        }
    }

    companion object {
        /**
         * The request code onActivityResult matches to recognise the permission screen's result.
         */
        internal const val REQUEST_INSTALL_PERMISSION = 4501

        /**
         * Static form for callers outside Kotlin; forwards to the instance method.
         */
        @JvmStatic
        suspend fun installApk(plugin: ApkUpdatePlugin, apkFile: File): InstallResult = plugin.installApk(apkFile)

        @JvmStatic
        fun computeSha256(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buf = ByteArray(64 * 1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop; the also block sets len
                // before the comparison.
                while (input.read(buf).also { len = it } >= 0) {
                    digest.update(buf, 0, len)
                }
            }
            // Each signed byte prints as two hex digits: -1 becomes ff, and 10 becomes 0a.
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
