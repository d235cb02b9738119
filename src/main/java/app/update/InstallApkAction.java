/*
 * A coroutine lambda that hands an APK file to the system installer screen. It turns the file into
 * a content URI through the app's FileProvider, then starts an ACTION_VIEW activity with the
 * package-archive MIME type. The InstallResult is returned as soon as the activity starts, not
 * when installation ends.
 */
package app.update;

import app.update.ApkUpdatePlugin.InstallResult;
import app.util.CrashLogger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class InstallApkAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File apkFile;
    public final ApkUpdatePlugin plugin;

    public InstallApkAction(ApkUpdatePlugin plugin, File apkFile, Continuation completion) {
        super(2, completion);
        this.apkFile = apkFile;
        this.plugin = plugin;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CrashLogger.throwOnFailure(result);
        Context context = this.plugin.context;
        // The plugin's context must be set before this runs; otherwise an uninitialized-property
        // exception is thrown.
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        File file = this.apkFile;
        Intrinsics.checkNotNullParameter(file, "apkFile");
        // The authority is the package name plus .fileprovider. It must match a provider declared
        // in the manifest, and the file must lie in one of that provider's paths, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity. The read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
        return new InstallResult(true, false, "action_view", "");
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        // Builds a fresh copy and runs its body directly, returning the InstallResult.
        return ((InstallApkAction) this.create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstallApkAction(this.plugin, this.apkFile, completion);
    }
}
