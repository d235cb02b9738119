package app.update

import android.content.Context
import app.util.CrashLogger
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.Serializable

// One enum answers the unknown-sources gate under each name the callers use.
typealias InstallGateStatus = InstallPermissionResult
typealias UnknownSourcesResult = InstallPermissionResult

// What a package installer session reports.
typealias InstallSessionStatus = InstallOutcome

/** Opens the system installer on the APK (InstallApkAction's body). */
internal fun ApkUpdatePlugin.installApkAction(context: Context, apkFile: File): ApkUpdatePlugin.InstallResult =
    InstallApkAction(this, apkFile, null).invokeSuspend(Unit) as ApkUpdatePlugin.InstallResult

/** Replies to the channel with the payload, or with its failure as "delta_error" (DeltaReportAction). */
@Suppress("FunctionName", "UNCHECKED_CAST")
internal fun MethodResultCallback(payload: Result<Map<String, Any>>, result: MethodChannel.Result) =
    DeltaReportAction(
        payload.fold({ it as Serializable }, { CrashLogger.createFailure(it) as Serializable }),
        result,
        null,
    ) as suspend CoroutineScope.() -> Unit
