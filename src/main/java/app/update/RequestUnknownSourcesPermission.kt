package app.update

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import kotlinx.coroutines.CompletableDeferred

// Opens the per-app "install unknown apps" settings screen and waits for the user's answer.
internal class RequestUnknownSourcesPermission(
    private val owner: ApkUpdatePlugin
) {

    /**
     * With no attached activity, the settings screen cannot be shown, so the installer is used
     * directly.
     */
    suspend fun request(): UnknownSourcesResult {
        val act = owner.activity
            ?: return UnknownSourcesResult.SKIP_TO_INSTALLER

        // Cancel any pending result from a previous call
        owner.pendingInstallResult?.complete(false)
        val deferred = CompletableDeferred<Boolean>()
        owner.pendingInstallResult = deferred

        val context = owner.context
        val uri = Uri.parse("package:${context.packageName}")
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            uri,
        )

        try {
            act.startActivityForResult(intent, ApkUpdatePlugin.REQUEST_INSTALL_PERMISSION)
        } catch (e: Exception) {
            // The settings screen could not be opened; go straight to the installer.
            owner.pendingInstallResult = null
            return UnknownSourcesResult.SKIP_TO_INSTALLER
        }

        val granted = deferred.await()
        return if (granted) UnknownSourcesResult.GRANTED
        else UnknownSourcesResult.DENIED_BY_USER
    }
}
