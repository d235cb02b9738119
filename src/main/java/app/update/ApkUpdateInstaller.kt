/*
 * Builds and reads back a root shell script that installs an APK update through the package
 * manager's shell commands, and separately runs an in-process PackageInstaller session whose
 * outcome arrives as a broadcast. buildUpdateScript checks its inputs, shell-quotes them into
 * variable assignments and prepends them to a fixed script, and isCommitSuccess then reads that
 * script's output. installViaSession registers a deferred with ApkInstallStatusReceiver before
 * committing, then waits on it with a timeout. It returns null when the caller should try another
 * install path. A relaunch-marker preferences file is cleared on user cancellation and is read by
 * cleanupStaleUpdate, which reopens MainActivity after a completed update.
 */
package app.update

import app.network.RootScriptResult
import app.network.RootNetworkHelper
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import com.zenbefen.zenbefen.ApkInstallStatusReceiver
import com.zenbefen.zenbefen.MainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File

internal object ApkUpdateInstaller {

    private const val TAG = "A/ApkUpdateInstaller"

    /**
     * Requires at least two dot-separated segments of letters, digits or underscores, so
     * "com.example" matches while "app" or "a..b" do not.
     */
    internal val PACKAGE_NAME_REGEX = Regex("^[a-zA-Z0-9_]+(\\.[a-zA-Z0-9_]+)+$")
    /**
     * Also admits "$" and dots, so nested class names such as "a.B$C" pass this check before the
     * name goes into the component string.
     */
    private val SAFE_ID_REGEX = Regex("^[a-zA-Z0-9_.\$]+$")

    internal fun buildUpdateScript(
        apkPath: String,
        apkSize: Long,
        packageName: String,
        relaunch: Boolean,
    ): String {
        // Each require throws IllegalArgumentException before any script text is built. apkSize is
        // passed to install-create and install-write as -S, so it must be the exact byte count of
        // the file.
        require(apkPath.isNotBlank()) { "apkPath must not be blank" }
        require(apkSize > 0) { "apkSize must be positive: $apkSize" }
        require(PACKAGE_NAME_REGEX.matches(packageName)) { "unsafe packageName: $packageName" }
        require(SAFE_ID_REGEX.matches(MainActivity::class.java.name)) {
            "unsafe activityClass: ${MainActivity::class.java.name}"
        }
        // The path and the component are quoted once and stored in shell variables, so the fixed
        // script below only refers to them as "$SRC_APK" and "$COMP".
        val src = RootNetworkHelper.shellQuote(apkPath)
        val component = RootNetworkHelper.shellQuote("$packageName/${MainActivity::class.java.name}")
        val relaunchFlag = if (relaunch) "1" else "0"
        // The first echo shows the caller that the root shell started. The script stages a copy in
        // /data/local/tmp or /cache and parses a session id from install-create output, for
        // example "[1234]" gives 1234. If an id is found it uses write and commit; otherwise it
        // runs a single pm install. The install runs in a signal-ignoring background subshell that
        // writes its output and a return-code marker to a status file. The parent waits for that
        // subshell and prints the file. Exit codes: 21 no source, 22 copy failed, 23 write failed
        // or rejected, 24 or 25 failure text with a zero code.
        return "echo __ROXI_SU_OK__\n" +
            "SRC_APK=$src\nAPK_SIZE=$apkSize\nCOMP=$component\nRELAUNCH=$relaunchFlag\n" +
            """
if [ ! -f "${'$'}SRC_APK" ]; then
  echo 'missing_src_apk'
  exit 21
fi
TMP_DIR='/data/local/tmp'
if [ ! -d "${'$'}TMP_DIR" ]; then
  TMP_DIR='/cache'
fi
STAGE_APK="${'$'}TMP_DIR/roxi_upd_${'$'}${'$'}.apk"
STATUS_FILE="${'$'}TMP_DIR/roxi_upd_${'$'}${'$'}.status"
rm -f "${'$'}STAGE_APK" "${'$'}STATUS_FILE"
cp "${'$'}SRC_APK" "${'$'}STAGE_APK" || { rm -f "${'$'}STAGE_APK"; echo 'stage_cp_failed'; exit 22; }
chmod 0644 "${'$'}STAGE_APK" 2>/dev/null || true

CREATE_OUT=${'$'}(cmd package install-create -r -S "${'$'}APK_SIZE" 2>&1 || pm install-create -r -S "${'$'}APK_SIZE" 2>&1 || true)
SID=${'$'}(printf '%s\n' "${'$'}CREATE_OUT" | sed -n 's/.*\[\([0-9][0-9]*\)\].*/\1/p' | head -n 1)
if [ -n "${'$'}SID" ]; then
  WRITE_OUT=${'$'}(cmd package install-write -S "${'$'}APK_SIZE" "${'$'}SID" base.apk - < "${'$'}STAGE_APK" 2>&1 || pm install-write -S "${'$'}APK_SIZE" "${'$'}SID" base.apk - < "${'$'}STAGE_APK" 2>&1)
  WRITE_RC=${'$'}?
  rm -f "${'$'}STAGE_APK"
  if [ "${'$'}WRITE_RC" -ne 0 ]; then
    cmd package install-abandon "${'$'}SID" >/dev/null 2>&1 || pm install-abandon "${'$'}SID" >/dev/null 2>&1 || true
    printf 'install_write_failed:%s\n' "${'$'}WRITE_OUT"
    exit 23
  fi
  case "${'$'}WRITE_OUT" in
    *Failure*|*Error*)
      cmd package install-abandon "${'$'}SID" >/dev/null 2>&1 || pm install-abandon "${'$'}SID" >/dev/null 2>&1 || true
      printf 'install_write_rejected:%s\n' "${'$'}WRITE_OUT"
      exit 23
      ;;
  esac
  (
    trap '' HUP PIPE INT TERM
    COMMIT_OUT=${'$'}(cmd package install-commit "${'$'}SID" 2>&1 || pm install-commit "${'$'}SID" 2>&1)
    COMMIT_RC=${'$'}?
    case "${'$'}COMMIT_OUT" in
      *Failure*|*Error*) [ "${'$'}COMMIT_RC" -eq 0 ] && COMMIT_RC=24 ;;
      *Success*) COMMIT_RC=0 ;;
    esac
    printf '%s\n__ROXI_COMMIT_RC__=%d\n' "${'$'}COMMIT_OUT" "${'$'}COMMIT_RC" > "${'$'}STATUS_FILE"
    if [ "${'$'}COMMIT_RC" -eq 0 ] && [ "${'$'}RELAUNCH" = '1' ]; then
      ( trap '' HUP PIPE INT TERM; sleep 1; am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n "${'$'}COMP" >/dev/null 2>&1 || true ) </dev/null >/dev/null 2>&1 &
    fi
    ( trap '' HUP PIPE INT TERM; sleep 15; rm -f "${'$'}STATUS_FILE" ) </dev/null >/dev/null 2>&1 &
    exit "${'$'}COMMIT_RC"
  ) </dev/null >/dev/null 2>&1 &
  WORKER_PID=${'$'}!
  wait "${'$'}WORKER_PID"
  W_RC=${'$'}?
  if [ -f "${'$'}STATUS_FILE" ]; then
    cat "${'$'}STATUS_FILE"
    rm -f "${'$'}STATUS_FILE"
  fi
  exit "${'$'}W_RC"
else
  (
    trap '' HUP PIPE INT TERM
    PM_OUT=${'$'}(pm install -r "${'$'}STAGE_APK" 2>&1 || cmd package install -r -S "${'$'}APK_SIZE" < "${'$'}STAGE_APK" 2>&1)
    PM_RC=${'$'}?
    rm -f "${'$'}STAGE_APK"
    case "${'$'}PM_OUT" in
      *Failure*|*Error*) [ "${'$'}PM_RC" -eq 0 ] && PM_RC=25 ;;
      *Success*) PM_RC=0 ;;
    esac
    printf '%s\n__ROXI_COMMIT_RC__=%d\n' "${'$'}PM_OUT" "${'$'}PM_RC" > "${'$'}STATUS_FILE"
    if [ "${'$'}PM_RC" -eq 0 ] && [ "${'$'}RELAUNCH" = '1' ]; then
      ( trap '' HUP PIPE INT TERM; sleep 1; am start -a android.intent.action.MAIN -c android.intent.category.LAUNCHER -n "${'$'}COMP" >/dev/null 2>&1 || true ) </dev/null >/dev/null 2>&1 &
    fi
    ( trap '' HUP PIPE INT TERM; sleep 15; rm -f "${'$'}STATUS_FILE" ) </dev/null >/dev/null 2>&1 &
    exit "${'$'}PM_RC"
  ) </dev/null >/dev/null 2>&1 &
  WORKER_PID=${'$'}!
  wait "${'$'}WORKER_PID"
  W_RC=${'$'}?
  if [ -f "${'$'}STATUS_FILE" ]; then
    cat "${'$'}STATUS_FILE"
    rm -f "${'$'}STATUS_FILE"
  fi
  exit "${'$'}W_RC"
fi
""".trimIndent() + "\n"
    }

    /**
     * True only if the script exited successfully, its output does not start with one of the three
     * failure prefixes, and some trimmed line is exactly the return-code marker set to 0. A marker
     * line with "=24", or no marker at all, gives false.
     */
    internal fun isCommitSuccess(result: RootScriptResult): Boolean {
        if (!result.isSuccessful) return false
        val out = result.output
        if (out.startsWith("Failure [")) return false
        if (out.startsWith("Failure:")) return false
        if (out.startsWith("install_write_")) return false
        return out.lineSequence().any { it.trim() == "__ROXI_COMMIT_RC__=0" }
    }

    /**
     * Exceptions from opening or committing the preferences are swallowed. The boolean returned by
     * commit is ignored.
     */
    internal fun clearRelaunchMarker(context: Context) {
        runCatching {
            context.getSharedPreferences("roxi_update_relaunch", Context.MODE_PRIVATE).edit().clear().commit()
        }
    }

    internal fun cleanupStaleUpdate(context: Context) {
        runCatching {
            val cacheDir = context.cacheDir
            val staleFiles = listOf(
                File(cacheDir, "delta/roxi-update.apk"),
                File(cacheDir, "delta/update.patch"),
                File(cacheDir, "full/roxi-update.apk"),
            )
            // Each delete is guarded on its own, so one failing file does not stop the rest from
            // being removed.
            for (f in staleFiles) {
                if (f.exists()) {
                    runCatching { f.delete() }
                }
            }
        }

        runCatching {
            val prefs = context.getSharedPreferences("roxi_update_relaunch", Context.MODE_PRIVATE)
            val markedAtMs = prefs.getLong("marked_at_ms", 0L)
            val fromVersionCode = prefs.getLong("from_version_code", 0L)
            val relaunchUi = prefs.getBoolean("relaunch_ui", false)
            // The marker is cleared before any relaunch check, so one marker leads to at most one
            // relaunch attempt.
            if (markedAtMs > 0L) {
                prefs.edit().clear().commit()
            }

            val pi = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 (P). Older releases only have the int
            // versionCode.
            val currentCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pi.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pi.versionCode.toLong()
            }

            val now = System.currentTimeMillis()
            // A relaunch also needs a marker younger than ten minutes, and a from-version that is
            // older than the installed one. Example: marked 4 minutes ago gives age 240000 ms,
            // which is within 600000, and from 41 with current 42 passes. A negative age, as after
            // a clock change, skips the relaunch. A fromVersionCode of 0 skips the version test.
            if (!relaunchUi) return
            if (markedAtMs <= 0L) return
            val age = now - markedAtMs
            val FUDGE_MS = 10 * 60 * 1000L
            if (age < 0 || age > FUDGE_MS) return
            // Only relaunch once the update has actually been applied.
            if (fromVersionCode > 0 && currentCode <= fromVersionCode) return

            val intent = Intent(context, MainActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
                // NEW_TASK is required when starting from a non-activity context. CLEAR_TOP with
                // SINGLE_TOP brings back an existing MainActivity instead of stacking a new one.
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP,
                )
            }
            runCatching { context.startActivity(intent) }
        }
    }

    /**
     * Does nothing while this app owns three or fewer sessions. Otherwise it sorts the sessions by
     * descending id, keeps the two newest and abandons any older one that is not active. Example:
     * ids 7, 8, 9 and 10 keep 10 and 9, and abandon 8 and 7 if they are inactive.
     */
    private fun abandonOldSessions(installer: PackageInstaller) {
        runCatching {
            val sessions = installer.mySessions
            if (sessions.size <= 3) return@runCatching
            val sorted = sessions.sortedWith(Comparator { a, b -> b.sessionId.compareTo(a.sessionId) })
            val toAbandon = sorted.drop(2)
            for (info in toAbandon) {
                if (!info.isActive) {
                    runCatching { installer.abandonSession(info.sessionId) }
                }
            }
        }
    }

    /**
     * A null return tells the caller to use another install path. Exceptions other than
     * cancellation are never propagated.
     */
    suspend fun installViaSession(
        context: Context,
        file: File,
        timeoutMs: Long,
    ): ApkUpdatePlugin.InstallResult? {
        val installer = context.packageManager.packageInstaller
        // Both values are read in the catch block: a session that was created but not committed is
        // abandoned, and a committed one is left alone.
        var sessionId = -1
        var committed = false
        return try {
            abandonOldSessions(installer)

            val fileSize = file.length()
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL,
            ).apply {
                setAppPackageName(context.packageName)
                setSize(fileSize)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android 12 this asks for no confirmation. The receiver's status still
                    // distinguishes a silent result from a prompt.
                    setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    runCatching { setRequestUpdateOwnership(true) }
                }
            }

            sessionId = installer.createSession(params)
            val statusDeferred = CompletableDeferred<InstallSessionStatus>()
            // The deferred is registered before commit, so a status broadcast that arrives quickly
            // still finds its waiter.
            ApkInstallStatusReceiver.pendingSessions[sessionId] = statusDeferred

            installer.openSession(sessionId).use { session ->
                file.inputStream().use { input ->
                    session.openWrite("base.apk", 0, fileSize).use { output ->
                        val buffer = ByteArray(64 * 1024)
                        var read: Int
                        // Copies in 64 KiB chunks until read returns -1. fsync then flushes the
                        // written data before the session is committed.
                        while (input.read(buffer).also { read = it } >= 0) {
                            output.write(buffer, 0, read)
                        }
                        session.fsync(output)
                    }
                }

                // Android 12 and later require an explicit mutability flag. MUTABLE lets the
                // installer add status extras to the intent. Using sessionId as the request code
                // gives each session its own PendingIntent.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
                val pi = PendingIntent.getBroadcast(
                    context, sessionId,
                    Intent(context, ApkInstallStatusReceiver::class.java).apply {
                        action = "com.zenbefen.zenbefen.action.APK_INSTALL_STATUS"
                        setPackage(context.packageName)
                    },
                    flags,
                )
                session.commit(pi.intentSender)
                // Set only after commit returns, so the catch block never abandons a committed
                // session.
                committed = true
            }

            // null means no status arrived before the timeout.
            val status = withTimeoutOrNull(timeoutMs) { statusDeferred.await() }
            // Removed whether a status arrived or not, so a late broadcast finds no waiter.
            ApkInstallStatusReceiver.pendingSessions.remove(sessionId)

            // A null status means the session was committed but no result came in time, so it is
            // reported as pending rather than failed. FallbackNeeded is the only status that
            // returns null.
            when (status) {
                is SessionSilent -> ApkUpdatePlugin.InstallResult(
                    launchedInstaller = true,
                    cancelled = false,
                    actionNeeded = "session_silent",
                    errorCode = "",
                )
                is SessionPrompt -> ApkUpdatePlugin.InstallResult(
                    launchedInstaller = true,
                    cancelled = false,
                    actionNeeded = "session_prompt",
                    errorCode = "",
                )
                is UserCancelled -> {
                    // Clearing the marker stops cleanupStaleUpdate from reopening the app after
                    // the user declined.
                    clearRelaunchMarker(context)
                    ApkUpdatePlugin.InstallResult(
                        launchedInstaller = false,
                        cancelled = true,
                        actionNeeded = "cancelled",
                        errorCode = status.detail,
                    )
                }
                is FallbackNeeded -> {
                    Log.w(TAG, "PackageInstaller session fallback needed: ${status.reason}")
                    null
                }
                null -> ApkUpdatePlugin.InstallResult(
                    launchedInstaller = true,
                    cancelled = false,
                    actionNeeded = "session_silent_pending",
                    errorCode = "",
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "PackageInstaller session failed, falling back to ACTION_VIEW: ${e.message}")
            // A non-negative id means createSession succeeded, so its receiver entry must be
            // removed.
            if (sessionId >= 0) {
                ApkInstallStatusReceiver.pendingSessions.remove(sessionId)
                if (!committed) {
                    runCatching { installer.abandonSession(sessionId) }
                }
            }
            // A cancelled caller stops here instead of falling back.
            if (e is CancellationException) throw e
            null
        }
    }
}
