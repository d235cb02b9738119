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
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class InstallApkAction extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File $apkFile;
    public final ApkUpdatePlugin this$0;

    public InstallApkAction(ApkUpdatePlugin installer, File apkFile, Continuation completion) {
        super(2, completion);
        this.$apkFile = apkFile;
        this.this$0 = installer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        CrashLogger.throwOnFailure(result);
        ApkUpdateInstaller installer = ApkUpdateInstaller.INSTANCE;
        Context context = this.this$0.context;
        if (context == null) {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            throw null;
        }
        File file = this.$apkFile;
        Intrinsics.checkNotNullParameter(file, "apkFile");
        Uri uri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".fileprovider",
                file);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(268435457);
        context.startActivity(intent);
        return new InstallResult(true, false, "action_view", "");
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        return ((InstallApkAction) this.create(coroutineScope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new InstallApkAction(this.this$0, this.$apkFile, completion);
    }
}
