/*
 * Turns one package installer status broadcast into an InstallOutcome and completes the deferred
 * registered under that session id in pendingSessions. Success maps to SessionSilent. A pending
 * user action maps to SessionPrompt once the confirmation screen starts. An aborted session maps
 * to UserCancelled. Every other status, and a confirmation that cannot be shown, maps to
 * FallbackNeeded.
 */
package com.zenbefen.zenbefen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import app.update.FallbackNeeded
import app.update.InstallOutcome
import app.update.SessionPrompt
import app.update.SessionSilent
import app.update.UserCancelled
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.ConcurrentHashMap

/** Hands the package installer's session status to the install waiting for that session. */
class ApkInstallStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        // A broadcast without a status defaults to STATUS_FAILURE, which lands in the generic
        // FallbackNeeded branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: ""
        val outcome: InstallOutcome = when (status) {
            PackageInstaller.STATUS_SUCCESS -> SessionSilent()
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // The installer needs the user's confirmation: show its screen.
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                if (confirm == null) {
                    FallbackNeeded("no confirmation intent")
                } else {
                    // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
                    // Any exception from the start becomes FallbackNeeded carrying its message.
                    runCatching { context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                        .fold({ SessionPrompt() }, { FallbackNeeded("confirmation not shown: ${it.message}") })
                }
            }
            PackageInstaller.STATUS_FAILURE_ABORTED -> UserCancelled(message)
            else -> FallbackNeeded("status $status: $message")
        }
        // An unknown or missing session id finds no deferred and the outcome is dropped. A second
        // broadcast for the same session cannot change a deferred that is already completed, and
        // the entry is not removed here.
        pendingSessions[sessionId]?.complete(outcome)
    }

    companion object {
        /**
         * ConcurrentHashMap lets sessions be added and looked up from different threads without
         * extra locking.
         */
        val pendingSessions = ConcurrentHashMap<Int, CompletableDeferred<InstallOutcome>>()
    }
}
